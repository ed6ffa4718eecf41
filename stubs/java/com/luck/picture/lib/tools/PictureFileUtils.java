/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib), written for this project on the
 * support library 28 (android.support.*). Not the library's code: the picking is done by the
 * system picker and camera apps. The only served PictureSelector is AndroidX-based and cannot load
 * beside support 28.
 */
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

/**
 * The picker's cache folder (cache/picture_selector): camera shots and copies of picked pictures.
 */
public final class PictureFileUtils {

    private static final String CACHE_FOLDER = "picture_selector";

    private PictureFileUtils() {
    }

    /** A new, not yet existing file in the picker's cache folder, with the given name suffix. */
    public static File createCacheFile(Context context, String suffix) {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        folder.mkdirs();
        File file;
        int n = 0;
        do {
            file = new File(folder, "IMG_" + System.currentTimeMillis() + (n == 0 ? "" : "_" + n) + suffix);
            n++;
        } while (file.exists());
        return file;
    }

    /** Deletes the files the picker made in its cache folder. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = new File(context.getCacheDir(), CACHE_FOLDER).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
