/*
 * Fetches course channels, course lists and single course details from the mobile API and hands
 * the parsed results to a CourseCallBack; it also sends a request that adds or removes one of the
 * user's courses. Each method builds a form parameter map and an ASPXAUTH header from the current
 * User's sign, then sends the request asynchronously. In onSuccess the JSON "Type" is checked
 * first: "401" shows the logout dialog and stops before any parsing or callback. The presenter
 * keeps no state between calls, so the methods can be called in any order.
 */
package com.sytanix.chongqing.present;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.bean.CourseChannelBean;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePresenter {

    /**
     * Used only to show the logout dialog when a response reports Type 401.
     */
    private Context context;
    private String userid;
    private String password;
    /**
     * Receives parsed results only after a successful, non-401 response; no failure branch in this
     * class calls it.
     */
    private ChnnelCallBack.CourseCallBack callBack;

    public CoursePresenter(ChnnelCallBack.CourseCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context=context;
    }

    /**
     * 获取课程频道列表
     */
    public void getCourseChannelList() {
        // Fixed parameters: ParentId "0" with an empty ParentCode, the same pair the article
        // channel request sends.
        Map<String, String> params = new HashMap<>();
        params.put("ParentId", "0");
        params.put("ParentCode", "");
        Map<String, String> header = new HashMap<>();
        // The "" + concatenation turns a null sign into the text "null" instead of throwing, so
        // the request is still sent.
        header.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(header).setUrl("https://edu.example/api/mobile/GetChannelInfoList?").addParams(params).build(),
                new Callback() {
                    // Failures are dropped without a log or a callback, so the caller gets no
                    // answer at all.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s = info.getRetDetail();
                        // The body must be a JSON object; any other body throws JSONException out
                        // of onSuccess.
                        JSONObject rootjson = new JSONObject(s);
                        // optString returns "" when Type is absent and turns a numeric 401 into
                        // "401", so both a string and a number take this branch.
                        if ("401".equals(rootjson.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }

                        // Both Data and its List must exist; getJSONObject and getJSONArray throw
                        // otherwise, and the callback is not reached.
                        JSONArray jsonArray = rootjson.getJSONObject("Data").getJSONArray("List");
                        // The array is written back to text because JsonUitl.stringToList parses
                        // from a string.
                        List<CourseChannelBean> courseChannelBeens = JsonUitl.stringToList(jsonArray.toString(), CourseChannelBean.class);
                        callBack.responseCourseChannelList(courseChannelBeens);
                    }
                });
    }
    /**
     * 获取课程频道信息列表
     *
     * @param TeacherName 老师姓名
     * @param ChannelId   频道Id
     * @param ChannelCode 频道Code
     * @param Keyword     关键字
     * @param Sort        获取方式
     * @param Order       排序依据
     * @param Page        当前页
     * @param Rows        每页条数
     */
    public void getCourseInfoList(String TeacherName, String ChannelId, String ChannelCode,
                                  String Keyword, String Sort, String Order, int Page, int Rows) {

        // Every argument is sent as given, and the two ints become decimal text: Page 2 and Rows
        // 10 are sent as "2" and "10".
        Map<String, String> params = new HashMap<>();
        params.put("TeacherName", TeacherName);
        params.put("ChannelId", ChannelId);
        params.put("ChannelCode", ChannelCode);
        params.put("Keyword", Keyword);
        params.put("Sort", Sort);
        params.put("Order", Order);
        params.put("Page", String.valueOf(Page));
        params.put("Rows", String.valueOf(Rows));

        Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(header).setUrl("https://edu.example/api/mobile/GetCourseInfoList?").addParams(params).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Failure is only logged; the callback is not told.
                        LogUtils.e("-----------------------",info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s=info.getRetDetail();
                        JSONObject rootjson = new JSONObject(s);
                        if ("401".equals(rootjson.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }
                        JSONObject jsonObject = rootjson.getJSONObject("Data");
                        LogUtils.e("jsonArray",jsonObject.optJSONArray("List").toString());

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<CourseInfo> type
                        // that erasure would drop, so Gson builds CourseInfo elements and not
                        // maps.
                        Type type = new TypeToken<List<CourseInfo>>() {
                        }.getType();
                        // The List value is turned back into JSON text and parsed again by Gson
                        // into the typed list.
                        List<CourseInfo> courseInfos = gson.fromJson(jsonObject.get("List").toString(), type);
                        callBack.responseCourseInfoList(courseInfos);
                        LogUtils.e("-----------------------",s);
                    }
                });
    }
    /**
     * @param CourseId  课程Id
     * @param addAndDel 添加或删除
     */
    public void UpdateUserCourse(String CourseId, String addAndDel) {
        Map<String, String> params = new HashMap<>();
        // addAndDel is passed through unchanged; which values it accepts is up to the server.
        params.put("CourseId", CourseId);
        params.put("addAndDel", addAndDel);
        Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", "" + User.getInstance().getSign());
        // Uses the default client with an explicit POST request type; both branches only log, so
        // the caller learns nothing of the outcome.
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().setUrl("https://edu.example/api/mobile/UpdateUserCourse?").addHeads(header).addParams(params).setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("UpdateUserCourse", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        LogUtils.e("UpdateUserCourse", info.getRetDetail());
                    }
                });
    }

    /**
     * 获取CourseId的课程详情
     *
     * @param id 课程Id
     */
    public void GetCourseDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);

        Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", "" + User.getInstance().getSign());

        // Only this request sets cache options: survival time 10 and cache type 4, passed to the
        // library as given.
        OkHttpUtil.Builder().setCacheSurvivalTime(10).setCacheType(4).build(this).doAsync(
                HttpInfo.Builder().setUrl("https://edu.example/api/mobile/GetCourseDetail?")
                        .addParams(params)
                        .addHeads(header)
                        .setRequestType(HttpInfo.POST)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("GetCourseDetail", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s=info.getRetDetail();
                        JSONObject rootjson = new JSONObject(s);
                        if ("401".equals(rootjson.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }
                        if (!"401".equals(rootjson.optString("Type"))) {
                            JSONObject jsonObject = rootjson.getJSONObject("Data");
                            // Data here is a single object, mapped to one CourseInfo and not to a
                            // list.
                            CourseInfo courseInfo = JsonUitl.stringToObject(jsonObject.toString(), CourseInfo.class);
                            callBack.onCourseDetail(courseInfo);
                        }
                        LogUtils.e("GetCourseDetail", s);
                    }
                });
    }
}
