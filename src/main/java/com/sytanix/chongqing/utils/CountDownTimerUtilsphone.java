package com.sytanix.chongqing.utils;

import android.widget.TextView;

/** The same 60 s countdown, on the code button of the change-phone screen. */
public class CountDownTimerUtilsphone extends CountDownTimerUtils {
    public CountDownTimerUtilsphone(TextView button, long millisInFuture, long countDownInterval) {
        super(button, millisInFuture, countDownInterval);
    }
}
