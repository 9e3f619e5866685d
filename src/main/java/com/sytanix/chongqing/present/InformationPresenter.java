/*
 * Requests the article channel list, parses Data.List into InformaticaChannelBean objects and
 * passes them to an InformationCallBack. It sends the same fixed parent parameters and ASPXAUTH
 * header as the course channel request. A response whose Type is "401" shows the logout dialog
 * instead, and the callback is skipped; network failures are only logged.
 */
package com.sytanix.chongqing.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.bean.InformaticaChannelBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationPresenter {

    /**
     * Used only to show the logout dialog on a Type 401 response.
     */
    private Context context;
    private String userid;
    private String password;
    /**
     * Receives the parsed channel list; it is not called on failure or on a 401 response.
     */
    private ChnnelCallBack.InformationCallBack callBack;

    public InformationPresenter(ChnnelCallBack.InformationCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context=context;
    }
    /**
     * 获取资讯频道列表
     */
    public void getInformationChannelList() {
        Map<String, String> params = new HashMap<>();
        params.put("ParentId", "0");
        params.put("ParentCode", "");
        Map<String, String> header = new HashMap<>();
        // "" + turns a null sign into the text "null", so the header is always set.
        header.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://edu.example/api/mobile/GetArticleChannelInfoList?").addHeads(header).addParams(params).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("getInformationChannelList",info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s=info.getRetDetail();
                        // A body that is not a JSON object throws JSONException out of onSuccess
                        // before any check.
                        JSONObject rootjson = new JSONObject(s);
                        if ("401".equals(rootjson.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }

                        if (!"401".equals(rootjson.optString("Type"))) {
                            // Data and Data.List must both exist; either one missing throws, and
                            // the callback is skipped.
                            JSONArray jsonArray = rootjson.getJSONObject("Data").getJSONArray("List");
                            List<InformaticaChannelBean> informaticaChannelBeens = JsonUitl.stringToList(jsonArray.toString(), InformaticaChannelBean.class);
                            //返回数据
                            callBack.responseInformationChannelList(informaticaChannelBeens);
                        }
                        // The raw body is logged only after the callback ran, so a 401 return or a
                        // parse exception leaves it unlogged.
                        LogUtils.e("getInformationChannelList",s);
                    }
                });
    }


}
