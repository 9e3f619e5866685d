/*
 * Verifies an account by SMS code as part of a password reset. It shows the phone number on
 * record, sends a code, and checks the code the user types. The account and phone number come from
 * static UrlConfigs fields, read at view setup, on resume and when a number_update broadcast
 * arrives. Codebt posts SendMsg for the cached account and, on success, starts a countdown on that
 * button. next_oneBtn posts CheckUserPhone with UrlConfigs.accunton and the typed code. A passed
 * check stores the returned Name, broadcasts Name_update for ResetPasswordFragment, records the
 * account, then calls the host's listener, which must be set before that point.
 */
package com.sytanix.chongqing.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.UrlConfigs;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.CountDownTimerUtilspass;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * View.OnScrollChangeListener exists from API 23, the level this annotation declares; the scroll
 * callback itself does nothing.
 */
@TargetApi(Build.VERSION_CODES.M)
public class VerificationCodeFragment extends Fragment implements View.OnScrollChangeListener {


    private View view;
    private ImageView noDataIv;
    RecyclerView rankRv;
    private Button next_oneBtn;
    private TextView Codebt;
    private EditText Code;
    /**
     * Account used for SendMsg. It is copied from UrlConfigs.accunton in initViews and refreshed
     * by the number_update receiver.
     */
    private String accou;

    private TextView tv_stu;
    private TextView numphon;
    private TextView tv_score;
    /**
     * Set by the host through setOnNextButtonClickListener and called only after a successful
     * CheckUserPhone.
     */
    private onNextButtonClickListener onNextButtonClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_verificationcode, container, false);
        initViews();
        //注册一个广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("number_update");
        // Registered on the host activity, so onDestroy also unregisters through getActivity().
        getActivity().registerReceiver(receiver, intentFilter);

        return view;
    }

    /**
     * Updates both the phone label and accou, so the next code request goes to the updated
     * account.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {//监听手机号码与账户是否更新
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("number_update")) {
                numphon.setText("手机号码：" + UrlConfigs.phoneNumber);
                accou=UrlConfigs.accunton;

            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDatas();
    }

    public void initViews() {
        next_oneBtn = (Button) view.findViewById(R.id.next_oneBtn);
        Codebt = (TextView) view.findViewById(R.id.Codebt);
        numphon = (TextView) view.findViewById(R.id.numphon);
        Code = (EditText) view.findViewById(R.id.Code);
        numphon.setText("手机号码：" + UrlConfigs.phoneNumber);
        accou=UrlConfigs.accunton;
        Codebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMySendMsg(accou);
            }
        });

        next_oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifybt();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the phone label from the static field every time the fragment resumes, which
        // picks up changes made while it was not in front.
        numphon.setText("手机号码：" + UrlConfigs.phoneNumber);
        Log.e("abc", UrlConfigs.phoneNumber);
        Log.e("abc", UrlConfigs.accunton);

    }

    /**
     * Reads UrlConfigs.accunton directly rather than accou. An empty code stops here with a toast
     * and sends no request.
     */
    private void modifybt() {
        String countcode = UrlConfigs.accunton;
        String code = Code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("请输入验证码");
            return;
        }
        CheckUserPhone(countcode, code);
    }

    public void getMySendMsg(String account) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");

        Map<String, String> params = new HashMap<String, String>();
        params.put("Account", account);

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/APPUserInfo/SendMsg?").addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                LogUtils.e("getMySendMsg", info.getRetDetail());
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                // A 401 Type ends with the logout dialog; no toast is shown and no timer starts.
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }

                if (result.getType() == 1) {
                    ToastUtil.showToast("短信已发送");
                    // 60000 ms in total with a 1000 ms interval gives 60 ticks on Codebt. Each
                    // successful send creates a new timer.
                    CountDownTimerUtilspass timer = new CountDownTimerUtilspass(Codebt, 60000, 1000);
                    timer.start();
                } else {
                    // A failed send that has no message shows nothing.
                    if (result.getMessage() != null) {
                        ToastUtil.showToast(result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getMySendMsg", info.getRetDetail());

            }
        });
    }


    /**
     * account is final because the anonymous callback writes it into UrlConfigs.accunton.
     */
    public void CheckUserPhone(final String account,String smscode) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");

        Map<String, String> params = new HashMap<String, String>();
        params.put("Account", account);
        params.put("SmgCode",smscode);

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/APPUserInfo/CheckUserPhone?").addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {

                LogUtils.e("getMySendMsg", info.getRetDetail());
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }

                if (result.getType() == 1) {
                    // The body is parsed again as a JSONObject to reach Data. getJSONObject throws
                    // if Data is not an object, which skips every step below.
                    JSONObject jsonObject = new JSONObject(info.getRetDetail());
                    JSONObject data=jsonObject.getJSONObject("Data");
                   // Name is stored before the broadcast goes out, so ResetPasswordFragment's
                   // receiver reads the new value.
                   UrlConfigs.Name=data.optString("Name");
                    Intent intent = new Intent("Name_update");
                    getActivity().sendBroadcast(intent);
                    UrlConfigs.accunton=account;
                   // Runs last, after the shared fields are set, so the next step sees both the
                   // name and the account.
                   onNextButtonClickListener.nextButtonClick();
                } else {
                    if (result.getMessage() != null) {
                        ToastUtil.showToast(result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // The failure path only logs; the user sees no toast.
                LogUtils.e("getMySendMsg", info.getRetDetail());
            }
        });
    }

    /**
     * Example: itemCount 0 hides the list and shows noDataIv, and any positive count does the
     * reverse.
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
     * Called from onActivityCreated, but with no body, so creation loads nothing from the server.
     */
    public void loadDatas() {
    }

    public void setOnNextButtonClickListener(onNextButtonClickListener onNextButtonClickListener) {
        this.onNextButtonClickListener = onNextButtonClickListener;
    }

    @Override

    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

    }

    /**
     * Implemented by the host so it can move on once the code has been verified.
     */
    public interface onNextButtonClickListener {
        void nextButtonClick();
    }
}
