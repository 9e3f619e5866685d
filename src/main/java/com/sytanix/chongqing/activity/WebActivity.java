/*
 * Shows the page named by the URL extra in a WebView under the Title extra; back steps through the
 * page history before leaving the screen.
 */
package com.sytanix.chongqing.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.R;

/** A web page (extras "URL" and "Title"), e.g. the 中国干部网络学院 address SsoLogin hands out. */
public class WebActivity extends BaseActivity {

    WebView webView;
    TextView webTitleTv;
    RelativeLayout backRat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_webView);
        webTitleTv = (TextView) findViewById(R.id.webTitleTv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        webTitleTv.setText(getIntent().getStringExtra("Title"));
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for script-driven pages; the wide viewport with
        // overview mode scales the page to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button follows the same history rule as the system back key.
                onBackPressed();
            }
        });
    }

    /** Back goes back within the site first. */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
