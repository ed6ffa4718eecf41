/*
 * Keeps one shared instance, created at class load and returned by getPermissionUtils; the private
 * constructor blocks others.
 */
package com.selmerix.tiptop.permissions;

public class PermissionUtils {
    private static PermissionUtils sPermissionUtils;

    static {
        sPermissionUtils=new PermissionUtils();
    }

    private PermissionUtils() {
    }

    public static PermissionUtils getPermissionUtils() {
        return sPermissionUtils;
    }
}
