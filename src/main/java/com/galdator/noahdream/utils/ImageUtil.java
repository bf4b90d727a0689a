/*
 * Makes a cheap blurred copy of a bitmap: it shrinks the image eightfold, then averages windows of
 * pixels along the rows and then along the columns, and repeats this twice. The shrinking does
 * much of the softening and keeps the per-pixel work small.
 */
package com.galdator.noahdream.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Image helpers.
 */
public class ImageUtil {
    private static final int SCALE = 8; // 先缩小再模糊, 放大显示时更柔和
    private static final int RADIUS = 4;

    /**
     * A blurred, smaller copy of the bitmap (box blur run twice each way, in plain Java).
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        // Each side is cut to an eighth with a minimum of 1 px: 800×600 gives 100×75, and a 5×5
        // image gives 1×1.
        int w = Math.max(1, bitmap.getWidth() / SCALE);
        int h = Math.max(1, bitmap.getHeight() / SCALE);
        // Copied as a mutable ARGB_8888 bitmap because setPixels needs a mutable bitmap and the
        // blur reads four 8-bit channels.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, 1, w);  // 横向
            // The two calls alternate buffers: the row pass writes from pixels into temp and the
            // column pass writes from temp back into pixels, so each round ends with the result in
            // pixels.
            boxBlur(temp, pixels, h, w, w, 1);  // 纵向
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /**
     * Averages each pixel with its RADIUS neighbours along lines of length len, stepping step
     * within a line and lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window holds up to 9 samples, RADIUS 4 on each side, and shrinks at the
                // edges, so n counts only the samples actually read.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
