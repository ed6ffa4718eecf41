/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib), written for this project on the
 * support library 28 (android.support.*). Not the library's code: the picking is done by the
 * system picker and camera apps. The only served PictureSelector is AndroidX-based and cannot load
 * beside support 28.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** Selection mode: one picture. */
    public static final int SINGLE = 1;

    /** The request code the project uses for picking results. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
