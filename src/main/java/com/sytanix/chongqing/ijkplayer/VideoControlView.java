/*
 * Builds its whole UI in code around one IjkVideoView and listens to it as its StateListener.
 * start loads a path and asks for playback; a seekTo made just after is held by the video view
 * until preparation. A one-second tick on the main thread refreshes the seek bar and time text
 * while playing. Every REPORT_SECONDS counted ticks it hands the position to the
 * PlayVideoPresenter, with the target chosen by setUpdateSigleTime. The tick stops at completion
 * and on detach.
 */
package com.sytanix.chongqing.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.NodeBean;
import com.sytanix.chongqing.present.PlayVideoPresenter;
import com.sytanix.chongqing.utils.ToastUtil;

import java.util.Locale;

/**
 * The course player: the video with a title, a loading spinner, play/pause, a seek bar (usable only
 * while enabled) and a full-screen switch. While playing it reports the position once a minute
 * through the presenter given to setUpdateSigleTime: Mp4 as UploadTimeNode, a chapter as
 * SyncUserStudyData. At the end it calls the VideoCompelteInterface, then the video view's own
 * completion listener.
 */
public class VideoControlView extends FrameLayout implements IjkVideoView.StateListener {
    /**
     * Counted in ticks spent playing, not wall-clock time, because paused ticks do not count.
     */
    private static final int REPORT_SECONDS = 60;

    public IjkVideoView videoView;
    public ProgressBar progressBar;
    public TextView videoControl_title;
    public ImageView videoPlayImg;
    public ImageView videoPauseBtn;
    public SeekBar videoSeekBar;
    private TextView timeTv;

    /**
     * Tied to the main looper, so the tick can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChnnelCallBack.VideoCompelteInterface compelteListener;
    private CourseInfo info;
    private PlayVideoPresenter presenter;
    private String courseType;
    private String id;
    private NodeBean node;
    /**
     * Reset by each start; pausing keeps the count.
     */
    private int playedSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // While paused or not yet prepared, a tick changes nothing and counts nothing, but it
            // still reschedules.
            if (videoView.isPlaying()) {
                int pos = videoView.getCurrentPosition();
                // The max is set again on every tick because getDuration is 0 until the video is
                // prepared.
                videoSeekBar.setMax(videoView.getDuration());
                videoSeekBar.setProgress(pos);
                timeTv.setText(format(pos) + "/" + format(videoView.getDuration()));
                // Example: the 60th playing tick reports, then the 120th, even with pauses in
                // between.
                if (++playedSeconds % REPORT_SECONDS == 0) {
                    report(pos);
                }
            }
            // Reposts itself every time; only removeCallbacks stops the loop.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoControlView(Context context) {
        this(context, null);
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new IjkVideoView(context);
        videoView.setStateListener(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        videoControl_title = new TextView(context);
        videoControl_title.setTextColor(Color.WHITE);
        videoControl_title.setPadding(16, 8, 16, 8);
        videoControl_title.setSingleLine(true);
        addView(videoControl_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        videoPlayImg = new ImageView(context);
        videoPlayImg.setImageResource(android.R.drawable.ic_media_play);
        videoPlayImg.setContentDescription("播放");
        videoPauseBtn = new ImageView(context);
        videoPauseBtn.setImageResource(android.R.drawable.ic_media_pause);
        videoPauseBtn.setContentDescription("暂停");
        videoPauseBtn.setVisibility(GONE);
        videoSeekBar = new SeekBar(context);
        timeTv = new TextView(context);
        timeTv.setTextColor(Color.WHITE);
        timeTv.setText("00:00/00:00");
        ImageView fullScreen = new ImageView(context);
        fullScreen.setImageResource(android.R.drawable.ic_menu_crop);
        fullScreen.setContentDescription("全屏");
        bar.addView(videoPlayImg);
        bar.addView(videoPauseBtn);
        // Weight 1 gives the seek bar all the width the buttons and time text leave.
        bar.addView(videoSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(timeTv);
        bar.addView(fullScreen);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        videoPlayImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayVideo();
            }
        });
        videoPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                showPlaying(false);
            }
        });
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A disabled bar does not seek; the thumb stays where it was dropped until the
                // next playing tick moves it.
                if (seekBar.isEnabled()) {
                    videoView.seekTo(seekBar.getProgress());
                }
            }
        });
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    // Only the requested orientation changes here; setFullScreen and
                    // setNormalScreen resize the view separately.
                    boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    ((Activity) getContext()).setRequestedOrientation(landscape
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    /** Plays this file or URL (from the position set by a following seekTo, if any). */
    public void start(String path) {
        // The spinner stays until onPrepared or onError hides it.
        progressBar.setVisibility(VISIBLE);
        playedSeconds = 0;
        videoView.setVideoPath(path);
        startPlayVideo();
    }

    public void seekTo(int ms) {
        videoView.seekTo(ms);
    }

    public void startPlayVideo() {
        videoView.start();
        showPlaying(true);
        // Removing before posting keeps repeated play taps from stacking ticks that would count
        // twice a second.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void setFullScreen() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
    }

    public void setNormalScreen(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A height of 0 or less keeps the current height but still reapplies the params.
        if (height > 0) {
            lp.height = height;
        }
        setLayoutParams(lp);
    }

    public void setVideoCompelteListener(ChnnelCallBack.VideoCompelteInterface listener) {
        compelteListener = listener;
    }

    /** What is playing now, and where its progress goes: node is null for an Mp4 course. */
    public void setUpdateSigleTime(CourseInfo info, PlayVideoPresenter presenter, String courseType, String name, String id, NodeBean node) {
        this.info = info;
        this.presenter = presenter;
        this.courseType = courseType;
        this.id = id;
        this.node = node;
        // A null name keeps the previous title.
        if (name != null) {
            videoControl_title.setText(name);
        }
    }

    private void report(int pos) {
        if (presenter == null || info == null) {
            return;
        }
        // Mp4 courses report time as HHmmss text and as ms against the id. Other types report only
        // when a chapter node is set.
        if ("Mp4".equals(courseType)) {
            presenter.uploadTimeNode(hhmmss(pos), id, pos);
        } else if (node != null) {
            // indexOf relies on equals. A missing node list, or a node not found in it, gives -1.
            int position = info.getNodeList() == null ? -1 : info.getNodeList().indexOf(node);
            presenter.postUserStudyData(info.getCourseId(), node, pos, position);
        }
    }

    private void showPlaying(boolean playing) {
        videoPlayImg.setVisibility(playing ? GONE : VISIBLE);
        videoPauseBtn.setVisibility(playing ? VISIBLE : GONE);
    }

    private static String hhmmss(int ms) {
        int s = ms / 1000;
        // Example: 3725000 ms is 3725 s, which gives "010205".
        return String.format(Locale.US, "%02d%02d%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String format(int ms) {
        int s = ms / 1000;
        // Minutes do not wrap into hours: 3725000 ms shows as "62:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void onPrepared() {
        progressBar.setVisibility(GONE);
        // The real duration is known only now, so the bar's range is set here.
        videoSeekBar.setMax(videoView.getDuration());
    }

    @Override
    public void onCompletion() {
        showPlaying(false);
        handler.removeCallbacks(tick);
        // The bar is filled, since the last tick may have stopped short of the end.
        videoSeekBar.setProgress(videoSeekBar.getMax());
        if (compelteListener != null) {
            compelteListener.VideoCompelteListener();
        }
    }

    @Override
    public void onError() {
        progressBar.setVisibility(GONE);
        // The tick is not removed here; with nothing playing it only reschedules.
        showPlaying(false);
        ToastUtil.showToast("视频加载失败");
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
