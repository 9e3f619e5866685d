/*
 * Checks a remote update descriptor and drives the app's update dialogs. startCheck fetches the
 * descriptor on a background thread, down_file reads it into a string, and sendMsg posts it to
 * handler. handler parses it into UpdataBean and shows either a maintenance notice or, when the
 * remote version is newer, an update prompt on the shared tipDialog. The prompt's button either
 * opens downUrl in another app or, after storage permission, starts a DownloadThread and a
 * NotifyThread that report through NotifyHandler to downloadCallBack, which shows progress and
 * then reuses tipDialog as an install prompt. The flags maintain and OnlineUpdate, set by handler,
 * decide what the two dialog buttons do.
 */
package version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jylib.ViewManager;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.utils.Filehelper;
import com.sytanix.chongqing.utils.TipDialog;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class CheckVersion {
    private ProgressBar myProgress;
    private TextView upLoad_message;
    private Button upLoad_btn;
    private String downUrl = "";
    private boolean OnlineUpdate;
    private Context context;
    AlertDialog upAlertDialog;
    private TipDialog tipDialog;
    private boolean maintain=false;
    private String installAppPath="";
    /**
     * Action of the button the update prompt relabels as update, the only visible button there;
     * OnlineUpdate picks between downloading inside the app and handing downUrl to another app.
     */
    private View.OnClickListener noClick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tipDialog.dismiss();
            if(OnlineUpdate){
                    // The download starts only once both storage permissions are granted; a denial
                    // just shows a toast and leaves the prompt dismissed.
                    XXPermissions.with(context).permission(Permission.READ_EXTERNAL_STORAGE).permission(Permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A fresh NotifyHandler per download is bound to the looper of the
                            // thread running onGranted; code 0 is handed to it before either
                            // thread starts, because onStart builds the progress views that
                            // onLoading and onFail later use.
                            NotifyHandler mNotifyHandler = new NotifyHandler(downloadCallBack);
                            Filehelper.sendMsg(0, mNotifyHandler);
                            new DownloadThread(context, mNotifyHandler, downUrl).start();
                            new NotifyThread(context,mNotifyHandler).start();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            ToastUtil.showToast("你已拒绝文件管理权限，无法使用更新功能，如需开启，请前往手机设置界面文件管理权限");
                        }
                    });


            }else{
                // Without online update the file is left to whichever app handles ACTION_VIEW for
                // downUrl.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(downUrl);
                intent.setData(content_url);
                context.startActivity(intent);
            }
        }
    };
    /**
     * The yes button means two things depending on maintain: in a maintenance notice it exits the
     * app, and in the install prompt built by onComplete it installs the downloaded file, or exits
     * if no path was recorded.
     */
    private View.OnClickListener yesClick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(maintain){
                tipDialog.dismiss();
                ViewManager.getInstance().exitApp(context);
            }else{
                if(TextUtils.isEmpty(installAppPath)){
                    ToastUtil.showToast("安装地址为空，app即将关闭");
                    tipDialog.dismiss();
                    ViewManager.getInstance().exitApp(context);
                }else{
                    installApk(context, installAppPath);
                }
            }
        }
    };

    public CheckVersion(Activity context) {
        this.context = context;
        // tipDialog is built once and cannot be closed by back or outside touches, so the user
        // must press one of its buttons; each later prompt changes its texts and button visibility
        // and shows it again.
        tipDialog = new TipDialog.Builder(context)
                .setNoClickListener(noClick)
                .setYesClickListener(yesClick)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    public void startCheck() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Network work runs off the calling thread; a failing connect or read ends
                    // here and is only printed, so no dialog appears.
                    down_file("https://updates.example/update/app/androidupdate_new.ini");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 安装apk
     */
    public void installApk(Context context, String apkfilePath) {
        // Opens the system installer on the APK. From Android N on, a file URI passed to another
        // app throws FileUriExposedException, so a FileProvider content URI is used; its authority
        // must match a provider the app declares, or getUriForFile throws
        // IllegalArgumentException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkfilePath);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, "com.sytanix.chongqing.fileProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-Activity context, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Reads the whole response into memory and passes it to sendMsg. A failing connect throws to
     * the caller, while a failing getInputStream posts code 1, which handler ignores, so neither
     * failure reaches the user.
     */
    public void down_file(String urlstr) throws IOException {
        URL myURL = new URL(urlstr);

        // 获取连接

        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is;
        try {
            is = conn.getInputStream();
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            return;
        }

        // 读到内存里去

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bs = new byte[1024];
        int len;
        while ((len = is.read(bs)) != -1) {
            out.write(bs, 0, len);
        }
        // Bytes are decoded with the platform default charset and surrounding whitespace is
        // trimmed.
        String json =new String(out.toByteArray()).trim();
        sendMsg(json);
        try {
            is.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the descriptor under key ver with code 0, moving from the fetching thread to handler's
     * thread; an empty result posts nothing, so no dialog appears.
     */
    private void sendMsg(String json) {
        String versionJson = json.replaceAll(
                "", "");
        if(versionJson.equals("")){
            return;
        }
        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("ver", versionJson);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }




    /**
     * 获取系统版本名称
     */
    public String systemVerName() {
        // Returns the installed versionName, or an empty string if the package lookup fails.
        String appVersionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }
    /** Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". */
    static int compareVersion(String a, String b) {
        // Both strings are trimmed and split on literal dots; a part that is not a plain integer,
        // such as 2-beta, makes Integer.parseInt throw NumberFormatException.
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A part missing on the shorter side counts as 0 and the first unequal part decides:
            // 2.0.1 against 2 gives 0, 0, then 1-0, so the result is 1. The result is a
            // difference, so only its sign is meaningful.
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * CheckVersion, where all dialog work for the descriptor happens.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UpdataBean bean = JsonUitl.stringToObject(msg.getData().getString("ver"),UpdataBean.class);
                    // An alert value of 0 means a normal version check; any other value shows
                    // bean.getMsg as a maintenance notice whose only button closes the app.
                    if(bean.getAlert().equals("0")){
                        maintain=false;
                        UpdataBean.ResultsBean results = bean.getResults();
                        // Only the exact string false selects the external app; any other value
                        // selects the in-app download.
                        if(results.getIsOnlineUpdate().equals("false")){
                            OnlineUpdate=false;
                        }else{
                            OnlineUpdate=true;
                        }
                        // The prompt appears only when the remote version is strictly newer, e.g.
                        // remote 1.10 against installed 1.9; equal or older shows nothing.
                        if (compareVersion(results.getVersion(), systemVerName()) > 0) {
                            downUrl = results.getDownUrl();
                            tipDialog.setStrTitle("有新版本啦");
                            tipDialog.setStrContent(results.getReleaseNotes());
                            tipDialog.setNO_STR_VISIBLE(View.VISIBLE);
                            tipDialog.setYES_STR_VISIBLE(View.GONE);
                            tipDialog.setStrNo("更新");
                            tipDialog.show();
                        }
                    }else{
                        maintain=true;
                        tipDialog.setStrTitle("温馨提示");
                        tipDialog.setStrContent(bean.getMsg());
                        tipDialog.setNO_STR_VISIBLE(View.GONE);
                        tipDialog.setYES_STR_VISIBLE(View.VISIBLE);
                        tipDialog.setStrYes("确定并退出");
                        tipDialog.show();
                    }
                    break;
                case 1:
                    break;
            }
        }
    };

    /**
     * Receives events in the order NotifyThread reports them; onStart repeats until the first
     * bytes arrive, but showWaitDialog then returns early, so only the progress reset repeats.
     */
    private DownloadCallBack downloadCallBack = new DownloadCallBack() {
        @Override
        public void onStart() {
            showWaitDialog();
            myProgress.setProgress(0);
        }

        @Override
        public void onComplete(String localFilePath) {
            // The downloaded path goes into installAppPath for yesClick; maintain was set false by
            // handler, so the yes button here means install.
            if(upAlertDialog!=null){
                upAlertDialog.dismiss();
            }
            installAppPath=localFilePath;
            tipDialog.setStrTitle("温馨提示");
            tipDialog.setStrContent("下载完成，请安装");
            tipDialog.setNO_STR_VISIBLE(View.GONE);
            tipDialog.setYES_STR_VISIBLE(View.VISIBLE);
            tipDialog.setStrYes("安装");
            tipDialog.show();
        }

        @Override
        public void onLoading(long fileLength, long downloadedLength) {
            // fileLength is -1 when the server sends no length: no percentage can be known then.
            int percent = fileLength > 0 ? (int) ((downloadedLength * 100) / fileLength) : 0;
            // With a known length, 512000 of 2048000 bytes gives 25, shown as 25%; the product is
            // computed in long, so int-sized lengths do not overflow.
            String s=new StringBuffer().append(percent).append("%").toString();
            upLoad_btn.setVisibility(View.GONE);
            myProgress.setProgress(percent);
            upLoad_message.setText("版本更新中,进度"+s);
        }

        @Override
        public void onFail(Exception e) {
            // The wait dialog stays open and its button appears; pressing it closes the dialog and
            // exits the app.
            ToastUtil.showToast("下载失败");
            upLoad_message.setText("下载失败,点击确定关闭应用重新更新");
            upLoad_btn.setVisibility(View.VISIBLE);

        }
    };


    /**
     * Builds the non-cancellable progress dialog and binds the three views downloadCallBack
     * updates; until it runs they are null. Returns early if the dialog is already showing.
     */
    public void showWaitDialog() {
        if (upAlertDialog != null && upAlertDialog.isShowing()) {
            return;
        }
        // The ClipDrawable reveals its color from the left in proportion to the bar's level, so
        // progress fills in the primary color.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorPrimary)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        upAlertDialog = new AlertDialog.Builder(context).create();
        upAlertDialog.setCancelable(false);
        upAlertDialog.setCanceledOnTouchOutside(false);
        upAlertDialog.show();
        Window window = upAlertDialog.getWindow();
        // The layout is set after show() because AlertDialog installs its own content when first
        // shown, which would replace one set earlier.
        window.setContentView(R.layout.dialog_wait_download);
        myProgress = (ProgressBar) window.findViewById(R.id.notify_download);
        upLoad_message = (TextView) window.findViewById(R.id.upLoad_message);
        upLoad_message.setText("更新版本中");
        upLoad_btn = (Button) window.findViewById(R.id.upLoad_btn);
        upLoad_btn.setVisibility(View.GONE);
        myProgress.setProgressDrawable(d);
        upLoad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upAlertDialog.dismiss();
                ViewManager.getInstance().exitApp(context);
            }
        });
    }
}
