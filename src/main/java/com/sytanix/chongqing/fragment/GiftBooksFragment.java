/*
 * Lists gift books page by page and lets the user pick one and request it. onCreateView builds the
 * presenter, views and listeners, registers a receiver that clears the selection, and may ask the
 * presenter for user info; that answer arrives in responseUserInfo and fills username. The first
 * page loads with the refresh spinner on, pull-to-refresh reloads page 1 after 500 ms, and
 * scrolling to the last item asks for the next page. Tapping the balance view sends a check for
 * the first selected book, and the returned Type decides between ExpressActivity, a message
 * dialog, a logout dialog or a toast.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBooksFragment extends Fragment implements ChnnelCallBack.UserInfoInterface {
    /**
     * Created lazily on the first showMessageDialog call and reused by every later call.
     */
    AlertDialog showDlg;
    private TextView balance;
    private View view;
    private float allPrice;

    private RecyclerView shoppingList;
    private TextView tv_goodsPrice;

    private int showType;
    private GiftBookItemAdapter mAdapter;
    private ImageView btnBack;
    /**
     * Id of the first selected book. It is written by the balance click handler and read later by
     * the check callback when building the ExpressActivity intent.
     */
    private int id;
    private ImageView booklist_nodataiv;
    SwipeRefreshLayout bookSrlt;
    /**
     * Handed to the adapter in initViews and tested for emptiness by the balance click; list
     * responses are parsed into separate local lists instead.
     */
    private ArrayList<BooksInfo> bookInfos = new ArrayList<>();
    private UserInfoPresenter userInfoPresenter;
    /**
     * Set only by responseUserInfo and stays null until that answer arrives; it is shown as the
     * name in the message dialog.
     */
    private String username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_giftbook, container,
                    false);
        }
        // The presenter must exist before loadDatas, which may call GetUserInfo on it.
        userInfoPresenter = new UserInfoPresenter(this, getActivity());

        initViews();
        initListener();
        loadDatas();
        return view;
    }

    /**
     * Page number of the newest page requested. Pull-to-refresh resets it to 1 and load-more
     * raises it; it is lowered again when a later page comes back empty or fails.
     */
    int currentPage = 1;
    /**
     * True while a load-more request is pending; no other load-more starts until it is answered.
     */
    private boolean loadingMore;

    private void initViews() {
        bookSrlt = view.findViewById(R.id.bookSrlt);
        bookSrlt.setColorSchemeColors(Color.RED);
        btnBack = view.findViewById(R.id.download_back);
        shoppingList = view.findViewById(R.id.lv_shopping);
        booklist_nodataiv = view.findViewById(R.id.booklist_nodataiv);
        balance = view.findViewById(R.id.tv_balance);
        shoppingList
                .setItemAnimator(new DefaultItemAnimator());
        shoppingList
                .setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new GiftBookItemAdapter(bookInfos, getActivity(), 1);
        shoppingList.setAdapter(mAdapter);
        // Posting delays the spinner and the first page-1 request until the view is attached and
        // its UI-thread queue runs.
        bookSrlt.post(new Runnable() {
            @Override
            public void run() {
                bookSrlt.setRefreshing(true);
                getBookList(currentPage);
            }
        });
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The get(0) calls below depend on this guard, which requires a non-null,
                // non-empty selection. Only the first selected item is used, even when several are
                // chosen.
                if (bookInfos.size() == 0 || mAdapter.getSelectShoppingData() == null || mAdapter.getSelectShoppingData().size() == 0) {
                    ToastUtil.showToast("所选商品为空");
                } else {
                    id = mAdapter.getSelectShoppingData().get(0).getId();
                    Log.i("abcd", "所选商品名称为" + mAdapter.getSelectShoppingData().get(0).getName());
                    getMySendMsg();
                }
            }
        });

    }

    @Override
    public void responseUserInfo(UserInfoBean data) {
        // Null data is ignored, so any earlier username stays in place.
        if (data != null) {
            username = data.getUsername();
            Log.i("abcd", "网络书香点击图书学员名字" + username);
        }

    }

    /**
     * Sends only the auth header. In the answer, Type 401 opens the logout dialog, 1 opens
     * ExpressActivity with the saved id, and 3 shows the dialog with username and message; any
     * other type shows its message as a toast if there is one.
     */
    public void getMySendMsg() {
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> params = new HashMap<>();

        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://portal.example/api/APPNetBook/CheckUserGift")
                                .addHeads(headMap)
                                .addParams(params)
                                .build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                LogUtils.e("AddUserGift", info.getRetDetail());
                                // Parsed into HttpResult, so the type is compared as an int here,
                                // while the list request compares it as a string.
                                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                                if (401 == httpResult.getType()) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                } else if (httpResult.getType() == 1) {
                                    Intent intent = new Intent(getActivity(), ExpressActivity.class);
                                    intent.putExtra("页面", "图书");
                                    // This is the id saved at tap time; a second tap before this
                                    // answer arrives replaces it.
                                    intent.putExtra("Id", id);
                                    Log.i("abcd", "网络书香图书传过去的id+。。。" + id);
                                    startActivity(intent);
                                } else if (httpResult.getType() == 3) {
                                    showMessageDialog(username, httpResult.getMessage());
                                } else if (httpResult.getMessage() != null) {
                                    ToastUtil.showToast(httpResult.getMessage());
                                }

                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                LogUtils.e("AddUserGift", info.getRetDetail());
                            }
                        });
    }

    /**
     * Each call rewrites the name, message and dismiss listener on the reused dialog. The content
     * view is set after show() because AlertDialog installs its own layout when first shown, which
     * would replace an earlier one. With cancelling off, only the dismiss image closes the dialog.
     */
    public void showMessageDialog(String username, String message) {
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(getActivity()).create();
        }
        showDlg.setCancelable(false);
        showDlg.show();
        Window window = showDlg.getWindow();
        window.setContentView(R.layout.dialog);
        TextView name = window.findViewById(R.id.checkaward_name);
        TextView content = window.findViewById(R.id.checkaward_content);
        content.setText(message);
        name.setText(username);
        ImageView delete = window.findViewById(R.id.dismiss);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });
    }

    /**
     * Registers the receiver on the activity; onDestroy removes it. User info is requested only
     * when the user is logged in and the network status value is above 0, otherwise username stays
     * unset.
     */
    private void loadDatas() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_gift_fragment_cancle_select");
        getActivity().registerReceiver(receiver, filter);

        //判断用户是否登录
        if (User.getInstance().isLogin() && NetworkStatus.getNetWorkStatus(getActivity()) > 0) {
            userInfoPresenter.GetUserInfo();
        }
    }

    /**
     * Clears the adapter's selection when the cancel-select action is broadcast; other actions are
     * ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_gift_fragment_cancle_select")) {
                //取消选择
                mAdapter.clearSelectData();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity, so it is removed through the same activity.
        getActivity().unregisterReceiver(receiver);
    }

    private void initListener() {
        initPullRefresh();
        initLoadMoreListener();
    }

    /**
     * 初始化下拉刷新监听
     */
    public void initPullRefresh() {
        bookSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset to page 1 happens only when this delayed runnable runs, so a load-more
                // answer arriving within the 500 ms still sees the old currentPage.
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

    /**
     * 初始化加载更多监听
     */
    private void initLoadMoreListener() {
        shoppingList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fires when scrolling stops with the last adapter position visible, for
                    // example position 20 of 21 items; lastVisibleItem is kept up to date by
                    // onScrolled.
                    if (lastVisibleItem + 1 == mAdapter.getItemCount()) {
                        // Load-more is skipped while a pull-to-refresh is running, so it does not
                        // overlap the page-1 request, and while another load-more is pending.
                        if (!bookSrlt.isRefreshing() && !loadingMore) {
                            // 底部状态切换为加载更多
                            loadingMore = true;
                            mAdapter.changeMoreStatus(GiftBookItemAdapter.PULLUP_LOAD_MORE);
                            // The counter is raised before the request is sent, so each callback
                            // can compare its own page against it to spot outdated answers.
                            currentPage++;
                            getBookList(currentPage);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initViews sets a LinearLayoutManager; the value is read
                // only when scrolling goes idle.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    /***
     * 获取图书列表
     */
    public void getBookList(final int page) {
        // page is final, so each callback keeps the page it asked for while currentPage may change
        // before the answer arrives. Each request asks for 20 rows.
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> params = new HashMap<>();
        params.put("Keyword", "");
        params.put("TypeId", "1");
        params.put("Rows", "20");
        params.put("page", page + "");

        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://portal.example/api/APPNetBook/GetGiftInfoList")
                                .addHeads(headMap)
                                .addParams(params)
                                .build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                loadingMore = false;
                                // A later page sent before a pull-to-refresh is dropped.
                                if (page > currentPage) {
                                    return;
                                }
                                bookSrlt.setRefreshing(false);
                                LogUtils.e("getBookList", info.getRetDetail());
                                JSONObject json = new JSONObject(info.getRetDetail());

                                String type = json.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                } else {
                                    JSONArray data = json.getJSONArray("Data");
                                    // This local list shadows the field, and the field list stays
                                    // the one passed to the adapter in initViews.
                                    ArrayList<BooksInfo> bookInfos = JsonUitl.stringToList(
                                            data.toString(), BooksInfo.class);

                                    // The branch is chosen by currentPage, not page: with
                                    // currentPage at 1 the rows go to AddHeaderItem, otherwise to
                                    // AddFooterItem.
                                    if (currentPage == 1) {
                                        bookSrlt.setRefreshing(false);
                                        mAdapter.AddHeaderItem(bookInfos);
                                    } else {
                                        Log.e("xxxxxxxxxxxxxxx", page + "");
                                        mAdapter.AddFooterItem(bookInfos);
                                        // Example: if page 4 returns an empty array, currentPage
                                        // drops from 4 to 3, the footer switches to no-more-data
                                        // and a toast is shown.
                                        if (bookInfos.size() == 0) {
                                            // The next load-more asks for this page again.
                                            currentPage--;
                                            // 底部状态切换为没有更多数据
                                            mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
                                            ToastUtil.showToast("数据已加载完毕");
                                        }
                                    }

                                    // Runs after every non-401 answer, so the footer ends in the
                                    // no-load-more state whichever page arrived.
                                    mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
                                    // One is subtracted from the adapter's count before the check,
                                    // so an adapter count of 1 already shows the no-data image.
                                    setEmptyNoData(shoppingList, booklist_nodataiv, mAdapter.getItemCount() - 1);
                                }

                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                loadingMore = false;
                                // A failed later page is asked for again by the next load-more.
                                if (page > 1 && page == currentPage) {
                                    // Example: page 2 fails while currentPage is 2, so the counter
                                    // drops back to 1 and the next load-more asks for page 2
                                    // again. A failed page 1 leaves the counter alone.
                                    currentPage--;
                                    mAdapter.changeMoreStatus(GiftBookItemAdapter.NO_LOAD_MORE);
                                }
                                if (bookSrlt.isRefreshing()) {
                                    bookSrlt.setRefreshing(false);
                                }
                                LogUtils.e("getBookList", info.getRetDetail());
                                // The raw failure detail is shown to the user as a toast as well
                                // as logged.
                                ToastUtil.showToast(info.getRetDetail());
                                setEmptyNoData(shoppingList, booklist_nodataiv, mAdapter.getItemCount() - 1);
                            }
                        });
    }

    /**
     * A count of 0 hides the list and shows the image; any other value, including a negative one,
     * shows the list.
     */
    public void setEmptyNoData(RecyclerView RankRv, ImageView noDataIv, int count) {
        if (count == 0) {
            RankRv.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            RankRv.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the new list to changeOrderListAdapter when an adapter already exists, and otherwise
     * creates and attaches one. In both cases the checkbox listener is set again.
     */
    public void setOrderListAdapter(ArrayList<BooksInfo> bookInfos, int showType) {
        if (mAdapter == null) {
            mAdapter = new GiftBookItemAdapter(bookInfos, getActivity(), 1);
            shoppingList.setAdapter(mAdapter);
        } else {
            mAdapter.changeOrderListAdapter(bookInfos);
        }
        mAdapter.setOnCheckBoxSelect(new GiftBookItemAdapter.onCheckBoxSelect() {

            @Override
            public void onChecked() {
                //选择方法
                Log.i("abcd", "里面商品数量为" + mAdapter.getSelectShoppingData().size());
                tv_goodsPrice.setText((float) 0 + " 元");

            }
        });
    }


}
