/*
 * Drives a "get code" button while the timer runs. Each tick disables it and shows the whole
 * seconds left; onFinish restores the text and enables it. The caller must call start().
 */
package com.sytanix.chongqing.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/** Countdown on a "get code" button: disabled and showing the seconds left, then usable again. */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView button;

    public CountDownTimerUtils(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        button.setEnabled(false);
        // Integer division drops the rest, so 59,800 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        button.setClickable(true);
        button.setEnabled(true);
    }
}
