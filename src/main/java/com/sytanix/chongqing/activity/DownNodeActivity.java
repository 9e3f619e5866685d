/*
 * Shows the stored download rows of one course and keeps them in step with the shared
 * MyApplication.downMap, keyed by course name plus file name. onCreate reads the course's rows
 * from DownCourseIndoDao, fills any missing map entries from DownFileDao, sets the all-control
 * label from whether any entry is downloading, and hands the list adapter to the DownManager
 * singleton so downloads can refresh it. A click on the all-control pauses or starts every file
 * according to the label's current text, and the list is redrawn on each resume.
 */
package com.sytanix.chongqing.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.DownNodeAdapter;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.db.DownCourseIndoDao;
import com.sytanix.chongqing.db.DownFileDao;
import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.downmanager.DownManager;

import java.util.List;

/**
 * The files (chapters) of one downloaded course, with their progress, a pause/start button each and
 * a start-all/pause-all control. Extra "CourseListInfo": the CourseInfo.
 */
public class DownNodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The label text doubles as the toggle state: onClick compares it with ALL_PAUSE to decide
     * whether to pause or to start.
     */
    private static final String ALL_START = "全部开始";
    private static final String ALL_PAUSE = "全部暂停";

    private LinearLayout allLayout;
    private TextView allStart;
    private List<DownFileInfo> files;
    private DownNodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downnode);
        CourseInfo courseInfo = (CourseInfo) getIntent().getSerializableExtra("CourseListInfo");
        DownFileDao downFileDao = new DownFileDao();
        DownCourseIndoDao downCourseIndoDao = new DownCourseIndoDao();
        files = downCourseIndoDao.findCourseInfoList(courseInfo.getCourseId());
        // After a restart downMap is empty: refill it from the stored rows. A row stored as
        // downloading whose request is not running any more is shown as paused.
        boolean running = false;
        for (DownFileInfo f : files) {
            // The key is a plain concatenation, e.g. course "A" and file "B1" give "AB1";
            // hideAllStartLayout and onClick build the same key.
            String key = f.getCourseName() + f.getDownName();
            DownFileInfo live = MyApplication.downMap.get(key);
            if (live == null) {
                live = downFileDao.findDownFileInfo(key);
                // A listed file with no stored download row is skipped, so it stays out of downMap
                // and does not count toward running.
                if (live == null) continue;
                if (live.getState() == DownManager.STATE_DOWNLOADING && !MyApplication.downloadInfoMap.containsKey(key)) {
                    live.setState(DownManager.STATE_PAUSE);
                }
                MyApplication.downMap.put(key, live);
            }
            running |= live.getState() == DownManager.STATE_DOWNLOADING;
        }

        ((TextView) findViewById(R.id.downnode_title)).setText(courseInfo.getCourseName());
        ImageView back = findViewById(R.id.downnode_back);
        back.setOnClickListener(this);
        allLayout = findViewById(R.id.downnode_allLayout);
        allStart = findViewById(R.id.downnode_allStart);
        allStart.setText(running ? ALL_PAUSE : ALL_START);
        allStart.setOnClickListener(this);
        RecyclerView rlv = findViewById(R.id.downnode_rlv);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownNodeAdapter(this, courseInfo, files, downFileDao, downCourseIndoDao);
        rlv.setAdapter(adapter);
        // DownManager holds one adapter at a time; onDestroy clears it only if it is still this
        // one, so a newer screen's adapter is not dropped.
        DownManager.getInstance().setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from downMap, which may have changed while another screen was in front.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (DownManager.getInstance().getAdapter() == adapter) {
            DownManager.getInstance().setAdapter(null);
        }
        super.onDestroy();
    }

    /** Hides the start-all control once every file is downloaded. */
    public void hideAllStartLayout() {
        for (DownFileInfo f : files) {
            DownFileInfo live = MyApplication.downMap.get(f.getCourseName() + f.getDownName());
            // A file with no map entry, or one not yet finished, keeps the layout visible; an
            // empty file list hides it.
            if (live == null || live.getState() != DownManager.STATE_FINISH) return;
        }
        allLayout.setVisibility(View.GONE);
    }

    /** "全部暂停" while something runs; "" gives back "全部开始". */
    public void updateAllStart(String text) {
        allStart.setText(TextUtils.isEmpty(text) ? ALL_START : text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.downnode_back) {
            finish();
            return;
        }
        boolean pauseAll = ALL_PAUSE.equals(allStart.getText().toString());
        for (DownFileInfo f : files) {
            String key = f.getCourseName() + f.getDownName();
            DownFileInfo live = MyApplication.downMap.get(key);
            if (live == null) live = f;
            int state = live.getState();
            // Pausing also covers waiting files; starting skips finished and downloading files and
            // passes every other state to download.
            if (pauseAll && (state == DownManager.STATE_DOWNLOADING || state == DownManager.STATE_WAITING)) {
                live.setState(DownManager.STATE_PAUSE);
                MyApplication.downMap.put(key, live);
                DownManager.getInstance().pause(live);
            } else if (!pauseAll && state != DownManager.STATE_FINISH && state != DownManager.STATE_DOWNLOADING) {
                DownManager.getInstance().download(live);
            }
        }
        // After a pause, the empty string makes updateAllStart put the start text back.
        updateAllStart(pauseAll ? "" : ALL_PAUSE);
        adapter.notifyDataSetChanged();
    }
}
