/*
 * Shows the signed-in user's personal centre: a list of rows that each open another activity, a
 * name and required-credit line, and a logout button. Whenever the fragment resumes or is shown
 * again, initData asks UserInfoPresenter for fresh user info, but only while logged in with a
 * network. The result comes back through responseUserInfo, because the fragment passes itself to
 * the presenter as its callback. Logout runs through a confirm dialog that cancels the downloads
 * held in MyApplication.downloadInfoMap, sends the logout request, clears the stored User and
 * opens LoginActivity.
 */
package com.sytanix.chongqing.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.DownloadActivity;
import com.sytanix.chongqing.activity.FeedbackActivity;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.activity.MyCourseActivity;
import com.sytanix.chongqing.activity.MyCreditsActivity;
import com.sytanix.chongqing.activity.QuestionnaireActivity;
import com.sytanix.chongqing.activity.SetActivity;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.bean.UserInfoBean;
import com.sytanix.chongqing.present.UserInfoPresenter;
import com.sytanix.chongqing.utils.ImeiUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.NetworkStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class MeFragment extends Fragment implements View.OnClickListener,ChnnelCallBack.UserInfoInterface
{

    private ImageView backIv;
    private TextView titie;
    private View view;
    private UserInfoPresenter userInfoPresenter;
    Button outLoginBtn;
    LinearLayout setRat;
    LinearLayout fg_mycredits;
    LinearLayout fg_mycourse;
    LinearLayout fg_feedbackLat;
    private ImageView me_head;
    LinearLayout myExamLat;
    private LinearLayout me_download;
    private TextView fg_name;
    private TextView fg_requireCreditsTv;
    /**
     * Built on the first logout prompt and reused afterwards; its layout and button listeners are
     * set again on every show.
     */
    AlertDialog showDlg ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in a field, so a second onCreateView reuses it. initViews
        // still runs every time, so the view lookups and click listeners are redone on the same
        // view.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_me, container, false);
        }
        initViews();
        // The fragment passes itself as the UserInfoInterface callback, so the presenter's result
        // arrives in responseUserInfo.
        userInfoPresenter = new UserInfoPresenter(this,getActivity());
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            // Calling onResume here gives a show after hide the same refresh as a real resume,
            // because onResume only calls initData.
            onResume();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        initData();
    }

    /**
     * 初始化视图
     */
    public void initViews()
    {
        backIv = (ImageView) view.findViewById(R.id.backIv);
        backIv.setVisibility(View.GONE);
        titie = (TextView) view.findViewById(R.id.titie);
        titie.setText("个人中心");
        outLoginBtn = (Button) view.findViewById(R.id.outLoginBtn);
        setRat = (LinearLayout) view.findViewById(R.id.fg_set_rat);
        fg_mycredits = (LinearLayout) view.findViewById(R.id.fg_mycredits);
        fg_mycourse = (LinearLayout) view.findViewById(R.id.fg_mycourse);
        fg_feedbackLat = (LinearLayout) view.findViewById(R.id.fg_feedbackLat);
        myExamLat = (LinearLayout) view.findViewById(R.id.myExamLat);
        me_head = (ImageView) view.findViewById(R.id.me_head);
        me_download = (LinearLayout) view.findViewById(R.id.me_download);
        fg_name = (TextView) view.findViewById(R.id.fg_name);
        fg_requireCreditsTv = (TextView) view.findViewById(R.id.fg_requireCreditsTv);
        setRat.setOnClickListener(this);
        fg_mycredits.setOnClickListener(this);
        fg_mycourse.setOnClickListener(this);
        me_head.setOnClickListener(this);
        fg_feedbackLat.setOnClickListener(this);
        me_download.setOnClickListener(this);
        outLoginBtn.setOnClickListener(this);
        myExamLat.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        LogUtils.e("initData",User.getInstance().isLogin()+"");
        // The fetch is skipped when logged out or when NetworkStatus reports 0 or less, so the
        // last shown name and credits stay on screen.
        if (User.getInstance().isLogin()&& NetworkStatus.getNetWorkStatus(getActivity()) > 0)
        {
            userInfoPresenter.GetUserInfo();
        }
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View view)
    {
        // Each row opens its own activity. Only the logout button opens a dialog, and ids that are
        // not listed are ignored.
        switch (view.getId())
        {
            case R.id.fg_feedbackLat: //反馈
            {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                this.getActivity().startActivity(intent);
                break;
            }
            case R.id.fg_mycourse: //我的课程
            {
                Intent intent = new Intent(getActivity(), MyCourseActivity.class);
                this.getActivity().startActivity(intent);
                break;
            }
            case R.id.fg_mycredits: //我的学分
            {
                Intent intent = new Intent(getActivity(), MyCreditsActivity.class);
                this.getActivity().startActivity(intent);
                break;
            }
            case R.id.fg_set_rat: //设置
            {
                Intent intent = new Intent(getActivity(), SetActivity.class);
                this.getActivity().startActivity(intent);
                break;
            }
            case R.id.me_download: //下载
            {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                this.getActivity().startActivity(intent);
                break;
            }
            // This case has no braces, so its intent variable stays in scope for the cases after
            // it. The cases above use blocks so each can declare its own intent.
            case R.id.myExamLat: //问卷
                Intent intent = new Intent(getActivity(), QuestionnaireActivity.class);
                this.getActivity().startActivity(intent);
                break;
            case R.id.outLoginBtn:
                showLoginOutDialog("提醒","确定要退出登录吗?");
                break;
            default:
                break;
        }
    }




    public void showLoginOutDialog(String title, String content) {
        // getActivity() is read only when the dialog is first built, so the dialog stays tied to
        // that first activity.
        if(showDlg == null){
            showDlg = new AlertDialog.Builder(getActivity()).create();
        }
        showDlg.setCancelable(false);
        showDlg.show();
        Window window = showDlg.getWindow();

        // The layout is set after show(), because the dialog installs its own content when first
        // shown and would replace a layout set earlier.
        window.setContentView(R.layout.dialog_exitapp);
        TextView tv_content = (TextView) window
                .findViewById(R.id.dialog_content);
        tv_content.setText(content);

        // The buttons are looked up again after setContentView and their listeners replaced, so
        // each show gets handlers for the current layout.
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDlg.dismiss();
            }
        });
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDlg.dismiss();
                // Stop all running downloads before logging out
                for (Callback.Cancelable cancelable : MyApplication.downloadInfoMap.values())
                {
                    if(cancelable != null)
                    {
                        cancelable.cancel();
                    }
                }
                // The logout request is sent before reset(), because it reads the current sign,
                // which reset is meant to clear.
                LoginOut(ImeiUtils.getAdresseMAC(getActivity()),User.getInstance().getSign());
                // The local state is cleared and saved at once, without waiting for the server
                // reply, so LoginActivity opens as logged out even if the request fails.
                User.getInstance().reset();
                User.getInstance().save();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
        });

    }

    /**
     * Sends the asynchronous logout POST with the device MAC as a parameter and the sign in the
     * ASPXAUTH header. Both callbacks reset User again, and only success also saves it.
     */
    public void LoginOut(String mac, String sign) {
        Map<String, String> params=new HashMap<>();
        params.put("Mac",mac);
        Map<String, String> hender=new HashMap<>();

        // A null sign goes out as an empty header value.
        hender.put("ASPXAUTH",sign==null?"":sign);
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(hender).addParams(params).setUrl("https://learning.example/api/mobile/LoginOut?").setRequestType(HttpInfo.POST).build(), new com.jylib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                User.getInstance().reset();
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // The reply is parsed into HttpResult only to be logged. Its content does not
                // change what happens next.
                HttpResult logoutResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                LogUtils.e("LoginOut", logoutResult.toString());
                User.getInstance().reset();
                User.getInstance().save();
            }
        });
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean)
    {
        if(userInfoBean!=null)
        {
            fg_name.setText(userInfoBean.getUsername());
            // The required credit always shows one decimal place, for example "12" becomes "12.0"
            // and "12.5" stays as it is. getNeedCredit must not be null here.
            if (userInfoBean.getNeedCredit().contains("."))
            {
                fg_requireCreditsTv.setText("规定学分： " + userInfoBean.getNeedCredit());
            } else
            {
                fg_requireCreditsTv.setText("规定学分： " + userInfoBean.getNeedCredit() + ".0");
            }
        }
    }
}
