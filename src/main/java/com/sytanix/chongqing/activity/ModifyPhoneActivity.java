/*
 * Changes the phone number bound to the account in two steps: first request an SMS code for the
 * new number, then submit the old number, new number and code. On open the screen loads the
 * profile through UserInfoPresenter. responseUserInfo then fills the old-number field, or hides
 * that row and sets noOldmobile, which makes both later checks skip the old number. getMySendMsg
 * shows the spinner, posts the new number and, on success, starts a countdown on the code button.
 * modifybt validates every field and calls getMyUpdateMobile, whose success type closes the
 * screen.
 */
package com.sytanix.chongqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.bean.UserInfoBean;
import com.sytanix.chongqing.present.UserInfoPresenter;
import com.sytanix.chongqing.utils.CountDownTimerUtilsphone;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.utils.Validator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//修改手机号
public class ModifyPhoneActivity extends BaseActivity implements ChnnelCallBack.UserInfoInterface {
    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout backRat, icon_back, oldmobile_layout;

    private EditText VerificationCode, newphone, oldphone;

    private TextView Codebt;

    private Button modify_bt;
    /**
     * Becomes true once the profile shows no stored number. The code and modify handlers then skip
     * checking the old-number field.
     */
    private boolean noOldmobile=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone);
        MyApplication.activityList.add(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enabled each time the screen starts, because both SMS request callbacks turn
        // pull-to-refresh off after they finish.
        swipeRefreshLayout.setEnabled(true);
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.message_swipeRefreshLayout);
        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // A pull reloads the profile; responseUserInfo stops the indicator again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new UserInfoPresenter(ModifyPhoneActivity.this, ModifyPhoneActivity.this).GetUserInfo();
            }
        });

        Codebt = findViewById(R.id.Codebt);
        backRat = findViewById(R.id.backRat);
        oldphone = findViewById(R.id.oldphone);
        newphone = findViewById(R.id.newphone);
        // Sets a phone input type so the keyboard offers digits; the format is still checked by
        // Validator.isMobile before use.
        newphone.setInputType(InputType.TYPE_CLASS_PHONE);
        modify_bt = findViewById(R.id.modify_bt);
        VerificationCode = findViewById(R.id.VerificationCode);
        oldmobile_layout=findViewById(R.id.oldmobile_layout);
        TextView titie = findViewById(R.id.titie);
        titie.setText("修改手机号");
        icon_back = findViewById(R.id.icon_back);
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
        new UserInfoPresenter(this, this).GetUserInfo();
        Codebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userphone = oldphone.getText().toString();
                String newphoneStr = newphone.getText().toString();

                // The old number is checked only when the profile had one. The SMS code is then
                // requested for the new number, not the old one.
                if(!noOldmobile){
                    if (TextUtils.isEmpty(userphone)) {
                        ToastUtil.showToast("请输入原始手机号");
                        return;
                    }
                    if (!Validator.isMobile(userphone)) {
                        Toast.makeText(ModifyPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                if (TextUtils.isEmpty(newphoneStr)) {
                    ToastUtil.showToast("请输入手机号");
                    return;
                }

                if (!Validator.isMobile(newphoneStr)) {
                    Toast.makeText(ModifyPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                getMySendMsg(newphoneStr);
            }
        });
        modify_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifybt();

            }
        });

    }

    /**
     * 获取短信验证码
     *
     * @param newphone
     */
    public void getMySendMsg(String newphone) {
        // Here the refresh spinner acts as a busy sign while the SMS request is in flight.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("MobileNo", newphone);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://app-server.example/api/mobile/SendMsg?")
                        .addHeads(headers)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // Both outcomes hide the spinner after 500 ms and also disable pulling.
                        // Pull-to-refresh then stays off until onStart turns it back on.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                            }
                        }, 500);
                        // The raw response is logged before parsing, so it can be seen even when
                        // parsing or a later step fails.
                        LogUtils.e("getMySendMsg", info.getRetDetail());

                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if(401 == httpResult.getType()){
                            DialogShowUtils.showLoginOutDialog(ModifyPhoneActivity.this);
                            return;
                        }
                        if (httpResult.getType() == 1) {
                            showToast("短信已发送");
                            // The countdown is given the code button, 60000 ms in total and 1000
                            // ms per step, which makes 60 one-second ticks.
                            new CountDownTimerUtilsphone(Codebt, 60000, 1000).start();
                        }
                        // This is not an else branch. A success that carries a message shows both
                        // the sent prompt and the server text. A failure type with no message
                        // shows nothing.
                        if (httpResult.getMessage() != null) {
                            String Message = httpResult.getMessage();
                            ToastUtil.showToast(Message);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                            }
                        }, 500);
                        // Only a fixed network prompt is toasted here; the failure detail goes to
                        // the log.
                        showToast("网络链接失败");
                        LogUtils.e("getMySendMsg", info.getRetDetail());
                    }
                });
    }


    private void modifybt() {
        String userphone = oldphone.getText().toString();
        String newphoneStr = newphone.getText().toString();
        String VerificationCodeStr = VerificationCode.getText().toString();

        // Repeats the same number checks as the code button, then adds a check that the code field
        // is filled.
        if(!noOldmobile){
            if (TextUtils.isEmpty(userphone)) {
                ToastUtil.showToast("请输入原始手机号");
                return;
            }
            if (!Validator.isMobile(userphone)) {
                Toast.makeText(ModifyPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (TextUtils.isEmpty(newphoneStr)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }

        if (!Validator.isMobile(newphoneStr)) {
            Toast.makeText(ModifyPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only emptiness is checked here. Whether the code matches is left to the server, which
        // receives it as SmgCode.
        if (TextUtils.isEmpty(VerificationCodeStr)) {
            ToastUtil.showToast("请输入验证码");
            return;
        }
        getMyUpdateMobile(userphone, newphoneStr, VerificationCodeStr);
    }

    /**
     * 确认修改手机号
     *
     */
    public void getMyUpdateMobile(String userphone, String NewMobile, String VerificationCode) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        // When noOldmobile is true, responseUserInfo never filled this hidden field, so its text
        // is sent as it stands.
        params.put("OldMobile", userphone);
        params.put("NewMobile", NewMobile);
        params.put("SmgCode", VerificationCode);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://app-server.example/api/mobile/UpdateMobile?")
                        .addHeads(headers)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // Type 401 shows the login-out dialog. Type 1 closes the screen; other
                        // types show the server message if present. A failed request says so.
                        if(401 == httpResult.getType()){
                            DialogShowUtils.showLoginOutDialog(ModifyPhoneActivity.this);
                            return;
                        }
                        if (httpResult.getType() == 1) {

                            showToast("修改成功");
                            finish();
                        } else {
                            if (httpResult.getMessage() != null) {
                                String Message = httpResult.getMessage();
                                Toast.makeText(ModifyPhoneActivity.this, Message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast("网络链接失败");
                    }
                });
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        // The spinner is stopped before the null check, so a failed profile load does not leave it
        // running.
        swipeRefreshLayout.setRefreshing(false);
        if (userInfoBean != null) {
            String mobile = userInfoBean.getMobile();
            // A null, empty or single-space number counts as missing. For example, " " hides the
            // row, while two spaces would be shown as the old number.
            if(TextUtils.isEmpty(mobile)||"".equals(mobile)||(" ".equals(mobile))){
                oldmobile_layout.setVisibility(View.GONE);
                noOldmobile=true;
            }else{
                // Only the field text is set here. The row's visibility and noOldmobile are left
                // as they already were.
                oldphone.setText(userInfoBean.getMobile());
            }

        }
    }
}
