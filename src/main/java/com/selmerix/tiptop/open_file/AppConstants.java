/*
 * Holds the shared-preferences key for the first-open flag read at launch.
 */
package com.selmerix.tiptop.open_file;

public class AppConstants {
	/*若SP中FIRST_OPEN保存的取值为TRUE，则跳到StartActivity*/
		public static final String FIRST_OPEN = "first_open";

}
