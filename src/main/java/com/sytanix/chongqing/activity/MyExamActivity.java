/*
 * Shows the signed-in user's exams as a paged list, with pull-to-refresh, load-more on scroll and
 * a drop-down filter panel for exam status. onStart resets the filter and asks for page 1, and
 * refresh, load-more and filter picks all end in getExamList. That call posts the page to
 * GetExamList and fills the adapter from the reply. currentPage and examFinishType are shared by
 * those paths, and the reply callback checks them to drop replies that no longer match. The filter
 * choice is also kept on MyApplication, so the panel can show it again each time it is rebuilt.
 */
package com.sytanix.chongqing.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.ExamItemAdapter;
import com.sytanix.chongqing.adapter.ScreenAdapter;
import com.sytanix.chongqing.bean.ExamListInfo;
import com.sytanix.chongqing.bean.FilterEntity;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyExamActivity extends BaseActivity{

    ImageView pullIv;
    LinearLayout screenLat, ll_content_list_view;
    RelativeLayout backRat, searchRat;
    ListView lv_screen;
    View view_mask_bg;
    /**
     * True while the filter panel is open; show() reads it to toggle the panel.
     */
    boolean isShow;
    ScreenAdapter screenAdapter;
    /**
     * Panel height from the last layout pass in show(), used by hide() to slide the panel up; it
     * is 0 until the panel has been laid out once.
     */
    private int panelHeight;

    /**
     * Page last asked for, counted from 1; load-more raises it, refresh and filter picks reset it,
     * and a failed later page lowers it again.
     */
    int currentPage = 1;
    String TypeId;
    /**
     * Status value sent as ExamType; "" matches the first filter row, so it means no status
     * filter.
     */
    String examFinishType;
    SwipeRefreshLayout myExamSrLat;
    RecyclerView myExamRv;
    ExamItemAdapter examItemAdapter;
    private ImageView noDataIv;

    //旋转向上
    public static void rotateArrowUpAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Turns 0 to 180 degrees about the arrow's centre, so the arrow points up.
        RotateAnimation rotate = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        // Keeps the final angle after the animation ends, so the arrow stays flipped until
        // rotateArrowDownAnimation turns it from 180 back to 0.
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);
    }

    //旋转向下
    public static void rotateArrowDownAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RotateAnimation rotate = new RotateAnimation(180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myexam);
        // Registered in the application's shared list here and removed in onDestroy, so the list
        // holds the activity only while it exists.
        MyApplication.activityList.add(this);
        initViews();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the screen, for example back from SearchActivity, clears the stored
        // filter and reloads page 1 unfiltered, so the panel next opens on the first row.
        MyApplication.getInstance().setExamSelectFilterEntity(null);
        examFinishType = "";
        currentPage = 1;
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //隐藏/展开筛选面板
        screenLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });

        //点击遮罩隐藏筛选面板
        view_mask_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyExamActivity.this, SearchActivity.class);
                // The search screen reads this key as it stands and gets "exam" as its value.
                intent.putExtra("SRARCH_TYPE", "exam");
                startActivity(intent);
            }
        });
    }

    public void loadDatas() {
        getExamList(TypeId, currentPage, examFinishType);
    }

    /**
     * Posts one page of ten exams and lets the callback place it. page and examFinishType are
     * captured per request. A reply is compared with the fields when it arrives: if page 3 is in
     * flight and the user refreshes (currentPage becomes 1), the page-3 reply is ignored.
     */
    public void getExamList(String typeId, int page,String examFinishType) {
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("TypeId", typeId);
        params.put("page", "" + page);
        params.put("pageCount", "10");
        params.put("ExamType", examFinishType);
        HttpInfo httpInfo = HttpInfo.Builder()
                .setUrl("https://learning.example/api/mobile/GetExamList?")
                .addHeads(head)
                .addParams(params)
                .build();
        OkHttpUtil.Builder().build(this).doPostAsync(httpInfo, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // A late reply for another filter, or for a page past the one now asked for (the
                // list was restarted meanwhile), is dropped.
                if (page > currentPage || !examFinishType.equals(MyExamActivity.this.examFinishType)) return;
                if(myExamSrLat.isRefreshing()){
                    myExamSrLat.setRefreshing(false);
                }

                String retDetail = info.getRetDetail();
                LogUtils.e("--------------------", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                // A Type of "401" shows the logout dialog and returns before the list is touched.
                if("401".equals(jsonObject.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(MyExamActivity.this);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                // Rows come from Data.List; if it is absent the JSON call throws and the rest of
                // this callback does not run.
                List<ExamListInfo> infos = JsonUitl.stringToList(data.getJSONArray("List").toString(),ExamListInfo.class);
                // Page 1 replaces the list; later pages append to it.
                if(page==1){
                    myExamSrLat.setRefreshing(false);
                    examItemAdapter.AddHeaderItem(infos);
                }else{
                    examItemAdapter.AddFooterItem(infos);
                    if(infos.size()==0){
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                // The adapter count minus one is passed, so a count of 1 shows the no-data image
                // and hides the list.
                setEmptyNoData(myExamRv,noDataIv,examItemAdapter.getItemCount() - 1);

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if(myExamSrLat.isRefreshing()){
                    myExamSrLat.setRefreshing(false);
                }

                // A failed next page is asked for again by the next load-more.
                if (page > 1 && page == currentPage) {
                    // Example: page 3 fails while currentPage is 3, so it drops to 2 and the next
                    // load-more asks for 3 again; a failed page 1 is left as is.
                    currentPage--;
                }
                examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                showToast(info.getRetDetail());
                setEmptyNoData(myExamRv,noDataIv,examItemAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * A size of 0 swaps the list for the no-data image; any other value shows the list again.
     */
    public void setEmptyNoData(RecyclerView rv, ImageView iv, int size) {
        if (size == 0) {
            rv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }
    }

    public void initViews() {
        view_mask_bg = findViewById(R.id.view_mask_bg);
        ll_content_list_view = (LinearLayout) findViewById(R.id.ll_content_list_view);
        lv_screen = (ListView) findViewById(R.id.lv_screen);

        //筛选面板默认隐藏
        view_mask_bg.setVisibility(View.GONE);
        ll_content_list_view.setVisibility(View.GONE);

        screenLat = (LinearLayout) findViewById(R.id.screenLst);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        pullIv = (ImageView) findViewById(R.id.pullIv);
        searchRat = (RelativeLayout) findViewById(R.id.searchRat);
        myExamSrLat = (SwipeRefreshLayout) findViewById(R.id.myExamSrLat);
        myExamRv = (RecyclerView) findViewById(R.id.myExamRv);

        myExamSrLat.setColorSchemeColors(Color.RED);
        myExamRv.setItemAnimator(new DefaultItemAnimator());
        myExamRv.setLayoutManager(new LinearLayoutManager(this));
        examItemAdapter = new ExamItemAdapter(this);
        myExamRv.setAdapter(examItemAdapter);
        // The list starts with load-more off; the scroll listener turns it on before each
        // next-page request.
        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);

        // The spinner shows from the start, which also blocks load-more until the first reply
        // clears it.
        myExamSrLat.setRefreshing(true);

        noDataIv = (ImageView) findViewById(R.id.myexam_noDataIv);
    }

    public void initPullRefresh() {
        myExamSrLat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms before asking again for page 1 with the current filter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getExamList(TypeId, currentPage,examFinishType);
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        myExamRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the last adapter position in view, e.g.
                // count 11 and last visible position 10, since 10 + 1 == 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == examItemAdapter.getItemCount()) {
                    // No next page is asked for while a refresh is showing, so a page-1 reload and
                    // a later page are not asked for at once.
                    if(!myExamSrLat.isRefreshing()){
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.PULLUP_LOAD_MORE);
                        currentPage++;
                        getExamList(TypeId,currentPage,examFinishType);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //最后一个可见的ITEM
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Clears the flag, hides the mask and flips the arrow down, then slides the panel up by its
     * measured height; the panel view itself stays visible but moved off.
     */
    public void hide() {
        isShow = false;
        view_mask_bg.setVisibility(View.GONE);
        rotateArrowDownAnimation(pullIv);
        examItemAdapter.setIsShowScreen(false);
        //用属性动画去隐藏
        ObjectAnimator.ofFloat(ll_content_list_view, "translationY", 0, -panelHeight).setDuration(200).start();
    }

    /**
     * Rebuilt on every show(): four status rows whose values are sent as ExamType, with the row
     * stored on MyApplication marked as selected, or the first row when none is stored.
     */
    public void setScreenAdapter() {
        List<FilterEntity> data = new ArrayList<>();
        data.add(new FilterEntity(R.mipmap.normal, "默认", ""));
        data.add(new FilterEntity(R.mipmap.green_face, "已过", "Finish"));
        data.add(new FilterEntity(R.mipmap.red_face, "未过", "UnFinish"));
        data.add(new FilterEntity(R.mipmap.gray_face, "未考", "UnJoin"));

        screenAdapter = new ScreenAdapter(this, data);
        if(MyApplication.getInstance().getExamSelectFilterEntity()!=null){
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());
        }else{
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Stored on the application so the selection survives rebuilding the panel;
                // onStart clears it.
                MyApplication.getInstance().setExamSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                examFinishType = screenAdapter.getItem(position).getValue();
                hide();

                //刷新数据
                myExamSrLat.setRefreshing(true);
                // The spinner was set first, so the load-more guard stays closed during this delay
                // and the page-1 request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getExamList(TypeId, currentPage,examFinishType);
                    }
                }, 500);
            }
        });
    }

    /**
     * A second tap while open closes the panel. Otherwise the panel is made visible first so it
     * can be laid out and measured, then the arrow, filter rows and adapter flag are set.
     */
    public void show() {
        if (isShow) {
            hide();
            return;
        }
        //获取控件框高度
        ll_content_list_view.setVisibility(View.VISIBLE);
        view_mask_bg.setVisibility(View.VISIBLE);

        // Height is only known after layout, so the slide-down from -height to 0 is started from
        // the next global layout pass.
        ll_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed at once so the slide runs one time per show() and not on every later
                // layout.
                ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                panelHeight = ll_content_list_view.getHeight();
                //利用属性动画去展开
                ObjectAnimator.ofFloat(ll_content_list_view, "translationY", -panelHeight, 0).setDuration(200).start();
            }
        });
        rotateArrowUpAnimation(pullIv);
        setScreenAdapter();
        isShow = true;
        examItemAdapter.setIsShowScreen(true);
    }


}
