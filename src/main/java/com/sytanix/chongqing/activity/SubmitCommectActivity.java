/*
 * Lets the user type text and post it as a new discussion entry, then closes the screen on
 * success. The submit click rejects empty input; otherwise submitComment posts the text with
 * ParentId and mainId "0" and the user's sign in the ASPXAUTH header. A Type of 401 from the
 * server opens the login-out dialog. A Type of 1 hides the keyboard, shows the message and
 * finishes. Any other value shows the message and keeps the screen open.
 */
package com.sytanix.chongqing.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SubmitCommectActivity extends BaseActivity{
    EditText commectEt;
    Button submitBtn;
    RelativeLayout backRat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_commect);
        // Registers in the application-wide activity list; onDestroy removes it.
        MyApplication.activityList.add(this);
        initViews();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void initViews(){
        commectEt = (EditText) findViewById(R.id.commectEt);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
    }
    public void initListener(){
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commect = commectEt.getText().toString();
                // TextUtils.isEmpty rejects only zero-length text, so text made only of spaces is
                // still posted.
                if(TextUtils.isEmpty(commect)){
                    showToast("请输入内容");
                    return;
                }
                submitComment(commect);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void submitComment(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("Content", content);
        params.put("ParentId", "0");
        params.put("mainId", "0");
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addParams(params)
                .addHeads(headers).setUrl("https://training.example/api/mobile/AddDiscuss?").setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failure shows the raw response detail as a toast and keeps the entered text.
                showToast(info.getRetDetail());

            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String json = info.getRetDetail();
                HttpResult result = JsonUitl.stringToObject(json, HttpResult.class);
                LogUtils.e("submitComment", json);
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(SubmitCommectActivity.this);
                } else {
                    if (result.getType() == 1) {
                        hideKeyboard(SubmitCommectActivity.this);
                        showToast(result.getMessage());
                        finish();
                    } else {
                        ToastUtil.showToast(result.getMessage());
                    }
                }
            }
        });
    }
    /**
     * 隐藏键盘
     * @param activity 当前activity
     */
    public static void hideKeyboard(Activity activity) {
        // Acts only when the input method is active and the activity has a focused view with a
        // window token; otherwise it does nothing. HIDE_NOT_ALWAYS does not close a keyboard shown
        // with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
