/*
 * Lets the user walk down a tree of organisation groups and sends the chosen group back to the
 * caller as the groupName and groupId result extras. Loading starts at group id 2 through the
 * one-argument GetGroupList, which fills the list and shows an image when it is empty. Tapping a
 * row records it and calls the two-argument GetGroupList with that row's id. If the group has
 * children they are shown with a "当前单位" row on top, and if it has none the tapped group is
 * returned at once. Tapping that top row returns the last tapped group, and pull to refresh
 * reloads the current level after a short delay.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
组织等级
 */
public class GroupActivity extends BaseActivity{
    private ImageView noDataIv;
    private RecyclerView groupRv;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    private GroupItemAdapter groupItemAdapter;
    private RelativeLayout backRat;
    private List<GetDegreeBean> groupList;
    /**
     * Id of the group whose children are shown. It starts at 2, the top level, and becomes the id
     * of each tapped row, and both refresh and the top-row check read it.
     */
    private int parentId=2;
    /**
     * Holds a single entry, key 0 mapped to the starting parentId, which loadDatas puts there.
     */
    Map<Integer, Integer> linkedHashMap = new LinkedHashMap<Integer, Integer>();
    /**
     * The last group tapped, recorded before its children are requested. This is what a tap on the
     * "当前单位" row returns.
     */
    String selectGroupName;
    int selectGroupId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initView();
        // loadDatas already calls initPullRefresh, so this second call just replaces the refresh
        // listener with an identical one.
        loadDatas();
        initPullRefresh();
    }

    public void initView(){
        noDataIv = (ImageView)findViewById(R.id.noDataIv) ;
        groupRv = (RecyclerView)findViewById(R.id.groupRv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setEnabled(true);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        groupRv.setItemAnimator(new DefaultItemAnimator());
        groupRv.setLayoutManager(mLinearLayoutManager);
        groupItemAdapter =new GroupItemAdapter(getApplicationContext() );
        groupRv.setAdapter(groupItemAdapter);
        groupItemAdapter.changeMoreStatus(GroupItemAdapter.NO_LOAD_MORE);
        backRat = (RelativeLayout)findViewById(R.id.backRat);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        groupItemAdapter.setOnItemClick(new GroupItemAdapter.OnItemClickListener(){
            @Override
            public void OnItemClick(int position){

                Log.i("abcd","position=" +position +"selectGroupName = "+selectGroupName);

                // Row 0 counts as the return row only when its name is "当前单位". The top-level load
                // adds no such row, so a tap on row 0 there drills down like any other row.
                if (position==0&&groupItemAdapter.getItem(position).getUserGroupName().equals("当前单位") ) {
                    // getIntent() returns the intent that started this screen. The extras are
                    // added to it, and it is sent back as the result.
                    Intent mIntent = getIntent();
                    mIntent.putExtra("groupName",selectGroupName);
                    mIntent.putExtra("groupId",selectGroupId);
                    setResult(Activity.RESULT_OK,mIntent);
                    finish();
                    return;
                }

                selectGroupName=groupItemAdapter.getItem(position).getUserGroupName();
                selectGroupId=groupItemAdapter.getItem(position).getUserGroupId();
                // parentId changes before the reply arrives, so from here on a refresh reloads
                // this group's children, even if this request fails.
                parentId=groupItemAdapter.getItem(position).getUserGroupId();
                GetGroupList(parentId, groupItemAdapter.getItem(position).getUserGroupName());
            }
        });

    }

    public void initPullRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the pull. The spinner stays on until the
                // one-argument GetGroupList callback turns it off, on either success or failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The one-argument version adds no "当前单位" row and passes false to
                        // setShowCurrentGroup, so a refreshed deeper level is listed without the
                        // top row.
                        GetGroupList(parentId);

                    }
                }, 500);
            }
        });
    }

    /**
     * Shows the list for any size other than zero and the no-data image for zero. A negative size
     * counts as not zero, so the list is shown.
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
     * The selectGroupName parameter hides the field of the same name, and the result extras use
     * the parameter, which the caller passes as the tapped row's name. This version does not touch
     * the spinner or the no-data image.
     */
    public void GetGroupList(final int groupId, final String selectGroupName){

        Map<String,String> hreads = new HashMap<>();
        hreads.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> params =new HashMap<>();
        params.put("ParentId",""+groupId);
        OkHttpUtil.Builder().build(GroupActivity.this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://cqgj.12371.gov.cn/api/mobile/GetGroupList?")
                        .addHeads(hreads)
                        .addParams(params)
                        .build(), new Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String result = info.getRetDetail();
                        Log.e("result",result);
                        JSONObject object = new JSONObject(result);
                        object.optString("Type");
                        JSONObject jsonObject = object.getJSONObject("Data");
                        JSONArray jsonArray=jsonObject.getJSONArray("GroupInfoList");
                        List<GetDegreeBean> list = JsonUitl.stringToList(jsonArray.toString(),GetDegreeBean.class);
                        // An empty child list means the tapped group has nothing below it, so that
                        // group becomes the result and the screen closes.
                        if (list.size()>0){
                            // parentId already holds the tapped id here, so the row is added for
                            // every tapped group except id 2. The row carries id 2, but a tap on
                            // it returns selectGroupId rather than that id.
                            if (parentId!=2){
                                list.add(0,new GetDegreeBean(2,"当前单位"));
                            }
                            groupItemAdapter.AddHeaderItem(list);
                        }else {
                            Intent mIntent = getIntent();
                            mIntent.putExtra("groupName",selectGroupName);
                            mIntent.putExtra("groupId",groupId);
                            setResult(Activity.RESULT_OK,mIntent);
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast(info.getRetDetail());
                    }


                });
    }

    public void loadDatas(){
        linkedHashMap.put(0,parentId);

        GetGroupList(parentId);
        initPullRefresh();
    }

    /**
     * The parentId parameter hides the field. This version loads that group's children and shows
     * them without a top row.
     */
    public void GetGroupList(int parentId){

        Map<String,String> heads = new HashMap<>();
        heads.put("ASPXAUTH",""+User.getInstance().getSign());

        Map<String,String> params = new HashMap<>();
        params.put("ParentId",""+parentId);
        OkHttpUtil.Builder().build(GroupActivity.this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://cqgj.12371.gov.cn/api/mobile/GetGroupList?")
                .addHeads(heads)
                .addParams(params)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                refreshLayout.setRefreshing(false);
                String result = info.getRetDetail();
                Log.e("result",result);
                JSONObject object = new JSONObject(result);

                // optString gives text for either a numeric or a string Type, so a 401 shows the
                // logout dialog before Data is read.
                if("401".equals(object.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(GroupActivity.this);
                    return;
                }

                JSONObject jsonObject=object.getJSONObject("Data");
                JSONArray jsonArray=jsonObject.getJSONArray("GroupInfoList");

                // groupList is replaced on each load. An empty list still reaches the adapter, and
                // only a null result skips it.
                groupList = JsonUitl.stringToList(jsonArray.toString(),GetDegreeBean.class);


                if(groupList != null ){
                    groupItemAdapter.AddHeaderItem(groupList);
                    groupItemAdapter.setShowCurrentGroup(false);
                }

                // The adapter count minus one is passed as the size, so an adapter reporting
                // exactly one row shows the no-data image.
                setEmptyNoData(groupRv,noDataIv,groupItemAdapter.getItemCount()-1);

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                refreshLayout.setRefreshing(false);
                showToast(info.getRetDetail());
            }
        });
    }
}
