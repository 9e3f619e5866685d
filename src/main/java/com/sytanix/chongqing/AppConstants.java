package com.sytanix.chongqing;

import android.os.Environment;

/**
 * App-wide constants.
 */
public class AppConstants {
    /** Download root; ends with "/" because the player appends the course name directly. */
    public static String downrootPath = Environment.getExternalStorageDirectory().getPath() + "/chongqing/download/";
}
