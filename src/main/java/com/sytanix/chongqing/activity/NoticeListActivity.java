/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more on scroll. onCreate
 * builds the views, wires the listeners, then requests page 1. Pull-to-refresh resets to page 1
 * and scrolling to the end asks for the next page. Both go through getNoticeList, which posts the
 * page number and a row count of 10 to the notice endpoint. The shared currentPage field decides
 * which page is asked for next, and the response handler uses its own page argument to either
 * replace the list head or append to it.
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
import com.sytanix.chongqing.adapter.NoticeItemAdapter;
import com.sytanix.chongqing.bean.Notice;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity {
    ImageView noDataIv;
    RelativeLayout backRat;
    SwipeRefreshLayout noticeSrlt;
    RecyclerView noticeRv;

    LinearLayoutManager mLinearLayoutManager;
    NoticeItemAdapter noticeItemAdapter;
    /**
     * Next page to request: starts at 1, is reset to 1 by pull-to-refresh and is raised by one for
     * each load-more.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        // Added to the application's shared activity list here and removed again in onDestroy, so
        // the list holds this screen only while it is alive.
        MyApplication.activityList.add(this);

        initViews();
        initListener();
        // Runs after initViews and initListener, so the adapter and refresh layout already exist
        // when the first response arrives.
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApplication.activityList.remove(this);
    }

    public void initViews() {
        noDataIv = (ImageView) findViewById(R.id.notice_noDataIv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        noticeSrlt = (SwipeRefreshLayout) findViewById(R.id.notice_infoSrlt);
        noticeSrlt.setColorSchemeColors(Color.RED);
        noticeRv = (RecyclerView) findViewById(R.id.notice_infoRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        noticeRv.setItemAnimator(new DefaultItemAnimator());
        noticeRv.setLayoutManager(mLinearLayoutManager);

        noticeItemAdapter = new NoticeItemAdapter(getApplicationContext());
        noticeRv.setAdapter(noticeItemAdapter);
        // Starts with the load-more state off; the scroll listener switches it on just before each
        // next-page request.
        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
        // Deferred through post, so the spinner is switched on from the view's message queue after
        // onCreate returns; onSuccess and onFailure switch it off again.
        noticeSrlt.post(new Runnable() {
            @Override
            public void run() {
                noticeSrlt.setRefreshing(true);
            }
        });
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initPullRefresh() {
        noticeSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A Handler created here binds to the UI thread, and the 500 ms delay keeps the
                // spinner visible briefly before the page-1 request is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getNoticeList(currentPage);
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        noticeRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll, so the idle-state check below sees the position of the last
            // item on screen.
            int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires only when scrolling stops on the final adapter item and no refresh is
                // running. For example, with 11 items a last visible position of 10 gives 10 + 1
                // == 11 and loads the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1) == noticeItemAdapter.getItemCount()
                        && !noticeSrlt.isRefreshing()) {
                    noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.PULLUP_LOAD_MORE);
                    // The field is raised before the request is sent, so page 2 follows page 1,
                    // and so on; a failed request leaves it raised.
                    currentPage += 1;
                    getNoticeList(currentPage);

                }
            }
        });
    }

    public void loadDatas() {
        getNoticeList(currentPage);
    }

    /**
     * The parameter shadows the field, so the callback below uses the page number captured at call
     * time, not any later change to the field.
     */
    public void getNoticeList(final int currentPage) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        // Asks for ten rows per page.
        params.put("Rows", "10");

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://learning.example/api/mobile/GetNoticeInfoList?")
                        .addHeads(heads)
                        .addParams(params)
                        .build(),
                new Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        if (noticeSrlt.isRefreshing()) {
                            noticeSrlt.setRefreshing(false);
                        }
                        String retDetail = info.getRetDetail();

                        final JSONObject jsonObject = new JSONObject(retDetail);

                        // A Type of 401 opens the login-out dialog and skips every list update
                        // below.
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(NoticeListActivity.this);
                            return;
                        }
                        // A body that is not JSON or lacks Data.List throws out of onSuccess
                        // before the adapter is touched.
                        List<Notice> noticeList = JsonUitl.stringToList(jsonObject.getJSONObject("Data").
                                getJSONArray("List").toString(), Notice.class);

                        // Page 1 goes through AddHeaderItem and later pages go through
                        // AddFooterItem; an empty later page also shows a toast saying all data is
                        // loaded.
                        if (currentPage == 1) {
                            noticeSrlt.setRefreshing(false);
                            noticeItemAdapter.AddHeaderItem(noticeList);
                        } else {
                            noticeItemAdapter.AddFooterItem(noticeList);

                            if (noticeList.size() == 0) {
                                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }

                        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                        // Passes the adapter count minus one, so the empty image shows when the
                        // adapter reports exactly one item.
                        setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (noticeSrlt.isRefreshing()) {
                            noticeSrlt.setRefreshing(false);
                        }
                        // The failure detail text is shown to the user as a toast.
                        showToast(info.getRetDetail());
                        setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
                    }
                }
        );
    }

    /**
     * A count of 0 hides the list and shows the empty image; any other count, including a negative
     * one, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView emptyIv, int count) {
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyIv.setVisibility(View.GONE);
        }
    }
}
