/*
 * Shows the child groups of one group, passed in through the GROUP_ID and GROUP_NAME extras, and
 * sends the tapped group back to the caller under the same keys. loadDatas reads the extras, sets
 * the title and requests the children. Each reply is listed with the opened group itself as the
 * first row. Row 0 returns the opened group, and any other row returns the matching entry of
 * groupList. Pull to refresh requests the same group again after half a second and rebuilds the
 * whole list.
 */
package com.sytanix.chongqing.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.GroupItemAdapter;
import com.sytanix.chongqing.bean.GetDegreeBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
组织等级
 */
public class GroupThreeActivity extends BaseActivity{
    ImageView nodataIv;
    RecyclerView groupRv;
    SwipeRefreshLayout refreshLayout;
    LinearLayoutManager mLinearLayoutManager;
    GroupItemAdapter groupItemAdapter;
    RelativeLayout backRat;
    List<GetDegreeBean> groupList;
    /**
     * Read once from the GROUP_ID extra, and 0 when that extra is missing. Every load and every
     * refresh requests the children of this id.
     */
    int groupId;
    String groupName;
    TextView titleTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_three);
        // initView has to come first, because loadDatas writes to titleTv and the request
        // callbacks use refreshLayout.
        initView();
        loadDatas();
        initPullRefresh();

    }

    public void initPullRefresh(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request starts after a 500 ms delay. The spinner then stays on until the
                // GetGroupList callback stops it, on success or failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetGroupList(groupId);

                    }
                }, 500);
            }
        });

    }

    public void initView(){
        nodataIv = (ImageView)findViewById(R.id.noDataIv) ;
        groupRv = (RecyclerView)findViewById(R.id.groupRv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.groupThreerefreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setEnabled(true);
        titleTv = (TextView) findViewById(R.id.titleTv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        groupRv.setItemAnimator(new DefaultItemAnimator());
        groupRv.setLayoutManager(mLinearLayoutManager);
        groupItemAdapter =new GroupItemAdapter(getApplicationContext() );
        groupRv.setAdapter(groupItemAdapter);
        groupItemAdapter.changeMoreStatus(GroupItemAdapter.NO_LOAD_MORE);
        backRat = (RelativeLayout)findViewById(R.id.backRat);
        groupItemAdapter.setOnItemClick(new GroupItemAdapter.OnItemClickListener(){
            @Override
            public void OnItemClick(int position){
                // Index 0 returns the group this screen was opened for. Other positions are read
                // from groupList at the adapter position, so the two must stay in the same
                // order.
                if (position==0){
                    Intent mIntent = getIntent();
                    mIntent.putExtra("GROUP_NAME",groupName);
                    mIntent.putExtra("GROUP_ID",groupId);
                    setResult(Activity.RESULT_OK,mIntent);
                    finish();
                }else {
                    Intent mIntent = getIntent();
                    mIntent.putExtra("GROUP_NAME", groupList.get(position).getUserGroupName());
                    mIntent.putExtra("GROUP_ID", groupList.get(position).getUserGroupId());
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                }
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    public void loadDatas(){
        groupId=getIntent().getIntExtra("GROUP_ID",0);
        groupName=getIntent().getStringExtra("GROUP_NAME");
        // A missing GROUP_NAME extra gives null, which the TextView shows as empty text.
        titleTv.setText(groupName);
        GetGroupList(groupId);

    }

    /**
     * Zero hides the list and shows the image, and any other value, negatives included, shows the
     * list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int size) {
        if (size == 0){
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }


    /**
     * The groupId parameter hides the field. Every call shown passes the field, so both hold the
     * same value.
     */
    public void GetGroupList(final int groupId){

        Map<String,String> heads = new HashMap<>();
        heads.put("ASPXAUTH",""+User.getInstance().getSign());

        Map<String,String> params = new HashMap<>();
        params.put("ParentId",""+groupId);
        OkHttpUtil.Builder().build(GroupThreeActivity.this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://cqgj.12371.gov.cn/api/mobile/GetGroupList?")
                .addHeads(heads)
                .addParams(params)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                refreshLayout.setRefreshing(false);
                String result = info.getRetDetail();
                JSONObject object = new JSONObject(result);

                // optString gives text for either a numeric or a string Type, so a 401 shows the
                // logout dialog before Data is read.
                if("401".equals(object.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(GroupThreeActivity.this);
                    return;
                }

                // getJSONObject and getJSONArray throw when Data or GroupInfoList is missing, so
                // the adapter keeps its previous rows, with the spinner already stopped.
                JSONObject jsonObject=object.getJSONObject("Data");
                JSONArray jsonArray=jsonObject.getJSONArray("GroupInfoList");

                // A fresh list is parsed on each load, so prepending the opened group below never
                // stacks up duplicate rows across refreshes.
                groupList = JsonUitl.stringToList(jsonArray.toString(),GetDegreeBean.class);


                if(groupList != null ){
                    // The opened group is put first, the row that setShowCurrentGroup(true) labels
                    // "当前部门" and the click handler returns for position 0. setShowCurrentGroup(true)
                    // differs from GroupActivity, which passes false.
                    groupList.add(0,new GetDegreeBean(groupId,groupName));
                    groupItemAdapter.AddHeaderItem(groupList);
                    groupItemAdapter.setShowCurrentGroup(true);
                }

                // The adapter count minus one is the size passed, so an adapter reporting exactly
                // one row counts as empty and shows the image.
                setEmptyNoData(groupRv,nodataIv,groupItemAdapter.getItemCount()-1);

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                refreshLayout.setRefreshing(false);
                showToast(info.getRetDetail());
            }
        });
    }
}
