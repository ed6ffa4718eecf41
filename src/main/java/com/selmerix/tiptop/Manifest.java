/*
 * Holds one custom permission name as a constant under Manifest.permission.
 */
package com.selmerix.tiptop;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.selmerix.tiptop.permission.JPUSH_MESSAGE";
    }
}
