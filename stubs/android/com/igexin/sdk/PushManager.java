/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. initialize() gives the
 * app a client id (kept in preferences) and starts the app's push service, whose connection
 * (GTServiceManager) fetches messages from the push server; registerPushIntentService() names the
 * service that receives the client id and the messages.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class userService) {
        Context app = context.getApplicationContext();
        GTServiceManager.attach(app);
        initialized = true;
        app.startService(new Intent(app, userService));
        sendClientId(app);
    }

    public void registerPushIntentService(Context context, Class intentService) {
        Context app = context.getApplicationContext();
        prefs(app).edit().putString("service", intentService.getName()).apply();
        sendClientId(app);
    }

    /** The client id, or null until initialize() has run. */
    public String getClientid(Context context) {
        return initialized ? clientId(context.getApplicationContext()) : null;
    }

    private void sendClientId(Context app) {
        Class<?> service = intentService(app);
        if (initialized && service != null) {
            app.startService(GTIntentService.clientId(app, service, clientId(app)));
        }
    }

    static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
    }

    static synchronized String clientId(Context app) {
        String cid = prefs(app).getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs(app).edit().putString("cid", cid).apply();
        }
        return cid;
    }

    /** The registered intent service, or null. */
    static Class<?> intentService(Context app) {
        try {
            String name = prefs(app).getString("service", null);
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
