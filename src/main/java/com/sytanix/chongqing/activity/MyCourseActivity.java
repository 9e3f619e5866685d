/*
 * Shows the user's course list ten items per page, filtered by the selected segment index
 * (isFinish), which is sent as the Finish parameter. Three triggers call getMyCourseRequest: the
 * first load and pull-to-refresh (page 1 after a 500 ms delay), a segment change (page 1 at once),
 * and scrolling to the end (next page). Each reply is checked against the current isFinish and
 * currentPage fields so late replies are dropped. Page 1 replaces the adapter content, and later
 * pages append to it. onResume asks the presenter for the detail of the last clicked course, and
 * onCourseDetail updates that row.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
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
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.CourseItemAdapter;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.present.PlayVideoPresenter;
import com.sytanix.chongqing.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程
 */
public class MyCourseActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack {

    private RelativeLayout backRat,searchRat;
    private SegmentControlView segmentControlView;
    private RecyclerView courseRv;
    private CourseItemAdapter courseItemAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private ImageView noDataIv;

    private PlayVideoPresenter playVideoPresenter;

    private SwipeRefreshLayout myCourseSrlt;
    /**
     * 1-based number of the last page asked for. Refresh and segment change reset it to 1,
     * load-more raises it, and a failed later page lowers it again.
     */
    private int currentPage = 1;
    /**
     * Index of the selected segment, starting at 0; sent as Finish and passed on to the search
     * screen.
     */
    private int isFinish=0;

    /*
     * 生命周期
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourse);
        MyApplication.activityList.add(this);

        initView();
        initListener();
        currentPage = 1;
        loadDatas();

        // Must exist before onResume, which runs right after onCreate and may call it.
        playVideoPresenter=new PlayVideoPresenter(this,this);
    }


    /**
     * 获取课程信息
     */
    @Override
    public void onResume() {
        super.onResume();
        //根据clcikId去获取课程详情
        if(!"".equals(courseItemAdapter.clickId)){
            // Fetches the clicked course's detail again so its row reflects changes made on
            // another screen; the reply arrives in onCourseDetail.
            playVideoPresenter.GetCourseDetail(courseItemAdapter.clickId);
        }
    }



    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    /*
     * 加载布局
     */
    public void initView() {
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        searchRat = (RelativeLayout) findViewById(R.id.mycourse_searchRat);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        segmentControlView = (SegmentControlView) findViewById(R.id.segmentControlView);
        myCourseSrlt = (SwipeRefreshLayout) findViewById(R.id.myCourseSrlt);
        myCourseSrlt.setColorSchemeColors(Color.RED);
        // Posted to the view's queue so the spinner is started after the layout is attached rather
        // than during onCreate.
        myCourseSrlt.post(new Runnable() {
            @Override
            public void run() {
                myCourseSrlt.setRefreshing(true);
            }
        });

        courseRv = (RecyclerView) findViewById(R.id.courseRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        courseRv.setItemAnimator(new DefaultItemAnimator());
        courseRv.setLayoutManager(mLinearLayoutManager);
        courseItemAdapter = new CourseItemAdapter(this);
        // The adapter is attached before any data arrives, so replies only need to add items to
        // it.
        courseRv.setAdapter(courseItemAdapter);
        // 加载完成状态
        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
    }

    /**
     * 加载数据
     */
    public void loadDatas() {
        android.os.Handler handler =new android.os.Handler();
        // The first request runs 500 ms later on the main thread's handler, while the spinner
        // started above is already showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyCourseRequest(isFinish,currentPage,10);
            }
        },500);

    }

    /*点击事件
     */
    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();

        //工具条
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newPos) {
                // Changing segment restarts at page 1; replies still pending for the old segment
                // fail the isFinish check in onSuccess and are dropped.
                isFinish=newPos;
                currentPage=1;
                myCourseSrlt.setRefreshing(true);
                getMyCourseRequest(isFinish,currentPage,10);
            }
        });

        //返回
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //搜索
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(MyCourseActivity.this, SearchActivity.class);
                mIntent.putExtra("SRARCH_TYPE","myCourse");
                // The search screen receives the same segment index, so its search uses the same
                // filter.
                mIntent.putExtra("finish",isFinish);
                startActivity(mIntent);
            }
        });

    }

    /**
     * 下拉刷新效果
     */
    public void initPullRefresh() {
        myCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       // Reset inside the delayed task, so a load-more finishing within those 500
                       // ms can still append before page 1 replaces the list.
                       currentPage=1;
                       getMyCourseRequest(isFinish,currentPage,10);
                    }
                }, 500);
            }
        });
    }


    /**
     * 加载更多
     */
    private void initLoadMoreListener(){
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Adapter position of the last visible row, refreshed on every scroll and read when
            // scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last adapter row visible. For example, with
                // 11 rows the last index is 10, and 10 + 1 == 11 triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount()) {
                    // No load-more while a refresh is running, so a page-1 request and a next-page
                    // request are not started together from here.
                    if (myCourseSrlt.isRefreshing()) {
                        return;
                    }
                    // 正在加载状态
                    courseItemAdapter.changeMoreStatus(CourseItemAdapter.PULLUP_LOAD_MORE);
                    // The page field is advanced before the request; onFailure steps it back.
                    currentPage++;
                    getMyCourseRequest(isFinish,currentPage,10);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = llm.findLastVisibleItemPosition();
            }
        });
    }


    /**
     * The parameters shadow the fields of the same names. The callbacks compare these captured
     * values with MyCourseActivity.this.isFinish and currentPage to tell whether a reply is still
     * wanted.
     */
    public void getMyCourseRequest(final int isFinish, final int currentPage, int pageCount){

        //封装头文件
        Map<String, String> headParms = new HashMap<>();
        // The user's sign is sent as the ASPXAUTH header on every list request.
        headParms.put("ASPXAUTH", User.getInstance().getSign() + "");

        //封装参数
        Map<String, String> Parms = new HashMap<>();
        Parms.put("Finish",isFinish+"");
        Parms.put("page", currentPage + "");
        Parms.put("pageCount", pageCount + "");



        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://course.example/api/mobile/getusercourseinfolist?")
                        .addHeads(headParms)
                        .addParams(Parms)
                        .build(),
                new com.jylib.callback.Callback() {


                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // A late reply for another segment, or for a page past the one now asked
                        // for (the list was restarted meanwhile), is dropped.
                        if (isFinish != MyCourseActivity.this.isFinish || currentPage > MyCourseActivity.this.currentPage) return;
                        //关闭下拉刷新
                        if (myCourseSrlt.isRefreshing()) {
                            myCourseSrlt.setRefreshing(false);
                        }

                        String retDetail = info.getRetDetail();
                        // The whole reply is parsed as JSON. A Type of "401" shows the logged-out
                        // dialog and leaves the list as it was.
                        JSONObject jsonObject = new JSONObject(retDetail);
                        String type = jsonObject.optString("Type");

                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(MyCourseActivity.this);
                        } else {
                            // org.json's getJSONObject and getJSONArray throw when Data or List is
                            // missing, so such a reply leaves the adapter untouched.
                            JSONObject jsonData = jsonObject.getJSONObject("Data");
                            JSONArray list = jsonData.getJSONArray("List");

                            //json转换为对应javabean
                            List<CourseInfo> courseList = JsonUitl.stringToList(list.toString(), CourseInfo.class);

                            // The page this reply was asked for decides between replace and append.
                            if (currentPage == 1) {
                                myCourseSrlt.setRefreshing(false);
                                //刷新
                                courseItemAdapter.AddHeaderItem(courseList,isFinish);
                            } else {
                                //加载更多
                                courseItemAdapter.AddFooterItem(courseList,isFinish);
                                // An empty later page means the server has no more courses, and
                                // the user is told so.
                                if (courseList.size() == 0) {
                                    courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                                    showToast("数据已加载完毕");
                                }
                            }

                            //重新设置加载状态
                            courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                            // One is subtracted from the adapter count, so an adapter holding a
                            // single row shows the empty image.
                            setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (myCourseSrlt.isRefreshing()) {
                            myCourseSrlt.setRefreshing(false);
                        }

                        // Stops the spinner even if the check above did not.
                        myCourseSrlt.setRefreshing(false);
                        // A failed next page is asked for again by the next load-more.
                        if (currentPage > 1 && currentPage == MyCourseActivity.this.currentPage) {
                            MyCourseActivity.this.currentPage--;
                        }
                        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                        // The failure detail text is shown to the user as is.
                        showToast(info.getRetDetail());
                        setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);


                    }
                });
    }

    /**
     * 判断 recyclerView 是否有数据，若无，显示空白页
     * @param recyclerView
     * @param noDataView
     * @param listSize
     */
    public void setEmptyNoData (RecyclerView recyclerView, ImageView noDataView, int listSize) {
        // Zero hides the list and shows the placeholder image; any other count does the reverse.
        if (listSize == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        if(courseInfo!=null){
            // The course is passed as a payload, so only the row at the adapter's recorded click
            // position is rebound.
            courseItemAdapter.notifyItemChanged(courseItemAdapter.clickposition,courseInfo);
        }
    }
}
