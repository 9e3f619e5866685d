/*
 * Shows one ranking list fetched from the rank service. onCreateView inflates or reuses the layout
 * and attaches a RankItemAdapter, and onActivityCreated then sends a single asynchronous POST. A
 * successful answer is parsed from the Data.List array into RankInfo objects for the adapter. The
 * list or the empty-state image is then shown according to the adapter's item count, and a Type of
 * 401 opens the logout dialog instead.
 */
package com.sytanix.chongqing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.RankItemAdapter;
import com.sytanix.chongqing.bean.RankInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单位已完成学分—排名Fragment
 */
public class FinishFragment extends Fragment {
    /**
     * Inflated only on the first onCreateView and reused afterwards, but initViews still runs on
     * every call and builds a new adapter.
     */
    private View view;
    private ImageView noDataIv;

    RecyclerView rankRv;
    RankItemAdapter rankItemAdapter;

    private TextView tv_stu;
    private TextView tv_score;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_rank, container, false);
        }
        // initViews reads from view, so it must run after the inflate step above.
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts here, after initViews has created the adapter that the callback
        // fills.
        loadDatas();
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.Rank_noDataIv);
        rankRv = view.findViewById(R.id.rankRv);
        rankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankItemAdapter = new RankItemAdapter(getActivity());
        rankRv.setAdapter(rankItemAdapter);

        tv_stu = view.findViewById(R.id.tv_stu);
        tv_score = view.findViewById(R.id.tv_score);
        tv_stu.setText("单位");
        tv_score.setText("已完成学分");
    }

    public void loadDatas() {
        getRankList();
    }

    /**
     * 获取单位已完成学分排名
     */
    public void getRankList() {
        Map<String, String> hesderMap = new HashMap<String, String>();
        // String concatenation turns a null sign into the text "null" instead of putting null into
        // the header map.
        hesderMap.put("ASPXAUTH", "" + User.getInstance().getSign());


        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("RankType", "4");
        paramsMap.put("TotalCount", "20");

        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://portal.example/api/mobile/GetRankInfoList?")
                                .addHeads(hesderMap) // 添加头部参数
                                .addParams(paramsMap)
                                .build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                JSONObject json = new JSONObject(info.getRetDetail());
                                Log.e("getRankList", info.getRetDetail());
                                // optString gives an empty string when Type is absent, so such an
                                // answer takes the else branch. There, a missing Data object or
                                // List array makes getJSONObject or getJSONArray throw
                                // JSONException out of onSuccess.
                                String type = json.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                } else {
                                    JSONObject data = json.getJSONObject("Data");
                                    List<RankInfo> rankInfos = JsonUitl.stringToList(
                                            data.getJSONArray("List").toString(), RankInfo.class);
                                    Log.e("getRankList", rankInfos.size()+"===");
                                    // The whole parsed list is passed in one call, and the
                                    // visibility check below reads the count after this update.
                                    rankItemAdapter.AddHeaderItem(rankInfos);
                                    setEmptyNoData(rankRv, noDataIv, rankItemAdapter.getItemCount());
                                }

                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                Log.e("getRankList", info.getRetDetail());
                                // A failure leaves the adapter unchanged, so earlier rows stay
                                // visible and only an empty adapter switches to the no-data image.
                                setEmptyNoData(rankRv, noDataIv, rankItemAdapter.getItemCount());
                            }
                        });
    }

    /**
     * Toggles the two views as a pair: a count of 0 hides the list and shows the image, and any
     * other count does the reverse.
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
}
