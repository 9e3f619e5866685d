/*
 * Shows a student ranking list, filled from one POST to GetRankInfoList, with header labels set in
 * code. The layout is inflated once and reused. initViews sets the two header texts and attaches a
 * RankItemAdapter, and onActivityCreated starts the request. The list sits under Data.List in the
 * response: it is mapped to RankInfo objects and given to the adapter. setEmptyNoData then shows
 * either the list or the no-data image by item count, and a Type of 401 shows the logout dialog
 * instead.
 */
package com.sytanix.chongqing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StuRankFragment extends Fragment {

    private View view;
    private TextView tv_stu;
    private TextView tv_score;
    private ImageView noDataIv;
    RecyclerView studentRankRv;
    RankItemAdapter rankItemAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view is kept when the view is re-created, so inflation happens once while initViews
        // reruns and replaces the adapter.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_rank, container, false);
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDatas();
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.Rank_noDataIv);
        tv_stu = (TextView) view.findViewById(R.id.tv_stu);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        tv_stu.setText("学员");
        tv_score.setText("学分");
        studentRankRv = (RecyclerView) view.findViewById(R.id.rankRv);
        studentRankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankItemAdapter = new RankItemAdapter(getActivity());
        studentRankRv.setAdapter(rankItemAdapter);
    }

    public void loadDatas() {
        getRankList();
    }


    public void getRankList() {
        Map<String, String> headers = new HashMap<String, String>();
        // +"" converts the sign to a String, so a null sign is sent as the text null.
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");

        Map<String, String> params = new HashMap<String, String>();
        // Both values are fixed strings, so every call sends the same request body.
        params.put("RankType","1");
        params.put("TotalCount","20");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/mobile/GetRankInfoList?").addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getRankList", info.getRetDetail());

                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // optString returns "" when Type is missing and turns a numeric 401 into "401", so
                // the string check works for either form.
                String type = jsonObject.optString("Type");

                if ("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }

                // Data must be an object that holds a List array. getJSONObject or getJSONArray
                // throws otherwise, before the adapter changes.
                JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = dataJsonObject.getJSONArray("List");
                List<RankInfo> rankInfoList = JsonUitl.stringToList(jsonArray.toString(), RankInfo.class);
                rankItemAdapter.AddHeaderItem(rankInfoList);
                // The count is taken after the add, so it covers both the old and the new items.
                setEmptyNoData(studentRankRv,noDataIv,rankItemAdapter.getItemCount());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // The failure path logs the response detail, then sets the visibility from
                // whatever the adapter already holds.
                LogUtils.e("getRankList", info.getRetDetail());
                setEmptyNoData(studentRankRv,noDataIv,rankItemAdapter. getItemCount()); }
        });
    }

    /**
     * Example: itemCount 0 hides the list and shows the image, and itemCount 20 shows the list and
     * hides the image.
     */
    public void setEmptyNoData(RecyclerView rankRv, ImageView noDataIv, int itemCount) {
        if (itemCount==0){
            rankRv.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        }else{
            rankRv.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }
}
