/*
 * Opens the web screen with URL and Title extras. It checks that the title view shows the title
 * and that the WebView was asked to load exactly that URL.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytanix.chongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Test
    public void aWebPageShowsWithItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("URL", "https://learning.example/zwy/index.html").putExtra("Title", "中国干部网络学院");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("中国干部网络学院", ((TextView) activity.findViewById(R.id.webTitleTv)).getText().toString());
        // Robolectric's WebView shadow records the last URL it was given without fetching it, so
        // this check needs no network.
        assertEquals("https://learning.example/zwy/index.html", shadowOf((WebView) activity.findViewById(R.id.web_webView)).getLastLoadedUrl());
    }
}
