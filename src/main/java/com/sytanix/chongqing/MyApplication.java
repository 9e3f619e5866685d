/*
 * Sets up process-wide services when the app starts and holds state shared across screens, both in
 * static fields and on the single application object. Android calls attachBaseContext first, which
 * installs multidex. It then calls onCreate, which records the instance and context, initialises
 * xUtils, Bugly, the preferences store, night mode and AppUtils, creates the push Handler and
 * configures the OkHttp wrapper. Push events arrive through sendMessage, which posts to
 * PushHandler; it appends payloads to payloadData or stores the client id. Activities held in
 * activityList can be finished together by removeAllActivity, and filter selections are kept on
 * the instance through its getters and setters.
 */
package com.sytanix.chongqing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import book.utils.AppUtils;
import book.utils.SharedPreferencesUtil;

import com.jylib.OkHttpUtil;
import com.jylib.base.HttpInterceptor;
import com.jylib.cookie.PersistentCookieJar;
import com.jylib.cookie.cache.SetCookieCache;
import com.jylib.cookie.persistence.SharedPrefsCookiePersistor;
import com.sytanix.chongqing.bean.FilterEntity;
import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import gtpush.PushService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application {
    // 补丁存放路径
    private static final String APATCH_PATH = "/hotfix.apatch";
    public static HashMap<String, DownFileInfo> downMap = new HashMap<>();
    public static HashMap<String, org.xutils.common.Callback.Cancelable> downloadInfoMap = new HashMap<>();
    private Class userPushService = PushService.class;//个推
    public static List<Activity> activityList = new ArrayList<Activity>();
    private static MyApplication myApplication;
    public static String ClientId;
    private static Context context;// 全局上下文
    public static StringBuilder payloadData = new StringBuilder();//存放推送消息
    public static MainActivity mainActivity;//主页面
    private static PushHandler handler;
    public Map<Integer, String> selectGroupMap = new HashMap<>();//存放班级id的map
    private FilterEntity pxSelectFilterEntity;//选择的培训专题
    private FilterEntity examSelectFilterEntity;// 选择的考试、问卷调查专题

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getInstance returns the framework-created object to any code the
        // following init steps reach.
        myApplication = this;

        // 初始化XUtils
        initXutils();
        //bugly
        initBugly();

        // 初始化全局上下文
        context = getApplicationContext();
        //硬盘存储sp
        initPrefs();
        //夜间模式,SharedPreferencesUtil
        initNightMode();
        AppUtils.init(this);
        // 注册Handler
        if (handler == null) {
            // Created with the no-argument constructor, so it is bound to the looper of the thread
            // running onCreate, the main thread. The handler is only assigned here, so sendMessage
            // relies on onCreate having already run.
            handler = new PushHandler();
        }

        String downloadDir = Environment.getExternalStorageDirectory()
                .getPath() + "/okHttp_download/";
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        // Falls back to the external storage root when the app-specific external cache directory
        // is unavailable (getExternalCacheDir returns null), so the HTTP cache then lands in that
        // root's okHttp_cache folder.
        String cacheDir = getExternalCacheDir() != null ? getExternalCacheDir()
                .getPath() : sdcardPath;
        // 10 * 1024 * 1024 = 10485760 bytes of response cache; the client is configured once here
        // for the whole process.
        OkHttpUtil.init(this, getApplicationContext())
                .setConnectTimeout(15)
                .setWriteTimeout(15)
                .setReadTimeout(15)
                .setMaxCacheSize(10 * 1024 * 1024)//缓存空间大小
                .setCacheType(1)//缓存类型
                .setHttpLogTAG("HttpLog")//设置请求日志标识
                .setIsGzip(false)//Gzip压缩
                .setShowHttpLog(true)//显示请求日志
                .setShowLifecycleLog(false)//显示Activity销毁日志
                .setRetryOnConnectionFailure(false)//失败后不自动重连
                .setCachedDir(new File(cacheDir, "okHttp_cache"))
                .setDownloadFileDir(downloadDir)
                .setResponseEncoding("UTF-8")//设置全局的服务器响应编码
                .setRequestEncoding("UTF-8")//设置全局的请求参数编码
                .addResultInterceptor(HttpInterceptor.ResultInterceptor)
                //configure result Interceptor
                .addExceptionInterceptor(HttpInterceptor.ExceptionInterceptor)
                //configure exception Interceptor
                .setCookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this)))
                .build();
    }

    private void initBugly() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time the
        // init code there executes.
        MultiDex.install(base);
    }

    /**
     * 初始化XUtils
     */
    private void initXutils() {
        // 初始化XUtils框架
        x.Ext.init(this);
    }

    /**
     * 获取Context
     *
     * @return
     */
    public static Context getContext() {
        return context;
    }

    /**
     * sp存于硬盘
     */
    protected void initPrefs() {
        SharedPreferencesUtil.init(getApplicationContext(), getPackageName() + "_preference", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Reads the stored isNight flag and defaults to day mode when it is absent, so it depends on
     * initPrefs having run first; setDefaultNightMode applies to activities created afterwards.
     */
    protected void initNightMode() {
        if (SharedPreferencesUtil.getInstance().getBoolean("isNight", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);//夜间模式
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);//白天模式
        }
    }

    public static synchronized MyApplication getInstance() {
        if (myApplication == null) {
            myApplication = new MyApplication();
        }
        return myApplication;
    }

    /**
     * Calls finish on each registered non-null activity; entries are not removed from activityList
     * here.
     */
    public void removeAllActivity() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public static class PushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // what 0 carries a push payload and what 1 the push client id; any other value is
            // ignored.
            switch (msg.what) {
                case 0:
                    // Each payload is appended with a trailing newline, but only while
                    // mainActivity is set; payloads arriving before that are dropped.
                    if (mainActivity != null) {
                        payloadData.append((String) msg.obj);
                        payloadData.append("\n");
                    }
                    break;

                case 1:
                    ClientId = (String) msg.obj;
                    LogUtils.e("MyApplication_ClientId", ClientId);
                    break;
            }
        }
    }

    // 选择的培训专题
    public FilterEntity getPxSelectFilterEntity() {
        return pxSelectFilterEntity;
    }

    // 选择的培训专题
    public void setPxSelectFilterEntity(FilterEntity selectFilterEntity) {
        pxSelectFilterEntity = selectFilterEntity;
    }

    public FilterEntity getExamSelectFilterEntity() {
        return examSelectFilterEntity;
    }

    public void setExamSelectFilterEntity(FilterEntity examSelectFilterEntity) {
        this.examSelectFilterEntity = examSelectFilterEntity;
    }
}
