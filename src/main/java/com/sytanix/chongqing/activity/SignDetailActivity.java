/*
 * Shows a training class's daily sign-in records in a paged, pull-to-refresh list, and signs the
 * user in or out by scanning a QR code. onCreate reads the class and any location already passed
 * in the Intent, builds the list and loads page 1. onResume starts a one-shot location fix while
 * no address is held. Pull-to-refresh sets currentPage to 1 and scrolling to the bottom increments
 * it; the response handler reads that field to decide whether to replace the head rows or append.
 * A scanned code whose first comma-separated field matches the class id calls TrainIn, which posts
 * the stored coordinates and marks the reported half-day slot in the first row of signDataList.
 */
package com.sytanix.chongqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.SignDetailItemAdapter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignDetailActivity extends BaseActivity {

    RelativeLayout backRat;
    PxbInfo pxbInfo;
    RelativeLayout scannerRat;
    /**
     * Page requested next; 1 means the list head is rebuilt. The response handler compares this
     * field, not its page argument, so a change while a request is in flight changes how that
     * response is merged.
     */
    private int currentPage = 1;
    /**
     * Rows of the latest page-1 response. It stays null until the first successful page-1 load,
     * and while it is null or empty a matching scan does not sign in.
     */
    List<SignData> signDataList;
    RecyclerView signRv;
    SwipeRefreshLayout signSrlt;
    LinearLayoutManager mLinearLayoutManager;
    SignDetailItemAdapter signDetailItemAdapter;
    /**
     * Request code for the scanner; onActivityResult checks only the result code, not this value.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private ImageView sign_nodata;
    private MyAMapLocationListener mAMapLocationListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * 0.0 in either coordinate means no position, and TrainIn then refuses to post. The values
     * come from the Intent extras or from the location listener.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Non-empty address stops onResume from starting another location request; TrainIn sends it as
     * Position.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signdetail);
        // Registers in the application-wide activity list; onDestroy removes it again.
        MyApplication.activityList.add(this);
        Intent intent = getIntent();
        pxbInfo = (PxbInfo) intent.getSerializableExtra("PxbInfo");
        // A caller may pass a fix already taken; missing extras give 0.0 and null, so TrainIn
        // stays blocked until the location listener fills them.
        longitude = intent.getDoubleExtra("longitude", 0.0);
        latitude = intent.getDoubleExtra("latitude", 0.0);
        address = intent.getStringExtra("address");
        initViews();
        initListener();
        LogUtils.e("SignDetatlActivity", longitude + "-latitude-" + latitude);
        if (pxbInfo != null) {
            currentPage = 1;
            getPxSignList(pxbInfo.getId(), currentPage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止定位
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        MyApplication.activityList.remove(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the GPS dialog reappears until GPS is on. A new
        // one-shot fix starts each time address is still empty, for example after a fix that
        // failed.
        if (!GpsUtil.isGPSOpen()) {
            GpsUtil.showGPsDialog(this);
        } else {
            if (TextUtils.isEmpty(address)) {
                initLocation();//获取定位信息
            }
        }
    }


    /**
     * Posts one request for 20 rows, newest first, for the given class, authenticated by the
     * user's sign value in the ASPXAUTH header. Both callbacks stop the refresh spinner, set the
     * footer back to NO_LOAD_MORE and re-check the empty image.
     */
    public void getPxSignList(int id, int page) {
        Map<String, String> headers = new HashMap<>();
        // Concatenating with "" turns a null sign into the text "null" instead of failing here.
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> params = new HashMap<>();
        params.put("TrainingId", id + "");
        params.put("Page", page + "");
        params.put("Order", "desc");
        params.put("Rows", "20");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                        .setUrl("https://training.example/api/mobile/GetClassUserSignList?").addHeads(headers).addParams(params).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (signSrlt.isRefreshing()) {
                            signSrlt.setRefreshing(false);
                        }
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                        LogUtils.e("getPxSignList", info.getRetDetail());
                        // One is subtracted from the adapter count before the check, so an adapter
                        // count of 1 is treated as no data and shows the empty image.
                        setEmptyNoData(signRv,sign_nodata,signDetailItemAdapter.getItemCount()-1);
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        if (signSrlt.isRefreshing()) {
                            signSrlt.setRefreshing(false);
                        }
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                        LogUtils.e("getPxSignList", info.getRetDetail());
                        // This response's rows. signDataList keeps page 1 (today first):
                        // onActivityResult needs it non-empty, and TrainIn marks its first row.
                        List<SignData> pageList = new ArrayList<SignData>();
                        JSONObject resultObj = new JSONObject(info.getRetDetail());
                        // A Type of "401" means the login is no longer valid: the login-out dialog
                        // opens and the list is left unchanged.
                        String type = resultObj.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(SignDetailActivity.this);
                        } else {
                            // getJSONArray and the getX calls throw JSONException on a missing
                            // key, so one malformed row ends this handler and no row of the page
                            // reaches the adapter.
                            JSONArray jsonArray = resultObj.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SignData signData = new SignData();
                                signData.setTrainingId(jsonObject.getInt("TrainingId"));
                                signData.setOpenFlag(jsonObject.getBoolean("OpenFlag"));
                                signData.setSignInDate(jsonObject.getString("SignInDate"));

                                // Each day has four slots (morning in and out, afternoon in and
                                // out), each parsed into a SignInfo with the same four fields.
                                // SignFlag stays a string, which TrainIn later sets to "true".
                                JSONObject amSignInobj = jsonObject.getJSONObject("AmSignIn");
                                SignInfo amSignInInfo = new SignInfo();
                                amSignInInfo.setBeginTime(amSignInobj.getString("BeginTime"));
                                amSignInInfo.setEndTime(amSignInobj.getString("EndTime"));
                                amSignInInfo.setSignFlag(amSignInobj.getString("SignFlag"));
                                amSignInInfo.setSignTyp(amSignInobj.getString("SignType"));
                                signData.setAmSignIn(amSignInInfo);

                                JSONObject amSignOutobj = jsonObject.getJSONObject("AmSignOut");
                                SignInfo amSignOutInfo = new SignInfo();
                                amSignOutInfo.setBeginTime(amSignOutobj.getString("BeginTime"));
                                amSignOutInfo.setEndTime(amSignOutobj.getString("EndTime"));
                                amSignOutInfo.setSignFlag(amSignOutobj.getString("SignFlag"));
                                amSignOutInfo.setSignTyp(amSignOutobj.getString("SignType"));
                                signData.setAmSignOut(amSignOutInfo);

                                JSONObject pmSignInobj = jsonObject.getJSONObject("PmSignIn");
                                SignInfo pmSignInInfo = new SignInfo();
                                pmSignInInfo.setBeginTime(pmSignInobj.getString("BeginTime"));
                                pmSignInInfo.setEndTime(pmSignInobj.getString("EndTime"));
                                pmSignInInfo.setSignFlag(pmSignInobj.getString("SignFlag"));
                                pmSignInInfo.setSignTyp(pmSignInobj.getString("SignType"));
                                signData.setPmSignIn(pmSignInInfo);

                                JSONObject pmSignOutobj = jsonObject.getJSONObject("PmSignOut");
                                SignInfo pmSignOutInfo = new SignInfo();
                                pmSignOutInfo.setBeginTime(pmSignOutobj.getString("BeginTime"));
                                pmSignOutInfo.setEndTime(pmSignOutobj.getString("EndTime"));
                                pmSignOutInfo.setSignFlag(pmSignOutobj.getString("SignFlag"));
                                pmSignOutInfo.setSignTyp(pmSignOutobj.getString("SignType"));
                                signData.setPmSignOut(pmSignOutInfo);
                                pageList.add(signData);
                            }
                            // Page 1 replaces the head rows and is kept for TrainIn; later pages
                            // are appended. For example, going from page 2 to a page 3 that
                            // returns no rows shows the all-loaded toast, but currentPage stays 3,
                            // so the next bottom scroll asks for page 4.
                            if (currentPage == 1) {
                                signDataList = pageList;
                                signDetailItemAdapter.AddHeaderItem(pageList);
                            } else {
                                signDetailItemAdapter.AddFooterItem(pageList);
                                if (jsonArray.length() == 0) {
                                    Log.e("上拉加载3", "3333");
                                    signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                                    ToastUtil.showToast("数据已加载完毕");
                                }
                            }
                            setEmptyNoData(signRv,sign_nodata,signDetailItemAdapter.getItemCount()-1);
                        }
                    }
                });
    }

    /**
     * Shows the placeholder and hides the list only when itemCount is exactly 0; any other value,
     * negative included, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView emptyIg, int itemCount) {
        if (itemCount == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyIg.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyIg.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views, sets up the adapter, starts the spinner and schedules a load 500 ms later.
     * It must run before initListener, which attaches listeners to the views found here.
     */
    public void initViews() {
        scannerRat = (RelativeLayout) findViewById(R.id.scannerRat);
        sign_nodata = (ImageView) findViewById(R.id.sign_nodata);
        signSrlt = (SwipeRefreshLayout) findViewById(R.id.signSrlt);
        signSrlt.setColorSchemeColors(Color.RED);
        signRv = (RecyclerView) findViewById(R.id.signRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //设置增加或删除条目的动画
        signRv.setItemAnimator(new DefaultItemAnimator());
        signRv.setLayoutManager(mLinearLayoutManager);
        signDetailItemAdapter = new SignDetailItemAdapter(getApplicationContext());
        signRv.setAdapter(signDetailItemAdapter);

        // The footer starts idle, so no loading row shows before the first response.
        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
        // The spinner stays on until a response clears it, and while it shows, the load-more check
        // skips bottom scrolls.
        signSrlt.setRefreshing(true);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        // A Handler created on the UI thread uses the main looper, so the delayed load runs on the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPxSignList(pxbInfo.getId(), currentPage);
            }
        }, 500);
    }

    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scannerRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //管理员也可签到
                if (User.getInstance().getRoles().equals("classadmin")) {
                    Intent intent = new Intent();
                    intent.setClass(SignDetailActivity.this, ScsnnerQrActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The scanner returns its text through onActivityResult.
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                } else {
                    //判断是否已报名
                    if (pxbInfo.getStatus().equals("Join")) {
                        Intent intent = new Intent();
                        intent.setClass(SignDetailActivity.this, ScsnnerQrActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    } else if (pxbInfo.getStatus().equals("UnJoin")) {
                        showToast("请先报名");
                    } else {
                        showToast("当前培训班报名审核中，暂不能签到或签退");
                    }
                }
            }
        });
        initPullRefresh();
        initLoadMoreListener();
    }

    /**
     * 初始化下拉刷新
     */
    public void initPullRefresh() {
        signSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // currentPage is reset inside the delayed task, so the response handler sees 1 and
                // replaces the head rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getPxSignList(pxbInfo.getId(), currentPage);
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        signRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last visible adapter position, updated on each scroll and read when scrolling stops.
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动停止时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The bottom is reached when last visible position + 1 equals the item count,
                    // for example position 20 of 21 items. The footer switches to loading and the
                    // page is incremented before the request, so the response appends.
                    if (lastVisibleItem + 1 == signDetailItemAdapter
                            .getItemCount() // 判断是否滑到底部
                            && !signSrlt.isRefreshing()) { // 如果上拉刷新没有显示
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.PULLUP_LOAD_MORE);// 先把状态改为加载中
                        currentPage += 1;
                        getPxSignList(pxbInfo.getId(),currentPage);
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) (recyclerView
                        .getLayoutManager())).findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is handled. The scan text is Base64-decoded and split on commas, and
            // its first field must equal this class's id: for class 57, decoded text starting with
            // "57," matches. Sign-in then happens only if page-1 rows exist.
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            String ids = BaseUtils.getFromBase64(result);
            String id = ids.split(",")[0];
            if (id.equals(pxbInfo.getId() + "")) {
                if (signDataList != null && signDataList.size() > 0) {
                    TrainIn(pxbInfo.getId());
                }
            } else {
                showToast("请选择对应培训班的二维码");
            }

        }
    }

    /**
     * Posts a sign-in with SignType "Other", the stored coordinates and the address. The server's
     * reply names the slot (AMIn, AMOut, PMIn or PMOut), and only that slot's flag in the first
     * row of signDataList is set to "true" before the list redraws.
     */
    public void TrainIn(int id) {
        // A scan made before the location listener has filled both coordinates is refused with a
        // toast asking to scan again.
        if (longitude!=0.0&&latitude!=0.0){
            Map<String, String> params = new HashMap<>();
            params.put("TrainingId", id + "");
            params.put("SignType", "Other");
            params.put("Longitude", longitude + "");
            params.put("Latitude", latitude + "");
            params.put("Position", address);
            Map<String, String> headers = new HashMap<>();
            headers.put("ASPXAUTH", User.getInstance().getSign() + "");
            OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(headers).setUrl("https://training.example/api/mobile/TrainingSignIn?").addParams(params).setRequestType(HttpInfo.POST).build(), new Callback() {
                @Override
                public void onFailure(HttpInfo info) throws IOException {
            // A failure shows the raw response detail as a toast.
            String    infoResult = info.getRetDetail();
                    showToast(infoResult);
                    LogUtils.e("TrainIn", infoResult);

                }

                @Override
                public void onSuccess(HttpInfo info) throws IOException, Exception {
                    HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                    LogUtils.e("TrainIn", info.getRetDetail());
                    // Type 401 opens the login-out dialog and 1 means success; any other type
                    // shows the server message. A success with a SignType other than the four
                    // known ones changes nothing and shows no toast.
                    if (401 == result.getType()) {
                        DialogShowUtils.showLoginOutDialog(SignDetailActivity.this);
                    } else {
                        if (result.getType() == 1) {
                            JSONObject resultobj = new JSONObject(info.getRetDetail());
                            JSONObject dataObj = resultobj.getJSONObject("Data");
                            String SignType = dataObj.getString("SignType");
                            if (SignType.equals("AMIn")) {
                                showToast("签到成功");
                                signDataList.get(0).getAmSignIn().setSignFlag("true");
                                signDetailItemAdapter.notifyDataSetChanged();
                            } else if (SignType.equals("AMOut")) {
                                showToast("签退成功");
                                signDataList.get(0).getAmSignOut().setSignFlag("true");
                                signDetailItemAdapter.notifyDataSetChanged();
                            } else if (SignType.equals("PMIn")) {
                                showToast("签到成功");
                                signDataList.get(0).getPmSignIn().setSignFlag("true");
                                signDetailItemAdapter.notifyDataSetChanged();
                            } else if (SignType.equals("PMOut")) {
                                showToast("签退成功");
                                signDataList.get(0).getPmSignOut().setSignFlag("true");
                                signDetailItemAdapter.notifyDataSetChanged();
                            }

                        } else {
                            showToast(result.getMessage());
                        }
                    }

                }
            });

        }else{
            ToastUtil.showToast("位置信息获取失败，请重新扫描二维码");

        }

    }

    //*************************** 定位 *******************************************
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mAMapLocationListener = new MyAMapLocationListener();
        // Each call creates a new client and listener. The listener writes straight into latitude,
        // longitude and address.
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化Location 详细说明参见类AMapLocationClientOption
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Receives the one-shot fix. On success it overwrites latitude, longitude and address, which
     * TrainIn reads. On an error code it only logs and leaves the earlier values (0.0 and null if
     * nothing came from the Intent), so address stays empty and the next onResume tries again.
     */
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //可在其中解析amapLocation获取相应内容。
                    aMapLocation.getLocationType();
                    latitude = aMapLocation.getLatitude();//获取纬度
                    longitude = aMapLocation.getLongitude();//获取经度
                    aMapLocation.getAccuracy();//获取精度信息
                    address = aMapLocation.getAddress();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                    LogUtils.e("高德经纬度信息：", aMapLocation.getLatitude() + "-->" + aMapLocation.getLongitude());
                    LogUtils.e("高德经纬度信息：", "address-->" + address);
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    }

}
