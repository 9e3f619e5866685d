/*
 * Completes a password reset: it shows which account is being recovered and submits a new password
 * for it. The account name comes from the static UrlConfigs.Name, read when the views are set up
 * and again whenever a Name_update broadcast arrives. VerificationCodeFragment sends that
 * broadcast after a successful code check. On the button press the two password fields are checked
 * in order, then the account from UrlConfigs.accunton and the new password are posted to
 * ChangePwd. A Type of 1 resets and saves the user, opens LoginActivity and finishes the host
 * activity; 401 shows the logout dialog, and any other type toasts the server message if there is
 * one.
 */
package com.sytanix.chongqing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.UrlConfigs;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ResetPasswordFragment extends Fragment {


    private View view;
    private ImageView noDataIv;
    private TextView iponeTV;
    private TextView newpassword;
    private TextView againpassword;
    private Button next_oneBtn;
    /**
     * The receiver rewrites the account label from UrlConfigs.Name, so that field must already be
     * set when Name_update is sent.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {//监听账户名称是否更新
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Name_update")) {
                iponeTV.setText("您正在找回的账户是：" + UrlConfigs.Name);//获取修改后的账户

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_resetpassword, container, false);
        //注册一个广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Name_update");
        // Registered against the host activity, so the matching unregister in onDestroy also goes
        // through getActivity().
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        initViews();
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDatas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    public void initViews() {
        iponeTV = (TextView) view.findViewById(R.id.iponeTV);
        newpassword = (TextView) view.findViewById(R.id.newpassword);
        againpassword = (TextView) view.findViewById(R.id.againpassword);
        next_oneBtn = (Button) view.findViewById(R.id.next_oneBtn);
        // Sets the label once from the current static value; later changes arrive only through the
        // Name_update receiver.
        iponeTV.setText("您正在找回的账户是：" + UrlConfigs.Name);//获取修改后的账户


    }

    private void initData() {
        next_oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so it holds whatever VerificationCodeFragment stored after
                // its code check succeeded.
                String countcode = UrlConfigs.accunton;//获取验证后的账户
                String newpass = newpassword.getText().toString();
                String againpass = againpassword.getText().toString();
                // The checks run in order and stop at the first failure: empty new password, empty
                // confirmation, then a mismatch. For example, "abc" and "abd" pass the first two
                // checks and end at the mismatch toast, with no request sent.
                if (TextUtils.isEmpty(newpass)) {
                    ToastUtil.showToast("请输入新密码");
                    return;
                }
                if (TextUtils.isEmpty(againpass)) {
                    ToastUtil.showToast("请再次输入新密码");
                    return;
                }
                if (!newpass.equals(againpass)) {
                    ToastUtil.showToast("两次密码不一致");
                    return;
                }
                getChangePwd(countcode, newpass);
            }
        });
    }

    public void getChangePwd(String countcode,String newpass) {
        Map<String, String> headers = new HashMap<String, String>();
        // The sign is converted with +"" before sending, so a null sign goes out as the text null.
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");

        Map<String, String> params = new HashMap<String, String>();
        params.put("Account", countcode);
        params.put("Pwd", newpass);

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/APPUserInfo/ChangePwd?")
                .addHeads(headers).addParams(params).setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);


                // Type is compared as an int here, because the body is mapped to HttpResult rather
                // than read as a JSONObject.
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }

                if (result.getType() == 1) {
                    ToastUtil.showToast("修改成功");
                    //清空用户登陆的数据
                    User.getInstance().reset();
                    // save() runs after reset(), so the state that gets saved is the reset one.
                    // Finishing the host after starting LoginActivity keeps back navigation from
                    // returning here.
                    User.getInstance().save();
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // Only a non-null message is shown, so a refusal without a message gives no
                    // feedback.
                    if (result != null && result.getMessage()!=null) {
                        String message = result.getMessage();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }


    /**
     * Example: a count of 0 hides rankRv and shows noDataIv, and any other count does the
     * opposite.
     */
    public void setEmptyNoData(RecyclerView rankRv, ImageView noDataIv, int itemCount) {
        if (itemCount == 0) {
            rankRv.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            rankRv.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onActivityCreated, but with no body, so creating the fragment fetches nothing.
     */
    public void loadDatas() {
    }
}
