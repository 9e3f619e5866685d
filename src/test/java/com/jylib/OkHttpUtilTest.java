/*
 * Posts through OkHttpUtil to the test backend, waits until one of the callbacks records what
 * happened, then checks which callback ran, the text it got and that it ran on the main looper.
 */
package com.jylib;

import android.os.Looper;

import com.jylib.callback.Callback;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {
    /**
     * Written by the callback and read by the test, which waits until it is non-null.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private final AtomicReference<Looper> looper = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private void call(String url) throws Exception {
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                looper.set(Looper.myLooper());
                outcome.set("success " + info.getRetDetail());
            }

            @Override
            public void onFailure(HttpInfo info) {
                looper.set(Looper.myLooper());
                outcome.set("failure " + info.getRetCode() + " " + info.getRetDetail());
            }
        });
        Backend.await(() -> outcome.get() != null);
    }

    @Test
    public void answerReachesOnSuccessOnTheMainThread() throws Exception {
        call("https://learning.example/api/mobile/LoginOut");
        assertTrue(outcome.get(), outcome.get().startsWith("success {\"Type\":1"));
        // Looper.myLooper() inside the callback equals the main looper only when the answer is
        // delivered on the main thread.
        assertSame(Looper.getMainLooper(), looper.get());
    }

    @Test
    public void nonSuccessStatusGoesToOnFailureWithAReadableText() throws Exception {
        call("https://learning.example/api/mobile/NoSuchCall");
        // The 404 status reaches onFailure as retCode 404 with the detail "请求失败(404)", joined here
        // into one string.
        assertEquals("failure 404 请求失败(404)", outcome.get());
        assertSame(Looper.getMainLooper(), looper.get());
    }
}
