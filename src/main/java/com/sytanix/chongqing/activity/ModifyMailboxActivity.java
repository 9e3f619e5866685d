/*
 * Lets a signed-in user change the email address on the account. On creation the screen registers
 * itself in the application's activity list, wires its views and asks UserInfoPresenter for the
 * profile. The presenter answers through responseUserInfo, which stops the refresh spinner and
 * either fills or hides the current-email row. The modify button checks the new address locally,
 * then posts it with the session sign as an ASPXAUTH header. The server's result type decides
 * whether the screen closes, a login-out dialog appears or a message is toasted.
 */
package com.sytanix.chongqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.utils.Validator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//修改邮箱
public class ModifyMailboxActivity extends BaseActivity implements ChnnelCallBack.UserInfoInterface {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout backRat, icon_back,oldmobile_layout;
    private EditText VerificationCode, Email_old_modifymailbox, Email_new_modifymailbox;
    private TextView Codebt;
    private Button modify_bt;
    /**
     * Set by responseUserInfo when the profile has no usable email. It starts false, so the
     * old-email row counts as present until the profile arrives.
     */
    private boolean noOldEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifymailbox);
        // Added here and removed in onDestroy, so the shared list holds this screen only while it
        // exists.
        MyApplication.activityList.add(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.message_swipeRefreshLayout);
        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        // Posted to the view's queue rather than set at once. The spinner then starts after the
        // view is attached and stays on until responseUserInfo clears it.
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
                new UserInfoPresenter(ModifyMailboxActivity.this, ModifyMailboxActivity.this).GetUserInfo();
            }
        });
        Codebt = findViewById(R.id.Codebt);
        backRat = findViewById(R.id.backRat);
        Email_old_modifymailbox = findViewById(R.id.Email_old_modifymailbox);
        Email_new_modifymailbox = findViewById(R.id.Email_new_modifymailbox);
        modify_bt = findViewById(R.id.modify_bt);
        VerificationCode = findViewById(R.id.VerificationCode);
        oldmobile_layout = findViewById(R.id.oldmobile_layout);
        TextView titie = findViewById(R.id.titie);
        titie.setText("修改邮箱");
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
        // Loads the profile once when the screen opens; pull-to-refresh repeats the same presenter
        // call later.
        new UserInfoPresenter(this, this).GetUserInfo();

        modify_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifybt();
            }
        });
    }

    private void modifybt() {
        String EmailNew = Email_new_modifymailbox.getText().toString();
        if (TextUtils.isEmpty(EmailNew)) {
            ToastUtil.showToast("请输入电子邮箱");
            return;
        }
        // The empty case has already returned above, so here only the format check from
        // Validator.isEmail can stop the request.
        if (!TextUtils.isEmpty(EmailNew) && !Validator.isEmail(EmailNew)) {
            ToastUtil.showToast("电子邮箱格式不正确");
            return;
        }
        getMyUpdateEmail(EmailNew);
    }

    /**
     * 修改邮箱
     *
     */
    public void getMyUpdateEmail(String NewEmail) {
        Map<String, String> headers = new HashMap<String, String>();
        // The session sign comes from the User singleton. Concatenating with an empty string turns
        // a null sign into the text "null" instead of throwing.
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("NewEmail", NewEmail);
        // The post is asynchronous. modifybt returns at once, and the outcome arrives later in
        // onSuccess or onFailure on the callback.
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://app-server.example/api/APPUserInfo/ChangeEmail?")
                        .addHeads(headers)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // Type 401 shows the login-out dialog and stops. Type 1 is success and
                        // closes the screen. Any other type shows the server message if there is
                        // one, and a failed request shows why.
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(ModifyMailboxActivity.this);
                            return;
                        }
                        if (httpResult.getType() == 1) {
                            showToast("修改成功");
                            finish();
                        } else {
                            if (httpResult.getMessage() != null) {
                                String Message = httpResult.getMessage();
                                Toast.makeText(ModifyMailboxActivity.this, Message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast(info.getRetDetail());
                    }
                });
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        // The spinner is stopped before the null check, so a null profile does not leave it
        // running.
        swipeRefreshLayout.setRefreshing(false);
        if (userInfoBean != null) {
            String email = userInfoBean.getEmail();
            // Empty text or a single space counts as no email. The old-email row is hidden and
            // noOldEmail is set.
            if (TextUtils.isEmpty(email) || "".equals(email) || " ".equals(email)) {
                oldmobile_layout.setVisibility(View.GONE);
                noOldEmail = true;
            } else {
                oldmobile_layout.setVisibility(View.VISIBLE);
                // Otherwise the row is made visible and filled. A later refresh that finds an
                // email shows the row again after an earlier hide.
                Email_old_modifymailbox.setText(userInfoBean.getEmail());
            }
        }
    }
}
