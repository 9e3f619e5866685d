/*
 * Shows an ID-number field and a captcha image built on the device, and on the next button checks
 * the input locally before asking the server for the account's bound phone number. Checks run in
 * order and the first failure shows a toast and stops. On a success type the phone number and
 * account are stored in static UrlConfigs fields, the host's listener is called and a
 * "number_update" broadcast is sent; type 401 shows the logged-out dialog and other types toast
 * the server message. The host must call setOnNextButtonClickListener first, since the success
 * path calls the listener without a null check.
 */
package com.sytanix.chongqing.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.UrlConfigs;
import com.sytanix.chongqing.adapter.RankItemAdapter;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.CodeUtils;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmAccountFragment extends Fragment {

    private View view;
    private TextView ID_number;
    private Button next_oneBtn;
    private ImageView noDataIv;
    private ConfirmAccountFragment.onNextButtonClickListener onNextButtonClickListener;

    RecyclerView studentRankRv;
    RankItemAdapter rankItemAdapter;

    //验证码功能
    EditText   codeEt;
    ImageView  codeIv;
    String     code;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, but initViews still runs each time, making a new
        // captcha and binding the listeners again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_confirmaccount, container, false);
        }
        initViews();
        return view;
    }

    public void initViews() {
        //验证码功能
        codeEt=(EditText) view.findViewById(R.id.codeEt);
        codeIv=(ImageView) view.findViewById(R.id.codeIv);
        // The current captcha text stays in this field and is what checkRegister compares against.
        code = CodeUtils.getInstance().createCode();   //验证码生成类
        codeIv.setImageBitmap(CodeUtils.getInstance().createBitmap(code));

        // Tapping the image replaces the code, so text typed for the old image no longer matches.
        codeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = CodeUtils.getInstance().createCode();   //验证码生成类
                codeIv.setImageBitmap(CodeUtils.getInstance().createBitmap(code));
            }
        });
        next_oneBtn = (Button) view.findViewById(R.id.next_oneBtn);
        ID_number = (TextView) view.findViewById(R.id.ID_number);  //获取账号栏内容
        next_oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRegister();
            }
        });
    }

    /**
     * Two nulls count as equal and one null as different; otherwise case is ignored, so "aB3d"
     * matches "AB3D".
     */
    public static boolean ignoreCaseEquals(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public void  checkRegister(){
        String  ID = ID_number.getText().toString().trim();
        if (TextUtils.isEmpty(ID)) {
            ToastUtil.showToast("请输入身份证号");
            return;
        }else if (TextUtils.isEmpty(codeEt.getText().toString())) {
            ToastUtil.showToast("请输入验证码");
            return;
        }else if (!ignoreCaseEquals(codeEt.getText().toString().trim(), code)) {
            ToastUtil.showToast("验证码不正确");
            return;
        }
        checkUserAccount(ID);   //校验账号并获取返回的手机号码
    }
    /**
     * 校验账号并获取绑定的手机号
     */
    public void checkUserAccount(String Account) {
        Map<String,String> headerPamars=new HashMap<>();
        // The empty-string prefix turns a null sign into the text "null" rather than passing null.
        headerPamars.put("ASPXAUTH",""+ User.getInstance().getSign());
        Map<String,String> bodyPamars=new HashMap<>();
        bodyPamars.put("Account",Account);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://api.example/api/APPUserInfo/CheckUserAccount?")
                        .addHeads(headerPamars)
                        .addParams(bodyPamars)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // The logged-out case is checked before the success type.
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                            return;
                        }
                        if (httpResult.getType() == 1) {
                            // Data is read from the raw response text; if it is missing,
                            // getJSONObject throws a JSONException out of this callback, and
                            // optString gives an empty string for a missing PhoneNum.
                            JSONObject  data=new JSONObject(info.getRetDetail()).getJSONObject("Data");
                            String  PhoneNum  = data.optString("PhoneNum");
                            Log.e("abc",PhoneNum);
                            // Static fields pass the phone number and account to code that runs
                            // after this step.
                            UrlConfigs.phoneNumber=PhoneNum;
                            UrlConfigs.accunton=Account;
                            Log.e("abc",Account);
                            Log.i("abcd","第一个页面设置过的手机号为"+UrlConfigs.phoneNumber);

                            // The listener runs before the broadcast, and receivers of
                            // "number_update" get no extras, so they have to read the phone number
                            // from UrlConfigs, set just above.
                            onNextButtonClickListener.nextButtonClick();
                            Intent  intent=new Intent("number_update");

                            getActivity().sendBroadcast(intent);

                        } else {
                            // With no message from the server the user sees nothing.
                            if (httpResult.getMessage() != null) {
                                String message = httpResult.getMessage();
                                Log.e("abc",message);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }


                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failed request is only logged; the user gets no feedback.
                        LogUtils.e("getRankList", info.getRetDetail());
                    }
                });


    }

    public void setOnNextButtonClickListener(ConfirmAccountFragment.onNextButtonClickListener onNextButtonClickListener) {
        this.onNextButtonClickListener = onNextButtonClickListener;
    }

    public interface onNextButtonClickListener {
        void nextButtonClick();
    }
}
