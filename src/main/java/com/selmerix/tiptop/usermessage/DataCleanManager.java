/*
 * Measures and empties the app's internal cache directory and, only while external storage reports
 * MEDIA_MOUNTED, the external cache directory too. getTotalCacheSize adds up file lengths with the
 * recursive getFolderSize and turns the byte count into text with getFormatSize. clearAllCache
 * walks the same directories with deleteContents, which keeps the top directories themselves.
 */
package com.selmerix.tiptop.usermessage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 计算和清除应用的缓存（内部缓存目录和外部缓存目录）。
 */
public class DataCleanManager {

    public DataCleanManager() {
    }

    /**
     * 缓存总大小，格式如"0B"、"12.5KB"、"3.2MB"
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 删除缓存目录中的全部内容（目录本身保留）
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Empties a directory depth first, emptying each subdirectory before deleting it, since a
     * directory that still holds entries cannot be deleted. A null, missing or unlistable
     * directory is left alone, and delete results are not checked.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * Sums file lengths recursively; a null or missing path counts as 0, and a directory whose
     * listing returns null adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Divides by 1024 until the value is below 1024 or the unit reaches TB, then rounds half
        // up to two decimals: 1536 bytes gives 1.5 and "1.50KB", and 5242880 bytes gives 5120 KB,
        // then 5.0 and "5.00MB".
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024d;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
