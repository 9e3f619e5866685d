/*
 * Runs the app's main screen, where four bottom tab buttons switch fragments in one container by
 * hiding the shown fragment and showing the chosen one, adding it the first time it is used.
 * Startup checks for a new version, reads push settings from manifest meta-data and starts the
 * push SDK, asking first for the storage and phone-state permissions when they are missing. When
 * the device is online and a login is stored, startup also replays the login request. A successful
 * login fills the User singleton, starts a thread that uploads progress recorded offline, and
 * fetches an award notice whose dialog marks it checked and opens BookActivity. Back opens an exit
 * dialog that cancels the application's downloads before finishing.
 */
package com.sytanix.chongqing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.activity.BookActivity;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.bean.CheckAward;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.bean.UserInfo;
import com.sytanix.chongqing.db.DownFileDao;
import com.sytanix.chongqing.db.NodeSaveDao;
import com.sytanix.chongqing.db.NstdcProgressDao;
import com.sytanix.chongqing.fragment.CourseFragment;
import com.sytanix.chongqing.fragment.ExamFragment;
import com.sytanix.chongqing.fragment.HomeFragment;
import com.sytanix.chongqing.fragment.MeFragment;
import com.sytanix.chongqing.fragment.MyCourseFragment;
import com.sytanix.chongqing.present.PlayVideoPresenter;
import com.sytanix.chongqing.receiver.NetworkConnectChangedReceiver;
import com.sytanix.chongqing.utils.ImeiUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.NetworkStatus;

import gtpush.PushIntentService;
import gtpush.PushService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;

import version.CheckVersion;

/**
 * The network receiver calls onNetChange on this activity through the static netLitener field.
 */
public class MainActivity extends BaseActivity implements NetworkConnectChangedReceiver.NetLitener {

    HomeFragment homeFragment;

    /**
     * Indexes of mTabs and fragments line up: 0 home, 1 course, 2 my course, 3 me.
     */
    private Button[] mTabs;
    private Fragment[] fragments;

    /**
     * A static slot holding this activity as the network listener, assigned as the last step of
     * onCreate.
     */
    public static NetworkConnectChangedReceiver.NetLitener netLitener;

    RelativeLayout fragment_container;
    PopupWindow popWindow;
    LinearLayout main_bottom;
    /**
     * These three layout measurements are taken in onWindowFocusChanged, once the views have been
     * laid out.
     */
    int main_bottomTop;
    int main_bottomHeight;
    int fragmentHeight;
    /**
     * The tab that was asked for (0 to 3). onTabClicked and a restore set it, and changeFragment
     * applies it.
     */
    private int index;
    /**
     * The tab on screen. It starts at 0, so initView selects the home button on first creation.
     */
    private int currentTabIndex;
    int height, width;
    private DownFileDao downFileDao;
    private NstdcProgressDao nstdcProgressDao;
    private NodeSaveDao nodeSaveDao;
    /**
     * Request code for the login screen when a tab needs a logged-in user.
     */
    private static final int LOGIN_REDIRECT_INSIDE = 3000;
    protected static final String TAG = "MainActivity";
    private PlayVideoPresenter playVideoPresenter;
    private static final String MASTERSECRET = "您的MASTERSECRET";
    /**
     * Service class handed to the push SDK's initialize call.
     */
    private Class userPushService = PushService.class;
    /**
     * These three fields are filled from meta-data by parseManifests. They keep "" when there is
     * no meta-data, and they become null when a key is absent.
     */
    private String appkey = "";
    private String appsecret = "";
    private String appid = "";
    private static final int REQUEST_PERMISSION = 0;
    /**
     * Starts empty. setFragmentData swaps in the caller's bundle object, and getFragmentData
     * returns that same reference.
     */
    private Bundle courseBundle = new Bundle();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and the later findViewById calls, or they would
        // find nothing.
        setContentView(R.layout.activity_main);
        // Added here and removed in onDestroy, so the list holds this activity only while it
        // exists.
        MyApplication.activityList.add(this);

        CheckVersion checkVersion = new CheckVersion(MainActivity.this);
        checkVersion.startCheck();
        //初始化
        parseManifests();
        initPush();
        // initView has to run before the restore branch, because changeFragment there uses mTabs.
        initView();
        homeFragment = new HomeFragment();
        CourseFragment courseFragment = new CourseFragment();
        ExamFragment examFragment = new ExamFragment();
        MyCourseFragment myCourseFragment = new MyCourseFragment();
        MeFragment meFragment = new MeFragment();
        // ExamFragment is created but has no slot in this array.
        fragments = new Fragment[]{homeFragment, courseFragment, myCourseFragment, meFragment};

        fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);
        // Only the home fragment is added up front; the others are added the first time their tab
        // is shown. After a rotation or a process restore the fragment manager has brought back the
        // fragments that were added: they take their slots, and the tab that was shown stays shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment).commit();
        } else {
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                for (int i = 0; i < fragments.length; i++) {
                    // Matching is by exact class, so each restored fragment replaces the new
                    // instance of the same class.
                    if (fragments[i].getClass() == restored.getClass()) {
                        fragments[i] = restored;
                        // A hidden fragment leaves index alone. For example, if home comes back
                        // hidden and course comes back shown, index ends at 1. changeFragment then
                        // hides slot 0, shows slot 1 and selects tab 1.
                        index = restored.isHidden() ? index : i;
                    }
                }
            }
            // Points homeFragment at the restored instance instead of the unused new one.
            homeFragment = (HomeFragment) fragments[0];
            changeFragment();
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Full display size in pixels.
        height = wm.getDefaultDisplay().getHeight();
        width = wm.getDefaultDisplay().getWidth();
        downFileDao = new DownFileDao();
        nstdcProgressDao = new NstdcProgressDao();
        nodeSaveDao = new NodeSaveDao();
        // The presenter uses the same DAO objects that SendOfflineThread reads. All of them must
        // exist before loginRequiest, whose success callback starts that thread.
        playVideoPresenter = new PlayVideoPresenter(this, null, nstdcProgressDao, nodeSaveDao);

        // A status above 0 counts as connected. Offline or logged-out starts skip the login
        // request entirely.
        if (NetworkStatus.getNetWorkStatus(this) > 0 && User.getInstance().isLogin()) {
            loginRequiest();
        }
        netLitener = this;
    }

    @Override
    public void onNetChange(int netStatus) {
        // Only logs the status. Nothing else reacts to network changes here.
        LogUtils.e("MainActivity", "onNetChange=" + netStatus);
    }


    /**
     * Moves the screen from currentTabIndex to index. When the two are equal, no transaction runs,
     * but the button selection is still refreshed. For example, going from 0 to 3 on a first visit
     * hides slot 0, adds slot 3, shows it, and selects button 3.
     */
    public void changeFragment() {
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            // A fragment is added only once. Adding one that is already added makes the fragment
            // manager throw.
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        // Deselecting before selecting means that when the indexes are equal, the button ends up
        // selected.
        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    public void setFragmentData(Bundle bundle) {
        courseBundle = bundle;
    }

    public Bundle getFragmentData() {
        return courseBundle;
    }

    /**
     * Works like changeFragment with slot 1 fixed. It leaves index unchanged, so a later
     * changeFragment that gets no new index switches back to the tab index still names.
     */
    public void toCourseFragment() {
        if (currentTabIndex != 1) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[1].isAdded()) {
                trx.add(R.id.fragment_container, fragments[1]);
            }
            trx.show(fragments[1]).commit();

        }
        mTabs[currentTabIndex].setSelected(false);
        mTabs[1].setSelected(true);
        currentTabIndex = 1;
    }

    /**
     * Slot 2 of fragments holds the MyCourseFragment instance, and button 2 is btn_mycourse. Like
     * toCourseFragment, it does not update index.
     */
    public void toExamFragment() {
        if (currentTabIndex != 2) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[2].isAdded()) {
                trx.add(R.id.fragment_container, fragments[2]);
            }
            trx.show(fragments[2]).commit();

        }
        mTabs[currentTabIndex].setSelected(false);
        mTabs[2].setSelected(true);
        currentTabIndex = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the application-wide payload buffer in place.
        MyApplication.payloadData.delete(0, MyApplication.payloadData.length());
        MyApplication.activityList.remove(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain and loss, so the measurements are refreshed each time.
        super.onWindowFocusChanged(hasFocus);
        main_bottomTop = main_bottom.getTop();
        main_bottomHeight = main_bottom.getHeight();
        fragmentHeight = fragment_container.getHeight();

        SharedPreferences sharedPreferences = this.getSharedPreferences("share", MODE_PRIVATE);
        // The flag defaults to true, so the first focus change after install writes false once. It
        // is only cleared here and never acted on.
        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirstRun) {
            editor.putBoolean("isFirstRun", false);
            // commit writes synchronously. Later calls read false.
            editor.commit();
        }
    }

    private void initView() {
        mTabs = new Button[4];
        mTabs[0] = (Button) findViewById(R.id.btn_home);
        mTabs[1] = (Button) findViewById(R.id.btn_course);
        mTabs[2] = (Button) findViewById(R.id.btn_mycourse);
        mTabs[3] = (Button) findViewById(R.id.btn_me);
        mTabs[currentTabIndex].setSelected(true);
        main_bottom = (LinearLayout) findViewById(R.id.main_bottom);
    }

    /**
     * Tabs 1 to 3 need a login. Without one, the login screen opens and index keeps its value. For
     * example, a logged-out tap on "me" from home leaves index 0, and changeFragment changes
     * nothing.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                index = 0;
                break;
            case R.id.btn_course:
                if (User.getInstance().isLogin()) {
                    index = 1;
                } else {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), LOGIN_REDIRECT_INSIDE);
                }
                break;
            case R.id.btn_mycourse:
                if (User.getInstance().isLogin()) {
                    index = 2;
                } else {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), LOGIN_REDIRECT_INSIDE);
                }
                break;
            case R.id.btn_me:
                if (User.getInstance().isLogin()) {
                    index = 3;
                } else {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), LOGIN_REDIRECT_INSIDE);
                }
                break;
        }
        changeFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, and neither case acts. After login, the tab stays where it
        // was until it is tapped again.
        switch (resultCode) {
            //登录返回
            case RESULT_OK:
                break;
            case LOGIN_REDIRECT_INSIDE:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super.onKeyDown is not called for Back, so the activity closes only through the
            // dialog's confirm button.
            dialog("确定退出应用吗?");
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the Menu key.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * One instance is created lazily and reused across award notices.
     */
    AlertDialog showDlg;
    /**
     * Set from the award response, and read when the award dialog's confirm button is tapped.
     */
    private int checkAwardId;

    protected void dialog(String content) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        // show() comes first, because the dialog builds its own layout on first show, and that
        // would replace content set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dialog_content_txt = (TextView) window.findViewById(R.id.dialog_content);
        dialog_content_txt.setText(content);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 退出前取消所有下载
                Collection<Cancelable> callbackCollection = MyApplication.downloadInfoMap.values();
                // Each non-null download handle in the shared map is cancelled before finish().
                // Null entries are skipped.
                for (Cancelable cancelable : callbackCollection) {
                    if (cancelable == null) {
                        continue;
                    }
                    cancelable.cancel();
                }
                finish();
            }
        });
    }

    private void parseManifests() {
        String pkgNameString = getApplicationContext().getPackageName();
        // 读取推送配置
        try {
            // Needs GET_META_DATA, or metaData comes back null. Any failure is printed and the
            // fields keep their earlier values.
            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(pkgNameString,
                            PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                appid = applicationInfo.metaData.getString("PUSH_APPID");
                appsecret = applicationInfo.metaData.getString("PUSH_APPSECRET");
                appkey = applicationInfo.metaData.getString("PUSH_APPKEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        // Both permissions are asked for in one request. The answer arrives in
        // onRequestPermissionsResult with REQUEST_PERMISSION.
        ActivityCompat.requestPermissions(
                this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);

    }

    /**
     * 权限申请结果返回后初始化推送
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same call, so push starts whatever the user answered.
                PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            } else {
                PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            }
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 初始化推送
     */
    public void initPush() {
        {

            Log.e(TAG, "initializing sdk...");
            PackageManager pkgManager = getPackageManager();

            boolean sdCardWritePermission =
                    pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

            boolean phoneSatePermission =
                    pkgManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

            // && binds before ||. The request is made when storage write is missing on Android 6
            // or later, or when phone state is missing on any version. Otherwise push starts at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission) {
                requestPermission();
            } else {
                PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            }
            // The intent service is registered on both paths, before the permission answer
            // arrives.
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
            Log.e(TAG, "initPush_clientid=" + PushManager.getInstance().getClientid(MainActivity.this));
        }

    }

    public void loginRequiest() {
        Map<String, String> map = new HashMap<String, String>();
        // Replays the stored account and password together with the push client id and the device
        // MAC.
        map.put("Account", User.getInstance().getUserAccount());
        map.put("Password", User.getInstance().getPassWord());
        map.put("CId", MyApplication.ClientId);
        map.put("Mac", ImeiUtils.getAdresseMAC(this));
        LogUtils.e("loginRequiest", User.getInstance().getUserAccount() + "--" + "id==" + MyApplication.ClientId + "imei==" + ImeiUtils.getAdresseMAC(this));
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addParams(map).setUrl("https://learning.example/api/mobile/ValidateUser").setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("loginRequiest", info.getRetDetail() + info.getRetCode());
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String json = info.getRetDetail();
                HttpResult result = JsonUitl.stringToObject(json, HttpResult.class);
                LogUtils.e("loginRequiest", json);
                // Only type 1 counts as success. Any other type is ignored without a log beyond
                // the raw JSON.
                switch (result.getType()) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String data = jsonObject.getJSONObject("Data").toString();
                            UserInfo userInfo = JsonUitl.stringToObject(data, UserInfo.class);
                            // The ASPXAUTH response header becomes the sign. getMySendMsg and
                            // getUpdateCheckStatus send it back as a header.
                            User.getInstance().setSign(info.getHeads().get("ASPXAUTH"));
                            LogUtils.e("ASPXAUTH", (info.getHeads().get("ASPXAUTH") != null) + "     ");
                            User.getInstance().setTotalCredit(userInfo.getTotalCredit());
                            User.getInstance().setScoreRank(userInfo.getScoreRank());
                            User.getInstance().setLogin(true);
                            User.getInstance().save();
                            if (User.getInstance().isLogin()) {
                                new SendOfflineThread().start();
                            }
                            // Runs after setSign so that the award request carries the new sign.
                            getMySendMsg();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }

    public void getMySendMsg(){
        Map<String, String> head = new HashMap<String, String>();
        // Concatenating with "" turns a null sign into the text "null" rather than failing.
        head.put("ASPXAUTH", User.getInstance().getSign()+"");
        Map<String, String> map = new HashMap<String, String>();
        // Posts no parameters. The server identifies the user from the sign header alone.
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/APPNetBook/CheckAward").addHeads(head).addParams(map).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String json = info.getRetDetail();
                HttpResult result = JsonUitl.stringToObject(json, HttpResult.class);
                LogUtils.e("loginRequiest", json);
                switch (result.getType()){
                    case 1:
                        JSONObject jsonObject = new JSONObject(json);
                        String data = jsonObject.getJSONObject("Data").toString();
                        CheckAward checkAward = JsonUitl.stringToObject(data, CheckAward.class);
                        // Kept in a field so the confirm button can report which award was seen.
                        checkAwardId = checkAward.getId();
                        showCheckAwardDialog(checkAward.getName(), checkAward.getContent());
                        break;
                    default:
                        if (result.getMessage() != null) {
                            String message = result.getMessage();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getMySendMsg", info.getRetDetail());
            }
        });

    }

    /**
     * The dialog cannot be cancelled, so only the close icon or the confirm button dismisses it.
     * The close icon does not report the award as checked.
     */
    public void showCheckAwardDialog(String checkAwardTitle, String checkAwardContent) {
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(this).create();
        }
        showDlg.setCancelable(false);
        showDlg.show();
        Window window = showDlg.getWindow();
        window.setContentView(R.layout.dialog_checkaward);
        TextView tvChekAwardTitle = (TextView) window.findViewById(R.id.checkaward_name);
        TextView tvChekAwardContent = (TextView) window.findViewById(R.id.checkaward_content);
        tvChekAwardContent.setText(checkAwardContent);
        tvChekAwardTitle.setText(checkAwardTitle);
        ImageView ivClose = (ImageView) window.findViewById(R.id.dismiss);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });
        Button btnConfim = (Button) window.findViewById(R.id.btn_confim);
        btnConfim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
                // Marks the award checked on the server, then opens the book screen.
                getUpdateCheckStatus(checkAwardId);
                Intent intent = new Intent(MainActivity.this, BookActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reports the award id as checked. The result type is read but both branches do nothing, and a
     * failure is only logged.
     */
    public void getUpdateCheckStatus(int id){
        Map<String, String> head = new HashMap<String, String>();
        head.put("ASPXAUTH", User.getInstance().getSign()+"");
        Map<String, String> map = new HashMap<String, String>();
        map.put("Id", id+"");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/APPNetBook/UpdateCheckStatus").addHeads(head).addParams(map).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String json = info.getRetDetail();
                HttpResult result = JsonUitl.stringToObject(json, HttpResult.class);
                LogUtils.e("loginRequiest", json);
                switch (result.getType()){
                    case 1:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getMySendMsg", info.getRetDetail());
            }
        });
    }




    /**
     * Runs off the main thread so the DAO reads and the upload loop do not block the UI.
     */
    class SendOfflineThread extends Thread {

        public SendOfflineThread() {

        }

        public void run() {
            // 上传离线数据
            if (!TextUtils.isEmpty(User.getInstance().getUserName()) && User.getInstance().isLogin()) {
                // Each entry is one key and value pair recorded while offline, and each is sent by
                // a separate upload call.
                HashMap<String, String> offlineTimeNodes = nstdcProgressDao.findCourseNum("offline");
                if (offlineTimeNodes != null && offlineTimeNodes.size() > 0) {
                    Set<Entry<String, String>> entrySet = offlineTimeNodes.entrySet();
                    for (Iterator<Entry<String, String>> it = entrySet.iterator(); it.hasNext(); ) {
                        Entry<String, String> entry = it.next();
                        try {
                            // A 200 ms pause before each upload spaces out the requests. An
                            // interrupt is printed and the loop goes on.
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        playVideoPresenter.UploadOfflineTimeNode(entry.getKey(), entry.getValue());
                    }
                }
                // 上传离线News数据
                ArrayList<List<String>> list = nodeSaveDao.findCourselist("offline");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        List<String> row = list.get(i);
                        // Each row must hold at least three items (course id, node id, data); a
                        // shorter row throws IndexOutOfBoundsException and ends the thread.
                        String courseId = row.get(0);
                        String nodeId = row.get(1);
                        String data = row.get(2);
                        LogUtils.e("News离线上传", courseId + ":" + nodeId + "Data" + data);
                        playVideoPresenter.postOfflineUserStudyData(courseId, nodeId, data, nodeSaveDao);
                    }
                }
            }
        }
    }


}
