/*
 * Measures and empties the app's external cache folder by walking its file tree recursively.
 * getCacheSize adds up the file lengths and writes the total in the largest unit that fits, and
 * cleanExternalCache deletes depth-first so that each folder is empty before it is deleted itself.
 */
package com.galdator.noahdream.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存清理: sizes and empties the app's external cache folder.
 */
public class DateCleanManager {

    /**
     * Deletes everything inside the external cache folder, when external storage is mounted.
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Removes everything inside dir but keeps dir itself; a plain file or a missing folder lists
     * as null and ends the recursion.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /**
     * The size of everything in the folder as text: "512B", "1.5KB", "2.3MB", "1.1GB".
     */
    public static String getCacheSize(File file) throws Exception {
        return formatSize(getFolderSize(file));
    }

    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            // A plain file lists as null and counts its own length, while a folder adds only its
            // children, so an empty folder counts 0.
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String formatSize(long bytes) {
        String[] units = {"KB", "MB", "GB"};
        if (bytes < 1024) {
            return bytes + "B";
        }
        double size = bytes / 1024.0;
        int unit = 0;
        // Stops at GB, so 2 TB stays 2048.0GB; 1536 bytes gives 1.5KB, and 1024 bytes gives 1.0KB
        // because the scale always keeps one decimal.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
