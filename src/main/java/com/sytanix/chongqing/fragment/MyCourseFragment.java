/*
 * Shows the user's own courses in a pull-to-refresh, paged list, split by a segment control into
 * two sets whose index is sent as the Finish parameter. The fields currentPage and isFinish are
 * shared by the first load, pull refresh, segment switch and scroll-to-end load-more, and all of
 * them call getMyCourseRequest with 10 courses per page. The reply callback checks its own page
 * and segment against the current fields, so replies that are out of date are dropped. It then
 * either fills the adapter from page one or appends, and switches between the list and a no-data
 * image. On resume, the course last tapped in the adapter is fetched again through
 * PlayVideoPresenter and its row is updated in onCourseDetail.
 */
package com.sytanix.chongqing.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.SearchActivity;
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

public class MyCourseFragment extends Fragment implements ChnnelCallBack.CourseDetailCallBack{


    private RelativeLayout searchRat;
    private LinearLayoutManager mLinearLayoutManager;

    private SegmentControlView segmentControlView;
    /**
     * This is the last page asked for. It starts at 1, goes up by one for each load-more, and goes
     * back down when a later page comes back empty or fails.
     */
    private int currentPage=1;
    /**
     * This is the selected segment index, sent as the Finish parameter and passed on to the
     * adapter and to the search screen.
     */
    private int isFinish=0;
    /**
     * True while a load-more request is pending; no other load-more starts until it is answered.
     */
    private boolean loadingMore;
    private SwipeRefreshLayout myCourseSrlt;
    private RecyclerView courseRv;
    private RelativeLayout backRat;
    private CourseItemAdapter courseItemAdapter;
    private ImageView noDataIv;
    private PlayVideoPresenter playVideoPresenter;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated once and kept, but lookups, listeners, the first load and the
        // presenter are all set up again on each onCreateView.
        if(view==null)
        {
            view = inflater.inflate(R.layout.activity_mycourse, container, false);
        }
        initView();
        initListener();
        // The page is reset to 1 before loading, so a recreated view starts again from the first
        // page of the current segment.
        currentPage=1;
        loadDatas();
        // The presenter is created after loadDatas, but the request runs only after a 500 ms
        // delay, so the presenter exists before any reply can arrive.
        playVideoPresenter = new PlayVideoPresenter(getActivity(), this);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only a non-empty clickId means a course was tapped. Its details are fetched again, and
        // onCourseDetail updates that row.
        if(!"".equals(courseItemAdapter.clickId))
        {
            playVideoPresenter.GetCourseDetail(courseItemAdapter.clickId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initView() {
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);
        searchRat = (RelativeLayout) view.findViewById(R.id.mycourse_searchRat);
        backRat = (RelativeLayout) view.findViewById(R.id.backRat);
        segmentControlView = (SegmentControlView)view.findViewById(R.id.segmentControlView);
        myCourseSrlt = (SwipeRefreshLayout) view.findViewById(R.id.myCourseSrlt);
        myCourseSrlt.setColorSchemeColors(Color.RED);
        // setRefreshing is posted so that it runs after the layout is attached, which shows the
        // spinner during the first delayed load.
        myCourseSrlt.post(new Runnable() {
            @Override
            public void run() {
                myCourseSrlt.setRefreshing(true);
            }
        });
        courseRv = (RecyclerView) view.findViewById(R.id.courseRv);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        courseRv.setItemAnimator(new DefaultItemAnimator());
        courseRv.setLayoutManager(mLinearLayoutManager);
        courseItemAdapter = new CourseItemAdapter(getActivity());
        Log.e("sx","isFinish传为："+isFinish);
        courseRv.setAdapter(courseItemAdapter);
        // The adapter starts with no load-more footer state. The scroll listener sets
        // PULLUP_LOAD_MORE only when a request starts.
        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
    }

    public void loadDatas(){
        // This fetches the current segment and page 500 ms later. It is used for the first load
        // after currentPage has been set to 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyCourseRequest(isFinish,currentPage, 10);
            }
        }, 500);
    }


    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();

        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int index) {
                // Switching segment restarts at page 1. Any reply still pending for the old
                // segment then fails the segment check in the callback and is dropped.
                isFinish = index;
                currentPage=1;
                myCourseSrlt.setRefreshing(true);
                getMyCourseRequest(isFinish,currentPage, 10);
            }
        });


        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itent = new Intent(getActivity(), SearchActivity.class);
                // The search screen is told to search the user's courses and gets the selected
                // segment.
                itent.putExtra("SRARCH_TYPE","myCourse");
                itent.putExtra("finish",isFinish);
                startActivity(itent);
            }
        });
    }

    public void initPullRefresh() {
        myCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page is reset inside the delayed runnable, 500 ms after the pull, not at the
                // moment of the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getMyCourseRequest(isFinish,currentPage, 10);

                    }
                }, 500);            }
        });
    }


    private void initLoadMoreListener() {
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More data is loaded only when scrolling stops with the last adapter item visible
                // and no refresh or other load-more is running. For example, with 11 items the last
                // visible index must be 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount() && !myCourseSrlt.isRefreshing() && !loadingMore) {
                    //加载更多
                    loadingMore = true;
                    courseItemAdapter.changeMoreStatus(CourseItemAdapter.PULLUP_LOAD_MORE);
                    // The page goes up before the request. If the page comes back empty or fails,
                    // the callbacks step it back so the next load-more asks for the same page.
                    currentPage++;
                    getMyCourseRequest(isFinish,currentPage, 10);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });

    }

    /**
     * The parameters shadow the fields of the same names. The callback compares them with the
     * fields, so a reply sent before a refresh or a segment switch is dropped.
     */
    public void getMyCourseRequest(final int isFinish,final int currentPage, int pageSize) {
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> params = new HashMap<String,String>();
        params.put("Finish",""+isFinish);
        params.put("page",""+currentPage);
        params.put("pageCount",""+pageSize);


        // A POST with the sign in the ASPXAUTH header and the Finish, page and pageCount
        // parameters. The reply is handled in the callback below.
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/getusercourseinfolist?").addHeads(headers).addParams(params).build()
            , new Callback() {
                @Override
                public void onSuccess(HttpInfo info) throws Exception
                {
                    // The flag is cleared before the stale check, so even a dropped reply lets a
                    // new load-more start.
                    loadingMore = false;
                    // Example: page 3 is pending, then a pull refresh sets currentPage to 1, and
                    // the page 3 reply arrives later. Because 3 > 1 it is dropped and does not add
                    // rows to the refreshed list. A reply for a lower page is still handled.
                    if(currentPage > MyCourseFragment.this.currentPage || isFinish != MyCourseFragment.this.isFinish)
                    {
                        return;
                    }
                    if(myCourseSrlt.isRefreshing())
                    {
                        myCourseSrlt.setRefreshing(false);
                    }
                    JSONObject json = new JSONObject(info.getRetDetail());
                    String type=json.optString("Type");
                    // A Type of 401 opens the shared logout dialog, and the list is left as it is.
                    if("401".equals(type))
                    {
                        DialogShowUtils.showLoginOutDialog(MyCourseFragment.this.getActivity());
                    }
                    else
                    {
                        JSONObject Data=json.getJSONObject("Data");
                        JSONArray courseList=Data.getJSONArray("List");

                        List<CourseInfo> myCourseList = JsonUitl.stringToList(courseList.toString(), CourseInfo.class);
                        // Page 1 goes to AddHeaderItem and later pages to AddFooterItem, each with
                        // the segment the request was made for.
                        if(MyCourseFragment.this.currentPage==1){
                            myCourseSrlt.setRefreshing(false);
                            courseItemAdapter.AddHeaderItem(myCourseList, isFinish);
                        }else{
                            courseItemAdapter.AddFooterItem(myCourseList,isFinish);
                            // An empty later page means nothing more to load. For example, if page
                            // 4 is empty, currentPage goes back to 3, so the next load-more asks
                            // for page 4 again.
                            if(myCourseList.size() == 0){
                                // The next load-more asks for this page again.
                                MyCourseFragment.this.currentPage--;
                                courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                                Toast.makeText(MyCourseFragment.this.getActivity(),"数据已加载完毕",Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The footer is cleared after every handled page, not only after the last
                        // one.
                        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                        // The count passed is the adapter count less one, so an adapter with one
                        // item (1 - 1 = 0) hides the list and shows the no-data image.
                        setEmptyNoData(MyCourseFragment.this.courseRv,noDataIv, MyCourseFragment.this.courseItemAdapter.getItemCount()-1);
                    }
                }

                @Override
                public void onFailure(HttpInfo info) throws IOException
                {
                    loadingMore = false;
                    // A failed later page is asked for again by the next load-more.
                    if(currentPage > 1 && currentPage == MyCourseFragment.this.currentPage)
                    {
                        MyCourseFragment.this.currentPage--;
                        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                    }
                    if(myCourseSrlt.isRefreshing())
                    {
                        myCourseSrlt.setRefreshing(false);
                    }
                    myCourseSrlt.setRefreshing(false);
                    Toast.makeText(MyCourseFragment.this.getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                    setEmptyNoData(MyCourseFragment.this.courseRv,noDataIv,MyCourseFragment.this.courseItemAdapter.getItemCount()-1);
                }
            });
    }

    /**
     * A count of 0 shows only the no-data image, and any other count shows only the list.
     */
    public void setEmptyNoData(RecyclerView view, ImageView noDataIv, int itemCount){
        if(itemCount==0)
        {
            view.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        }else
        {
            view.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCourseDetail(CourseInfo course)
    {
        if(course!=null)
        {
            // The course is passed as a payload, so the adapter can update the row at
            // clickposition with the new details.
            courseItemAdapter.notifyItemChanged(courseItemAdapter.clickposition,course);
        }
    }
}
