/*
 * Shows a paged list of gift items in a RecyclerView. The items come from GetGiftInfoList with
 * TypeId 2 and 20 rows per page. Pull-to-refresh reloads page 1, and stopping a scroll at the last
 * position loads the next page. currentPage and loadingMore are shared by the scroll listener, the
 * refresh listener and the request callbacks; the callbacks drop stale later pages and roll
 * currentPage back when a later page fails or comes back empty. Tapping the balance view stores
 * the first selected item's id and asks CheckUserGift: type 1 opens ExpressActivity with that id,
 * type 3 shows a dialog with the username fetched through UserInfoPresenter, and 401 shows the
 * logout dialog.
 */
package com.sytanix.chongqing.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.ExpressActivity;
import com.sytanix.chongqing.adapter.GiftBookItemAdapter;
import com.sytanix.chongqing.bean.BooksInfo;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.bean.UserInfoBean;
import com.sytanix.chongqing.present.UserInfoPresenter;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.NetworkStatus;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//其他
public class OtherFragment extends Fragment implements ChnnelCallBack.UserInfoInterface {
    /**
     * Inflated only once and kept. A later onCreateView reuses it but looks up the views and sets
     * the listeners again.
     */
    private View view;
    private ImageView btnBack,booklist_nodataiv;
    private RecyclerView shoppingList;
    private TextView balance;
    private float allPrice;
    private TextView tv_goodsPrice;
    private UserInfoPresenter userInfoPresenter;
    /**
     * Set by responseUserInfo. It stays null when the user is not logged in, is offline, or the
     * info has not arrived, and the dialog gets it as it stands.
     */
    private String username;
    /**
     * Id of the first selected item. The balance click stores it, and the CheckUserGift success
     * callback reads it later to pass to ExpressActivity.
     */
    private int id;
    SwipeRefreshLayout bookSrlt;
    private GiftBookItemAdapter mAdapter;
    /**
     * Handed to the adapter in initViews; the balance click reads its size.
     */
    private ArrayList<BooksInfo> bookInfos = new ArrayList<>();
    /**
     * Page number of the last page requested. It starts at 1, is reset to 1 by pull-to-refresh, is
     * raised by load-more and is lowered again when a later page fails or returns nothing.
     */
    int currentPage = 1; //分页加载
    /**
     * True while a load-more request is pending; no other load-more starts until it is answered.
     */
    private boolean loadingMore;
    AlertDialog showDlg;
    private int showType ;
    /**
     * 广播接收者
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the one action registered in loadDatas and asks the adapter to drop its
            // current selection.
            if (intent.getAction().equals("action_other_fragment_cancle_select")) {
                mAdapter.clearSelectData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_giftbook, container, false);
        }
        // The presenter is given this fragment as its UserInfoInterface, so user info comes back
        // through responseUserInfo.
        userInfoPresenter = new UserInfoPresenter(this, getActivity());
        // initViews must run first, because initListener and the posted first load use the views
        // and adapter it creates.
        initViews();
        initListener();
        loadDatas();
        return view;
    }

    private void initViews() {
        bookSrlt = (SwipeRefreshLayout) view.findViewById(R.id.bookSrlt);
        bookSrlt.setColorSchemeColors(Color.RED);
        btnBack = (ImageView) view.findViewById(R.id.download_back);
        shoppingList = (RecyclerView) view.findViewById(R.id.lv_shopping);
        booklist_nodataiv = (ImageView) view.findViewById(R.id.booklist_nodataiv);
        balance = (TextView) view.findViewById(R.id.tv_balance);
        shoppingList.setItemAnimator(new DefaultItemAnimator());
        shoppingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new GiftBookItemAdapter(bookInfos, getActivity(),2);
        shoppingList.setAdapter(mAdapter);
        // Posted so the spinner is set once the view is attached, and page 1 is requested with it
        // showing.
        bookSrlt.post(new Runnable() {
            @Override
            public void run() {
                bookSrlt.setRefreshing(true);
                getBookList(currentPage);
            }
        });

        //结算
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list, a null selection or an empty selection each show the toast and
                // send no request.
                if (bookInfos.size() == 0 || mAdapter.getSelectShoppingData() == null || mAdapter.getSelectShoppingData().size() == 0) {
                    ToastUtil.showToast("所选商品为空");
                } else {
                    // Only the first selected item is used; any further selections are ignored.
                    id = (mAdapter.getSelectShoppingData().get(0)).getId();
                    Log.i("abcd", "所选商品名称为" + mAdapter.getSelectShoppingData().get(0).getName());
                    //跳到填写地址页面
                    getMySendMsg();
                }
            }
        });
    }

    private void loadDatas() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_other_fragment_cancle_select");
        getActivity().registerReceiver(receiver, intentFilter);

        // User info, and with it the dialog's name, is requested only when logged in and
        // NetworkStatus reports a value above 0.
        if (User.getInstance().isLogin() && NetworkStatus.getNetWorkStatus(getActivity()) > 0) {
            userInfoPresenter.GetUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册广播
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        // A null bean leaves username as it was.
        if (userInfoBean != null) {
            username = userInfoBean.getUsername();//学员名字
            Log.i("abcd", "网络书香点及其他学员名字" + username);
        }
    }

    //获取用户发货还是要信息
    public void getMySendMsg() {
        // The request carries an empty parameter map; only the ASPXAUTH header with the user's
        // sign is sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        HashMap<String, String> params = new HashMap<>();

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://app.example/api/APPNetBook/CheckUserGift")
                        .addHeads(headers)
                        .addParams(params).build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        LogUtils.e("AddUserGift", info.getRetDetail());
                        // The result type picks the outcome: 401 shows the logout dialog and
                        // stops, 1 opens the order page, 3 shows the message dialog, and any other
                        // value toasts the message if there is one.
                        HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if (401 == result.getType()) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                            return;
                        }

                        if (result.getType() == 1) {  // 1 是成功
                            Intent intent = new Intent(getActivity(), ExpressActivity.class);//跳往确认订单页
                            intent.putExtra("页面", "其他");
                            // Reads the field as it is when the answer arrives, not a value
                            // captured when the request was sent.
                            intent.putExtra("Id", id);
                            Log.i("abcd", "网络书香其他传过去的id+。。。" + id);
                            startActivity(intent);
                        } else if (result.getType() == 3) {
                            // username may still be null here if user info was not fetched or has
                            // not arrived.
                            showMessageDialog(username, result.getMessage());  //弹出提示框
                        } else {//失败
                            if (result.getMessage() != null)
                                ToastUtil.showToast(result.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Failures are only logged; no message is shown to the user.
                        LogUtils.e("AddUserGift", info.getRetDetail());
                    }
                });
    }

    //弹窗
    public void showMessageDialog(String name,String content) {
        // Created once and reused. Each call shows the dialog again and reinstalls the layout and
        // both texts.
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(getActivity()).create();
        }
        // Not cancelable, so the dismiss image is the way to close it.
        showDlg.setCancelable(false);
        showDlg.show();
        Window window = showDlg.getWindow();
        // AlertDialog sets up its own window content when first shown, so the custom layout is set
        // after show() to replace it.
        window.setContentView(R.layout.dialog);
        TextView checkaward_name = (TextView) window.findViewById(R.id.checkaward_name);
        TextView checkaward_content = (TextView) window.findViewById(R.id.checkaward_content);
        checkaward_content.setText(content);
        checkaward_name.setText(name);
        ImageView dismiss = (ImageView)window.findViewById(R.id.dismiss);
        // 点击事件监听
        dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });

        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
    }

    private void initListener() {

        initPullRefresh();
        initLoadMoreListener();
    }

    public void initPullRefresh() {
        bookSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then resets to page 1 and requests it; the spinner stays on until
                // a callback turns it off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getBookList(currentPage);
                    }
                }, 500);
            }
        });
    }

    //分页加载
    private void initLoadMoreListener() {
        // lastVisibleItem is updated on every scroll. The next page is requested only when
        // scrolling stops on the adapter's last position and no refresh or load-more is running.
        shoppingList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // lastVisibleItem + 1 == getItemCount means the last adapter position is visible.
                // For example, with a count of 21 it fires when position 20 is the last one
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mAdapter.getItemCount() &&
                        !bookSrlt.isRefreshing() && !loadingMore) {
                    // Status 0 is set before the request. Every answer to it sets it back to 2.
                    loadingMore = true;
                    mAdapter.changeMoreStatus(GiftBookItemAdapter.PULLUP_LOAD_MORE);
                    // Raised before the request, so the callbacks can compare their own page with
                    // currentPage.
                    currentPage++;
                    getBookList(currentPage);
                }
            }
        });
    }

    //网络书香点列表
    public void getBookList(int page) {
        Map<String, String> headers = new HashMap<String, String>();
        // Every page uses an empty Keyword, TypeId 2 and 20 rows; only page changes.
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Keyword", "");
        params.put("TypeId", "2");
        params.put("Rows", "20");
        params.put("page", "" + page);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://app.example/api/APPNetBook/GetGiftInfoList")
                        .addHeads(headers).addParams(params).build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // Cleared on every answer, including one dropped below, so load-more is
                        // not blocked.
                        loadingMore = false;
                        // A later page sent before a pull-to-refresh is dropped.
                        if (page > currentPage) {
                            // For example, if page 3 is pending and a refresh sets currentPage to
                            // 1, page 3's answer returns here without touching the list.
                            return;
                        }
                        bookSrlt.setRefreshing(false);
                        String retDetail = info.getRetDetail();
                        LogUtils.e("getBookList", retDetail);
                        JSONObject json = new JSONObject(retDetail);
                        // optString turns a numeric Type into text, so both "401" and 401 in the
                        // JSON match.
                        if ("401".equals(json.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                            return;
                        }
                        // getJSONArray throws if Data is missing or not an array; in that case the
                        // list is left as it was, with the spinner already stopped.
                        ArrayList<BooksInfo> bookInfos = JsonUitl.stringToList(json.getJSONArray("Data").toString(), BooksInfo.class);
                        // The check uses currentPage rather than this request's page: page 1 goes
                        // to AddHeaderItem, and later pages go to AddFooterItem.
                        if (currentPage == 1) {
                            bookSrlt.setRefreshing(false);
                            mAdapter.AddHeaderItem(bookInfos);
                        } else {
                            Log.e("xxxxxxxxxxxxxxx", (page) + "");
                            mAdapter.AddFooterItem(bookInfos);
                            // Example: page 4 comes back empty, so currentPage drops from 4 to 3
                            // and the next load-more requests page 4 again.
                            if (0 == bookInfos.size()) {
                                // The next load-more asks for this page again.
                                currentPage--;
                                mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
                                ToastUtil.showToast("数据已加载完毕");
                            }
                        }
                        // Runs for every answer that passes the 401 check, including pages that
                        // had items.
                        mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
                        // getItemCount() - 1 is passed as the data count, so an adapter count of 1
                        // hides the list and shows the no-data image.
                        setEmptyNoData(shoppingList, booklist_nodataiv, (mAdapter.getItemCount() - 1));

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        loadingMore = false;
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1 && page == currentPage) {
                            currentPage--;
                            mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
                        }
                        if (bookSrlt.isRefreshing()) {
                            bookSrlt.setRefreshing(false);
                        }
                        LogUtils.e("getBookList", info.getRetDetail());
                        // The failure detail text itself is what the toast shows.
                        ToastUtil.showToast(info.getRetDetail());
                        setEmptyNoData(shoppingList, booklist_nodataiv, (mAdapter.getItemCount() - 1));
                    }
                });
    }


    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int dataCount) {
        // Only a count of exactly 0 shows the image; any other value, including a negative one,
        // shows the list.
        if (dataCount == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the adapter if there is none, otherwise hands it the new list. It then sets a
     * checkbox listener that writes String.valueOf(0f) + " 元", which is "0.0 元", into
     * tv_goodsPrice on each check.
     */
    public void setOrderListAdapter(ArrayList<BooksInfo> resultList, int type) {
        if (mAdapter == null) {
            mAdapter = new GiftBookItemAdapter(resultList, getActivity(),2);
            shoppingList.setAdapter(mAdapter);
        } else {

            mAdapter.changeOrderListAdapter(resultList);
        }
        mAdapter.setOnCheckBoxSelect(new GiftBookItemAdapter.onCheckBoxSelect() {
            @Override
            public void onChecked() {
                Log.i("abcd", "里面商品数量为" + mAdapter.getSelectShoppingData().size());
                float goodsPrice = 0;
                goodsPrice = 0f;
                tv_goodsPrice.setText(String.valueOf(goodsPrice) + " 元");

            }
        });
    }

}
