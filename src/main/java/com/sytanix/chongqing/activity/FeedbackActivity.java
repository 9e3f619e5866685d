/*
 * Lets a signed-in user send feedback with a title, a body and an optional category picked from a
 * grid. On create the screen shows a refresh spinner and requests the category list. That reply
 * fills the grid through setFeedAdapter and stops the spinner. Tapping a grid cell stores the
 * chosen category in info, which AddMessage reads later for ClassCode. The publish button checks
 * both text fields and then posts through AddMessage. Both requests carry the user's sign in the
 * ASPXAUTH header, and a 401 reply to either one leads to the logout dialog.
 */
package com.sytanix.chongqing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sytanix.chongqing.adapter.FeedAdapter;
import com.sytanix.chongqing.bean.CommentTypeBean;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.widget.BottomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈中心 activity
 */

public class FeedbackActivity extends BaseActivity{
    private EditText title;
    private EditText content;
    private Button publish;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created on the first category reply and reused after that, so later lists go through
     * chageFeedAdapte instead of building a new adapter.
     */
    FeedAdapter feedAdapter;//反馈分类Adapter
    GridView gridView;
    /**
     * The category last tapped in the grid. It stays null until the first tap, and while it is
     * null AddMessage sends an empty ClassCode.
     */
    CommentTypeBean info = null;
    BottomDialog bottomDialog = null;
    View view;
    LinearLayout parent;
    /**
     * Only CommentType adds to this list, and it never clears it, so each non-empty category reply
     * is appended to what earlier replies left.
     */
    List<CommentTypeBean> commentTypeBeanList = new ArrayList<>();
    RelativeLayout icon_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Registers this screen in the app-wide activity list. onDestroy removes it again, so the
        // list holds only screens that have not been destroyed.
        MyApplication.activityList.add(this);
        initview();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);

    }

    /**
     * Must run before initData, because the CommentType callbacks use swipeRefreshLayout and
     * setFeedAdapter uses gridView, and both are looked up here.
     */
    private void initview(){
        gridView = (GridView) findViewById(R.id.gv);
        ImageView backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setVisibility(View.VISIBLE);
        title = (EditText) findViewById(R.id.title);
        content = (EditText) findViewById(R.id.content);
        publish = (Button) findViewById(R.id.publish);
        TextView textView = (TextView) findViewById(R.id.titie);
        textView.setText("反馈中心");
        icon_back = (RelativeLayout)findViewById(R.id.icon_back);
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.feedback_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        // The spinner runs from here until CommentType gets an answer. Its reply, success or
        // failure, turns the spinner off and disables the layout, so pulling never reloads the
        // list.
        swipeRefreshLayout.setRefreshing(true);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentValue = content.getText().toString();
                // The title is checked before the content, so when both are empty only the title
                // prompt appears. TextUtils.isEmpty only catches length zero, so a field holding
                // only spaces passes and is sent.
                if (TextUtils.isEmpty(title.getText().toString())) {
                    ToastUtil.showToast("请输入反馈标题");
                }else if (TextUtils.isEmpty(contentValue)){
                    ToastUtil.showToast("请输入反馈内容");
                }else {
                    String titleValue = title.getText().toString();
                    AddMessage(titleValue,contentValue);
                }
            }
        });
        // Inflating with a null root means the layout's root element gets no layout params from a
        // parent here.
        view = LayoutInflater.from(this).inflate(R.layout.feedback_class,null);//自定义dialog布局
        bottomDialog = new BottomDialog(R.style.MenuAnimationFade, view, parent);
    }

    /**
     * Only the category list is loaded, because the form itself needs no data from the server.
     */
    private void initData() {
        CommentType();
    }
    /**
     * Sends title, content and the code of the type picked in the grid (empty when none is
     * picked) with the user's sign as the ASPXAUTH header. The "" + prefix turns a null sign into
     * the text "null".
     */
    public void AddMessage(String Title, String Content){
        Map<String,String> heads = new HashMap<>();
        heads.put("ASPXAUTH",""+ User.getInstance().getSign());
        Map<String,String> params = new HashMap<>();
        params.put("Title",Title);
        params.put("Content",Content);
        params.put("ClassCode",info == null ? "" : info.getClassCode());
        OkHttpUtil.Builder().build(FeedbackActivity.this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://cqgj.12371.gov.cn/api/mobile/AddMessage?")
                        .addHeads(heads)
                        .addParams(params)
                        .build(), new Callback() {

                            // The HttpInfo parameter is also named info, so inside onSuccess and
                            // onFailure it hides the selected-category field of the same name.
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                LogUtils.e("AddMessage",info.getRetDetail()+"ppp");
                                // stringToObject maps the whole reply into HttpResult, but the
                                // code below reads only its Type and Message.
                                HttpResult httpResult=JsonUitl.stringToObject(info.getRetDetail(),HttpResult.class);

                                // Type 401 shows the logged-out dialog and stops. Type 1 confirms
                                // the post and closes the screen. Any other type shows the server
                                // message, or nothing if the message is null. A failed request
                                // shows why.
                                if(401==httpResult.getType()){
                                    DialogShowUtils.showLoginOutDialog(FeedbackActivity.this);
                                    return;
                                }

                                if(httpResult.getType()==1){
                                    showToast("提交成功");
                                    finish();
                                }else if(httpResult.getMessage()!=null){
                                    String msg=httpResult.getMessage();
                                    Toast.makeText(FeedbackActivity.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                showToast(info.getRetDetail());
                            }


                        });
    }
    /**
     * Posts with the auth header and no body parameters. The JSON reply has Type at the top and
     * the categories under Data.List.
     */
    public void CommentType(){
        Map<String,String> heads = new HashMap<>();
        heads.put("ASPXAUTH",""+ User.getInstance().getSign());
        OkHttpUtil.Builder().build(FeedbackActivity.this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://cqgj.12371.gov.cn/api/mobile/CommentType?")
                        .addHeads(heads)
                        .build(), new Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        swipeRefreshLayout.setRefreshing(false);
                        // No refresh listener is ever set, so after the first answer the layout is
                        // disabled to keep the spinner from being pulled again.
                        swipeRefreshLayout.setEnabled(false);
                        String result = info.getRetDetail();
                        JSONObject object = new JSONObject(result);
                        // optString turns a numeric Type into text, so both 401 and "401" match. A
                        // missing Type gives an empty string and falls through to the list
                        // parsing.
                        if("401".equals(object.optString("Type"))){
                            DialogShowUtils.showLoginOutDialog(FeedbackActivity.this);
                            return;
                        }
                        // getJSONObject and getJSONArray throw when Data or List is missing. Such
                        // a reply ends onSuccess before the grid changes, with the spinner already
                        // stopped.
                        JSONObject DataObject = object.getJSONObject("Data");
                        JSONArray jsonArray = DataObject.getJSONArray("List");
                        List<CommentTypeBean> list = JsonUitl.stringToList(jsonArray.toString(), CommentTypeBean.class);
                        if (list.size() > 0){
                            commentTypeBeanList.addAll(list);
                        }
                        // The adapter gets the list even when it is empty.
                        setFeedAdapter(list);

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                        Toast.makeText(FeedbackActivity.this,info.getRetDetail(),Toast.LENGTH_SHORT).show();
                    }
                });

    }

    //反馈类型列表Adapter
    public void setFeedAdapter(final List<CommentTypeBean> commentTypeBeans){
        // The first call builds the adapter from the list, and each later call hands the new list
        // to chageFeedAdapte.
        if (feedAdapter == null){
            feedAdapter = new FeedAdapter(commentTypeBeans,FeedbackActivity.this);
            gridView.setAdapter(feedAdapter);
         }else {
            feedAdapter.chageFeedAdapte(commentTypeBeans);
        }
        //反馈类型 GridView点击监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // changeSelected updates which cell is marked. info then records the bean behind
                // that cell for the next AddMessage.
                feedAdapter.changeSelected(position);
                info = commentTypeBeans.get(position);
            }
        });
    }


    /**
     * Asks for confirmation first. On 确认 it sends the current title and content through AddMessage
     * without the empty-field checks the publish button makes, and 取消 only closes the dialog.
     */
    public void showDialog_comment(){
        AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
        builder.setTitle("提示！");
        builder.setMessage("是否提交反馈意见?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String contentValue = content.getText().toString();
                String titleValue = title.getText().toString();
                info.getClassCode();
                AddMessage(titleValue,contentValue);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //使用构建器创建出对话框对象
        AlertDialog dialog = builder.create();
        dialog.show();//显示对话框
    }
}
