/*
 * Fills a disc from the bottom by drawing a rectangle clipped to a circular path, then strokes the
 * rim on top. The clip is saved and restored around the fill so that the rim isn't clipped.
 */
package com.galdator.noahdream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round vessel filled from the bottom to the level given by setPercent (0 empty, 1 full).
 */
public class SinkView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private float percent;

    public SinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(0xFF4FA8E8);
        waterPaint.setColor(0xFF7CC4F4);
    }

    /**
     * @param percent the filled share, 0 to 1; values outside are held to that range
     */
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Set 2 px in from the edge so that the outer half of the 4 px stroke stays inside the
        // view.
        float r = Math.min(cx, cy) - 2;
        if (r <= 0) {
            return;
        }
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // The water's top sits 2r·percent above the bottom: 0 gives a rectangle of zero height,
        // 0.5 reaches cy and 1 reaches the top of the circle.
        canvas.drawRect(cx - r, cy + r - 2 * r * percent, cx + r, cy + r, waterPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, r, ringPaint);
    }
}
