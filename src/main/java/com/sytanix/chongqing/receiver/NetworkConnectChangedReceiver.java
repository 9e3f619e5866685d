package com.sytanix.chongqing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.utils.NetworkStatus;

/**
 * Receives connectivity changes (declared in the manifest) and passes the new network status to
 * the listener MainActivity registers in its static netLitener field.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    public interface NetLitener {
        void onNetChange(int netStatus);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainActivity.netLitener != null) {
            MainActivity.netLitener.onNetChange(NetworkStatus.getNetWorkStatus(context));
        }
    }
}
