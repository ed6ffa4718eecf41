/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib), written for this project on the
 * support library 28 (android.support.*). Not the library's code: the picking is done by the
 * system picker and camera apps. The only served PictureSelector is AndroidX-based and cannot load
 * beside support 28.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.tools.PictureFileUtils;

/**
 * The options of one pick, then {@link #forResult(int)} to start it. The result comes to the
 * Activity's onActivityResult under that request code; read it with
 * {@link PictureSelector#obtainMultipleResult}.
 * <p>
 * The system picker and camera take one picture and have no grid, preview, crop or compress step,
 * so those options are taken and ignored; imageFormat names the camera shot's file suffix.
 */
public final class PictureSelectionModel {

    private final Activity mActivity;
    private final boolean mCamera;
    private String imageFormat = ".jpg";

    PictureSelectionModel(Activity activity, boolean camera) {
        mActivity = activity;
        mCamera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel compressMode(int compressMode) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean openClickSound) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int cropCompressQuality) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean rotateEnabled) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean scaleEnabled) {
        return this;
    }

    /** The camera shot's file suffix, e.g. ".png". */
    public PictureSelectionModel imageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int minimumCompressSize) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return this;
    }

    /**
     * Starts the pick: the system picker for pictures, or the camera app, which returns its
     * picture in the result; {@link PictureSelector#obtainMultipleResult} writes it to a new file
     * in the picker's cache folder.
     */
    public void forResult(int requestCode) {
        PictureSelector.sContext = mActivity.getApplicationContext();
        Intent intent;
        if (mCamera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            PictureSelector.sCameraFile = PictureFileUtils.createCacheFile(mActivity, imageFormat);
            PictureSelector.sCameraSuffix = imageFormat;
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            PictureSelector.sCameraFile = null;
        }
        mActivity.startActivityForResult(intent, requestCode);
    }
}
