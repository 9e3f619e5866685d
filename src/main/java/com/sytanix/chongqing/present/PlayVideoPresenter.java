/*
 * Sends the network requests of a course player: course detail, mp4 time-node progress, per-node
 * study records, a login heartbeat and logout. Each request is an asynchronous POST that carries
 * the user's sign in an ASPXAUTH header, and each reply is judged by its JSON "Type" field, where
 * "401" shows the logged-out dialog and "1" counts as success. Progress that cannot be sent,
 * because there is no network or the server refuses it, is stored in one of two DAOs tagged
 * "offline". UploadOfflineTimeNode and postOfflineUserStudyData later resend such records, then
 * mark them "online" or delete them. Course detail reaches the screen through the course-detail
 * callback, and only the four-argument constructor sets both DAOs that the save paths call.
 */
package com.sytanix.chongqing.present;

import android.content.Context;
import android.util.Log;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.NodeBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.db.NodeSaveDao;
import com.sytanix.chongqing.db.NstdcProgressDao;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.ImeiUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.NetworkStatus;
import com.sytanix.chongqing.utils.Operator;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.widget.ComtPopWindow;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoPresenter {
    /**
     * Receives the parsed course detail; the one-argument constructor leaves it null, so
     * GetCourseDetail needs a presenter built with one of the other two constructors.
     */
    private ChnnelCallBack.CourseDetailCallBack callBack;
    /**
     * Used for the network-status check, the MAC lookup and as the host of the logged-out dialog.
     */
    private Context mContext;
    /**
     * Holds mp4 time-node progress per course; only the four-argument constructor sets it, and
     * uploadTimeNode uses it through saveMp4Progress on every path that does not return early.
     */
    private NstdcProgressDao nstdcProgressDao;

    /**
     * Holds per-node study records as JSON array text; only the four-argument constructor sets it,
     * and postUserStudyData writes to it when there is no network or the request fails.
     */
    private NodeSaveDao nodeSaveDao;
    public PlayVideoPresenter(Context mContext, ChnnelCallBack.CourseDetailCallBack callBack, NstdcProgressDao nstdcProgressDao, NodeSaveDao nodeSaveDao){
        this.callBack = callBack;
        this.mContext = mContext;
        this.nstdcProgressDao = nstdcProgressDao;
        this.nodeSaveDao = nodeSaveDao;
    }
    public PlayVideoPresenter(Context context) {
        this.mContext = context;
    }

    public  PlayVideoPresenter(Context context,ChnnelCallBack.CourseDetailCallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;
    }

    /**
     * 获取课程详情
     */
    public void GetCourseDetail(String courseId) {
        // The course id is sent as the form parameter "Id".
        Map<String, String> params = new HashMap<>();
        params.put("Id", courseId);
        Map<String, String> headParams = new HashMap<>();
        // Concatenating with "" makes a null sign arrive as the text "null" rather than as a null
        // header value.
        headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        // Unlike the other requests here, this one builds its own client with cache settings
        // instead of using the default client.
        OkHttpUtil.Builder().setCacheSurvivalTime(10).setCacheType(4).build(this)
                .doAsync(HttpInfo.Builder().setUrl("https://cqgj.12371.gov.cn/api/mobile/GetCourseDetail?")
                        .addParams(params)
                        .addHeads(headParams)
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // The callback is not called on failure, so the screen gets only the toast
                        // and no course info.
                        ToastUtil.showToast("获取课程信息失败");
                        LogUtils.e("GetCourseDetail", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(s);
                        // A "401" reply means the session is no longer valid; the dialog is shown
                        // and nothing is passed to the callback.
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                            return;
                        } else {
                            // Any Type other than "401" is treated as success; getJSONObject
                            // throws JSONException if "Data" is absent or not an object, and that
                            // exception leaves onSuccess.
                            CourseInfo courseInfo = JsonUitl.stringToObject(jsonObject.getJSONObject("Data")
                                    .toString(), CourseInfo.class);
                            callBack.onCourseDetail(courseInfo);
                        }
                        // Reached only for non-401 replies, because the 401 branch returns first.
                        LogUtils.e("GetCourseDetail", s);
                    }
                });
    }

    /**
     * 提交mp4播放进度
     */
    public void uploadTimeNode(final String TimeNode,final String CourseId, final int ms) {
        String status;
        // A time node of "000000" is dropped completely: nothing is sent and nothing is saved.
        if (TimeNode.equals("000000")){
            return;
        }
        // A network status above 0 counts as connected.
        if(NetworkStatus.getNetWorkStatus(mContext)>0){
            LogUtils.e("uploadTimeNode",TimeNode + "id==" + CourseId + "ms==" + ms);
        status = "online";
            Map<String, String> params = new HashMap<>();
            StringBuilder sb = new StringBuilder();
            // The plain text "CourseId=<id>&TimeNode=<node>" is encrypted and sent as the single
            // parameter "x".
            sb.append("CourseId").append("=").append(CourseId).append("&").append("TimeNode").append("=").append(TimeNode);
            try {
                String encrypted = Operator.getInstance().encrypt(sb.toString());
                URLEncoder.encode(encrypted, "ASCII");
                params.put("x", encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> headParams = new HashMap<>();
            headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
            // Only the two time-node uploads send this header.
            headParams.put("Content-Version","1");
            OkHttpUtil.getDefault(this)
                    .doAsync(HttpInfo.Builder().setUrl("https://cqgj.12371.gov.cn/api/mobile/UploadTimeNode?")
                            .addParams(params)
                            .addHeads(headParams)
                            .setRequestType(HttpInfo.POST)
                            .build(), new Callback() {
                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            // A transport failure downgrades the course row saved just before to
                            // "offline", so UploadOfflineTimeNode can resend it.
                            saveMp4Progress(TimeNode, CourseId, ms, "offline");
                            LogUtils.e("uploadTimeNode", info.getRetDetail());
                        }

                        @Override
                        public void onSuccess(HttpInfo info) throws IOException, JSONException {
                            String s = info.getRetDetail();
                            JSONObject jsonObject = new JSONObject(s);
                            String Type = jsonObject.optString("Type");
                            // Any Type but "1" counts as refused and the row becomes "offline"; a
                            // "401" also shows the dialog first.
                            if (!"1".equals(Type)) {
                                if("401".equals(Type)){
                                    DialogShowUtils.showLoginOutDialog(mContext);
                                }
                                saveMp4Progress(TimeNode, CourseId, ms, "offline");
                            }
                            LogUtils.e("uploadTimeNode", s);
                        }
                    });
        }else{
            status = "offline";
        }
        // This runs on both branches and before any reply arrives. When connected, the row is
        // first saved as "online", and a failure or a non-"1" reply then rewrites it as "offline".
        // Example: connected, server answers Type "0", so the row is saved "online" and then
        // updated to "offline".
        saveMp4Progress(TimeNode, CourseId, ms, status);
    }

    private void saveMp4Progress(String TimeNode, String CourseId, int ms, String status) {
        // This is an upsert keyed by course: -1 from findProgress means no row yet, so one is
        // added under the current user name; otherwise the existing row gets the new ms, node and
        // status.
        if (nstdcProgressDao.findProgress(CourseId) != -1) {
            nstdcProgressDao.updateProgress(CourseId, ms, TimeNode,status);
        } else {
            nstdcProgressDao.addNstdcProgress(User.getInstance().getUserName(), CourseId, ms, TimeNode,status);
        }
    }

    //    提交NSTDC离线进度
    public void UploadOfflineTimeNode(final String CourseId, String TimeNode) {
        // Resends a time node that was saved offline. Unlike uploadTimeNode it checks no network
        // and saves nothing on failure, so the row stays "offline" for a later retry.
        Map<String, String> params = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        sb.append("CourseId").append("=").append(CourseId).append("&").append("TimeNode").append("=").append(TimeNode);
        try {
            String encrypted = Operator.getInstance().encrypt(sb.toString());
            params.put("x", encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> headParams = new HashMap<>();
        // Here the sign is put without the "" prefix, so a null sign stays a null header value.
        headParams.put("ASPXAUTH", User.getInstance().getSign());
        Log.i("abcd", "提交离线进度");
        headParams.put("Content-Version","1");
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder().setUrl("https://cqgj.12371.gov.cn/api/mobile/UploadTimeNode?")
                        .addParams(params)
                        .addHeads(headParams)
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("UploadOfflineTimeNode", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s = info.getRetDetail();
                        LogUtils.e("UploadOfflineTimeNode", s);
                        JSONObject jsonObject = new JSONObject(s);
                        String Type = jsonObject.optString("Type");
                        if ("401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                        } else {
                            if ("1".equals(Type)) {
                                // The null check lets a presenter built without DAOs still resend.
                                // The row is marked "online" only on Type "1".
                                if (nstdcProgressDao != null) {
                                    nstdcProgressDao.updateProgress(CourseId, "online");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Holds the last built "Data" array as text, for the log. Each call stores its own array text
     * for offline resend, which postOfflineUserStudyData later parses back.
     */
    String dataText="";
    /**
     * 提交记录和进度
     */
    public void postUserStudyData(final String courseId, final NodeBean bean, int time, final int nodePosition) {
        // Builds the body {"courseId": id, "Data": [{"NodeId", "Time", "Status"}]}, whose array
        // holds exactly one node.
        JSONArray data = new JSONArray();
        JSONObject body = new JSONObject();
        try {
            JSONObject node = new JSONObject();
            node.put("NodeId", bean.getNodeId());
            // Time is taken in milliseconds and sent in whole seconds by integer division; 95500
            // becomes 95.
            node.put("Time", time/1000);
            // Only "C" in any letter case is passed through as given; every other status,
            // including null, is sent as "S".
            if("C".equalsIgnoreCase(bean.getStatus())){
                node.put("Status",bean.getStatus());
            }else {
                node.put("Status", "S");
            }
            data.put(0, node);
            body.put("courseId", courseId);
            body.put("Data",data);
            LogUtils.e("date",data.toString());
            // dataText only feeds the log line below; if a JSONException stops the block early, it
            // keeps the text of the previous call.
            dataText = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A network status above 0 counts as connected; otherwise the record goes straight to
        // local storage.
        if(NetworkStatus.getNetWorkStatus(mContext)>0){
            LogUtils.e("postUserStudyData",dataText + "id==" + courseId + "nodePosition==" + nodePosition);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
            OkHttpUtil.getDefault(this)
                    .doAsync(HttpInfo.Builder().setUrl("https://cqgj.12371.gov.cn/api/mobile/SyncUserStudyData?")
                            .addParamJson(body.toString())
                            .addHeads(headParams)
                            .setRequestType(HttpInfo.POST)
                            .build(), new Callback() {
                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            // A transport failure stores this call's own array text, not dataText,
                            // so a later call cannot change what gets resent.
                            saveJYAiccProgress(courseId,bean,nodePosition,data.toString());
                            LogUtils.e("postUserStudyData", ComtPopWindow.result);
                        }

                        @Override
                        public void onSuccess(HttpInfo info) throws IOException, JSONException {
                            String s = info.getRetDetail();
                            JSONObject jsonObject = new JSONObject(s);
                            if ("401".equals(jsonObject.optString("Type"))) {
                                DialogShowUtils.showLoginOutDialog(mContext);
                                return;
                            } else {
                                // A refused reply only shows a toast; unlike a transport failure,
                                // nothing is saved for resending.
                                if (!"1".equals(jsonObject.optString("Type"))) {
                                    ToastUtil.showToast("进度提交失败");
                                }
                            }
                            LogUtils.e("postUserStudyData", s);
                        }
                    });
        }else{
            LogUtils.e("postUserStudyData","离线保存");
            // The same array text is stored, so postOfflineUserStudyData can later parse it back
            // and send it unchanged.
            saveJYAiccProgress(courseId,bean,nodePosition,data.toString());
        }
    }

    private void saveJYAiccProgress(String courseId,NodeBean bean,int nodePosition,String data) {
        // This is an upsert keyed by course and node id, and the status is "offline" in both
        // branches.
        if(nodeSaveDao.isExite(courseId,bean.getNodeId())){
            nodeSaveDao.updateVedioProgress(courseId,bean.getNodeId(),nodePosition,data,"offline");
        }else {
            nodeSaveDao.insertVedioProgress(User.getInstance().getUserName(),courseId,bean.getNodeId(),nodePosition,data,"offline");
        }
    }

    //    提交离线记录和进度
    public void postOfflineUserStudyData(final String courseId, final String nodeId, String data, final NodeSaveDao nodeSaveDao) {
        // data must be JSON array text as saved by saveJYAiccProgress. If it fails to parse, both
        // puts are skipped and the body sent is {}.
        JSONArray dataArray= null;
        JSONObject body = new JSONObject();
        try {
            dataArray = new JSONArray(data);
            body.put("courseId", courseId);
            body.put("Data",dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headParams = new HashMap<>();
        headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        // The body is sent as JSON, the same way as postUserStudyData, with no network check
        // first.
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder().setUrl("https://cqgj.12371.gov.cn/api/mobile/SyncUserStudyData?")
                        .addParamJson(body.toString())
                        .addHeads(headParams)
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failed resend leaves the saved row in place for the next attempt.
                        LogUtils.e("postOfflineUserStudyData", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(s);
                        LogUtils.e("postOfflineUserStudyData", s);
                        String Type = jsonObject.optString("Type");
                        if ("401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                        } else {
                            if ("1".equals(Type)) {
                                // Only Type "1" deletes the saved row, through the DAO passed as
                                // an argument rather than the field; other replies keep the row
                                // and show a toast.
                                nodeSaveDao.deleteofflineInfo(courseId,nodeId);
                            } else {
                                ToastUtil.showToast("进度提交失败");
                            }
                        }

                    }
                });
    }

    /**
     * 提交心跳，验证登录状态
     */
    public String CheckLoginStatus() {
        Map<String, String> params = new HashMap<>();
        // The device MAC is sent as "Mac" along with the sign.
        params.put("Mac", ImeiUtils.getAdresseMAC(mContext));
        Map<String, String> headParams = new HashMap<>();
        headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder().setUrl("https://cqgj.12371.gov.cn/api/mobile/CheckLoginStatus?")
                        .addParams(params)
                        .addHeads(headParams)
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("CheckLoginStatus", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(s);
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                        } else {
                            // OnlineFlag is only logged; a missing "Data" object throws
                            // JSONException out of onSuccess.
                            JSONObject data = jsonObject.getJSONObject("Data");
                            if (data.optBoolean("OnlineFlag")) {
                                LogUtils.e("CheckLoginStatus", "online");
                            }else {
                                LogUtils.e("CheckLoginStatus", "offline");
                            }
                        }
                    }
                });
        // The reply arrives after this return, so callers get null and the status reaches only the
        // log.
        return null;
    }

    /**
     * 用户下线
     */
    public void LoginOut() {
        Map<String, String> params = new HashMap<>();
        // Sends the same Mac parameter and sign as the heartbeat.
        params.put("Mac", ImeiUtils.getAdresseMAC(mContext));
        Map<String, String> headParams = new HashMap<>();
        headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder().setUrl("https://cqgj.12371.gov.cn/api/mobile/LoginOut?")
                        .addParams(params)
                        .addHeads(headParams)
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("LoginOut", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        // Both outcomes are only logged; no local state or stored progress is
                        // cleared here.
                        LogUtils.e("LoginOut", info.getRetDetail());
                    }
                });

    }
}
