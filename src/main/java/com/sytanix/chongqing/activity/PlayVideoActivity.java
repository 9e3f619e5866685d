/*
 * Plays one course, which is either a single video ("Mp4") or a list of node videos ("JYAicc"),
 * shows its detail, node-list and comment tabs, and can queue the course for download. onCreate
 * works out the course from intent extras. initdata then either asks PlayVideoPresenter for
 * details, which come back through onCourseDetail, or plays the saved course info at once.
 * playVideo fills the detail views and chooses the start node and position by comparing server and
 * local progress. Progress goes to the local DAOs and through the presenter when the user switches
 * nodes, when playback completes and in onPause. A repeating Timer posts to videoHandler every
 * five minutes to pause and ask the user to continue, and CheckLoginThread polls login status
 * while Activity_Survive stays true.
 */
package com.sytanix.chongqing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.igexin.sdk.GTServiceManager;
import com.sytanix.chongqing.AppConstants;
import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.NodeItemAdapter;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.NodeBean;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.db.DownCourseIndoDao;
import com.sytanix.chongqing.db.DownFileDao;
import com.sytanix.chongqing.db.DownFinishCourseDao;
import com.sytanix.chongqing.db.NodeProgressDao;
import com.sytanix.chongqing.db.NodeSaveDao;
import com.sytanix.chongqing.db.NstdcProgressDao;
import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.downmanager.DownManager;
import com.sytanix.chongqing.ijkplayer.VideoControlView;
import com.sytanix.chongqing.present.PlayVideoCommentController;
import com.sytanix.chongqing.present.PlayVideoPresenter;
import com.sytanix.chongqing.utils.Filehelper;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.NetworkStatus;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.widget.DownloadProgressButton;
import com.sytanix.chongqing.widget.MyRatingBar;

import org.xutils.common.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;


/**
 * Handles taps on the tab headers and the download button itself, and implements
 * CourseDetailCallBack so the presenter can hand fetched course details back through
 * onCourseDetail.
 */
public class PlayVideoActivity extends Activity implements View.OnClickListener, ChnnelCallBack.CourseDetailCallBack {
    private TextView courseName;
    private ListView node_listview;
    private MyRatingBar course_ratingBar;
    private TextView course_count;
    private TextView teacher;
    private TextView course_classify;
    private TextView course_credit;
    private TextView course_duration;
    private TextView course_progress;
    private TextView course_description;
    private LinearLayout layout_nodelv;
    private ScrollView layout_detail;
    private LinearLayout layout_evaluate;

    private LinearLayout detail_column;
    private LinearLayout nodeview_column;
    private LinearLayout comment_column;
    private TextView detail_column_tx;
    private TextView nodeview_column_tx;
    private TextView comment_column_tx;
    private ImageView cursor1, cursor2, cursor3;

    private PlayVideoPresenter playVideoPresenter;
    private DownloadProgressButton down;

    private DownCourseIndoDao downCourseIndoDao;
    private DownFinishCourseDao downFinishCourseDao;
    private DownFileDao downFileDao;

    private DownFinishCourseDao downFinishDao;
    private NstdcProgressDao nstdcProgressDao;
    private NodeProgressDao nodeProgressDao;
    private NodeSaveDao nodeSaveDao;

    /**
     * Message code posted by mP4TimerTask, handled in videoHandler to pause playback and show the
     * continue dialog; it must differ from VIDEO_NODE_POST_DELAY so the handler's switch can tell
     * the two apart.
     */
    private final int MP4_VIDEO_REMINDE = 2000;//定时器发消息的标志
    /**
     * Message code for the delayed study-data post that onPause sends; arg1 carries the playback
     * position in milliseconds.
     */
    private final int VIDEO_NODE_POST_DELAY = 1000;
    /**
     * Prefix put in front of course or node video paths that are not already http URLs before they
     * are streamed.
     */
    private String uriHead = "https://learning.example";
    private LinearLayout menu;

    private TextView course_score;

    AlertDialog playDialog;
    private AlertDialog dialog = null;
    /**
     * True while the non-cancelable next-node dialog is open; onResume checks it and skips seeking
     * and restarting playback so the video does not resume behind the dialog.
     */
    boolean nextDialogShow = false;
    /**
     * Set in onResume from downFinishCourseDao; when true, courseDown only reports that the
     * download is complete.
     */
    private boolean finishCourse;

    /**
     * The current course. It is built from the "info" extra, or is a new CourseInfo holding only
     * the CourseId extra. onCourseDetail replaces it once the full details arrive.
     */
    private CourseInfo info = null;
    /**
     * Node now playing. It starts as an empty NodeBean, so the list click handler returns early
     * until playVideo has chosen a real node.
     */
    private NodeBean node = new NodeBean();

    private NodeItemAdapter nodeItemAdapter;
    /**
     * Set by playVideo just before its programmatic item click, so the click handler skips its
     * "already playing" check for the start node; the handler resets it to false.
     */
    private boolean auto = false;
    /**
     * Height of the video view in portrait, captured on the first switch to landscape and handed
     * back to setNormalScreen when the screen returns to portrait.
     */
    private int hight = 0;
    /**
     * Adapter index of the current node, -1 while none is chosen; the next-node dialog advances
     * it.
     */
    private int nodePosition = -1;
    /**
     * NODEPOSITION extra. A value other than -1 means the course was opened from the download
     * list, so the saved info is played without fetching details and the node list is written back
     * on pause.
     */
    private int intentPosition = -1;
    private List<NodeBean> nodeList = new ArrayList<>();

    private VideoControlView videoControlView;
    /**
     * True while the comments tab is selected, so returning from landscape keeps the download
     * button hidden.
     */
    private boolean showComment = false;
    private String intentCourseId;


    //mp4
    private Timer timer;
    private mP4TimerTask mP4TimerTask;

    /**
     * Runs on the Timer's own thread, so it only sends a message; the pause and the dialog happen
     * in videoHandler on the main thread.
     */
    class mP4TimerTask extends TimerTask {

        @Override
        public void run() {
            //判断是否正在播放，发消息让handler弹出对话框，暂停视频。
            videoHandler.sendEmptyMessage(MP4_VIDEO_REMINDE);
        }
    }

    public PlayVideoActivity() {
    }

    /**
     * Order matters here: intent extras are resolved into info before initview and initdata, which
     * both read the course id, and the reminder timer is started last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole time this window is shown, so the display does not
        // sleep during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_video);
        // Registered in the application-wide activity list; onDestroy removes it again.
        MyApplication.activityList.add(this);
        info = (CourseInfo) getIntent().getSerializableExtra("info");
        intentPosition = getIntent().getIntExtra("NODEPOSITION", -1);
        intentCourseId = getIntent().getStringExtra("CourseId");

        // The CourseId extra wins and is written into info, creating info if needed; otherwise the
        // id is read back from info. For example, extras holding only CourseId "42" give a new
        // CourseInfo whose id is "42".
        if (!TextUtils.isEmpty(intentCourseId)) {
            if (info == null) {
                info = new CourseInfo();
            }
            info.setCourseId(intentCourseId);
        } else {
            if (info != null) {
                intentCourseId = info.getCourseId();
            }
        }

        initview();
        initdata();

        // 1000 * 60 * 5 = 300000 ms serves as both the first delay and the period. playNextNode
        // and the continue button cancel this Timer and schedule a fresh one.
        timer = new Timer();
        mP4TimerTask = new mP4TimerTask();
        //每隔五分钟提示继续学习课程
        timer.schedule(mP4TimerTask, 1000 * 60 * 5, 1000 * 60 * 5);

    }

    /**
     * Binds the layout views and wires the tab and download listeners; info must already be set
     * because the comment controller is built from its course id.
     */
    @SuppressLint("SetTextI18n")
    private void initview() {

        videoControlView = findViewById(R.id.common_videoView);

        detail_column = findViewById(R.id.detail_column);
        nodeview_column = findViewById(R.id.nodeview_column);
        comment_column = findViewById(R.id.comment_column);
        comment_column_tx = findViewById(R.id.comment_column_tx);
        nodeview_column_tx = findViewById(R.id.nodeview_column_tx);
        detail_column_tx = findViewById(R.id.detail_column_tx);

        cursor1 = findViewById(R.id.cursor1);
        cursor2 = findViewById(R.id.cursor2);
        cursor3 = findViewById(R.id.cursor3);

        layout_detail = findViewById(R.id.layout_detail);
        layout_nodelv = findViewById(R.id.layout_nodelv);
        layout_evaluate = findViewById(R.id.layout_evaluate);

        courseName = findViewById(R.id.courseName);
        course_ratingBar = findViewById(R.id.course_RatingBar);
        course_score = findViewById(R.id.course_score);
        course_count = findViewById(R.id.course_count);
        teacher = findViewById(R.id.teacher);
        course_classify = findViewById(R.id.Course_classify);
        course_credit = findViewById(R.id.course_credit);
        course_duration = findViewById(R.id.Course_Duration);
        course_progress = findViewById(R.id.course_progress);

        course_description = findViewById(R.id.course_description);

        down = findViewById(R.id.course_down);
        // Starting label of the download button; onResume changes it when the course is recorded
        // as fully downloaded.
        down.setCurrentText("点击下载");
        down.setShowBorder(true);


        node_listview = findViewById(R.id.node_list);
        // The controller is kept only as a local and is given the evaluation layout and the course
        // id to work with.
        PlayVideoCommentController commentController = new PlayVideoCommentController(this, findViewById(R.id.layout_evaluate), info.getCourseId());

        detail_column.setOnClickListener(this);
        nodeview_column.setOnClickListener(this);
        comment_column.setOnClickListener(this);
        down.setOnClickListener(this);
    }

    /**
     * Creates the DAOs, the presenter and the node adapter, registers the list and completion
     * listeners, then starts playback or the detail fetch. The listeners are registered before
     * anything plays.
     */
    private void initdata() {
        downCourseIndoDao = new DownCourseIndoDao();
        downFinishDao = new DownFinishCourseDao();
        nstdcProgressDao = new NstdcProgressDao();
        nodeProgressDao = new NodeProgressDao();
        nodeSaveDao = new NodeSaveDao();
        downFileDao = new DownFileDao();
        downFinishCourseDao = new DownFinishCourseDao();
        // The activity is passed both as context and as CourseDetailCallBack, so GetCourseDetail
        // reports back through onCourseDetail.
        playVideoPresenter = new PlayVideoPresenter(PlayVideoActivity.this, this, nstdcProgressDao, nodeSaveDao);
        //初始化nodeitemadapetr
        nodeItemAdapter = new NodeItemAdapter(this);
        node_listview.setAdapter(nodeItemAdapter);
        // Every node switch runs through this listener, including the programmatic
        // performItemClick calls from playVideo and from the next-node dialog.
        node_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                videoControlView.progressBar.setVisibility(View.VISIBLE);

                // An empty node id means playVideo has not chosen a node yet, so there is nothing
                // to compare against or play.
                if (TextUtils.isEmpty(node.getNodeId()))
                    return;
                // Tapping the node that is already playing shows a toast instead of restarting it,
                // unless the click came from playVideo with auto set.
                if (node.getNodeId().equals(nodeItemAdapter.getItem(position).getNodeId())
                        && !auto) {
                    ToastUtil.showToast("该课程已经在播放了！");
                    return;
                }
                auto = false;
                // Progress is saved only for the node being left, not when the same node is
                // re-clicked automatically. The save runs on a separate thread because it touches
                // the database and the network.
                if (!node.getNodeId().equals(nodeItemAdapter.getItem(position).getNodeId())) {
                    LogUtils.e("nodeid", node.getNodeId() + "--get" + nodeItemAdapter.getItem(position).getNodeId());
                    int currentPosition = videoControlView.videoView.getCurrentPosition();
                    NodeSave_UploadThread nodeThread = new NodeSave_UploadThread(info.getCourseId(), node, currentPosition);
                    nodeThread.start();
                }
                // The position, the selection highlight and node are all updated before
                // playNextNode and setUpdateSigleTime, so both see the new node.
                nodePosition = position;
                nodeItemAdapter.selected(nodePosition);
                node = nodeItemAdapter.getItem(position);
                playNextNode(info.getCourseName(), node);

                videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), node.getNodeName(), node.getNodeId(), node);

            }
        });

        //回调
        init_node_video();
        // Login polling starts only when a network is reported (status above 0) and a user name is
        // set.
        if (NetworkStatus.getNetWorkStatus(this) > 0 && User.getInstance().getUserName() != null) {
            CheckLoginThread checkLoginThread = new CheckLoginThread(PlayVideoActivity.this);
            checkLoginThread.start();
        }

        //判断是否能连上网络
        if ((NetworkStatus.getNetWorkStatus(this) > 0) && intentPosition == -1) {
            playVideoPresenter.GetCourseDetail(intentCourseId);
        } else {
            if (intentPosition != -1) {
                playVideo(info);
            } else {
                ToastUtil.showToast("网络连接失败.");
            }
        }

        // Player-level completion listener. It shows a "播放完成" dialog whose confirm button stops
        // the reminder timer; the course-type logic lives in the VideoControlView callback set in
        // init_node_video.
        videoControlView.videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // This reuses the playDialog field that the five-minute reminder also assigns.
                playDialog = new AlertDialog.Builder(PlayVideoActivity.this).create();
                playDialog.setCanceledOnTouchOutside(true);
                playDialog.show();
                Window window = playDialog.getWindow();
                window.setContentView(R.layout.dialog_playnextnode);
                Button button = (Button) window.findViewById(R.id.btn_confim);
                TextView title = (TextView) window.findViewById(R.id.dialog_content);
                title.setText("播放完成");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playDialog.dismiss();
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (mP4TimerTask != null) {
                            mP4TimerTask.cancel();
                            mP4TimerTask = null;
                        }
                    }
                });
                Log.i("abcd", "播放完成 进度为：" + videoControlView.videoView.getCurrentPosition());
            }

        });
    }


    /**
     * The three tab headers each show one of the detail, node and comment layouts, color their own
     * title, show their own underline cursor and hide the others. The download button is hidden
     * only on the comments tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_column:
                showComment = true;
                comment_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.black));
                detail_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_evaluate.setVisibility(View.VISIBLE);
                layout_detail.setVisibility(View.GONE);
                layout_nodelv.setVisibility(View.GONE);
                //下划线
                cursor1.setVisibility(View.GONE);
                cursor3.setVisibility(View.VISIBLE);
                cursor2.setVisibility(View.GONE);
                down.setVisibility(View.GONE);
                break;
            case R.id.detail_column:
                showComment = false;
                detail_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                comment_column_tx.setTextColor(getResources().getColor(R.color.black));
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_detail.setVisibility(View.VISIBLE);
                layout_nodelv.setVisibility(View.GONE);
                layout_evaluate.setVisibility(View.GONE);
                cursor1.setVisibility(View.VISIBLE);
                cursor2.setVisibility(View.GONE);
                cursor3.setVisibility(View.GONE);
                down.setVisibility(View.VISIBLE);
                break;
            case R.id.nodeview_column:
                showComment = false;
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                comment_column_tx.setTextColor(getResources().getColor(R.color.black));
                detail_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_nodelv.setVisibility(View.VISIBLE);
                layout_detail.setVisibility(View.GONE);
                layout_evaluate.setVisibility(View.GONE);
                cursor1.setVisibility(View.GONE);
                cursor3.setVisibility(View.GONE);
                cursor2.setVisibility(View.VISIBLE);
                down.setVisibility(View.VISIBLE);
                break;
            case R.id.course_down:
                // Storage permissions are requested first; courseDown runs only from onGranted,
                // and a refusal just shows a toast.
                XXPermissions.with(this)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                courseDown();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                Toast.makeText(PlayVideoActivity.this, "你已拒绝文件管理权限，无法使用课程下载功能，如需开启，请前往手机设置界面打开文件管理权限",Toast.LENGTH_SHORT).show();
                            }
                        });

                break;
        }
    }

    /**
     * Restarts the reminder timer, picks a local or remote source for the node, then seeks:
     * finished nodes start at zero with seeking allowed, others resume at the saved point with
     * seeking locked.
     */
    private void playNextNode(String courseName, NodeBean node) {

        // The old task and Timer are cancelled before new ones are made, so only one five-minute
        // reminder cycle is running.
        if (mP4TimerTask != null) {
            mP4TimerTask.cancel();
            mP4TimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        mP4TimerTask = new mP4TimerTask();
        timer.schedule(mP4TimerTask, 1000 * 60 * 5, 1000 * 60 * 5);
        LogUtils.e("init_node_video", "playNextNode_计时器重开");

        // Local copy path is downrootPath + courseName + "/" + nodeId + "." + extension; for
        // course "A", node "n1" and an mp4 extension that is downrootPath + "A/n1.mp4". Streaming
        // is used only when that file does not exist.
        String extensionName = Filehelper.getInstance().getExtensionName(node.getMp4());
        String mp4Path = AppConstants.downrootPath + courseName + "" +
                "/" + node.getNodeId() + "." + extensionName;
        if (Filehelper.getInstance().fileIsExists(mp4Path)) {
            videoControlView.start(mp4Path);
        } else {
            // Node URLs containing "http" anywhere are used as they are; anything else is treated
            // as a path under uriHead.
            if (node.getMp4().contains("http")) {
                videoControlView.start(node.getMp4());
            } else {
                videoControlView.start(uriHead + node.getMp4());
            }
        }
        //判断是否学完
        if (node.getStatus().equals("C")) {
            videoControlView.seekTo(0);
            videoControlView.videoSeekBar.setEnabled(true);
        } else {
            videoControlView.videoSeekBar.setEnabled(false);
            //比较时间，取较大的
            int seekTime = 0;
            if (node.getTime() != null && !node.getTime().equals("")) {
                seekTime = Integer.parseInt(node.getTime()) * 1000;
            }
            //获取本地记录学习时间
            int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            int progress = nodeProgress > seekTime ? nodeProgress : seekTime;
            videoControlView.seekTo(progress);
            Log.e("node进度", "nodeProgress ? seekTime" + nodeProgress + "=" + seekTime + "progress" + progress);
        }
    }

    /**
     * Registers the VideoControlView completion callback, whose behavior depends on the course
     * type. It must be registered before playback starts in initdata.
     */
    public void init_node_video() {

        videoControlView.setVideoCompelteListener(new ChnnelCallBack.VideoCompelteInterface() {
            @Override
            public void VideoCompelteListener() {
                //视频播放完成之后的监听
                //区分课程类型
                if ("JYAicc".equals(info.getCourseType())) {
                    if (node != null) {
                        node.setStatus("C");
                        nodeItemAdapter.notifyDataSetChanged();
                    }
                    nextDialogShow = true;

                    if (mP4TimerTask != null) {
                        mP4TimerTask.cancel();
                        mP4TimerTask = null;
                    }

                    final AlertDialog alertDialog = new AlertDialog.Builder(PlayVideoActivity.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    window.setContentView(R.layout.dialog_playnextnode);
                    Button button = window.findViewById(R.id.btn_confim);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            nextDialogShow = false;
                            //点击后立即进入下一个节点
                            if (nodePosition != -1 && (nodePosition + 1) < nodeItemAdapter.getCount()) {
                                nodePosition++;
                                videoControlView.progressBar.setVisibility(View.VISIBLE);
                                Toast.makeText(PlayVideoActivity.this, "正在准备下一个章节", Toast.LENGTH_SHORT).show();
                                node_listview.performItemClick(
                                        node_listview.getChildAt(nodePosition),
                                        nodePosition, node_listview.getItemIdAtPosition(nodePosition)
                                );
                                videoControlView.startPlayVideo();
                            }
                        }
                    });
                }
                // Single-video course: completion shows 100%, unlocks seeking, uploads the final
                // position as an HHmmss string plus milliseconds, and stops the reminder timer for
                // good.
                if ("Mp4".equals(info.getCourseType())) {
                    course_progress.setText("100%");
                    videoControlView.videoSeekBar.setEnabled(true);
                    int currentPosition = videoControlView.videoView.getCurrentPosition();
                    String time = getVideoTime(currentPosition);
                    playVideoPresenter.uploadTimeNode(time, info.getCourseId(), currentPosition);
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    if (mP4TimerTask != null) {
                        mP4TimerTask.cancel();
                        mP4TimerTask = null;
                    }
                }
            }
        });
    }

    /**
     * Fills the detail tab from info, then starts playback by course type: a single video plays
     * directly, a node course picks its start node and routes through the list click listener.
     */
    public void playVideo(CourseInfo info) {

        float score = Float.parseFloat(info.getAvgScore());
        course_score.setText(info.getAvgScore() + "分");
        course_ratingBar.setStar(score);
        course_count.setText(info.getUserCount() + "人学过");
        Log.e("xxxxxxxxxxxxxxxxxxx", info.getChannelName());
        course_classify.setText(info.getChannelName());
        course_description.setText("    " + info.getDescription());
        courseName.setText(info.getCourseName());
        teacher.setText("讲师: " + info.getTeacherName());
        // Credits without a decimal point get ".0" added, so "2" shows "2.0分" and "2.5" shows
        // "2.5分".
        if (info.getCredit().contains(".")) {
            course_credit.setText(info.getCredit() + "分");
        } else {
            course_credit.setText(info.getCredit() + ".0分");
        }

        course_duration.setText(info.getDuration() + "分钟");
        course_progress.setText(info.getBrowseScore());

        videoControlView.videoControl_title.setText(info.getCourseName());
        //区分课程类型
        if ("Mp4".equals(info.getCourseType())) {
            nodeview_column.setVisibility(View.GONE);
            String extensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
            // Local copy path is downrootPath + courseName + "/" + courseName + "." + extension,
            // with the extension taken from the online URL.
            String mp4Path = AppConstants.downrootPath + info.getCourseName() + "" +
                    "/" + info.getCourseName() + "." + extensionName;
            if (Filehelper.getInstance().fileIsExists(mp4Path)) {
                videoControlView.start(mp4Path);
            } else {
                if (info.getOnlineUrl().startsWith("http")) {
                    videoControlView.start(info.getOnlineUrl());
                } else {
                    videoControlView.start(uriHead + info.getOnlineUrl());
                }
            }
            // Locally saved position in milliseconds; -1 when nothing is stored.
            int progress = nstdcProgressDao.findProgress(info.getCourseId());

            int mp4Location = 0;
            // lastLocation is in seconds and becomes milliseconds. The larger of server and local
            // wins: "30" with local 45000 plays from 45000, and "30" with local -1 plays from
            // 30000.
            if (TextUtils.isEmpty(info.getLastLocation()) || "".equals(info.getLastLocation())) {
                mp4Location = 0;
            } else {
                mp4Location = Integer.parseInt(info.getLastLocation()) * 1000;
            }
            //根据本地和服务器上的记录信息来判断从哪开始播放
            if (mp4Location <= progress) {
                mp4Location = progress;
            }
            Log.e("单视频续播", "progress" + progress + "--mp4Location" + mp4Location);
            videoControlView.videoView.seekTo(mp4Location);

            // Seeking is unlocked only when BrowseScore contains "100"; otherwise the seek bar
            // stays disabled so the video cannot be skipped.
            if (info.getBrowseScore() != null && info.getBrowseScore().contains("100")) {
                videoControlView.videoSeekBar.setEnabled(true);
            } else {
                videoControlView.videoSeekBar.setEnabled(false);
            }
            // The node argument is null for single-video courses because there is no node to
            // track.
            videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), info.getCourseName(), info.getCourseId() + "", null);
        } else {
            if ("JYAicc".equals(info.getCourseType())) {
                if (NetworkStatus.getNetWorkStatus(PlayVideoActivity.this) < 0 || intentPosition != -1) {
                    // Offline, or opened from the download list: nodes come from the saved info. The
                    // position comes from the intent, or from the saved position, which is -1 when
                    // none is stored.
                    nodeList = info.getNodeList();
                    nodeItemAdapter.setData(nodeList);
                    if (intentPosition != -1) {
                        //离线观看
                        node = nodeList.get(intentPosition);
                        nodePosition = intentPosition;
                    } else {
                        int position = nodeSaveDao.findPosition(info.getCourseId());
                        if (position != -1) {
                            node = nodeList.get(position);
                            nodePosition = position;
                        }
                    }
                } else {
                    // Online start: the node whose id matches lastNodeId is chosen, or the first
                    // node when lastNodeId is null. When there is no match, or the list is empty,
                    // node and nodePosition keep their previous values.
                    if (intentPosition == -1) {
                        //在线
                        for (int i = 0; i < nodeList.size(); i++) {
                            if (info.getLastNodeId() == null) {
                                node = nodeList.get(0);
                                nodePosition = 0;
                                break;
                            }
                            if (info.getLastNodeId().equals(nodeList.get(i).getNodeId())) {
                                node = nodeList.get(i);
                                nodePosition = i;
                                break;
                            }
                        }
                    } else {
                        node = nodeList.get(intentPosition);
                        nodePosition = intentPosition;
                    }
                    LogUtils.e("onCourseDetail", node.toString() + "nodePosition" + nodePosition);
                }

                // Marks the next click as automatic, so the listener does not reject it as the
                // node already playing.
                auto = true;

                // The start goes through the same listener as a user tap, so selection
                // highlighting, playNextNode and setUpdateSigleTime all run for the first node
                // too.
                node_listview.performItemClick(
                        node_listview.getChildAt(nodePosition),
                        nodePosition, node_listview.getItemIdAtPosition(nodePosition)
                );

            } else {
                ToastUtil.showToast("视频类型不正确");
            }
        }
    }


    /**
     * 毫秒数转为时分秒字符串（HH:mm:ss 去掉冒号）
     *
     * @param times
     * @return
     */
    private String getVideoTime(int times) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");//初始化Formatter的转换格式。// 格式化时间

        int offset = TimeZone.getDefault().getRawOffset();
        String showtime = simpleDateFormat.format(times - offset);
        String uptime = showtime.replace(":", "").replace(" ", "");
        LogUtils.e("uptime", "ms==" + times + " hms==" + showtime + "uptime==" + uptime);
        return uptime;
    }

    /**
     * Refreshes the download label, then seeks back to the locally saved position and restarts
     * playback, unless the next-node dialog is open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //判断当前课程是否有下载
        finishCourse = downFinishCourseDao.findFinishCourse(info.getCourseId());
        if (finishCourse) {
            down.setCurrentText("下载完成");
        }

        if (!nextDialogShow) {
            //判断是哪个课程
            if ("Mp4".equals(info.getCourseType())) {
                int progress = nstdcProgressDao.findProgress(info.getCourseId());
                // A missing record (-1) becomes 0, so playback starts from the beginning instead
                // of seeking to a negative position.
                progress = (progress == -1 ? 0 : progress);
                videoControlView.seekTo(progress);
            } else if ("JYAicc".equals(info.getCourseType())) {
                //如果node不为为空，并且node的id不为空
                if (node != null) {
                    if ((node.getNodeId() != null)) {
                        int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
                        nodeProgress = nodeProgress == -1 ? 0 : nodeProgress;
                        videoControlView.seekTo(nodeProgress);
                    }
                }
            }
            videoControlView.videoView.start();
            videoControlView.startPlayVideo();
        }
    }

    /**
     * Pauses playback and, for a logged-in user, saves where playback stopped. Nodes are saved
     * locally with a delayed post, single videos are uploaded directly, and downloaded node
     * courses are written back.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Stops CheckLoginThread's polling loop at its next check.
        Activity_Survive = false;

        if (info == null) {
            return;
        }
        videoControlView.videoView.pause();
        //先判断用户是否为空，然后在判断是是否是未下载完课程开始播放并记录当前播放位置
        if (TextUtils.isEmpty(User.getInstance().getUserName())) {
            return;
        }
        //记录播放到几分钟
        int currentPosition = videoControlView.videoView.getCurrentPosition();
        // Only courses whose adapter holds nodes take this branch. Local node progress is updated
        // or inserted, then the post to the server is delayed 500 ms through videoHandler, which
        // reads node and nodePosition when it runs.
        if (!(nodeItemAdapter.getNodeList() == null)) {
            if (!(nodeItemAdapter.getNodeList().size() <= 0)) {
                int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
                if (nodeProgress != -1) {
                    //说明本地找到了记录，更新
                    nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), currentPosition);
                } else {
                    //本地没有记录，第一次添加
                    nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
                }
                //通过handler延迟发送postUserStudyData
                Message message = new Message();
                message.what = VIDEO_NODE_POST_DELAY;
                message.arg1 = currentPosition;
                videoHandler.sendMessageDelayed(message, 500);
            }
        }
        // Single-video progress is uploaded at once, both as an HHmmss string and in milliseconds.
        if ("Mp4".equals(info.getCourseType())) {
            String time = getVideoTime(currentPosition);
            //上传视频进度
            playVideoPresenter.uploadTimeNode(time, info.getCourseId(), currentPosition);
        }

        //如果是下载过的课程，则更新当前的记录的节点
        if (intentPosition != -1 && "JYAicc".equals(info.getCourseType())) {
            info.setNodeList(nodeItemAdapter.getNodeList());
            downCourseIndoDao.updateDownCoureseInfo(info.getCourseId(), info);
        }
    }

    /**
     * Stops playback and cancels the reminder timer so its task cannot post to videoHandler after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Activity_Survive = false;
        videoControlView.videoView.stopPlayback();
        if (timer != null) {
            timer.cancel();
            timer.purge();//从计时器的任务队列中删除所有已经取消的任务
            timer = null;
        }
        if (mP4TimerTask != null) {
            mP4TimerTask.cancel();
            mP4TimerTask = null;
        }
        MyApplication.activityList.remove(this);
    }

    /**
     * Landscape goes fullscreen and hides the download button, recording the portrait height only
     * once. Portrait clears fullscreen, restores that height and shows the button again unless the
     * comments tab is open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {


            //隐藏掉除视频播放控件外的其它控件
            if (hight == 0) {
                hight = videoControlView.getMeasuredHeight();
            }
            // 横屏显示
            //设置成全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoControlView.setFullScreen();
            down.setVisibility(View.GONE);
        } else {
            //退出全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoControlView.setNormalScreen(hight);
            if (showComment) {
                down.setVisibility(View.GONE);
            } else {
                down.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * In portrait, Back closes the activity; in landscape it only forces portrait, so the first
     * press leaves fullscreen instead of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //重写此方法用于竖屏时的返回按钮的样式
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 获取你当前屏幕的方向
            int mOrientation = getResources().getConfiguration().orientation;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                this.finish(); // 直接退出就可以了
            } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制竖屏
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Presenter callback with the fetched details. Node courses load their node list into the
     * adapter first, so playVideo can choose the start node from it.
     */
    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        //获取课程信息成功时
        if (courseInfo != null) {
            this.info = courseInfo;
            if ("JYAicc".equals(info.getCourseType())) {
                nodeList = info.getNodeList();
                nodeItemAdapter.setData(nodeList);
            }
            // Playback starts directly when the status is 0 or below, or exactly 2; the dialog
            // text shows that any other positive status stands for a mobile data connection, which
            // gets a confirmation first.
            if (NetworkStatus.getNetWorkStatus(this) <= 0 || NetworkStatus.getNetWorkStatus(PlayVideoActivity.this) == 2) {
                playVideo(info);
            } else {
                NoWifiAlert(PlayVideoActivity.this);
            }
        } else {
            //获取课程信息失败时
            ToastUtil.showToast("获取课程信息失败");
        }
    }

    //提示框
    public void NoWifiAlert(Context context) {

        new AlertDialog.Builder(context)
                .setTitle("警告")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("目前网络状态为:数据流量，是否继续播放视频?")
                .setCancelable(false)
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        playVideo(info);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("暂不播放", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Queues the current course for download. It needs a non-empty online URL, and it needs a
     * network unless the course was opened from the download list.
     */
    private void courseDown() {
        if (this.info == null || this.info.getOnlineUrl() == null || this.info.getOnlineUrl().equals("")) {
            ToastUtil.showToast("下载链接异常");
            return;
        }
        //不是从下载观看，并且没有网络得提示
        if (intentPosition == -1 && NetworkStatus.getNetWorkStatus(this) < 0) {
            ToastUtil.showToast("网络连接失败.");
            return;
        }

        String downpath = "";
        if (finishCourse) {
            ToastUtil.showToast("已经下载完成!");
            down.setCurrentText("下载完成");
        } else {
            // Single video on first download: one DownFileInfo is created paused, handed to
            // DownManager and recorded with its extension. When a record already exists, the
            // stored file info is toggled between download and pause, or recreated if missing.
            if ("Mp4".equals(info.getCourseType())) {
                String extensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
                if (info.getOnlineUrl().startsWith("http")) {
                    downpath = info.getOnlineUrl();
                } else {
                    downpath = "https://learning.example" + info.getOnlineUrl();
                }
                CourseInfo findCourseInfo = downCourseIndoDao.findCourseInfo(info.getCourseId());
                if (findCourseInfo == null) {
                    ArrayList<DownFileInfo> downs = new ArrayList<>();
                    DownFileInfo downFileInfo = new DownFileInfo(info.getCourseName(), null, downpath);
                    downFileInfo.setState(DownManager.STATE_PAUSE);
                    //放在下载管理列表中
                    DownManager.getInstance().download(downFileInfo);
                    info.setExtensionName(extensionName);
                    downs.add(downFileInfo);
                    ToastUtil.showToast("正在下载.....");
                    downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), info.getCourseId(), info, downs);

                } else {
                    ToastUtil.showToast("继续下载");
                    // Download entries for single videos are keyed by the course name twice, the
                    // same key getDownlaodProgress and getDownLoadStatus use for downMap.
                    DownFileInfo downFileInfo = downFileDao.findDownFileInfo(info.getCourseName() + info.getCourseName());
                    if (downFileInfo != null) {
                        if (downFileInfo.getState() != DownManager.STATE_DOWNLOADING) {
                            DownManager.getInstance().download(downFileInfo);
                        } else {
                            DownManager.getInstance().pause(downFileInfo);
                        }
                    } else {
                        DownFileInfo newDownFileInfo = new DownFileInfo(this.info.getCourseName(), null, downpath);
                        newDownFileInfo.setState(DownManager.STATE_PAUSE);
                        //放在下载管理列表中
                        DownManager.getInstance().download(newDownFileInfo);
                    }
                }
            } else if ("JYAicc".equals(info.getCourseType())) {
                // Node course: one DownFileInfo per node is created paused and handed to
                // DownManager, and the course record is inserted only when none exists yet.
                info.setNodeList(nodeList);
                //JYAacc下载
                if (nodeList.size() <= 0) {
                    return;
                }
                String extensionName = Filehelper.getInstance().getExtensionName(nodeList.get(0).getMp4());
                info.setExtensionName(extensionName);
                ToastUtil.showToast("继续下载.....");
                ArrayList<DownFileInfo> downs = new ArrayList<>();
                for (int i = 0; i < nodeList.size(); i++) {
                    NodeBean nodeBean = nodeList.get(i);
                    //url
                    if (nodeBean.getMp4().startsWith("http")) {
                        downpath = nodeBean.getMp4();
                    } else {
                        downpath = "https://learning.example" + nodeBean.getMp4();
                    }
                    DownFileInfo downFileInfo = new DownFileInfo(this.info.getCourseName(), nodeBean, downpath);
                    downFileInfo.setState(DownManager.STATE_PAUSE);
                    downs.add(downFileInfo);
                    DownManager.getInstance().download(downFileInfo);
                }
                CourseInfo findCourseInfo = downCourseIndoDao.findCourseInfo(info.getCourseId());
                if (findCourseInfo == null) {
                    downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), info.getCourseId(), info, downs);
                }
            } else {
                ToastUtil.showToast("视频类型不正确");
            }
        }
    }

    /**
     * Login-expired dialog. Playback stops, and on confirm every download in downloadInfoMap is
     * cancelled, the user is reset, LoginActivity is started from the push service context, and
     * this activity finishes.
     */
    public void showDialog() {
        videoControlView.videoView.stopPlayback();
        final AlertDialog alertDialog = new AlertDialog.Builder(GTServiceManager.context).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_401);
        Button button = (Button) window.findViewById(R.id.btn_confim);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                for (Callback.Cancelable cancelable : MyApplication.downloadInfoMap.values()) {
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                }
                Intent intent = new Intent(GTServiceManager.context, LoginActivity.class);
                User.getInstance().reset();
                GTServiceManager.context.startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 关于下载过程中得到的相关参数
     * Mp4类型的 主动查询 progrss
     * JYAicc 需要经过循环查找找出百分比
     */
    private int getDownlaodProgress() {
        double progress_ = 0.0;
        if ("Mp4".equals(info.getCourseType())) {
            DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
            if (downFileInfo != null) {
                progress_ = downFileInfo.getProgress();
            }
        } else if ("JYAicc".equals(info.getCourseType())) {
            //判断是否下载过了
            List<DownFileInfo> downs = downCourseIndoDao.findCourseInfoList(info.getCourseId());
            float progress = 0;
            for (int i = 0; i < downs.size(); i++) {
                DownFileInfo downFileInfo = downs.get(i);
                DownFileInfo liveDownFileInfo = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
                if (liveDownFileInfo != null) {
                    progress = progress + liveDownFileInfo.getProgress() * 1.0f / downs.size();
                }
            }
            progress_ = progress;
            LogUtils.e("多视频进度", "" + progress_);
        }
        return (int) progress_;
    }

    /**
     * Single videos return the live state, or 0 without an entry. Node courses return 0 when any
     * live entry is missing, 1 when any is downloading, 4 when every file is finished, and 2
     * otherwise.
     */
    private int getDownLoadStatus() {
        if ("Mp4".equals(info.getCourseType())) {
            DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
            return downFileInfo != null ? downFileInfo.getState() : 0;
        }
        if ("JYAicc".equals(info.getCourseType())) {
            //判断是否下载过了
            int finish = 0;
            List<DownFileInfo> downs = downCourseIndoDao.findCourseInfoList(info.getCourseId());
            if (downs != null) {
                for (int i = 0; i < downs.size(); i++) {
                    DownFileInfo downFileInfo = downs.get(i);
                    DownFileInfo liveDownFileInfo = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
                    if (liveDownFileInfo == null) {
                        return 0;
                    }
                    int state = liveDownFileInfo.getState();
                    if (state == DownManager.STATE_DOWNLOADING) {
                        return 1;
                    } else if (state == DownManager.STATE_FINISH) {
                        finish = finish + 4;
                    }
                }
                // Each finished file adds 4, so the total equals 4 × count only when all are
                // finished; three finished files give 12 == 12. The nonzero check keeps an empty
                // record from counting as finished.
                if (finish != 0 && finish == (4 * downs.size())) {
                    return 4;
                }
            } else {
                // With no stored record, local files with the course's extension in the course
                // folder are counted, and a count equal to the node count means everything is
                // downloaded.
                if (nodeList.size() == 0) return 0;
                String downroot = AppConstants.downrootPath + "/" + info.getCourseName();
                String extensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
                int mp4Num = Filehelper.getInstance().GetMp4Num(downroot, extensionName);
                if (mp4Num == nodeList.size()) {
                    return 4;
                }
            }
        }
        return 2;
    }

    /**
     * The Handler is created in the constructor, which runs on the main thread from initdata, so
     * the final post runs on the main thread.
     */
    class CheckLoginThread extends Thread {
        private Context context;
        private Handler handler;

        public CheckLoginThread(Context context) {
            this.context = context;
            handler = new Handler();
        }

        @Override
        public void run() {
            super.run();
            // Checks once a minute while the activity is active and leaves the loop early when the
            // presenter reports "offline"; the post that follows acts only if the activity is
            // still active.
            while (Activity_Survive) {
                try {
                    String status = playVideoPresenter.CheckLoginStatus();
                    if ("offline".equals(status)) {
                        break;
                    }
                    //每分钟检查一次登录状态
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //判断当前Activity是可见的
                    if (Activity_Survive) {
                        onPause();
                        showDialog();
                    } else {
                        Log.i("PlayVideoActivity", "one Thread is stoped");
                    }

                }
            });
        }
    }

    /**
     * Shared between the main thread and CheckLoginThread; onPause and onDestroy set it to false.
     */
    private boolean Activity_Survive = true;

    /**
     * Saves and posts the progress of a node being left; it takes the node, its playback position
     * and its list index when it is constructed.
     */
    private class NodeSave_UploadThread extends Thread {
        String CourseId;
        NodeBean node;
        int currentPosition;
        int nodePosition;

        public NodeSave_UploadThread(String courseId, NodeBean node, int currentPosition) {
            CourseId = courseId;
            this.node = node;
            this.currentPosition = currentPosition;
            // The index of the node being left, taken here: the activity's nodePosition moves on
            // to the next node while this thread runs.
            this.nodePosition = nodeItemAdapter.getNodeList().indexOf(node);
        }

        @Override
        public void run() {
            super.run();
            int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            if (nodeProgress != -1) {
                // Local progress only moves forward: a stored 60000 with current 30000 keeps
                // 60000, so replaying the start of a node does not lower it.
                int progress = nodeProgress > currentPosition ? nodeProgress : currentPosition;
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), progress);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }
            playVideoPresenter.postUserStudyData(CourseId, node, currentPosition, nodePosition);
        }
    }

    /**
     * Main-thread handler for the reminder ticks from the Timer thread and the delayed progress
     * posts from onPause.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MP4_VIDEO_REMINDE:
                    // The reminder acts only while video is playing; if playback is already
                    // paused, nothing happens and the timer keeps its schedule.
                    if (videoControlView.videoView.isPlaying()) {
                        videoControlView.videoPauseBtn.performClick();
                        if (mP4TimerTask != null) {
                            mP4TimerTask.cancel();
                            mP4TimerTask = null;
                            LogUtils.e("handleMessage", "mP4TimerTask清空" + mP4TimerTask);
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        playDialog = new AlertDialog.Builder(PlayVideoActivity.this).create();
                        playDialog.setCancelable(false);
                        playDialog.show();
                        Window window = playDialog.getWindow();
                        window.setContentView(R.layout.dialog_playnextnode);
                        Button button = (Button) window.findViewById(R.id.btn_confim);
                        TextView title = (TextView) window.findViewById(R.id.dialog_content);
                        title.setText("继续播放");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playDialog.dismiss();
                                // Confirming resumes through the player's play button and starts a
                                // fresh five-minute timer.
                                videoControlView.videoPlayImg.performClick();
                                if (mP4TimerTask != null) {
                                    mP4TimerTask.cancel();
                                }
                                if (timer != null) {
                                    timer.cancel();
                                }
                                mP4TimerTask = new mP4TimerTask();
                                timer = new Timer();
                                timer.schedule(mP4TimerTask, 1000 * 60 * 5, 1000 * 60 * 5);
                                LogUtils.e("handleMessage", "继续播放__计时器重开");
                            }
                        });

                    }
                    break;
                case VIDEO_NODE_POST_DELAY:
                    int currentPosition = msg.arg1;
                    // Reads node and nodePosition as they are when the message is handled, 500 ms
                    // after onPause queued it.
                    playVideoPresenter.postUserStudyData(info.getCourseId(), node, currentPosition, nodePosition);
                    break;
            }
        }
    };
}
