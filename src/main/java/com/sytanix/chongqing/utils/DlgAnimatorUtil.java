package com.sytanix.chongqing.utils;

import android.app.AlertDialog;
import android.view.View;

/**
 * Fades and scales a dialog's view in when it is shown, and out before it is dismissed.
 */
public class DlgAnimatorUtil {

    public static void showDialogAnimator(int duration, View view) {
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration).start();
    }

    /** Animates the view out, then dismisses the dialog. */
    public static void cancelDialogAnimator(int duration, View view, final AlertDialog dialog) {
        view.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }).start();
    }
}
