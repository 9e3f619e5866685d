/*
 * Lists articles by channel, fetching the channels through InformationPresenter and the articles
 * ten a page by POST, with the stored sign as the ASPXAUTH header. The channel list arrives in
 * responseInformationChannelList, which rebuilds the tabs and selects the one matching
 * mCurrentChannelID, or the first; selecting a tab clears the list and loads page 1.
 * getArticleList serves refresh, tab change and load-more alike, replacing or appending by page
 * number and tracking currentPage. mCurrentChannelID is the shared state that ties the tab, the
 * request and the arriving response together.
 */
package com.sytanix.chongqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.InfoItemAdapter;
import com.sytanix.chongqing.bean.ArticleInfo;
import com.sytanix.chongqing.bean.InformaticaChannelBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.present.InformationPresenter;
import com.sytanix.chongqing.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资讯中心: the article channels as tabs, the chosen channel's articles 10 a page (pull to refresh,
 * scroll to the end for more). Extras (from the ArticleList banner): "info_title" the header,
 * "mCurrentChannelID" the channel to open.
 */
public class InformationActivity extends BaseActivity implements ChnnelCallBack.InformationCallBack {
    RelativeLayout backRat;
    TextView titleTv;
    TabLayout tabLayout;
    SwipeRefreshLayout infoSrlt;
    RecyclerView infoRv;
    ImageView noDataIv;
    InfoItemAdapter infoItemAdapter;
    List<InformaticaChannelBean> channels;
    /**
     * Starts from the intent extra and is overwritten by each tab selection; load-more stays off
     * while it is null.
     */
    String mCurrentChannelID;
    /**
     * The last page that loaded rows; load-more asks for currentPage + 1.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        titleTv = (TextView) findViewById(R.id.info_titleTv);
        tabLayout = (TabLayout) findViewById(R.id.info_tabLayout);
        infoSrlt = (SwipeRefreshLayout) findViewById(R.id.info_srlt);
        infoRv = (RecyclerView) findViewById(R.id.info_rv);
        noDataIv = (ImageView) findViewById(R.id.info_noDataIv);
        String title = getIntent().getStringExtra("info_title");
        if (title != null) {
            titleTv.setText(title);
        }
        mCurrentChannelID = getIntent().getStringExtra("mCurrentChannelID");
        infoSrlt.setColorSchemeColors(Color.RED);
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        infoRv.setLayoutManager(manager);
        infoItemAdapter = new InfoItemAdapter(getApplicationContext());
        infoRv.setAdapter(infoItemAdapter);
        // The load-more row starts idle; each finished or failed request sets it back to
        // NO_LOAD_MORE.
        infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Until a channel list has arrived, a refresh retries the channel request instead
                // of loading articles.
                if (channels == null) {
                    new InformationPresenter(InformationActivity.this, InformationActivity.this).getInformationChannelList();
                } else {
                    getArticleList(1);
                }
            }
        });
        infoRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling stops with the last row showing, e.g. 11
                // items with last visible position 10 gives 10 + 1 == 11; it waits while a refresh
                // is running, so a load-more does not start during a refresh.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mCurrentChannelID != null && !infoSrlt.isRefreshing()
                        && manager.findLastVisibleItemPosition() + 1 == infoItemAdapter.getItemCount()) {
                    infoItemAdapter.changeMoreStatus(InfoItemAdapter.LOADING_MORE);
                    getArticleList(currentPage + 1);
                }
            }
        });
        infoSrlt.setRefreshing(true);
        new InformationPresenter(this, this).getInformationChannelList();
    }

    @Override
    public void responseInformationChannelList(List<InformaticaChannelBean> list) {
        channels = list;
        // Old listeners and tabs are cleared first, so a repeated response neither adds duplicate
        // tabs nor fires old listeners.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        int selected = 0;
        for (int i = 0; i < list.size(); i++) {
            // Tabs are added unselected so no listener runs while the list is built; a channel
            // matching mCurrentChannelID sets selected, otherwise tab 0 is used.
            tabLayout.addTab(tabLayout.newTab().setText(list.get(i).getChannelName()), false);
            if (list.get(i).getChannelId().equals(mCurrentChannelID)) {
                selected = i;
            }
        }
        // With no channels there is nothing to select, so the spinner is stopped and the empty
        // image is shown here.
        if (list.isEmpty()) {
            infoSrlt.setRefreshing(false);
            setEmptyNoData();
            return;
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentChannelID = channels.get(tab.getPosition()).getChannelId();
                infoItemAdapter.clearItems();
                infoSrlt.setRefreshing(true);
                getArticleList(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Because the listener is attached before this select(), the selection loads page 1 of the
        // chosen channel.
        tabLayout.getTabAt(selected).select();
    }

    /** One page of the current channel's articles: page 1 replaces the list, later pages append. */
    public void getArticleList(final int page) {
        // Captured at call time so the response can be matched against the channel shown when it
        // arrives.
        final String channelId = mCurrentChannelID;
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("ChannelId", channelId);
        params.put("page", page + "");
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://edu.example/api/mobile/GetArticleInfoList?").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (!channelId.equals(mCurrentChannelID)) {
                    return; // another tab was chosen meanwhile
                }
                infoSrlt.setRefreshing(false);
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // A Type of "401" shows the logout dialog and leaves the list unchanged.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(InformationActivity.this);
                    return;
                }
                List<ArticleInfo> list = JsonUitl.stringToList(jsonObject.getJSONObject("Data").getJSONArray("List").toString(), ArticleInfo.class);
                if (page == 1) {
                    infoItemAdapter.AddHeaderItem(list);
                } else {
                    infoItemAdapter.AddFooterItem(list);
                    if (list.isEmpty()) {
                        showToast("数据已加载完毕");
                    }
                }
                // An empty later page keeps the last good page, e.g. an empty page 3 sets
                // currentPage to 2 so the next scroll asks for 3 again; an empty page 1 leaves it
                // at 1.
                currentPage = list.isEmpty() && page > 1 ? page - 1 : page;
                infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                setEmptyNoData();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                infoSrlt.setRefreshing(false);
                infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                showToast(info.getRetDetail());
                setEmptyNoData();
            }
        });
    }

    void setEmptyNoData() {
        // Empty means the adapter reports exactly one item: a count of 1 hides the list and shows
        // noDataIv, while 2 or more shows the list.
        boolean empty = infoItemAdapter.getItemCount() - 1 == 0;
        infoRv.setVisibility(empty ? View.GONE : View.VISIBLE);
        noDataIv.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
