/*
 * Pages through the message centre ten at a time by POST, with the User sign as the ASPXAUTH
 * header. onCreate starts a refresh and loads page 1; pull-to-refresh reloads page 1, and stopping
 * at the last row loads currentPage + 1, both through getMessageList. Each response replaces or
 * extends the MessageAdapter list, updates currentPage and switches between the list and the empty
 * image.
 */
package com.sytanix.chongqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.MessageAdapter;
import com.sytanix.chongqing.bean.MessageContentBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息中心 (Home's mail button, signed in): the messages 10 a page (pull to refresh, scroll to the
 * end for more). A notice message opens its page, a course message the player (MessageAdapter).
 */
public class MessageActivity extends BaseActivity {
    RelativeLayout backRat;
    SwipeRefreshLayout messageSrlt;
    RecyclerView messageRv;
    ImageView noDataIv;
    MessageAdapter messageAdapter;
    /**
     * The last page that returned rows; load-more requests the one after it.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        messageSrlt = (SwipeRefreshLayout) findViewById(R.id.message_srlt);
        messageRv = (RecyclerView) findViewById(R.id.message_rv);
        noDataIv = (ImageView) findViewById(R.id.message_noDataIv);
        messageSrlt.setColorSchemeColors(Color.RED);
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        messageRv.setLayoutManager(manager);
        // Starts with an empty list that page 1 fills.
        messageAdapter = new MessageAdapter(this, new ArrayList<MessageContentBean>());
        messageRv.setAdapter(messageAdapter);
        messageAdapter.changeMoreStatus(MessageAdapter.NO_LOAD_MORE);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageList(1);
            }
        });
        messageRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only when scrolling stops with the last row showing and no refresh
                // running; e.g. 21 items with last visible position 20 loads the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !messageSrlt.isRefreshing()
                        && manager.findLastVisibleItemPosition() + 1 == messageAdapter.getItemCount()) {
                    messageAdapter.changeMoreStatus(MessageAdapter.LOADING_MORE);
                    getMessageList(currentPage + 1);
                }
            }
        });
        // Shows the spinner for the first load, which also makes the scroll listener wait until
        // page 1 is in.
        messageSrlt.setRefreshing(true);
        getMessageList(1);
    }

    /** One page of messages: page 1 replaces the list, later pages append. */
    public void getMessageList(final int page) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://learning.example/api/mobile/GetMessageCenter?").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                messageSrlt.setRefreshing(false);
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // A Type of "401" opens the logout dialog and returns before the list or
                // currentPage changes.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(MessageActivity.this);
                    return;
                }
                // Rows are read from Data.List; if either key is missing, getJSONObject or
                // getJSONArray throws out of onSuccess before the adapter is touched.
                List<MessageContentBean> list = JsonUitl.stringToList(jsonObject.getJSONObject("Data").getJSONArray("List").toString(), MessageContentBean.class);
                if (page == 1) {
                    messageAdapter.AddHeaderItem(list);
                } else {
                    messageAdapter.AddFooterItem(list);
                    if (list.isEmpty()) {
                        showToast("数据已加载完毕");
                    }
                }
                // An empty page after the first is not counted: e.g. an empty page 2 keeps
                // currentPage at 1, so the next scroll asks for page 2 again.
                currentPage = list.isEmpty() && page > 1 ? page - 1 : page;
                // The load-more row goes back to idle after every parsed page, full or empty.
                messageAdapter.changeMoreStatus(MessageAdapter.NO_LOAD_MORE);
                setEmptyNoData();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                messageSrlt.setRefreshing(false);
                // A failure leaves currentPage as it was, so the next scroll asks for the same
                // page.
                messageAdapter.changeMoreStatus(MessageAdapter.NO_LOAD_MORE);
                showToast(info.getRetDetail());
                setEmptyNoData();
            }
        });
    }

    void setEmptyNoData() {
        // The list counts as empty only when the adapter reports exactly one item; a count of 1
        // hides messageRv and shows noDataIv.
        boolean empty = messageAdapter.getItemCount() - 1 == 0;
        messageRv.setVisibility(empty ? View.GONE : View.VISIBLE);
        noDataIv.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
