/*
 * Lists gift books in pages of ten, with pull-to-refresh and load-more on scroll, and a button
 * that leaves the screen once the adapter reports a selection. onCreate builds the views and
 * listeners and loads the first page. Refresh, load-more and the first load all call getBookList,
 * which reads the shared currentPage field when it sends. The reply callback reads currentPage
 * again when the reply arrives, to choose between replacing and appending.
 */
package com.sytanix.chongqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.GiftBookItemAdapter;
import com.sytanix.chongqing.bean.BooksInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyShoppingCardActivity extends  BaseActivity {
    private RecyclerView shoppingList;
    private ImageView btnBack;
    private TextView balance;
    private GiftBookItemAdapter mAdapter;
    private float allPrice;
    private ArrayList<BooksInfo> bookInfos;
    private ImageView booklist_nodataiv;
    private int showType;
    private TextView tv_goodsPrice;

    SwipeRefreshLayout bookSrlt;
    /**
     * Page to ask for next, counted from 1; refresh resets it and load-more raises it.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_giftbook);
        initViews();
        initListener();
        // The first load asks for currentPage as set above, that is page 1.
        loadDatas();
    }

    private void loadDatas() {
        getBookList();
    }
    private void initListener() {
        initPullRefresh();
        initLoadMoreListener();
    }

    public void initPullRefresh() {
        bookSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms, resets to page 1 and asks again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getBookList();
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        shoppingList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the last adapter position in view, e.g.
                // count 11 and last visible position 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mAdapter.getItemCount()) {
                    // Skipped while the refresh spinner shows; currentPage is raised before the
                    // request, and a failure leaves it raised, so the next load-more asks for the
                    // page after.
                    if(!bookSrlt.isRefreshing()){
                        mAdapter.changeMoreStatus(GiftBookItemAdapter.PULLUP_LOAD_MORE);
                        currentPage ++;
                        getBookList();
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

    private void initViews() {
        bookSrlt = (SwipeRefreshLayout) findViewById(R.id.bookSrlt);
        bookSrlt.setColorSchemeColors(Color.RED);

        btnBack= (ImageView) findViewById(R.id.download_back);
        shoppingList= (RecyclerView) findViewById(R.id.lv_shopping);
        booklist_nodataiv = (ImageView) findViewById(R.id.booklist_nodataiv);
        balance = (TextView) findViewById(R.id.tv_balance);
        shoppingList.setLayoutManager(new LinearLayoutManager(this));
        // The same list object is kept in bookInfos, which the balance click checks for size.
        mAdapter = new GiftBookItemAdapter(bookInfos = new ArrayList<>(), this, 0);
        shoppingList.setAdapter(mAdapter);
        mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
        // Posted to the view's queue, so the spinner is turned on after onCreate returns and not
        // straight away.
        bookSrlt.post(new Runnable() {
            @Override
            public void run() {
                bookSrlt.setRefreshing(true);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen only when bookInfos is non-empty and the adapter returns a
                // non-empty selection; otherwise a toast says nothing is selected.
                if(bookInfos.size()==0||mAdapter.getSelectShoppingData()==null||mAdapter.getSelectShoppingData().size()==0){
                    ToastUtil.showToast("所选商品为空");
                }else{
                    finish();
                }
            }
        });
    }

    /**
     * Asks for gift type 1 (books) with an empty keyword and 10 rows per page. A Type of "401" shows the
     * logout dialog and leaves the list untouched.
     */
    public void getBookList(){

        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", User.getInstance().getSign()+"");

        Map<String, String> params = new HashMap<>();
        params.put("Keyword", "");
        params.put("TypeId", 1+"");
        params.put("Rows", "10");
        params.put("page", currentPage+"");


        HttpInfo httpInfo = HttpInfo.Builder()
                .setUrl("https://learning.example/api/APPNetBook/GetGiftInfoList")
                .addHeads(head)
                .addParams(params)
                .build();
        OkHttpUtil.Builder().build(this).doPostAsync(httpInfo, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                bookSrlt.setRefreshing(false);

                String retDetail = info.getRetDetail();
                LogUtils.e("getBookList", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                if("401".equals(jsonObject.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(MyShoppingCardActivity.this);
                    return;
                }
                // Rows come straight from the Data array; if it is absent the JSON call throws and
                // the list is left as is.
                List<BooksInfo> infos = JsonUitl.stringToList(jsonObject.getJSONArray("Data").toString(),BooksInfo.class);
                // Reads the field, not the page that was sent, so a refresh that resets it before
                // an older reply arrives makes that reply replace the list.
                if(currentPage==1){
                    bookSrlt.setRefreshing(false);
                    mAdapter.AddHeaderItem(infos);
                }else{
                    mAdapter.AddFooterItem(infos);
                    if(infos.size()==0){
                        mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
                // The adapter count minus one is passed, so a count of 1 shows the no-data image.
                setEmptyNoData(shoppingList,booklist_nodataiv,mAdapter.getItemCount() - 1);

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the spinner stops and the reply text is logged and shown; the list
                // keeps what it had.
                bookSrlt.setRefreshing(false);

                LogUtils.e("getBookList", info.getRetDetail());
                showToast(info.getRetDetail());
                setEmptyNoData(shoppingList,booklist_nodataiv,mAdapter.getItemCount() - 1);
            }
        });
    }


    /**
     * A size of 0 swaps the list for the no-data image; any other value shows the list.
     */
    public void setEmptyNoData(RecyclerView rv, ImageView iv, int size){
        if(size==0){
            rv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        }else{
            rv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }
    }

    public void setOrderListAdapter(ArrayList<BooksInfo> infos, int total) {
        if (mAdapter == null) {
            shoppingList.setAdapter(mAdapter);
        } else {
            mAdapter.changeOrderListAdapter(infos);
        }
    }
}
