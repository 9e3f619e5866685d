/*
 * Plays a course page in a WebView and reports viewing progress to the server once a minute.
 * onCreate starts two timers, asks for the course detail, configures the WebView and loads the url
 * from the intent unless that url contains back. The upload timer's RequestTimerTask counts
 * minutes in the shared minute field and sends each one as an encrypted time node. Every five
 * minutes the reminder timer posts to videoHandler on the UI thread, which stops the upload timer
 * and shows a dialog whose confirm or cancel starts a fresh upload timer. A url containing back,
 * or a page call to the exposed back method, closes the screen, and onDestroy cancels all the
 * timers.
 */
package com.sytanix.chongqing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.igexin.sdk.GTServiceManager;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.Operator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc   h5视频播放activity
 */
public class PlayH5Activity extends BaseActivity {
    private WebView mWebView = null;// 定义Web视图
    private Timer uploadtimer;//上传时间节点的定时器
    /**
     * Minutes counted so far. It starts at -1 because each RequestTimerTask run increments it
     * before use, which makes the first time node 000000, and uploadTimeNode skips that value.
     */
    private int minute = -1;//每分钟加1
    private String courseId;
    private Timer reminderTimer;//提示观看休息的定时器
    /**
     * Message code that videoHandler switches on for the five-minute reminder.
     */
    private final int MP4_VIDEO_REMINDER = 2000;//mp4视频提醒观看

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_h5);
        uploadtimer = new Timer();
        // First run after 60 seconds, then every 60 seconds on the timer's own thread.
        uploadtimer.schedule(new RequestTimerTask(), 60 * 1000, 60 * 1000);
        reminderTimer = new Timer();
        // 300 seconds is five minutes. The task only posts a message, so the dialog work happens
        // on the UI thread.
        reminderTimer.schedule(Mp4RminderTask, 300 * 1000, 300 * 1000);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        courseId = intent.getStringExtra("CourseId");
        // Sent before the WebView is set up; the response is only logged, or it opens the
        // login-out dialog on a 401.
        GetCourseDetail(courseId);
        mWebView = (WebView) findViewById(R.id.webView);// 获取WebView对象

        mWebView.requestFocus();//触摸焦点起作用
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 取消滚动条白边效果
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置将图片调整到适合webview的大小
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setDefaultTextEncodingName("gbk");
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_4; zh-tw) AppleWebKit/533.16 (KHTML, like Gecko) Version/5.0 Safari/533.16");
        mWebView.setWebChromeClient(new WebChromeClient());
        // Exposes this activity to page script under the name montauk; only methods marked
        // JavascriptInterface, here back, can be called from the page.
        mWebView.addJavascriptInterface(this, "montauk");

        //来监听网页变化
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("----------------------", url);
                // Any url containing back anywhere in its text closes the screen instead of
                // loading. All other urls load in this same WebView, and returning true keeps the
                // system from handling them.
                if (!url.contains("back")) {
                    view.loadUrl(url);
                } else {
                    finish();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also checks the url of each finished page, so a page that ends on a back url
                // closes the screen too.
                if (url.contains("back")) {
                    finish();
                }
            }

        });
        // The same back rule applies to the starting url from the intent.
        if (!url.contains("back")) {
            mWebView.loadUrl(url);
        } else {
            finish();
        }
    }

    /**
     * Kept as a field so a reminder still on screen can be dismissed before the next one is shown.
     */
    AlertDialog reminderDialog = null;

    TimerTask Mp4RminderTask = new TimerTask() {//视频观看提醒任务
        @Override
        public void run() {
            videoHandler.sendEmptyMessage(MP4_VIDEO_REMINDER);

        }
    };
    /**
     * Created while the activity is constructed on the UI thread, so messages sent from the timer
     * thread are handled there.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MP4_VIDEO_REMINDER://视频观看提醒

                    // Stops progress uploads while the reminder waits, so minutes spent with the
                    // dialog open are not counted.
                    if (uploadtimer != null) {
                        uploadtimer.cancel();
                        uploadtimer.purge();
                        uploadtimer = null;
                    }
                    if (reminderDialog != null) {
                        reminderDialog.dismiss();
                    }
                    reminderDialog = new AlertDialog.Builder(PlayH5Activity.this).create();
                    reminderDialog.setCanceledOnTouchOutside(true);
                    reminderDialog.show();
                    Window window = reminderDialog.getWindow();
                    window.setContentView(R.layout.dialog_playnextnode);
                    Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
                    TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content);
                    dialog_content.setText("继续播放");
                    btn_confim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reminderDialog.dismiss();

                            // A new Timer is needed because a cancelled Timer cannot schedule
                            // again. The zero delay uploads at once, and minute carries on from
                            // its old value: if it was 4 before the dialog, the click sends 000500
                            // straight away.
                            uploadtimer = new Timer();
                            uploadtimer.schedule(new RequestTimerTask(), 0,
                                    60 * 1000);

                        }
                    });
                    // Closing the reminder with back or a tap outside goes on as the button does.
                    reminderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            btn_confim.performClick();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清楚5分钟提醒任务
        if (Mp4RminderTask != null) {
            // Cancelling this task, its timer and the upload timer stops any further background
            // uploads or reminder posts after the screen is gone.
            Mp4RminderTask.cancel();
            Mp4RminderTask = null;
        }
        //清除5分钟提醒任务
        if (reminderTimer != null) {
            reminderTimer.cancel();
            reminderTimer.purge();
            reminderTimer = null;
        }
        if (uploadtimer != null) {
            uploadtimer.cancel();
            uploadtimer.purge();
            uploadtimer = null;
        }
    }

    class RequestTimerTask extends TimerTask {

        @Override
        public void run() {
            minute++;
            // Formats hours, minutes and a fixed 00 for seconds; for example, minute 75 gives 75 /
            // 60 = 1 and 75 % 60 = 15, so 011500.
            String TimeNode = String.format("%02d%02d00", minute / 60, minute % 60);
            uploadTimeNode(TimeNode, courseId);
            LogUtils.e("task_ipload");
        }
    }


    @JavascriptInterface
    public void back(){
        finish();
    }

    /**
     * 上传课程时间节点
     */
    public void uploadTimeNode(final String timeNode, String courseId) {
        LogUtils.e("uploadTimeNode", timeNode);
        // Skips the very first tick, which is minute 0.
        if (timeNode.equals("000000")) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        Map<String, String> heads = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        sb.append("CourseId=")
                .append(courseId)
                .append("&")
                .append("TimeNode=")
                .append(timeNode);
        try {
            // The course id and time node travel only inside one encrypted x parameter. If
            // encryption throws, the trace is printed and the request is sent without x.
            params.put("x", Operator.getInstance().encrypt(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        heads.put("Content-Version", "1");

        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder()
                        .setUrl("https://learning.example/api/mobile/UploadTimeNode?")
                        .addParams(params)
                        .addHeads(heads)
                        .setRequestType(HttpInfo.POST)
                        .build(),

                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("uploadTimeNode", info.getRetDetail());

                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String retDetail = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(retDetail);
                        String type = jsonObject.optString("Type");
                        // A Type of 1 counts as success and 401 opens the login-out dialog; every
                        // response is logged either way.
                        if (!"1".equals(type)) {
                            if ("401".equals(type)) {
                                DialogShowUtils.showLoginOutDialog(PlayH5Activity.this);
                            }
                        }
                        LogUtils.e("uploadTimeNode", retDetail);


                    }
                }
        );


    }

    /**
     * 获取课程详情
     */
    public void GetCourseDetail(final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());


        OkHttpUtil.Builder()
                .setCacheSurvivalTime(10)
                .setCacheType(4)
                .build(PlayH5Activity.this).doAsync(
                HttpInfo.Builder()
                        .setUrl("https://learning.example/api/mobile/GetCourseDetail?")
                        .addParams(params)
                        .addHeads(heads)
                        .setRequestType(HttpInfo.POST)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("GetCourseDetail", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String retDetail = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(retDetail);

                        String type = jsonObject.optString("Type");
                        // Only a 401 Type is acted on; any other response is just logged.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(GTServiceManager.context);

                        } else {
                            LogUtils.e("GetCourseDetail", retDetail);
                        }
                    }
                }

        );


    }

    /**
     * 视频观看满7分钟的提示
     */
    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayH5Activity.this);
        builder.setTitle("友情提示:").setIcon(android.R.drawable.ic_dialog_alert).setMessage("该视频已观看满7分钟.").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }


        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
