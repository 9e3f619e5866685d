/*
 * Lets the user change the account password. The submit handler checks the three fields in a fixed
 * order, including that the typed old password equals the one held in the User singleton, and only
 * then calls getSetUserPassword. That method posts the old and new password with the session sign
 * header. On a success type it resets and saves the User singleton, opens LoginActivity and closes
 * itself, so the user signs in again with the new password. The screen sits in the application's
 * activity list between onCreate and onDestroy.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//修改密码
public class ModifyPasswordactivity extends BaseActivity {

    private RelativeLayout backRat, icon_back;

    private Button submitBT;

    private EditText oldpassword, newpassword, againpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);
        MyApplication.activityList.add(this);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        initview();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    private void initview() {
        TextView titie = findViewById(R.id.titie);
        titie.setText("修改密码");
        icon_back = findViewById(R.id.icon_back);
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldpassword = findViewById(R.id.oldpassword);
        newpassword = findViewById(R.id.newpassword);
        againpassword = findViewById(R.id.againpassword);
        submitBT = findViewById(R.id.submitBT);
    }

    private void initData() {
        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpasswordStr = oldpassword.getText().toString();
                String newpasswordStr = newpassword.getText().toString();
                String againpasswordStr = againpassword.getText().toString();
                // The checks stop at the first failure and show one prompt each: old password
                // empty, old password wrong, new password empty, repeat empty, then new and repeat
                // differing.
                if (TextUtils.isEmpty(oldpasswordStr)) {
                    ToastUtil.showToast("请输入原始密码");
                    return;
                }
                // The typed old password is compared with the copy kept in the User singleton, so
                // a wrong value is turned away before any request is made. The server still
                // receives it as OldPassword.
                String password = User.getInstance().getPassWord();
                if (!oldpasswordStr.equals(password)) {
                    ToastUtil.showToast("原始密码错误");
                    return;
                }
                if (TextUtils.isEmpty(newpasswordStr)) {
                    ToastUtil.showToast("请输入新密码");
                    return;
                }
                if (TextUtils.isEmpty(againpasswordStr)) {
                    ToastUtil.showToast("请再次输入新密码");
                    return;
                }
                // This is an exact string comparison, so "abc" and "abc " count as different and
                // stop here.
                if (!newpasswordStr.equals(againpasswordStr)) {
                    ToastUtil.showToast("两次密码不一致");
                    return;
                }
                getSetUserPassword(oldpasswordStr, newpasswordStr);
            }
        });

    }

    /**
     * 修改密码
     *
     * @param oldpasswordStr
     * @param newpasswordStr
     */
    public void getSetUserPassword(String oldpasswordStr, String newpasswordStr) {
        Map<String, String> headers = new HashMap<String, String>();
        // The session sign goes in the ASPXAUTH header. The empty-string prefix turns a null sign
        // into "null" instead of throwing.
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("OldPassword", oldpasswordStr);
        params.put("Password", newpasswordStr);
        // The request type is also set to POST in the builder, alongside the doPostAsync call.
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://app-server.example/api/mobile/SetUserPassword?")
                        .addHeads(headers)
                        .addParams(params)
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // A 401 type shows the login-out dialog, and the return skips every other
                        // branch.
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(ModifyPasswordactivity.this);
                            return;
                        }
                        if (httpResult.getType() == 1) {
                            showToast("修改成功");
                            // The User singleton is reset and then saved in that order, so the
                            // saved state is the reset one before the login screen opens.
                            User.getInstance().reset();
                            User.getInstance().save();
                            Intent intent = new Intent(ModifyPasswordactivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any type other than 1 or 401 shows the server's message as a short
                            // toast when the message is present; otherwise nothing is shown.
                            if (httpResult != null && httpResult.getMessage() != null) {
                                String Message = httpResult.getMessage();
                                Toast.makeText(ModifyPasswordactivity.this, Message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                    }
                });
    }
}
