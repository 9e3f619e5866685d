package com.sytanix.chongqing.utils;

import android.widget.TextView;

/** The same 60 s countdown, on the code button of the forgot-password screen. */
public class CountDownTimerUtilspass extends CountDownTimerUtils {
    public CountDownTimerUtilspass(TextView button, long millisInFuture, long countDownInterval) {
        super(button, millisInFuture, countDownInterval);
    }
}
