/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib), written for this project on the
 * support library 28 (android.support.*). Not the library's code: the picking is done by the
 * system picker and camera apps. The only served PictureSelector is AndroidX-based and cannot load
 * beside support 28.
 */
package com.luck.picture.lib.entity;

/**
 * One picked picture. This stand-in neither crops nor compresses (the system picker and camera
 * have no such step), so isCut() and isCompressed() are false, their paths are null, and
 * getPath() is the file to use.
 */
public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /**
     * The picture file: the camera shot, the picked file, or a copy of picked content in the
     * picker's cache folder.
     */
    public String getPath() {
        return path;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}
