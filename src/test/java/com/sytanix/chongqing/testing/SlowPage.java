package com.sytanix.chongqing.testing;

import com.jylib.OkHttpUtil;

import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okio.Buffer;

/**
 * A slow answer: the app's requests whose form holds the given field (such as "page=2") wait until
 * the latch is counted down, the others go through at once. {@link Backend#online()} ends it.
 */
public final class SlowPage {

    public static CountDownLatch hold(String field) throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Field client = OkHttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer form = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(form);
            }
            if (("&" + form.readUtf8() + "&").contains("&" + field + "&")) {
                try {
                    release.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            return chain.proceed(chain.request());
        }).build());
        return release;
    }
}
