/*
 * An Android screen that pages through courses from one of two endpoints, picked by a segment
 * control: recommended courses (segment 0) or the course list sorted by Id descending (segment 1).
 * onStart resets to page 1 and fetches after a 500 ms delay. Switching segments, pull-to-refresh
 * and scrolling to the bottom all go through getCourseRequest or getNewCourseRequest. The fields
 * currentPage and segment are shared by every path: each success callback compares them with the
 * page and segment its request was made for and drops stale replies. Page 1 goes to the adapter's
 * AddHeaderItem and later pages go to AddFooterItem, then setEmptyNoData switches between the list
 * and the empty image.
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

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.IntelligentAdapter;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.present.PlayVideoPresenter;
import com.sytanix.chongqing.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐课程更多
 */

public class IntelligenceMoreActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack{

    RelativeLayout backRat;
    ImageView noDataIv;
    RecyclerView courseRv;
    SwipeRefreshLayout courseSrlt;
    SegmentControlView segmentControlView;
    private LinearLayoutManager mLinearLayoutManager;
    IntelligentAdapter mIntelligentAdapter;
    /**
     * Built in onCreate with this activity as its CourseDetailCallBack, whose onCourseDetail here
     * does nothing.
     */
    private PlayVideoPresenter playVideoPresenter;

    /**
     * The 1-based page last asked for. Segment changes, refresh and onStart set it back to 1,
     * load-more raises it, and a failed later page lowers it again. Replies compare their own page
     * against it.
     */
    private int currentPage = 1;
    /**
     * 0 means the recommended endpoint and any other value means the Id-descending list. It is
     * read both when a request is sent and when its reply arrives.
     */
    int segment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to the application-wide list here and removed again in onDestroy, so the two calls
        // stay paired.
        MyApplication.activityList.add(this);
        setContentView(R.layout.activity_intelligencemore);
        // initViews must run before initListener, because the listeners are attached to the views
        // found there.
        initViews();
        initListener();
        playVideoPresenter = new PlayVideoPresenter(IntelligenceMoreActivity.this, this);
    }


    public void initViews() {
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);

        segmentControlView = (SegmentControlView) findViewById(R.id.segmentControlView);
        courseSrlt = (SwipeRefreshLayout) findViewById(R.id.courseSrlt);
        courseSrlt.setColorSchemeColors(Color.RED);

        courseRv = (RecyclerView) findViewById(R.id.courseRv);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseRv.setItemAnimator(new DefaultItemAnimator());
        courseRv.setLayoutManager(mLinearLayoutManager);
        mIntelligentAdapter = new IntelligentAdapter(IntelligenceMoreActivity.this);
        courseRv.setAdapter(mIntelligentAdapter);
        // The adapter starts without the load-more state. Load-more sets PULLUP_LOAD_MORE, and
        // every reply or failure sets NO_LOAD_MORE again.
        mIntelligentAdapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);


    }

    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        segmentControlView = (SegmentControlView) findViewById(R.id.segmentControlView);
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int segmentIndex) {
                // Switching segments restarts at page 1 and stores the choice in segment, so
                // pull-to-refresh and load-more keep calling the same endpoint as the selected
                // segment.
                currentPage = 1;
                if (segmentIndex == 0) {
                    segment = 0;
                    getCourseRequest(currentPage,10);
                } else {
                    segment = 1;
                    getNewCourseRequest(currentPage,10);
                }
            }
        });


        //下拉刷新
        initPullRefresh();
        //上拉加载的监听
        initLoadMoreListener();

    }

    //下拉刷新
    public void initPullRefresh() {
        courseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms page 1 of the current segment is fetched. The spinner is stopped by
                // that request's success or failure callback, not here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        if(segment == 0){
                            getCourseRequest(currentPage,10);
                        }else{
                            getNewCourseRequest(currentPage,10);
                        }
                    }
                }, 500);

            }
        });
    }

    //上拉加载
    private void initLoadMoreListener() {
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Position of the last visible row, kept up to date by onScrolled below. It starts at
            // 0 before any scroll.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 判断是否停止滚动并且已滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mIntelligentAdapter.getItemCount()) {
                    //加载更多功能的代码
                    if (!courseSrlt.isRefreshing()) {
                        mIntelligentAdapter.changeMoreStatus(IntelligentAdapter.PULLUP_LOAD_MORE);
                        // The page is raised before the request is sent; the failure callbacks
                        // lower it back if this page fails.
                        currentPage++;
                        if(segment==0){
                            getCourseRequest(currentPage,10);
                        }else{
                            getNewCourseRequest(currentPage,10);
                        }
                    }
                }
            }

            //记录最后一个可见项的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, so the list reloads from page 1 each time
        // while keeping the chosen segment.
        currentPage = 1;
        loadDatas();
    }

    public void loadDatas(){
        // The Handler is created on the main thread in onStart, so the delayed request starts on
        // the main looper after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(segment == 0){
                    getCourseRequest(currentPage,10);
                }else{
                    getNewCourseRequest(currentPage,10);
                }
            }
        }, 500);

    }

    /**
     * 按Id倒序的课程列表
     */
    public void getNewCourseRequest(int currentPage, int pagerSize) {

        Map<String, String> headers = new HashMap<>();
        // The sign goes into the ASPXAUTH header. Concatenating with "" turns a null sign into the
        // text "null" rather than failing.
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> params = new HashMap<>();
        // Unlike the recommended request, this one asks the server to sort by Id in descending
        // order. Paging uses the same page and Rows parameters.
        params.put("Sort","Id");
        params.put("Order","desc");

        params.put("page", currentPage + "");
        params.put("Rows", pagerSize + "");

        // The request is asynchronous. The activity may have switched segment or page before
        // either callback runs, which the success callback checks.
        OkHttpUtil.Builder()
                .build(IntelligenceMoreActivity.this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://cqgj.12371.gov.cn/api/mobile/GetCourseInfoList?")
                        .addHeads(headers)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // A late reply for the other segment, or for a page past the one now
                        // asked for (the list was restarted meanwhile), is dropped.
                        if (segment != 1 || currentPage > IntelligenceMoreActivity.this.currentPage) return;
                        courseSrlt.setRefreshing(false);
                        String jsonData = info.getRetDetail();

                        JSONObject jsonObject = new JSONObject(jsonData);
                        String type = jsonObject.optString("Type");
                        // A Type of "401" in the body shows the login-out dialog and leaves the
                        // list and load-more status untouched.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(IntelligenceMoreActivity.this);
                            return;
                        }
                        // getJSONObject and getJSONArray throw if Data or List is missing. The
                        // exception leaves onSuccess, which declares throws Exception, before the
                        // list is changed.
                        JSONObject object = jsonObject.getJSONObject("Data");
                        String dataStr = object.getJSONArray("List").toString();
                        List<CourseInfo> courseList = JsonUitl.stringToList(dataStr, CourseInfo.class);
                        // The page this reply was asked for decides between replacing and
                        // appending.
                        if (currentPage == 1) {
                            courseSrlt.setRefreshing(false);
                            mIntelligentAdapter.AddHeaderItem(courseList);
                        } else {
                            mIntelligentAdapter.AddFooterItem(courseList);
                            // An empty later page means the end of the data, so a toast says
                            // everything has been loaded.
                            if (courseList.size() == 0) {
                                mIntelligentAdapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        // The load-more state is cleared after every handled reply, whether it
                        // replaced or appended.
                        mIntelligentAdapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);
                        // The item count less one is passed as the size. A count of 1 gives 0,
                        // which hides the list and shows the empty image.
                        setEmptyNoData(courseRv,noDataIv,mIntelligentAdapter.getItemCount()-1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (courseSrlt.isRefreshing())
                            courseSrlt.setRefreshing(false);
                        courseSrlt.setRefreshing(false);
                        // A failed next page is asked for again by the next load-more.
                        if (currentPage > 1 && currentPage == IntelligenceMoreActivity.this.currentPage)
                            IntelligenceMoreActivity.this.currentPage--;
                        // Example: load-more raised currentPage to 3 and page 3 fails. The field
                        // drops back to 2, so the next scroll to the bottom asks for 3 again. A
                        // failed page 1, or a failure for a page that is no longer current, leaves
                        // the field as it is.
                        mIntelligentAdapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);
                        // The failure detail from the HTTP library is shown to the user as a
                        // toast.
                        showToast(info.getRetDetail());
                        setEmptyNoData(courseRv,noDataIv,mIntelligentAdapter.getItemCount()-1);

                    }
                });
    }

    /**
     * 推荐
     */
    public void getCourseRequest(int currentPage, int pagerSize) {

        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> params = new HashMap<>();
        // Only paging parameters are sent here; the server decides the order of the recommended
        // courses.
        params.put("page", currentPage + "");
        params.put("Rows", pagerSize + "");

        OkHttpUtil.Builder()
                .build(IntelligenceMoreActivity.this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://cqgj.12371.gov.cn/api/mobile/RecommendCourse?")
                        .addHeads(headers)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // Example: pages 1 to 3 were loaded, so currentPage is 3, then a
                        // pull-to-refresh sets it to 1. A late page-3 reply now has 3 > 1 and is
                        // dropped instead of being appended to the fresh list. A reply that
                        // arrives after switching to segment 1 is dropped as well.
                        if (segment != 0 || currentPage > IntelligenceMoreActivity.this.currentPage) return;
                        courseSrlt.setRefreshing(false);
                        String jsonData = info.getRetDetail();

                        JSONObject jsonObject = new JSONObject(jsonData);
                        String type = jsonObject.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(IntelligenceMoreActivity.this);
                            return;
                        }
                        JSONObject object = jsonObject.getJSONObject("Data");
                        String dataStr = object.getJSONArray("List").toString();
                        List<CourseInfo> courseList = JsonUitl.stringToList(dataStr, CourseInfo.class);
                        // Same rule as the Id-descending list: the page this reply was requested
                        // for decides between AddHeaderItem and AddFooterItem.
                        if (currentPage == 1) {
                            courseSrlt.setRefreshing(false);
                            mIntelligentAdapter.AddHeaderItem(courseList);
                        } else {
                            mIntelligentAdapter.AddFooterItem(courseList);
                            if (courseList.size() == 0) {
                                mIntelligentAdapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        mIntelligentAdapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);
                        setEmptyNoData(courseRv,noDataIv,mIntelligentAdapter.getItemCount()-1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (courseSrlt.isRefreshing())
                            courseSrlt.setRefreshing(false);
                        // The spinner is stopped on failure too, so a failed refresh does not keep
                        // spinning.
                        courseSrlt.setRefreshing(false);
                        // A failed next page is asked for again by the next load-more.
                        if (currentPage > 1 && currentPage == IntelligenceMoreActivity.this.currentPage)
                            IntelligenceMoreActivity.this.currentPage--;
                        mIntelligentAdapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);
                        showToast(info.getRetDetail());
                        setEmptyNoData(courseRv,noDataIv,mIntelligentAdapter.getItemCount()-1);

                    }
                });
    }

    /**
     * 没有数据时隐藏列表并显示空图
     */
    public void setEmptyNoData(RecyclerView view, ImageView imageView, int size) {
        // Only a size of exactly 0 shows the empty image. Any other value, including a negative
        // one, shows the list.
        if (size == 0) {
            view.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Required by ChnnelCallBack.CourseDetailCallBack. The presenter built in onCreate may call
     * it, but nothing is done with the course here.
     */
    @Override
    public void onCourseDetail(CourseInfo courseInfo) {

    }
}
