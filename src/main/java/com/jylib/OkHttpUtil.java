/*
 * Runs requests described by HttpInfo on one shared OkHttp client. init returns a Configuration
 * whose build() stores the settings and drops the current client, so client() lazily builds a new
 * one from them. doAsync turns the HttpInfo into a Request, enqueues it, writes the status, body
 * and heads back into the same HttpInfo and hands it to deliver. deliver posts to the main thread,
 * runs the configured interceptors and then the callback. Each OkHttpUtil instance carries only a
 * tag, an activity or fragment whose destruction makes deliver drop the answer.
 */
package com.jylib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jylib.callback.Callback;
import com.jylib.interceptor.ExceptionInterceptor;
import com.jylib.interceptor.ResultInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP calls on one OkHttp client configured once by {@link #init}. Answers reach the
 * callback on the main thread; a 2xx answer goes to onSuccess, anything else to onFailure.
 */
public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    /**
     * Set by Configuration.build; client() falls back to default settings while it is null.
     */
    private static Configuration configuration;
    /**
     * Built lazily from configuration and set back to null by Configuration.build; both steps run
     * under the OkHttpUtil class lock.
     */
    private static OkHttpClient client;
    /**
     * Handler on the main looper, through which deliver moves every answer off OkHttp's threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * An Activity, a support Fragment or any other object; isGone checks only the first two kinds.
     */
    private final Object tag;

    private OkHttpUtil(Object tag) {
        this.tag = tag;
    }

    /**
     * The context argument is not used, and nothing changes until build() is called on the result.
     */
    public static Configuration init(Application application, Context context) {
        return new Configuration(application);
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static OkHttpUtil getDefault(Object tag) {
        return new Builder().build(tag);
    }

    /**
     * Takes the same lock as Configuration.build, so the null check and the creation of the client
     * happen together.
     */
    static synchronized OkHttpClient client() {
        if (client == null) {
            if (configuration == null) {
                configuration = new Configuration(null);
            }
            client = configuration.newClient();
        }
        return client;
    }

    /** Sends the request as a POST, whatever its request type. */
    public void doPostAsync(HttpInfo info, Callback callback) {
        info.setRequestTypeInternal(HttpInfo.POST);
        doAsync(info, callback);
    }

    /** Sends the request with its own request type (1 = POST, else GET). */
    public void doAsync(final HttpInfo info, final Callback callback) {
        // Settings read for this call only: encodings, logging and interceptors come from conf,
        // while the client itself comes from client().
        final Configuration conf = configuration != null ? configuration : new Configuration(null);
        Request request;
        // OkHttp rejects a malformed URL with IllegalArgumentException; the call then fails at
        // once with status -1 and no detail, through the same deliver path as a network error.
        try {
            request = buildRequest(info, conf);
        } catch (IllegalArgumentException e) {
            info.setResult(-1, null, null);
            deliver(info, callback, false, conf);
            return;
        }
        if (conf.showHttpLog) {
            Log.d(conf.httpLogTAG, request.method() + " " + request.url());
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No answer came: status -1 and the exception text as detail, so the exception
                // interceptors can tell this apart from an HTTP error.
                info.setResult(-1, e.toString(), null);
                deliver(info, callback, false, conf);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, String> heads = new HashMap<>();
                // header(name) keeps the last value when a head is repeated, so each name maps to
                // one value.
                for (String name : response.headers().names()) {
                    heads.put(name, response.header(name));
                }
                String body;
                try {
                    // The body is read whole into memory and decoded with responseEncoding;
                    // closing in finally frees the connection even if reading fails.
                    body = response.body() == null ? "" : new String(response.body().bytes(), conf.responseEncoding);
                } finally {
                    response.close();
                }
                info.setResult(response.code(), body, heads);
                // isSuccessful is true only for 2xx statuses, so a 404 still carries its body in
                // retDetail but goes to onFailure.
                deliver(info, callback, response.isSuccessful(), conf);
            }
        });
    }

    /**
     * Heads are copied with null values sent as empty text. For POST, a JSON body, when set, wins
     * over the form params. Any other request type gets no body, so the builder's default GET is
     * sent to the URL as given.
     */
    private Request buildRequest(HttpInfo info, Configuration conf) {
        Request.Builder builder = new Request.Builder().url(info.getUrl());
        for (Map.Entry<String, String> head : info.getRequestHeads().entrySet()) {
            builder.header(head.getKey(), head.getValue() == null ? "" : head.getValue());
        }
        if (info.getRequestType() == HttpInfo.POST) {
            RequestBody body;
            if (info.getParamJson() != null) {
                body = RequestBody.create(MediaType.parse("application/json; charset=" + conf.requestEncoding),
                        info.getParamJson());
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : info.getParams().entrySet()) {
                    form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
                body = form.build();
            }
            builder.post(body);
        }
        return builder.build();
    }

    /**
     * Runs on the main thread. The interceptors see info before the callback, in the order they
     * were added, and act on the object itself; their return values are not used. Any exception
     * from an interceptor or the callback is logged, not rethrown.
     */
    private void deliver(final HttpInfo info, final Callback callback, final boolean success, final Configuration conf) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // A null callback or a destroyed tag means no one is waiting for the answer.
                if (callback == null || isGone(tag)) {
                    if (conf.showLifecycleLog) {
                        Log.d(TAG, "dropped the answer of " + info.getUrl() + ": its screen is closed");
                    }
                    return;
                }
                try {
                    if (success) {
                        for (ResultInterceptor interceptor : conf.resultInterceptors) {
                            interceptor.intercept(info);
                        }
                        callback.onSuccess(info);
                    } else {
                        for (ExceptionInterceptor interceptor : conf.exceptionInterceptors) {
                            interceptor.intercept(info);
                        }
                        callback.onFailure(info);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "callback of " + info.getUrl() + " failed", e);
                }
            }
        });
    }

    /**
     * A fragment counts as gone when it is detached from its activity or that activity is
     * destroyed.
     */
    private static boolean isGone(Object tag) {
        if (tag instanceof Activity) {
            return ((Activity) tag).isDestroyed();
        }
        if (tag instanceof android.support.v4.app.Fragment) {
            Activity activity = ((android.support.v4.app.Fragment) tag).getActivity();
            return activity == null || activity.isDestroyed();
        }
        return false;
    }

    /**
     * Per-call settings. The cache type and survival time are accepted, but every call of this app
     * is a POST, whose answers an HTTP cache never keeps, so they change nothing here.
     */
    public static class Builder {

        public Builder setCacheType(int cacheType) {
            return this;
        }

        public Builder setCacheSurvivalTime(int cacheSurvivalTime) {
            return this;
        }

        public OkHttpUtil build(Object tag) {
            return new OkHttpUtil(tag);
        }
    }

    /** The application-wide settings of the client, kept by {@link #build()}. */
    public static class Configuration {
        private final Application application;
        /**
         * Timeouts in seconds, read by newClient.
         */
        int connectTimeout = 30;
        int writeTimeout = 30;
        int readTimeout = 30;
        /**
         * Zero by default, which keeps newClient from adding a disk cache.
         */
        long maxCacheSize;
        String httpLogTAG = "HttpLog";
        boolean showHttpLog;
        boolean showLifecycleLog;
        boolean retryOnConnectionFailure = true;
        File cachedDir;
        String responseEncoding = "UTF-8";
        String requestEncoding = "UTF-8";
        final List<ResultInterceptor> resultInterceptors = new ArrayList<>();
        final List<ExceptionInterceptor> exceptionInterceptors = new ArrayList<>();
        /**
         * Cookies are neither kept nor sent unless setCookieJar replaces this.
         */
        CookieJar cookieJar = CookieJar.NO_COOKIES;

        Configuration(Application application) {
            this.application = application;
        }

        public Configuration setConnectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Configuration setWriteTimeout(int seconds) {
            writeTimeout = seconds;
            return this;
        }

        public Configuration setReadTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        public Configuration setMaxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        /** Accepted for the same reason as {@link Builder#setCacheType}: POST answers are never cached. */
        public Configuration setCacheType(int cacheType) {
            return this;
        }

        public Configuration setHttpLogTAG(String tag) {
            httpLogTAG = tag;
            return this;
        }

        /** Request bodies are sent as they are; OkHttp itself asks for and unpacks gzip answers. */
        public Configuration setIsGzip(boolean isGzip) {
            return this;
        }

        public Configuration setShowHttpLog(boolean show) {
            showHttpLog = show;
            return this;
        }

        public Configuration setShowLifecycleLog(boolean show) {
            showLifecycleLog = show;
            return this;
        }

        public Configuration setRetryOnConnectionFailure(boolean retry) {
            retryOnConnectionFailure = retry;
            return this;
        }

        public Configuration setCachedDir(File dir) {
            cachedDir = dir;
            return this;
        }

        /** This app downloads through xUtils, not through this client, so no download lands here. */
        public Configuration setDownloadFileDir(String dir) {
            return this;
        }

        public Configuration setResponseEncoding(String encoding) {
            responseEncoding = encoding;
            return this;
        }

        public Configuration setRequestEncoding(String encoding) {
            requestEncoding = encoding;
            return this;
        }

        public Configuration addResultInterceptor(ResultInterceptor interceptor) {
            resultInterceptors.add(interceptor);
            return this;
        }

        public Configuration addExceptionInterceptor(ExceptionInterceptor interceptor) {
            exceptionInterceptors.add(interceptor);
            return this;
        }

        public Configuration setCookieJar(CookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        /** Keeps these settings for the client every later call uses. */
        public void build() {
            // Same lock as client(); after this, the next call builds a new client with these
            // settings.
            synchronized (OkHttpUtil.class) {
                configuration = this;
                client = null;
            }
        }

        OkHttpClient newClient() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(retryOnConnectionFailure)
                    .cookieJar(cookieJar);
            // A disk cache needs both a directory and a positive size; otherwise the client caches
            // nothing.
            if (cachedDir != null && maxCacheSize > 0) {
                builder.cache(new Cache(cachedDir, maxCacheSize));
            }
            return builder.build();
        }
    }
}
