/*
 * isGPSOpen reads the location providers through MyApplication's context, so it needs no activity.
 * showGPsDialog needs a live activity, both to host the dialog and to start the system location
 * settings.
 */
package com.sytanix.chongqing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.sytanix.chongqing.MyApplication;

/** Whether the device's location (GPS or network) is switched on, and a dialog leading to its settings. */
public class GpsUtil {

    public static boolean isGPSOpen() {
        LocationManager lm = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so location from the network alone counts as open. A missing
        // LocationManager gives false.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void showGPsDialog(final Activity activity) {
        // "取消" has no listener; it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("签到需要定位，请打开位置信息（GPS）")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings opens on top of the activity, and nothing here checks the
                        // result on return.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }
}
