/*
 * Defines one public string constant, readable without creating an instance.
 */
package com.selmerix.tiptop.tools;

public class AppConstants {
    public final static String FIRST_OPEN="first_open";
}
