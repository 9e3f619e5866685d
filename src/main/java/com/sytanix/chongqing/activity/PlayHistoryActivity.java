/*
 * Shows the user's viewing history split into a today section and an earlier section. onCreate
 * builds the views, requests the full history once, then wires the back button and
 * pull-to-refresh, which repeats the same request after a short delay. Each successful response
 * rebuilds the shared section list from scratch and hands it to the adapter. The spinner and the
 * empty image are driven by the same two callbacks.
 */
package com.sytanix.chongqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.HistotyCourseBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zenlaRen.adapter.HistoryEntityAdapter;

/**
 * 观看历史记录页面
 */
public class PlayHistoryActivity extends BaseActivity {
    ImageView noDataIv;
    RelativeLayout backRat;
    SwipeRefreshLayout historySrlt;
    RecyclerView historyRv;
    /**
     * Section list reused across loads; it is cleared at the start of each successful response and
     * refilled with exactly two sections.
     */
    List<HistotyCourseBean> histotyCourseBeanList = new ArrayList<>();

    HistoryEntityAdapter historyEntityAdapter;
    LinearLayoutManager mLinearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Added to the shared activity list here and removed in onDestroy, so it is listed only
        // while this screen is alive.
        MyApplication.activityList.add(this);

        initView();
        // The request goes out before the listeners are set; the back button and refresh take
        // effect once initListener runs, right after in this same call.
        loadDatas();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApplication.activityList.remove(this);
    }

    private void initView() {
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        historySrlt = (SwipeRefreshLayout) findViewById(R.id.historySrlt);
        historyRv = (RecyclerView) findViewById(R.id.historyRv);
        historySrlt.setColorSchemeColors(Color.RED);

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyRv.setItemAnimator(new DefaultItemAnimator());
        historyRv.setLayoutManager(mLinearLayoutManager);

        historyEntityAdapter = new HistoryEntityAdapter(getApplicationContext());
        historyRv.setAdapter(historyEntityAdapter);
        // Set directly here; the callbacks turn it off whichever way the request ends.
        historySrlt.setRefreshing(true);
    }

    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initPullRefresh();
    }

    public void loadDatas() {
        getHistoryList();
    }

    /**
     * 获取历史记录列表
     */
    public void getHistoryList() {
        Map<String, String> heads = new HashMap<>();
        // The sign is concatenated onto an empty string, so a null sign is sent as the text null.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        // Sends no page parameter, and each response replaces the whole list.
        params.put("Type", "All");

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://learning.example/api/mobile/GetHistoryCourse?")
                        .addHeads(heads)
                        .addParams(params)
                        .build(),

                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        if (historySrlt.isRefreshing()) {
                            historySrlt.setRefreshing(false);
                        }

                        LogUtils.e("getHistoryList", info.getRetDetail());
                        List<CourseInfo> TodayList = new ArrayList<>();
                        List<CourseInfo> EarlierList = new ArrayList<>();
                        // Cleared before the 401 check, so after a 401 the adapter keeps its
                        // earlier data until the next setData.
                        histotyCourseBeanList.clear();
                        JSONObject historyObj = new JSONObject(info.getRetDetail());
                        if ("401".equals(historyObj.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(PlayHistoryActivity.this);
                            return;
                        }
                        List<CourseInfo> infoList = JsonUitl.stringToList(historyObj.getJSONObject("Data")
                                .getJSONArray("List").toString(), CourseInfo.class);

                        // A null or empty list shows the empty image, yet two empty sections are
                        // still set on the adapter below.
                        if (infoList != null && infoList.size() > 0) {
                            noDataIv.setVisibility(View.GONE);
                            historyRv.setVisibility(View.VISIBLE);
                            for (CourseInfo courseInfo : infoList) {
                                // A gap of less than one day between the course's active date and
                                // now counts as today: a gap of 0 goes to today, and a gap of 2
                                // goes to earlier.
                                if (TimeUtil.daysBetween(courseInfo.getActiveDate(), TimeUtil.getNowTime()) < 1) {
                                    TodayList.add(courseInfo);
                                } else {
                                    EarlierList.add(courseInfo);
                                }
                            }
                        } else {
                            noDataIv.setVisibility(View.VISIBLE);
                            historyRv.setVisibility(View.GONE);
                        }

                        // Both sections are added even when empty, always in the order today, then
                        // earlier.
                        histotyCourseBeanList.add(new HistotyCourseBean("今天", TodayList));
                        histotyCourseBeanList.add(new HistotyCourseBean("更早", EarlierList));
                        historyEntityAdapter.setData(histotyCourseBeanList);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (historySrlt.isRefreshing()) {
                            historySrlt.setRefreshing(false);
                        }
                        // A failed request shows the empty image and leaves the adapter's data as
                        // it was.
                        noDataIv.setVisibility(View.VISIBLE);
                        historyRv.setVisibility(View.GONE);
                        LogUtils.e("getHistoryList", info.getRetDetail());
                    }
                }
        );

    }

    public void initPullRefresh() {
        historySrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The 500 ms delay keeps the spinner on briefly; a refresh reloads the whole
                // history, since there are no pages.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHistoryList();
                    }
                }, 500);
            }
        });
    }
}
