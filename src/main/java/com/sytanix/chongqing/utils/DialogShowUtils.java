/*
 * Shows one modal dialog with a single button. The button closes the dialog, cancels the pending
 * downloads in the application's shared map, resets the User singleton and opens the login screen.
 */
package com.sytanix.chongqing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.bean.User;

import org.xutils.common.Callback;

public class DialogShowUtils {

    /**
     * The session-expired dialog: its button cancels every download, clears the user, opens the
     * login screen and closes the screen that asked, except the main screen, which stays under it.
     */
    public static void showLoginOutDialog(final Context context) {
        // Opening a window for an activity that is finishing can throw, so nothing is shown then.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCanceledOnTouchOutside(false);
        // The layout goes in after show(), because AlertDialog sets up its own content when first
        // shown and would replace a layout set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_401);
        // btn_confim must exist in dialog_401, or the cast result is null and setOnClickListener
        // throws.
        Button button = (Button) window.findViewById(R.id.btn_confim);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                for (Callback.Cancelable cancelable : MyApplication.downloadInfoMap.values()) {
                    // The map may hold null entries; they are skipped.
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                }
                User.getInstance().reset();
                context.startActivity(new Intent(context, LoginActivity.class));
                // A context that is not an Activity is never finished here.
                if (context instanceof Activity && !(context instanceof MainActivity)) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
