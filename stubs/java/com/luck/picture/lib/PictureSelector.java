/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib), written for this project on the
 * support library 28 (android.support.*). Not the library's code: the picking is done by the
 * system picker and camera apps. The only served PictureSelector is AndroidX-based and cannot load
 * beside support 28.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a picture pick for an Activity ({@link #openGallery}: the system picker;
 * {@link #openCamera}: the camera app) and reads its result back as {@link LocalMedia}.
 */
public final class PictureSelector {

    /** The application, for reading picked content; set when a pick starts. */
    static Context sContext;
    /** The camera shot's file while a camera pick is pending, else null. */
    static File sCameraFile;
    /** The suffix of that file, which tells the format of a thumbnail written into it. */
    static String sCameraSuffix;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Picks from the pictures on the device. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(mActivity, false);
    }

    /** Takes a new picture with the camera. */
    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(mActivity, true);
    }

    /**
     * The pictures of a pick's result (RESULT_OK): the camera shot, or the picked picture (its
     * file for a file: Uri, otherwise a copy in the picker's cache folder). Empty when there is
     * none.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        File cameraFile = sCameraFile;
        sCameraFile = null;
        if (cameraFile != null) {
            // The camera app returns the picture's Uri or a small bitmap.
            if (uri != null) {
                copy(uri, cameraFile);
            }
            if (cameraFile.length() == 0 && data != null && data.getExtras() != null) {
                Object thumbnail = data.getExtras().get("data");
                if (thumbnail instanceof Bitmap) {
                    writeBitmap((Bitmap) thumbnail, cameraFile);
                }
            }
            if (cameraFile.length() > 0) {
                result.add(new LocalMedia(cameraFile.getPath()));
            } else {
                cameraFile.delete();
            }
            return result;
        }
        if (uri == null) {
            return result;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            result.add(new LocalMedia(uri.getPath()));
        } else if (sContext != null) {
            File copy = PictureFileUtils.createCacheFile(sContext, suffixOf(uri));
            if (copy(uri, copy)) {
                result.add(new LocalMedia(copy.getPath()));
            }
        }
        return result;
    }

    private static String suffixOf(Uri uri) {
        String type;
        try {
            type = sContext.getContentResolver().getType(uri);
        } catch (IllegalArgumentException | SecurityException e) {
            // A provider that cannot tell the type: the default suffix stands.
            type = null;
        }
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        return extension == null ? ".jpg" : "." + extension;
    }

    private static boolean copy(Uri uri, File target) {
        if (sContext == null) {
            return false;
        }
        try (InputStream in = sContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            target.delete();
            return false;
        }
    }

    private static void writeBitmap(Bitmap bitmap, File target) {
        Bitmap.CompressFormat format = ".png".equalsIgnoreCase(sCameraSuffix)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            target.delete();
        }
    }
}
