/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves.
 * - context: the activity now on screen (the application while none is), kept up to date from the
 *   moment this class is first used or push is initialised; the app builds dialogs on it.
 * - the push connection, run by the app's push service: it asks the push server
 *   (https://push.example/api/push/Pull, the stub backend) every few seconds for the messages sent
 *   to this client id and hands each to the registered intent service.
 */
package com.igexin.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public class GTServiceManager {
    public static Context context;
    private static Application application;
    private static final GTServiceManager INSTANCE = new GTServiceManager();
    private Thread connection;

    static {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Application app = (Application) activityThread.getMethod("currentApplication").invoke(null);
            if (app != null) {
                attach(app);
                context = resumedActivity(activityThread.getMethod("currentActivityThread").invoke(null), app);
            }
        } catch (Exception e) {
            Log.w("GTServiceManager", "no application yet: " + e);
        }
    }

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    /** Follows the application's activities from now on. */
    static synchronized void attach(Context app) {
        if (app == application || !(app instanceof Application)) {
            return;
        }
        application = (Application) app;
        context = app;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
                context = a;
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
                if (context == a) {
                    context = application;
                }
            }
        });
    }

    /** The activity resumed when this class was first used, or the application. */
    private static Context resumedActivity(Object thread, Context app) throws Exception {
        Field records = thread.getClass().getDeclaredField("mActivities");
        records.setAccessible(true);
        for (Object record : ((Map<?, ?>) records.get(thread)).values()) {
            Field activity = record.getClass().getDeclaredField("activity");
            Field paused = record.getClass().getDeclaredField("paused");
            activity.setAccessible(true);
            paused.setAccessible(true);
            if (!paused.getBoolean(record) && activity.get(record) != null) {
                return (Context) activity.get(record);
            }
        }
        return app;
    }

    /** Called by the app's push service: starts the connection once. */
    public synchronized int onStartCommand(Service service, Intent intent, int flags, int startId) {
        final Context app = service.getApplicationContext();
        attach(app);
        if (connection == null) {
            connection = new Thread("gt-connection") {
                @Override
                public void run() {
                    while (!isInterrupted()) {
                        try {
                            pull(app);
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            return;
                        } catch (Exception e) {
                            Log.w("GTServiceManager", "push server: " + e);
                        }
                    }
                }
            };
            connection.setDaemon(true);
            connection.start();
        }
        return Service.START_STICKY;
    }

    public synchronized void onDestroy() {
        if (connection != null) {
            connection.interrupt();
            connection = null;
        }
    }

    /** One round with the push server: {"Data":{"List":[{"TaskId":..,"Payload":"<text>"}]}}. */
    private void pull(Context app) throws Exception {
        String cid = PushManager.clientId(app);
        Class<?> service = PushManager.intentService(app);
        HttpURLConnection http = (HttpURLConnection) new URL("https://push.example/api/push/Pull?cid="
                + URLEncoder.encode(cid, "UTF-8")).openConnection();
        http.setConnectTimeout(10000);
        http.setReadTimeout(10000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            http.disconnect();
        }
        Charset utf8 = Charset.forName("UTF-8");
        JSONArray list = new JSONObject(new String(out.toByteArray(), utf8)).getJSONObject("Data").getJSONArray("List");
        for (int i = 0; i < list.length() && service != null; i++) {
            JSONObject m = list.getJSONObject(i);
            app.startService(GTIntentService.transmit(app, service, cid, m.optString("TaskId"),
                    m.optString("Payload").getBytes(utf8)));
        }
    }
}
