/*
 * Fetches the current user's profile with an asynchronous POST authorised by the user's sign and
 * passes the parsed UserInfoBean to the UserInfoInterface callback. A "401" reply shows the
 * logged-out dialog and skips the callback. A transport failure shows the error text as a toast
 * and calls the callback with null, so the receiver must handle null.
 */
package com.sytanix.chongqing.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.bean.UserInfoBean;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoPresenter {
    /**
     * Receives the parsed profile, or null when the request fails.
     */
    private ChnnelCallBack.UserInfoInterface callBack;
    /**
     * Hosts the logged-out dialog shown on a "401" reply.
     */
    private Context context;

    public UserInfoPresenter(ChnnelCallBack.UserInfoInterface callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    /**
     * 获取用户信息
     * GetUserInfo
     */
    public void GetUserInfo() {
        Map<String, String> headParams = new HashMap<>();
        // Concatenating with "" makes a null sign arrive as the text "null"; the request carries
        // no other parameters.
        headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        // A newly built client with default settings is used, and doPostAsync sets the method
        // instead of a request type.
        OkHttpUtil.Builder().build(this)
                .doPostAsync(HttpInfo.Builder().setUrl("https://cqgj.12371.gov.cn/api/mobile/GetUserInfo?")
                        .addHeads(headParams)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String s = info.getRetDetail();
                        LogUtils.e("GetUserInfo", s);
                        JSONObject jsonObject = new JSONObject(s);
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                        } else {
                            // Any Type other than "401" is treated as success; a missing "Data"
                            // object throws JSONException out of onSuccess.
                            UserInfoBean userInfo = JsonUitl.stringToObject(jsonObject.getJSONObject("Data").toString(), UserInfoBean.class);
                            callBack.responseUserInfo(userInfo);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        ToastUtil.showToast(info.getRetDetail());
                        // null tells the receiver the fetch failed, after the toast has already
                        // been shown.
                        callBack.responseUserInfo(null);
                        LogUtils.e("GetUserInfo", info.toString());
                    }
                });
    }


}
