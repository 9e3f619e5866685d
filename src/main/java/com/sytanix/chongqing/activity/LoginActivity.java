/*
 * Signs a user in by POSTing the typed account and password, the client id and the device MAC to
 * ValidateUser. On a Type of 1, the Data object fills the User singleton and the user is saved;
 * the sign is taken from the ASPXAUTH response header, which later requests send back. The
 * register and forgot-password links open their own screens.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.bean.UserInfo;
import com.sytanix.chongqing.utils.ImeiUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录: ValidateUser with the account and password, as MainActivity.loginRequiest sends them. On
 * success the user is stored as logged in and the screen closes with RESULT_OK.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEt;
    private EditText passwordEt;
    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEt = (EditText) findViewById(R.id.login_accountEt);
        passwordEt = (EditText) findViewById(R.id.login_passwordEt);
        loginBtn = (Button) findViewById(R.id.login_btn);
        TextView registerTv = (TextView) findViewById(R.id.login_registerTv);
        TextView forgetTv = (TextView) findViewById(R.id.login_forgetTv);
        // Prefills the account last stored on User, so a returning user types only the password.
        if (User.getInstance().getUserAccount() != null) {
            accountEt.setText(User.getInstance().getUserAccount());
        }
        loginBtn.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_registerTv:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.login_forgetTv:
                startActivity(new Intent(mContext, ModifythePasswordActivity.class));
                break;
        }
    }

    private void login() {
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        final String account = accountEt.getText().toString().trim();
        final String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        // Stays disabled until either callback runs, so repeated taps cannot send several logins
        // at once.
        loginBtn.setEnabled(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("Account", account);
        map.put("Password", password);
        map.put("CId", MyApplication.ClientId);
        map.put("Mac", ImeiUtils.getAdresseMAC(this));
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addParams(map)
                .setUrl("https://learning.example/api/mobile/ValidateUser").setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                loginBtn.setEnabled(true);
                String json = info.getRetDetail();
                HttpResult result = JsonUitl.stringToObject(json, HttpResult.class);
                // Any Type other than 1 is handled as a failure: the server's message is shown and
                // User is left untouched.
                if (result.getType() != 1) {
                    showToast(result.getMessage());
                    return;
                }
                // The Data object is read from the raw JSON into UserInfo; HttpResult is used here
                // only for Type and Message.
                UserInfo userInfo = JsonUitl.stringToObject(new JSONObject(json).getJSONObject("Data").toString(), UserInfo.class);
                User user = User.getInstance();
                user.setUserAccount(account);
                user.setPassWord(password);
                user.setUserName(userInfo.getUsername());
                // The sign comes from the response headers, not the body; other screens send it as
                // their ASPXAUTH header.
                user.setSign(info.getHeads().get("ASPXAUTH"));
                user.setTotalCredit(userInfo.getTotalCredit());
                user.setScoreRank(userInfo.getScoreRank());
                user.setRoles(userInfo.getRoles());
                user.setFaceRegister(userInfo.isFaceRegister());
                // All fields are set before save(), so the stored copy includes the login flag and
                // the sign.
                user.setLogin(true);
                user.save();
                // The result is set before finish() so the calling screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failure re-enables the button and shows the error detail; User is not changed.
                loginBtn.setEnabled(true);
                showToast(info.getRetDetail());
            }
        });
    }
}
