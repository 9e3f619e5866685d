/*
 * Shows the user's credit summary. initData creates a UserInfoPresenter and calls GetUserInfo, and
 * the result comes back through responseUserInfo. That method stops the spinner, turns
 * pull-to-refresh off and fills one text view per field. Credit strings without a decimal point
 * get ".0" appended, so whole numbers show one decimal. onStart turns pull-to-refresh back on each
 * time the screen becomes visible.
 */
package com.sytanix.chongqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.UserInfoBean;
import com.sytanix.chongqing.present.UserInfoPresenter;

/**
 * 我的学分
 */
public class MyCreditsActivity extends BaseActivity implements ChnnelCallBack.UserInfoInterface {

    private RelativeLayout backRat;
    /**
     * One view per UserInfoBean field shown; all are filled only in responseUserInfo.
     */
    private TextView titie,
            Username_mycredits, //用户名
            Company_mycredits, //企业
            post_mycredits, //职位
            one_mycredits,  //本一级
            two_mycredits,  //本二级
            app_mycredits,  //app
            Examination_mycredits, //考试
            Train_mycredits, //培训
            total_mycredits, //总计
            RequirementOne_mycredits, //要求下本一级
            Requirementtotal_mycredits, //本年度
            Assessment_mycredits, //是否通过考核
            Your_mycredits;//排名

    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycredits);
        // Paired with the remove in onDestroy, so the shared list drops this instance once it is
        // destroyed.
        MyApplication.activityList.add(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    /*
    * 初始化资源
    * */
    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipeRefreshLayout);
        // 为 swipeRefreshLayout 设置 刷新时的颜色变化
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        // The spinner runs until responseUserInfo arrives, for the first load and for each pull.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull requests the profile again, and the spinner stops only when
                // responseUserInfo is called.
                initData();
            }
        });

        backRat = (RelativeLayout) findViewById(R.id.icon_back);
        titie = (TextView) findViewById(R.id.titie);
        // The header title is set here, because the layout is shared by name with other screens.
        titie.setText("我的学分");


        Username_mycredits = (TextView) findViewById(R.id.Username_mycredits);
        Company_mycredits = (TextView) findViewById(R.id.Company_mycredits);
        post_mycredits = (TextView) findViewById(R.id.post_mycredits);
        one_mycredits = (TextView) findViewById(R.id.one_mycredits);
        two_mycredits = (TextView) findViewById(R.id.two_mycredits);
        Examination_mycredits = (TextView) findViewById(R.id.Examination_mycredits);
        Train_mycredits = (TextView) findViewById(R.id.Train_mycredits);
        total_mycredits = (TextView) findViewById(R.id.total_mycredits);
        RequirementOne_mycredits = (TextView) findViewById(R.id.RequirementOne_mycredits);
        Requirementtotal_mycredits = (TextView) findViewById(R.id.Requirementtotal_mycredits);
        Assessment_mycredits = (TextView) findViewById(R.id.Assessment_mycredits);
        app_mycredits = (TextView) findViewById(R.id.app_mycredits);
        Your_mycredits = (TextView) findViewById(R.id.Your_mycredits);


        //返回
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen even while a request is still running.
                finish();
            }
        });
    }


    /*
     * 加载数据
     * */
    private void initData() {
        // A new presenter is built on every call, with this activity as the callback that receives
        // responseUserInfo.
        new UserInfoPresenter(this,this).GetUserInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, so a pull reloads the profile.
        // responseUserInfo disables the layout again.
        swipeRefreshLayout.setEnabled(true);
    }

    /*
    * 接口回调函数
    * */
    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        // Pulling stays off after a reply until onStart runs again.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        // A null bean still stops the spinner but leaves every view showing its earlier text.
        if (null != userInfoBean) {
            Username_mycredits.setText(userInfoBean.getUsername());
            Company_mycredits.setText(userInfoBean.getGroupName());
            post_mycredits.setText(userInfoBean.getUserZW());
            // A value of "12" is shown as "12.0", while "12.5" is shown unchanged.
            if (userInfoBean.getRequiredCredit().contains(".")) {
                one_mycredits.setText(userInfoBean.getRequiredCredit());
            } else {
                one_mycredits.setText(userInfoBean.getRequiredCredit() + ".0");
            }

            if (userInfoBean.getElectiveCredit().contains(".")) {
                two_mycredits.setText(userInfoBean.getElectiveCredit());
            } else {
                two_mycredits.setText(userInfoBean.getElectiveCredit() + ".0");
            }

            if (userInfoBean.getWeChatCredit().contains(".")) {
                Examination_mycredits.setText(userInfoBean.getWeChatCredit());
            } else {
                // The WeChat credit is shown in the examination view. Only the branch without a
                // dot trims it, so " 3" becomes "3.0".
                Examination_mycredits.setText(userInfoBean.getWeChatCredit().trim() + ".0");
            }

            // Concatenating with "" turns the training credit into text whatever its type. It gets
            // no ".0" padding.
            Train_mycredits.setText(userInfoBean.getTrainningCredit() + "");

            if (userInfoBean.getTotalCredit().contains(".")) {
                total_mycredits.setText(userInfoBean.getTotalCredit());
            } else {
                total_mycredits.setText(userInfoBean.getTotalCredit() + ".0");
            }
            if (userInfoBean.getNeedRequiredCredit().contains(".")) {
                RequirementOne_mycredits.setText(userInfoBean.getNeedRequiredCredit());
            } else {
                RequirementOne_mycredits.setText(userInfoBean.getNeedRequiredCredit() + ".0");
            }

            if (userInfoBean.getNeedCredit().contains(".")) {
                Requirementtotal_mycredits.setText(userInfoBean.getNeedCredit());
            } else {
                Requirementtotal_mycredits.setText(userInfoBean.getNeedCredit() + ".0");
            }
            // The rank is shown as returned, with no formatting.
            Your_mycredits.setText(userInfoBean.getScoreRank());

            // The boolean pass flag chooses between the passed and not-passed texts.
            if (userInfoBean.isPassFlag()) {
                Assessment_mycredits.setText("通过");
            } else {
                Assessment_mycredits.setText("未通过");
            }

            // The mobile credit fills the app view and is padded the same way as the other
            // credits.
            if (userInfoBean.getMobileCredit().contains(".")) {
                app_mycredits.setText(userInfoBean.getMobileCredit());
            } else {
                app_mycredits.setText(userInfoBean.getMobileCredit() + ".0");
            }
        }
    }
}
