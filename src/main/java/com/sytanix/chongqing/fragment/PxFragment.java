/*
 * Shows a paged list of training classes from GetTrainingClass, ten rows per page. The list is
 * filtered by a type id and a join status that arrive in EventBus Pxevent events. Each Pxevent and
 * each pull-to-refresh from the hosting PxActivity reloads page 1, and a downward scroll that
 * stops on the last item loads the next page. currentPage and loadingMore are shared by the scroll
 * listener and the request callbacks, which drop stale later pages and roll currentPage back when
 * a later page fails or is empty. Screenevent events of type PxActivity switch the adapter's
 * screen display.
 */
package com.sytanix.chongqing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.PxActivity;
import com.sytanix.chongqing.adapter.PxItemAdapter;
import com.sytanix.chongqing.bean.PxbInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.event.Pxevent;
import com.sytanix.chongqing.event.Screenevent;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PxFragment extends Fragment {
    PxItemAdapter pxItemAdapter;
    private View view;
    RecyclerView pxRv;
    /**
     * joinStatus and typeId hold the filter from the last Pxevent. Before one arrives they are
     * null and 0, and a refresh or load-more sends them as they stand.
     */
    String joinStatus;
    ImageView noDataIv;
    /**
     * The cast in initViews requires this fragment to be hosted by a PxActivity.
     */
    PxActivity pxActivity;
    int typeId;
    private int currentPage = 1;
    /**
     * True while a load-more request is pending; no other load-more starts until it is answered.
     */
    private boolean loadingMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_px, container, false);
        }
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListrener();
        // Registered after initListrener, so events find the listeners and adapter in place.
        // EventBus delivers onEventMainThread methods on the UI thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(Pxevent pxevent) {
        this.typeId = pxevent.getTypeId();
        // A new filter restarts at page 1 with no refresh layout, so there is no spinner to stop.
        currentPage = 1;
        this.joinStatus = pxevent.getStatus();
        getPxList(currentPage, joinStatus, typeId, null);
    }

    public void onEventMainThread(Screenevent screenevent) {
        // The type check ignores screen events meant for other screens.
        if (screenevent.getType().equals("PxActivity")) {
            pxItemAdapter.setIsShowScreen(screenevent.isShow());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.px_noDataIv);
        pxActivity = (PxActivity) getActivity();
        pxRv = (RecyclerView) view.findViewById(R.id.pxRv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pxRv.setItemAnimator(new DefaultItemAnimator());
        pxRv.setLayoutManager(linearLayoutManager);
        pxItemAdapter = new PxItemAdapter(getActivity());
        pxRv.setAdapter(pxItemAdapter);
        // The footer starts as NO_LOAD_MORE. This fragment requests nothing until a Pxevent, a
        // refresh or a load-more scroll.
        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
    }

    public void initListrener() {
        // The pull-to-refresh control belongs to the activity. It passes its SwipeRefreshLayout
        // in, so the answer to the load can stop it.
        pxActivity.setPxRefresh(new PxActivity.PxRefreshListener() {

            @Override
            public void onPxRefresh(int position, SwipeRefreshLayout swipeRefreshLayout) {
                currentPage = 1;
                getPxList(currentPage, joinStatus, typeId, swipeRefreshLayout);
            }
        });
        initLoadMoreListener();
    }

    //分页加载
    private void initLoadMoreListener() {
        pxRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            int lastDy;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last scroll delta is kept, so load-more fires only after a downward scroll
                // of more than 5 pixels; stopping after an upward scroll does not trigger it.
                this.lastDy = dy;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with an adapter count of 11, position 10 must be the last visible
                // one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == pxItemAdapter.getItemCount() &&
                        lastDy > 5 && !loadingMore) {
                    loadingMore = true;
                    pxItemAdapter.changeMoreStatus(PxItemAdapter.PULLUP_LOAD_MORE);
                    // Raised before the request, so the callbacks can tell whether this page is
                    // still current.
                    currentPage++;
                    getPxList(currentPage, joinStatus, typeId, null);

                }
            }
        });
    }


    public void getPxList(final int page, String joinStatus, int typeId, final SwipeRefreshLayout swipeRefreshLayout) {

        Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("TypeId", typeId + "");
        params.put("JoinStatus", joinStatus);
        params.put("Page", page + "");
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://app.example/api/mobile/GetTrainingClass?")
                        .addHeads(header)
                        .addParams(params).build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // Only a request started by the activity's refresh carries a layout, so
                        // only that request stops the spinner.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Cleared before the staleness check, so a dropped answer also frees
                        // load-more.
                        loadingMore = false;
                        // A later page sent before the list was reloaded from page 1 is dropped.
                        if (page > currentPage) {
                            return;
                        }
                        String retDetail = info.getRetDetail();
                        JSONObject json = new JSONObject(retDetail);
                        LogUtils.e("getPxList", retDetail);
                        if ("401".equals(json.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                            return;
                        }
                        // Data must be an object holding a List array. If either is missing, the
                        // get call throws before the adapter is touched.
                        JSONObject data = json.getJSONObject("Data");
                        List<PxbInfo> pxbInfos = JsonUitl.stringToList(data.getJSONArray("List").toString(), PxbInfo.class);
                        // Chosen by this request's page: page 1 goes to AddHeaderItem, and later
                        // pages go to AddFooterItem.
                        if (page == 1) {
                            pxItemAdapter.AddHeaderItem(pxbInfos);
                        } else {
                            pxItemAdapter.AddFooterItem(pxbInfos);
                            // Example: page 3 comes back empty, so currentPage drops from 3 to 2
                            // and the next load-more asks for page 3 again.
                            if (0 == pxbInfos.size()) {
                                // The next load-more asks for this page again.
                                currentPage--;
                                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                            }
                        }

                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        // An adapter count of 1 gives 0 here, which hides the list and shows
                        // noDataIv.
                        setEmptyNoData(pxRv, noDataIv, pxItemAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Log.e("getPxList", info.getRetDetail());
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        loadingMore = false;
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1 && page == currentPage) {
                            currentPage--;
                            pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        }
                        setEmptyNoData(pxRv, noDataIv, pxItemAdapter.getItemCount() - 1);
                    }
                }
        );
    }

    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int dataCount) {
        // Only a count of exactly 0 shows the image; any other value shows the list.
        if (dataCount == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }
}
