/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. The app's subclass
 * (declared in the manifest, registered with PushManager.registerPushIntentService) is started with
 * an intent built by transmit() or clientId(); the callback it names runs on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String KIND = "gt_kind";
    static final String CID = "gt_cid";
    static final String PAYLOAD = "gt_payload";
    static final String TASK = "gt_task";

    /** The intent that hands a transparent message to the intent service. */
    public static Intent transmit(Context context, Class<?> service, String cid, String taskId, byte[] payload) {
        return new Intent(context, service).putExtra(KIND, "transmit").putExtra(CID, cid)
                .putExtra(TASK, taskId).putExtra(PAYLOAD, payload);
    }

    /** The intent that tells the intent service its client id. */
    public static Intent clientId(Context context, Class<?> service, String cid) {
        return new Intent(context, service).putExtra(KIND, "cid").putExtra(CID, cid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String kind = intent == null ? null : intent.getStringExtra(KIND);
        String cid = kind == null ? null : intent.getStringExtra(CID);
        if ("cid".equals(kind)) {
            onReceiveServicePid(this, Process.myPid());
            onReceiveClientId(this, cid);
            onReceiveOnlineState(this, true);
        } else if ("transmit".equals(kind)) {
            String task = intent.getStringExtra(TASK);
            onReceiveMessageData(this, new GTTransmitMessage(getPackageName(), task, task, getPackageName(), cid,
                    intent.getByteArrayExtra(PAYLOAD)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
