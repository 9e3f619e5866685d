/*
 * Shows a web page whose address, header text and read count come from the starting intent, with a
 * swipe-refresh spinner used only as a loading indicator. onCreate configures the WebView, reads
 * the "URL", "ClickCount" and "Title" extras to fill the header and the count button, and loads
 * the address. It then installs a WebViewClient that keeps link navigation inside the view and
 * turns the spinner on when a page starts and off when it finishes or fails. The back area closes
 * the screen.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.R;

/**
 * 文章 ;
 */

public class ArticleDetialActivity extends BaseActivity {

    /**
     * title and webTitleTv are both bound to the same view, R.id.webTitleTv, so text set through
     * either shows in one place.
     */
    TextView title;
    Button infodetail_ClickCount;
    WebView webView;
    RelativeLayout backRat;
    SwipeRefreshLayout webSrLat;
    TextView webTitleTv;
    String Title;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodetail);
        webView = (WebView) findViewById(R.id.webView);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        webSrLat = (SwipeRefreshLayout) findViewById(R.id.webSrLat) ;
        webTitleTv = (TextView) findViewById(R.id.webTitleTv);
        title = (TextView) findViewById(R.id.webTitleTv);
        // Swiping is disabled so the user cannot pull to refresh, while setRefreshing still shows
        // the spinner from the client callbacks.
        webSrLat.setEnabled(false) ;
        webSrLat.setColorSchemeColors(Color.RED) ;
        WebSettings settings=webView.getSettings();
        // Overview mode fits the page to the screen width, and pinch zoom stays available while
        // the on-screen zoom buttons are hidden.
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);//启用JS脚本
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        infodetail_ClickCount = (Button) findViewById(R.id.infodetail_ClickCount);
        String clickCount ;
        final Intent intent = getIntent();
        if(intent != null){
            url = intent.getStringExtra("URL");
            clickCount = intent.getStringExtra("ClickCount");
            String titleType = intent.getStringExtra("Title");
            // "1" clears the header and "2" shows the article-detail caption. Any other value
            // is shown as it is; without one the layout's own text stays.
            if ("1".equals(titleType)){
                title.setText("");
            }else if("2".equals(titleType)){
                title.setText("文章详情");
            }else if (titleType != null) {
                title.setText(titleType);
            }
            if (clickCount != null) {
                infodetail_ClickCount.setVisibility(View.VISIBLE);
                // The count is shown with a suffix appended, so a "ClickCount" of "25" displays as
                // "25阅读".
                infodetail_ClickCount.setText(clickCount+"阅读");
            }else{
                // INVISIBLE keeps the button's space in the layout, so the header does not shift
                // when there is no count.
                infodetail_ClickCount.setVisibility(View.INVISIBLE);
            }
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each link in this same view and returning true keeps navigation on this
                // screen instead of handing the address to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every page that starts, including pages reached through links, so the
                // spinner reappears on each navigation.
                webSrLat.setRefreshing(true);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                webSrLat.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Stopping the spinner on an error keeps it from running on after a failed load.
                webSrLat.setRefreshing(false);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to the screen that opened it.
                finish();
            }
        });
    }




}
