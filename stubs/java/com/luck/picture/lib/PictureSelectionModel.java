/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib), written for this project on the
 * support library 28 (android.support.*). Not the library's code: the picking is done by the
 * system picker and camera apps. The only served PictureSelector is AndroidX-based and cannot load
 * beside support 28.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;

/**
 * The options of one pick, then {@link #forResult(int)} to start it. The result comes to the
 * Activity's onActivityResult under that request code; read it with
 * {@link PictureSelector#obtainMultipleResult}.
 * <p>
 * The system picker and camera take one picture and have no grid, preview, crop or compress step,
 * so the options for those are kept here only; imageFormat names the camera shot's file suffix.
 */
public final class PictureSelectionModel {

    private final Activity mActivity;
    private final boolean mCamera;
    private final int mChooseMode;

    private int maxSelectNum = 1;
    private int minSelectNum;
    private int imageSpanCount = 4;
    private int selectionMode = PictureConfig.SINGLE;
    private boolean previewImage = true;
    private boolean isCamera = true;
    private boolean zoomAnim = true;
    private boolean enableCrop;
    private boolean compress;
    private int compressMode;
    private boolean isGif;
    private boolean freeStyleCropEnabled;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private boolean openClickSound;
    private boolean previewEggs;
    private int cropCompressQuality = 100;
    private boolean rotateEnabled = true;
    private boolean scaleEnabled = true;
    private String imageFormat = ".jpg";
    private int minimumCompressSize;
    private boolean synOrAsy = true;

    PictureSelectionModel(Activity activity, int chooseMode, boolean camera) {
        mActivity = activity;
        mChooseMode = chooseMode;
        mCamera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        this.zoomAnim = zoomAnim;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel compressMode(int compressMode) {
        this.compressMode = compressMode;
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        this.isGif = isGif;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        this.freeStyleCropEnabled = freeStyleCropEnabled;
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
        this.circleDimmedLayer = circleDimmedLayer;
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
        return this;
    }

    public PictureSelectionModel openClickSound(boolean openClickSound) {
        this.openClickSound = openClickSound;
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        this.previewEggs = previewEggs;
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int cropCompressQuality) {
        this.cropCompressQuality = cropCompressQuality;
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
        return this;
    }

    /** The camera shot's file suffix, e.g. ".png". */
    public PictureSelectionModel imageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int minimumCompressSize) {
        this.minimumCompressSize = minimumCompressSize;
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        this.synOrAsy = synOrAsy;
        return this;
    }

    /**
     * Starts the pick: the system picker for pictures, or the camera app writing to a new file in
     * the picker's cache folder (given to it through the app's FileProvider
     * "&lt;package&gt;.pictureselector.provider" when the manifest declares one; otherwise the
     * camera returns its picture in the result).
     */
    public void forResult(int requestCode) {
        PictureSelector.sContext = mActivity.getApplicationContext();
        Intent intent;
        if (mCamera) {
            File output = PictureFileUtils.createCacheFile(mActivity, imageFormat);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = providerUri(output);
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Before 5.0 the flags do not reach EXTRA_OUTPUT; grant each camera app.
                    for (ResolveInfo info : mActivity.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        mActivity.grantUriPermission(info.activityInfo.packageName, uri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
            PictureSelector.sCameraFile = output;
            PictureSelector.sCameraSuffix = imageFormat;
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            PictureSelector.sCameraFile = null;
        }
        mActivity.startActivityForResult(intent, requestCode);
    }

    /** The file's content Uri from the app's picker FileProvider; null when there is none for it. */
    private Uri providerUri(File file) {
        String authority = mActivity.getPackageName() + ".pictureselector.provider";
        if (mActivity.getPackageManager().resolveContentProvider(authority, 0) == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(mActivity, authority, file);
        } catch (IllegalArgumentException e) {
            // The provider's paths do not include the cache folder.
            return null;
        }
    }
}
