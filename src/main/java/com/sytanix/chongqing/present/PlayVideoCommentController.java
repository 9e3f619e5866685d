/*
 * Drives a course's comment panel: a pull-to-refresh list whose header shows the comment count and
 * opens a rating dialog. Pages of 10 comments are loaded as the user scrolls to the end. The
 * constructor finds the views, sets up the adapter and header, then loads page 1.
 * getCourseCommentList is the one loading path; pull-to-refresh, scroll-to-end and a successful
 * AddCourseComment all call it, and they share currentPage to track which page comes next.
 * showCommentDialog collects a score and text and posts them through AddCourseComment.
 */
package com.sytanix.chongqing.present;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.PlayVideoCommentAdapter;
import com.sytanix.chongqing.bean.CourseCommentBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.widget.MyRatingBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoCommentController {

    private View view;
    private Context mContext;
    private RecyclerView evaluate_rcylv;
    private SwipeRefreshLayout evaluate_Srlt;
    /**
     * Given to the adapter when it is created in initView.
     */
    private List<CourseCommentBean> CommentList = new ArrayList<>();
    private PlayVideoCommentAdapter playVideoCommentAdapter;
    private View headview;
    private String courseId;
    /**
     * Sent as the score if the stars are never touched. It is not reset when a new dialog opens,
     * so a later comment reuses the last chosen score unless the stars are changed again.
     */
    private int ratingscore = 5;
    private LinearLayout comment_layout;
    private RatingBar commenthead_RatingBar;
    private TextView comment_evalute;
    private TextView comment_count;
    private View header;
    /**
     * Holds the page last asked for, or the one before it after that page failed to load.
     * Pull-to-refresh and a successful post reset it to 1.
     */
    private int currentPage = 1;
    /**
     * Written in onScrolled and read when scrolling stops, to tell whether the end of the list is
     * showing.
     */
    private int lastVisibleItem;

    public PlayVideoCommentController(Context mContext, View view, String courseId) {
        this.mContext = mContext;
        this.courseId = courseId;
        this.view = view;

        // initView must run first, because the first load's callbacks write to the adapter, the
        // refresh layout and the count text that it sets up.
        initView();
        initData();
    }

    private void initView() {
        evaluate_rcylv = (RecyclerView) view.findViewById(R.id.evaluate_rcylv);
        evaluate_rcylv.setLayoutManager(new LinearLayoutManager(mContext));
        evaluate_Srlt = (SwipeRefreshLayout) view.findViewById(R.id.evaluate_Srlt);

        //头部
        playVideoCommentAdapter = new PlayVideoCommentAdapter(mContext, CommentList);
        evaluate_rcylv.setAdapter(playVideoCommentAdapter);
        // Inflated with the RecyclerView as parent but not attached, so it gets that parent's
        // layout params and the adapter decides where it goes.
        header = LayoutInflater.from(mContext).inflate(R.layout.playcomment_head, evaluate_rcylv, false);
        playVideoCommentAdapter.setHeaderView(header);
        comment_evalute = (TextView) header.findViewById(R.id.commenthead_evalute);//去评分
        comment_count = (TextView) header.findViewById(R.id.comment_count);//评论条数
        comment_layout = (LinearLayout) header.findViewById(R.id.comment_layout);//评分uilinearlayout
        commenthead_RatingBar = (RatingBar) header.findViewById(R.id.commenthead_RatingBar);
        //评分
        comment_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCommentDialog();
                    }
                }
        );
        //下拉刷新
        evaluate_Srlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request, so the next scroll to the end continues with page 2.
                currentPage = 1;
                getCourseCommentList(courseId, "", currentPage, 10);
            }
        });
        //滚动监听
        evaluate_rcylv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the adapter's last item showing; with 11 items,
                // lastVisibleItem 10 gives 10 + 1 == 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == playVideoCommentAdapter.getItemCount()) {
                    if (!evaluate_Srlt.isRefreshing()) {//下拉刷新时不进行上拉刷新
                        // The more-status is set to 0 before the request and to 2 once the
                        // answer or the failure comes.
                        playVideoCommentAdapter.changeMoreStatus(PlayVideoCommentAdapter.PULLUP_LOAD_MORE);
                        // The page number rises before the request is sent, and falls back if
                        // the request fails.
                        currentPage = currentPage + 1;
                        getCourseCommentList(courseId, "", currentPage, 10);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The cast holds because initView installs a LinearLayoutManager.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initData() {
        // Asks for page 1 directly, matching the starting value of currentPage.
        getCourseCommentList(courseId, "", 1, 10);
    }

    /**
     * 获取课程评论列表
     *
     * @param courseId 课程Id
     * @param Keyword  关键字
     * @param Page     当前页
     * @param Rows     每页条数
     */
    public void getCourseCommentList(String courseId, String Keyword, int Page, int Rows) {
        Map<String, String> params = new HashMap<>();
        // Keyword is always sent as "" by the callers in this class, and Rows is always 10.
        params.put("courseId", courseId);
        params.put("Keyword", Keyword);
        params.put("Page", String.valueOf(Page));
        params.put("Rows", String.valueOf(Rows));
        Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().setUrl("https://edu.example/api/mobile/getCourseCommentList?")
                        .addParams(params).addHeads(header).setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("getCourseCommentList", info.getRetDetail());
                        // A later page that failed is asked for again at the next scroll to the end.
                        if (Page > 1 && Page == currentPage) {
                            currentPage = Page - 1;
                        }
                        // The spinner and the more-status are cleared on failure too, so the list
                        // does not stay in its loading state.
                        evaluate_Srlt.setRefreshing(false);
                        playVideoCommentAdapter.changeMoreStatus(PlayVideoCommentAdapter.NO_LOAD_MORE);
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s = info.getRetDetail();
                        JSONObject rootjson = new JSONObject(s);
                        // On 401 the method returns before the spinner and the more-status are
                        // cleared.
                        if ("401".equals(rootjson.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                            return;
                        }

                        JSONObject jsonObject = rootjson.getJSONObject("Data");
                        // optString gives "" when TotalCount is missing, so the header then shows
                        // empty parentheses' count text.
                        String TotalCount = jsonObject.optString("TotalCount");
                        List<CourseCommentBean> courseCommentBeens = JsonUitl.stringToList(jsonObject.optJSONArray("List").toString(), CourseCommentBean.class);
                        // Page 1 results, from the first load, a refresh or the reload after a
                        // post, go through AddHeaderItem; later pages go through AddFooterItem.
                        if (Page == 1) {
                            playVideoCommentAdapter.AddHeaderItem(courseCommentBeens);
                        } else {
                            playVideoCommentAdapter.AddFooterItem(courseCommentBeens);
                        }
                        comment_count.setText("评论详情" + "(" + TotalCount + "个评论)");

                        // Redraws the whole list after the adapter's data has changed.
                        playVideoCommentAdapter.notifyDataSetChanged();
                        evaluate_Srlt.setRefreshing(false);
                        playVideoCommentAdapter.changeMoreStatus(PlayVideoCommentAdapter.NO_LOAD_MORE);
                        LogUtils.e("getCourseCommentList", s);
                        LogUtils.e("getCourseCommentList", TotalCount + "集合长度" + CommentList.size());
                    }
                });
    }

    /**
     * 发表课程评论
     *
     * @param CourseId 课程Id
     * @param Content  内容
     * @param Score    评分
     */
    public void AddCourseComment(String CourseId, String Content, int Score) {

        Map<String, String> params = new HashMap<>();
        params.put("CourseId", CourseId);
        params.put("Content", Content);
        params.put("Score", String.valueOf(Score));

        LogUtils.e("AddCourseComment", CourseId + Content + Score);

        Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().setUrl("https://edu.example/api/mobile/AddCourseComment?").addParams(params).addHeads(header).setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("AddCourseComment", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String s = info.getRetDetail();
                        JSONObject rootjson = new JSONObject(s);
                        if ("401".equals(rootjson.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                            return;
                        }

                        // getString throws if Type or Message is missing, so such a response ends
                        // here without a toast.
                        String Type = rootjson.getString("Type");
                        String Message = rootjson.getString("Message");
                        // "1" means the post succeeded and "0" shows the server's message; any
                        // other Type is only logged.
                        if ("1".equals(Type)) {
                            ToastUtil.showToast("评论提交成功");
                            // The reload is asynchronous, so currentPage is already 1 before its
                            // answer comes.
                            getCourseCommentList(CourseId, "", 1, 10);
                            currentPage = 1;
                        } else if ("0".equals(Type)) {
                            ToastUtil.showToast(Message);
                        }
                        LogUtils.e("AddCourseComment", s);
                    }
                });
    }

    /**
     * 点击评分弹出框
     */
    private void showCommentDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window content is replaced, because AlertDialog builds
        // its own layout when first shown and would otherwise overwrite the custom one.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_comment);
        final WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The dialog takes 80% of the screen width; on a 1080-pixel-wide screen that is 864
        // pixels.
        params.width = (int) (metrics.widthPixels * 0.8);
        window.setAttributes(params);
        // Clearing these flags lets the EditText receive focus and bring up the soft keyboard
        // inside the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard starts hidden, and the window resizes when it opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final MyRatingBar dialog_comment_RatingBar = (MyRatingBar) window.findViewById(R.id.dialog_comment_RatingBar);
        final EditText dialog_comment_et = (EditText) window.findViewById(R.id.dialog_comment_et);
        final TextView dialog_comment_commit = (TextView) window.findViewById(R.id.dialog_comment_commit);
        final TextView comment_recommend = (TextView) window.findViewById(R.id.comment_recommend);
        dialog_comment_et.requestFocus();
        //评分和显示评分结果
        dialog_comment_RatingBar.setOnRatingChangeListener(
                new MyRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(float ratingCount) {
                        // The cast truncates. A rating of 3.5 stores 3, but no label test matches
                        // 3.5, so the label keeps its previous text.
                        ratingscore = (int) ratingCount;
                        if (ratingCount == 5)
                            comment_recommend.setText("极佳");
                        if (ratingCount == 4)
                            comment_recommend.setText("推荐");
                        if (ratingCount == 3)
                            comment_recommend.setText("良好");
                        if (ratingCount == 2)
                            comment_recommend.setText("一般");
                        if (ratingCount == 1)
                            comment_recommend.setText("较差");
                    }
                }
        );
        //评论提交
        dialog_comment_commit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is closed before the text is read; the EditText still holds
                        // its content, and an empty text is posted as it is.
                        alertDialog.dismiss();
                        String Content = dialog_comment_et.getText().toString();
                        AddCourseComment(courseId, Content, ratingscore);
                    }
                }
        );
    }
}
