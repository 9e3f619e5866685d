/*
 * Shows a short toast through the application context, so callers need no Context of their own.
 */
package com.sytanix.chongqing.utils;

import android.widget.Toast;

import com.sytanix.chongqing.MyApplication;

public class ToastUtil {
    public static void showToast(String text) {
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
