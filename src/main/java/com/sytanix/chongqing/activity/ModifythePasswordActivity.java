/*
 * A three-step password reset flow shown in a pager whose swiping is turned off, so a step changes
 * only when a fragment's next-button listener moves the pager. The first two fragments get
 * listeners that scroll one page right and change the header title. The last fragment gets no
 * listener here. The activity adds itself to MyApplication.activityList on create and removes
 * itself on destroy, and the back button closes the whole flow.
 */
package com.sytanix.chongqing.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.fragment.ConfirmAccountFragment;
import com.sytanix.chongqing.fragment.ResetPasswordFragment;
import com.sytanix.chongqing.fragment.VerificationCodeFragment;
import com.sytanix.chongqing.utils.ViewPagerSlide;

import java.util.ArrayList;
import java.util.List;

public class ModifythePasswordActivity extends BaseActivity {

    ViewPagerSlide viewPager;
    TabLayout tabLat;
    RelativeLayout backRat;
    private ArrayList<Fragment> mFragmentArrayList;
    private List<String> titles = new ArrayList<>();

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifythepassword);
        // Paired with the remove in onDestroy, so the shared list drops this instance once it is
        // destroyed.
        MyApplication.activityList.add(this);

        initViews();
        initListener();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void initViews() {
        title=findViewById(R.id.title);
        title.setText("确认账号");
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        viewPager = (ViewPagerSlide) findViewById(R.id.rankVp);
        // With sliding off, the user cannot swipe ahead past an unconfirmed step; only the
        // callbacks below advance the pager.
        viewPager.setSlide(false);
        mFragmentArrayList = new ArrayList<>();


        ConfirmAccountFragment confirmAccountFragment = new ConfirmAccountFragment();
        confirmAccountFragment.setOnNextButtonClickListener(new ConfirmAccountFragment.onNextButtonClickListener() {
            @Override
            public void nextButtonClick() {
              // arrowScroll(FOCUS_RIGHT) moves one page to the right, here from page 0 to page 1,
              // and the title is switched to match the new step.
              viewPager.arrowScroll(View.FOCUS_RIGHT);
              title.setText("安全认证");
            }
        });
        // The order of adds is the page order: index 0 confirms the account, 1 checks the code, 2
        // resets the password.
        mFragmentArrayList.add(confirmAccountFragment);


        VerificationCodeFragment verificationCodeFragment = new VerificationCodeFragment();
        verificationCodeFragment.setOnNextButtonClickListener(new VerificationCodeFragment.onNextButtonClickListener() {
            @Override
            public void nextButtonClick() {
               // Moves from page 1 to page 2, the last page, which has no next listener of its
               // own.
               viewPager.arrowScroll(View.FOCUS_RIGHT);
               title.setText("重置密码");
            }
        });
        mFragmentArrayList.add(verificationCodeFragment);


        ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
        mFragmentArrayList.add(resetPasswordFragment);



        // The adapter reads mFragmentArrayList directly, so the list must be filled before
        // setAdapter; getCount therefore returns 3.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            // 将我们定义好的fragment填充进ViewPager
            @Override
            public Fragment getItem(int position) {
                return mFragmentArrayList.get(position);
            }

            // 获取ViewPager数量
            @Override
            public int getCount() {
                return mFragmentArrayList.size();
            }

            // 设置ViewPager标题
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });


    }

    public void initListener(){

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the flow from whichever step is showing; no step is saved.
                finish();
            }
        });

    }

}
