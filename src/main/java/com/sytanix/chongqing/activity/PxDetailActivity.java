/*
 * Shows the details of one training class passed in through the launching intent, lets the user
 * join or leave it, and lists its sign-in records from the server. Attendance is recorded through
 * a chain of callbacks. A tap on the scanner area asks for location permission, then takes a
 * single AMap location fix. Each successful fix opens the QR scanner after the camera permission
 * is granted, and the scan result is posted with the stored coordinates by TrainIn. The fields
 * status, latitude, longitude, address, pxbInfo and signDataList are shared across these
 * callbacks. Each network call ends with a response Type: 401 opens the login-out dialog.
 */
package com.sytanix.chongqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.SignItemAdapter;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.PxbInfo;
import com.sytanix.chongqing.bean.SignData;
import com.sytanix.chongqing.bean.SignInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.BaseUtils;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.GpsUtil;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 培训详情
 */

public class PxDetailActivity extends BaseActivity {


    RelativeLayout backRat;
    TextView pxObjTv;
    TextView descriptionTv;
    TextView pxPlanTv;
    TextView pxDateTv;
    TextView pxAddressTv;
    TextView pxTimeTv;
    RelativeLayout scannerRat;
    Button signBtn ;

    /**
     * Request code passed to startActivityForResult when the QR scanner is opened;
     * onActivityResult does not compare against it.
     */
    private final static int SCANNIN_GREQUEST_CODE = 1;
    ImageView pxDetailIv;
    ListView signLv;
    RelativeLayout progress;
    LinearLayout signDetailLat;

    /**
     * Enrollment state: 0 means not joined, 1 means joined, 2 covers any other status text and is
     * also set after a successful join request. Any non-zero value unlocks the sign-in detail
     * screen and makes signBtn send a cancel request.
     */
    int status = 0;

    SignItemAdapter signItemAdapter;

    /**
     * Class being shown, read from the "pxb_info" extra; the click handlers and onActivityResult
     * dereference it, so they assume the extra was present.
     */
    PxbInfo pxbInfo;

    /**
     * Parsed sign-in records, replaced by a new list on every successful list response; TrainIn
     * updates its first entry in place.
     */
    List<SignData> signDataList;

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Coordinates of the last successful fix. Both start at 0, which TrainIn treats as "no fix
     * yet".
     */
    private double latitude = 0D;
    private double longitude = 0D;
    /**
     * Fix timestamp, formatted as year-month-day hours:minutes:seconds when a location arrives.
     */
    private String time = "";
    /**
     * Address text from the last successful fix. It is null until then, and onResume uses an empty
     * value to decide whether a fix is still needed.
     */
    private String address;
    private MyAMapLocationListener mAMapLocationListener;

    /**
     * Set and cleared by the scanner click and the location listener around the call that opens
     * the scanner.
     */
    private boolean finishLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pxdetail);

        // Registers this screen in the application-wide activity list; onDestroy removes it again.
        MyApplication.activityList.add(this);

        // Views must be looked up before listeners are attached and data is bound, because both
        // steps dereference the view fields.
        initViews();
        initListener();
        loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fix is taken ahead of time only when the user has joined or is pending (status not 0),
        // or has the "classadmin" role. It is skipped if an address is already known. With GPS
        // off, a prompt dialog is shown instead.
        if (status != 0||User.getInstance().getRoles().equals("classadmin")){
            if (!GpsUtil.isGPSOpen(  )) {
                GpsUtil.showGPsDialog(this);
            } else {
                if ( TextUtils.isEmpty(address) ) {
                    initLocation();
                }
            }
        }

    }

    /**
     * Status text maps to state: "Join" gives 1, "UnJoin" gives 0, and anything else gives 2. Both
     * non-zero states label the button for cancelling.
     */
    public void loadDatas() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

        pxbInfo = (PxbInfo) getIntent().getSerializableExtra("pxb_info");
        if (pxbInfo != null) {
            if (pxbInfo.getStatus().equals("Join")) {
                status = 1;
                signBtn.setText("取消报名");
            } else if (pxbInfo.getStatus().equals("UnJoin")) {
                status = 0;
                signBtn.setText("报名");
            } else {
                signBtn.setText("取消报名");
                status = 2;
            }

            // Starts the asynchronous sign-in list request before the text views are filled; the
            // list arrives later through setDateAdapter.
            getPxSignList(pxbInfo.getId());

            // The same bundled image is used while loading and when the class image fails to load.
            Glide.with(this).load(pxbInfo.getImg())
                    .error(R.mipmap.pxbg).placeholder(R.mipmap.pxbg).into(pxDetailIv);
            descriptionTv.setText(pxbInfo.getDescription());
            pxAddressTv.setText(pxbInfo.getAddress());
            pxPlanTv.setText(pxbInfo.getTeachingPlan());
            // Concatenating with an empty string turns the value into text, so a null shows as
            // "null" instead of failing.
            pxObjTv.setText(""+pxbInfo.getTrainingObject());
            //培训时间
            try {
                // Both ends are parsed with the pattern year-month-day hours:minutes:seconds and
                // shown as year.month.day joined by " - ". If either end fails to parse, the date
                // view keeps its layout text and the rest of the screen stays filled.
                Date startDate = getDateWithDateString(pxbInfo.getStartDate());
                Date endDate = getDateWithDateString(pxbInfo.getEndDate());
                pxDateTv.setText(dateFormat.format(startDate) + " - " + dateFormat.format(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    Date getDateWithDateString(String date) throws ParseException {
        // A new formatter is built on each call, so no parsing state is shared between callers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(date);
    }

    public void initViews() {
        progress = (RelativeLayout) findViewById(R.id.progress);
        scannerRat = (RelativeLayout) findViewById(R.id.scannerRat);
        signBtn = (Button) findViewById(R.id.signBtn);
        pxDetailIv = (ImageView) findViewById(R.id.pxDetailIv);
        pxObjTv = (TextView) findViewById(R.id.px_ObjTv);
        descriptionTv = (TextView) findViewById(R.id.px_descriptionTv);
        pxTimeTv = (TextView) findViewById(R.id.pxTimeTv);
        pxPlanTv = (TextView) findViewById(R.id.px_PlanTv);
        pxDateTv = (TextView) findViewById(R.id.px_DateTv);
        pxAddressTv = (TextView) findViewById(R.id.px_AddressTv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        signLv = (ListView) findViewById(R.id.signLv);
        signDetailLat = (LinearLayout) findViewById(R.id.signDetailLat);

        signLv.setFocusable(false);
        signLv.setClickable(false);

    }

    public void initListener() {

        // Item clicks and the detail area both open SignDetailActivity with the class and the
        // current coordinates. The coordinates are still 0 and the address still null if no fix
        // has arrived yet.
        signLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (status == 0) {
                    showToast("请先报名");
                } else {
                    Intent intent = new Intent(PxDetailActivity.this, SignDetailActivity.class);
                    intent.putExtra("PxbInfo", pxbInfo);
                    intent.putExtra("longitude",longitude);
                    intent.putExtra("latitude",latitude);
                    intent.putExtra("address",address);
                    startActivity(intent);
                }
            }
        });

        scannerRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is reset before each new permission and location request.
                finishLocation = false;
                checkLoationPer();
            }
        });

        signDetailLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 0) {
                    showToast("请先报名");
                } else {
                    Intent intent = new Intent(PxDetailActivity.this, SignDetailActivity.class);
                    intent.putExtra("PxbInfo", pxbInfo);
                    intent.putExtra("longitude",longitude);
                    intent.putExtra("latitude",latitude);
                    intent.putExtra("address",address);
                    startActivity(intent);
                }
            }
        });

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 0 sends a join request; states 1 and 2 both send a cancel request.
                if (status == 0) {
                    sign("" + pxbInfo.getId());
                } else {
                    if (status == 1) {
                        cancelSign("" + pxbInfo.getId());
                    } else {
                        cancelSign("" + pxbInfo.getId());
                    }
                }
            }
        });

    }

    /**
     * The adapter is created on the first call only; later calls hand the new list to the existing
     * adapter through changeDataAdapter.
     */
    public void setDateAdapter(List<SignData> datas) {
        if (signItemAdapter == null) {
            signItemAdapter = new SignItemAdapter(this, datas,false);
            signLv.setAdapter(signItemAdapter);
        }
        signItemAdapter.changeDataAdapter(datas);
    }


    //获取签到详情。
    public void getPxSignList(int pxid) {
        // The session token from the User singleton is sent as the ASPXAUTH header, as in every
        // request here.
        Map<String, String> pxHeads = new HashMap<>();
        pxHeads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> pxParames = new HashMap<>();
        pxParames.put("TrainingId", "" + pxid);
        // The TodayFlag parameter is always "true" for this list request.
        pxParames.put("TodayFlag", "true");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo
                .Builder()
                .setUrl("https://training.example/api/mobile/GetClassUserSignList?")
                .addHeads(pxHeads)
                .addParams(pxParames)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getPxSignList", "" + info.getRetDetail());
                // The list is replaced before the response is checked, so a 401 reply leaves an
                // empty list that is never shown.
                signDataList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // optString turns the Type value into text, so a numeric 401 and a string "401"
                // both match.
                if ("401".equals(jsonObject.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                }else {
                    // getJSONArray and the getters below throw if a key is missing. The exception
                    // leaves onSuccess before setDateAdapter, so the previous list stays on
                    // screen.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject signDataObj = jsonArray.getJSONObject(i);
                        SignData signData = new SignData();
                        signData.setTrainingId(signDataObj.getInt("TrainingId"));
                        signData.setOpenFlag(signDataObj.getBoolean("OpenFlag"));
                        signData.setSignInDate(signDataObj.getString("SignInDate"));
                        // Each record holds four sign slots: morning in, morning out, afternoon in
                        // and afternoon out. All four are parsed the same way, and each needs
                        // BeginTime, EndTime, SignFlag and SignType.
                        JSONObject amSigin = signDataObj.getJSONObject("AmSignIn");
                        SignInfo amSiginInfo = new SignInfo();
                        amSiginInfo.setBeginTime(amSigin.getString("BeginTime"));
                        amSiginInfo.setEndTime(amSigin.getString("EndTime"));
                        amSiginInfo.setSignFlag(amSigin.getString("SignFlag"));
                        amSiginInfo.setSignTyp(amSigin.getString("SignType"));
                        signData.setAmSignIn(amSiginInfo);
                        JSONObject amSiginout = signDataObj.getJSONObject("AmSignOut");
                        SignInfo amSiginoutInfo = new SignInfo();
                        amSiginoutInfo.setBeginTime(amSiginout.getString("BeginTime"));
                        amSiginoutInfo.setEndTime(amSiginout.getString("EndTime"));
                        amSiginoutInfo.setSignFlag(amSiginout.getString("SignFlag"));
                        amSiginoutInfo.setSignTyp(amSiginout.getString("SignType"));
                        signData.setAmSignOut(amSiginoutInfo);
                        JSONObject pmSiginIn = signDataObj.getJSONObject("PmSignIn");
                        SignInfo pmSiginInInfo = new SignInfo();
                        pmSiginInInfo.setBeginTime(pmSiginIn.getString("BeginTime"));
                        pmSiginInInfo.setEndTime(pmSiginIn.getString("EndTime"));
                        pmSiginInInfo.setSignFlag(pmSiginIn.getString("SignFlag"));
                        pmSiginInInfo.setSignTyp(pmSiginIn.getString("SignType"));
                        signData.setPmSignIn(pmSiginInInfo);
                        JSONObject pmSiginOut = signDataObj.getJSONObject("PmSignOut");
                        SignInfo pmSiginOutInfo = new SignInfo();
                        pmSiginOutInfo.setBeginTime(pmSiginOut.getString("BeginTime"));
                        pmSiginOutInfo.setEndTime(pmSiginOut.getString("EndTime"));
                        pmSiginOutInfo.setSignFlag(pmSiginOut.getString("SignFlag"));
                        pmSiginOutInfo.setSignTyp(pmSiginOut.getString("SignType"));
                        signData.setPmSignOut(pmSiginOutInfo);
                        signDataList.add(signData);
                    }
                    setDateAdapter(signDataList);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the response is only logged; the list and adapter are left as they
                // were.
                LogUtils.e("getPxSignList", "" + info.getRetDetail());
            }
        });

    }

    /**
     * Posts the class Id to the withdraw endpoint. Type 1 shows the message and returns the screen
     * to state 0 with status "UnJoin". Type 0 only shows the message, and any other type besides
     * 401 changes nothing.
     */
    public void cancelSign(String id) {
        //参数
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);

        //请求头
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        // An explicit POST is sent through the default client, and the reply is mapped onto
        // HttpResult.
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().addHeads(headers).setUrl(
                        "https://training.example/api/mobile/UpdateTrainingStudentdown?").addParams(params).setRequestType(HttpInfo.POST
                ).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                        } else {
                            if (httpResult.getType() == 0) {
                                showToast(httpResult.getMessage());
                            } else if (httpResult.getType() == 1) {
                                showToast(httpResult.getMessage());
                                status = 0;
                                pxbInfo.setStatus("UnJoin");
                                signBtn.setText("报名");
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }

    /**
     * Posts the class Id to the join endpoint. Type 1 shows the message and moves the screen to
     * state 2 with status "Audit", not state 1. Type 0 only shows the message.
     */
    public void sign(String id) {
        //参数
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        //请求头
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().addHeads(headers).setUrl(
                        "https://training.example/api/mobile/UpdateTrainingStudentup?").addParams(params).setRequestType(HttpInfo.POST
                ).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                        } else {
                            if (httpResult.getType() == 0) {
                                showToast(httpResult.getMessage());
                            } else if (httpResult.getType() == 1) {
                                showToast(httpResult.getMessage());
                                status = 2;
                                pxbInfo.setStatus("Audit");
                                signBtn.setText("取消报名");
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. A scan yields a base64 "result" extra, which is decoded
        // and split on commas, and its first field is compared with the class id as decimal text.
        // Example: a decoded text of "12,x" gives the fields ["12","x"], which match a class with
        // id 12 and trigger TrainIn(12, longitude, latitude). A decoded text with no comma is
        // compared whole.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            String[] infos = BaseUtils.getFromBase64(result).split(",");
            if (infos[0].equals("" + pxbInfo.getId())) {
                TrainIn(pxbInfo.getId(), longitude,latitude);
            }else {
                showToast("请选择对应培训班的二维码");
            }
        }
    }


    /**
     * Requests coarse and fine location together. initLocation runs whenever the granted callback
     * fires, without checking the "all" flag; a denial only shows a toast.
     */
    private void checkLoationPer() {
        //获取定位权限
        XXPermissions.with(mContext)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        initLocation();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        showToast("你已拒绝定位权限，无法使用签到功能，如需开启，请前往手机设置界面打开定位权限");
                    }
                });
    }

    public void TrainIn(int id, double longitude, double latitude) {
        // Either coordinate being exactly 0 counts as no fix, since both fields start at 0 and are
        // only set by a successful location callback.
        if (longitude == 0D || latitude == 0D) {
            ToastUtil.showToast("位置信息获取失败，请重新扫描二维码");
            return;
        }
        Map<String, String> pxParams = new HashMap<>();
        pxParams.put("TrainingId", "" + id);
        // Each sign-in request uses the SignType "Other"; the server replies with the slot it
        // recorded.
        pxParams.put("SignType", "Other");
        pxParams.put("Longitude", "" + longitude);
        pxParams.put("Latitude", "" + latitude);
        // The address is sent as given and is null if the fix carried no address.
        pxParams.put("Position",   address);

        Map<String, String> pxHeads = new HashMap<>();
        pxHeads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo
                .Builder()
                .addHeads(pxHeads)
                .setUrl("https://training.example/api/mobile/TrainingSignIn?")
                .addParams(pxParams)
                .setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                // The message is logged before the Type is checked, so it is logged for every
                // parsed reply.
                LogUtils.e("TrainIn", result.getMessage());
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                } else {
                    if (result.getType() == 1) {
                        // On success the raw reply is parsed again to read Data.SignType. AMIn,
                        // AMOut, PMIn and PMOut mark the matching slot of the first loaded record
                        // as signed and refresh the list. Any other value shows nothing.
                        String signType = new JSONObject(info.getRetDetail()).getJSONObject("Data").getString("SignType");
                        if (signType.equals("AMIn")) {
                            showToast("签到成功");
                            signDataList.get(0).getAmSignIn().setSignFlag("true");
                            signItemAdapter.notifyDataSetChanged();
                        } else if (signType.equals("AMOut")) {
                            showToast("签退成功");
                            signDataList.get(0).getAmSignOut().setSignFlag("true");
                            signItemAdapter.notifyDataSetChanged();
                        } else if (signType.equals("PMIn")) {
                            showToast("签到成功");
                            signDataList.get(0).getPmSignIn().setSignFlag("true");
                            signItemAdapter.notifyDataSetChanged();
                        } else if (signType.equals("PMOut")) {
                            showToast("签退成功");
                            signDataList.get(0).getPmSignOut().setSignFlag("true");
                            signItemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast(result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Network failures show the raw failure detail to the user as well as logging it.
                showToast(info.getRetDetail());
                LogUtils.e("TrainIn", info.getRetDetail());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any running location request when the screen leaves the foreground; onResume may
        // start a new one.
        if (mLocationClient != null) {
            //停止定位
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client, then drops this screen from the shared activity list.
        if (mLocationClient != null) {
            //销毁定位客户端。
            mLocationClient.onDestroy();
        }
        MyApplication.activityList.remove(this);
    }

    /**
     * Each call builds a new client on the application context and shows the progress overlay
     * until the listener gets a non-null result. The options ask for one low-power fix, the latest
     * one available, with an address. The address is needed because TrainIn and SignDetailActivity
     * both use it.
     */
    private void initLocation() {
        progress.setVisibility(View.VISIBLE);
        //初始化client
        mLocationClient = new AMapLocationClient(MyApplication.getContext());
        mAMapLocationListener = new MyAMapLocationListener();
        //设置定位监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //单次定位
        mLocationOption.setOnceLocation(true);
        //单次定位时获取最近的精确位置
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result leaves the progress overlay visible. An error result hides the overlay
            // and keeps the previous coordinates and address.
            if (aMapLocation != null) {
                progress.setVisibility(View.GONE);
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //可在其中解析amapLocation获取相应内容。
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    address = aMapLocation.getAddress();

                    // The fix time in milliseconds is turned into local date-time text.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(aMapLocation.getTime());
                    time = df.format(date);

                    // The flag is set just before it is tested, so every successful fix opens the
                    // scanner, including a fix started from onResume. The flag is cleared
                    // afterwards.
                    finishLocation = true;
                    if (finishLocation){
                        goToScanner();
                        finishLocation = false;
                    }
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * Opens the QR scanner only after the camera permission is granted. Its result comes back to
     * onActivityResult with SCANNIN_GREQUEST_CODE.
     */
    private void goToScanner() {
        //获取相机权限
        XXPermissions.with(mContext)
                .permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent();
                        intent.setClass(PxDetailActivity.this, ScsnnerQrActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing scanner instance in this task
                        // instead of stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        showToast("你已拒绝相机权限，无法使用签到功能，如需开启，请前往手机设置界面打开相机权限");
                    }
                });
    }
}
