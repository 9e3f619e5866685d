/*
 * Shows a list of award users in a RecyclerView, filled by a POST that sends the session sign as
 * the ASPXAUTH header. onCreateView inflates the layout once and reuses it, then binds the views
 * and adapter. onActivityCreated starts the first load, and onHiddenChanged loads again each time
 * the fragment is shown. The response's Data array is turned into AwardUserMonth objects and given
 * to the adapter. setEmptyNoData then shows either the list or the no-data image, based on the
 * adapter's item count; a Type of 401 shows the logout dialog instead and leaves the list alone.
 */
package com.sytanix.chongqing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.ReceiveStudentAdapter;
import com.sytanix.chongqing.bean.AwardUserMonth;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveStudentFragment extends Fragment {

    /**
     * Kept when the view is re-created, so later onCreateView calls skip inflation but still rerun
     * initViews, which builds a fresh adapter.
     */
    private View view;
    RecyclerView rankRv;
    private ImageView noDataIv;
    SwipeRefreshLayout rank_Swiperlt;
    ReceiveStudentAdapter receiveStudentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_receivestudent, container, false);
        // initViews has to run before any load, because both callbacks read rankRv, noDataIv and
        // receiveStudentAdapter.
        initViews();
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A reload happens only when the fragment is shown; hiding it sends no request.
        if (!hidden) {
            loadDatas();
        }
    }

    public void initViews() {
        rankRv = (RecyclerView) view.findViewById(R.id.rankRv);
        noDataIv = (ImageView) view.findViewById(R.id.Rank_noDataIv);
        rankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        receiveStudentAdapter = new ReceiveStudentAdapter(getActivity());
        rankRv.setAdapter(receiveStudentAdapter);

    }

    public void loadDatas() {
        getAwardUserMonthList();
    }

    public void getAwardUserMonthList() {
        Map<String, String> headers = new HashMap<String, String>();
        // Appending "" turns the sign into a String, so a null sign is sent as the text null.
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");

        Map<String, String> params = new HashMap<String, String>();
        params.put("month","");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/APPNetBook/GetAwardUserMonthList").addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String detil = info.getRetDetail();
                LogUtils.e("getBookList", detil);
                JSONObject jsonObject = new JSONObject(detil);
                // optString gives an empty string when Type is missing and renders a numeric 401
                // as "401", so the check below matches either JSON form.
                String type = jsonObject.optString("Type");

                if ("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }

                // getJSONArray throws if Data is absent or not an array, which ends the callback
                // before the adapter or the visibility changes.
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                List<AwardUserMonth> awardUserMonths = JsonUitl.stringToList(jsonArray.toString(), AwardUserMonth.class);
                receiveStudentAdapter.AddHeaderItem(awardUserMonths);
                // The count is read after the add, so an empty Data array with an empty adapter
                // leaves the image showing.
                setEmptyNoData(rankRv,noDataIv,receiveStudentAdapter.getItemCount());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the adapter is not touched, and the visibility follows whatever it
                // already held.
                setEmptyNoData(rankRv,noDataIv,receiveStudentAdapter.getItemCount()); }
        });
    }

    /**
     * Example: itemCount 0 hides the list and shows the image, and itemCount 3 does the reverse.
     * Only the views passed in are changed.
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
    private  void initListener(){
    }
}
