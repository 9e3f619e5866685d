/*
 * Thin wrappers over Log.e; String.valueOf turns a null message into "null".
 */
package com.sytanix.chongqing.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        Log.e("LogUtils", String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
