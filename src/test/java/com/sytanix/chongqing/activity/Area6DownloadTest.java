package com.sytanix.chongqing.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytanix.chongqing.AppConstants;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.ijkplayer.VideoControlView;
import com.sytanix.chongqing.testing.Backend;
import com.sytanix.chongqing.utils.Filehelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Area6DownloadTest {
    private static final String MP4 = "新时代中国特色社会主义思想概论"; // course 101
    private static final String MP4_B = "党章党规学习解读"; // course 102
    private static final String CHAPTERS = "民法典重点条文解析"; // course 103, 3 chapters
    private static final long SIZE = 393216; // data/downloads.json DefaultSize
    private final List<String> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Backend.start();
        Backend.signIn();
        User.getInstance().setUserName("张三");
        MyApplication.downMap.clear();
        MyApplication.downloadInfoMap.clear();
        Filehelper.getInstance().deleteAllFiles(new File(AppConstants.downrootPath));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
    }

    private static File file(String course, String name) {
        return new File(AppConstants.downrootPath + course + "/" + name + ".mp4");
    }

    private static DownFileInfo live(String course, String name) {
        return MyApplication.downMap.get(course + name);
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the player on the course and taps its download button once the detail is shown. */
    private ActivityController<PlayVideoActivity> downloadFromPlayer(String courseId, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("CourseId", courseId);
        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        TextView title = (TextView) player.get().findViewById(R.id.courseName);
        // The detail is in when it plays, or when it asks first about mobile data.
        Backend.await(() -> name.equals(title.getText().toString()) || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        player.get().findViewById(R.id.course_down).performClick();
        return player;
    }

    /** The downloads list, and the chapter list its first row opens. */
    private DownNodeActivity openChapters() {
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        row((RecyclerView) list.findViewById(R.id.download_rlv), 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(DownNodeActivity.class, intent).setup().get();
    }

    @Test
    public void anMp4CourseDownloadsFromThePlayerWithProgressThenShowsFinished() throws Exception {
        ActivityController<PlayVideoActivity> player = downloadFromPlayer("101", MP4);
        assertEquals("正在下载.....", ShadowToast.getTextOfLatestToast());
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        Backend.await(() -> { DownFileInfo d = live(MP4, MP4); if (d != null) seen.add(d.getState() + ":" + d.getProgress() + ":" + d.getCurrentLength() + ":" + d.getSize() + "@" + System.currentTimeMillis() % 100000); return d != null && d.getState() == 4; });
        System.out.println("SEEN " + seen);
        Backend.await(() -> live(MP4, MP4).getState() == 4);
        assertEquals(SIZE, file(MP4, MP4).length());

        player.pause().resume();
        assertEquals("下载完成", ((TextView) player.get().findViewById(R.id.course_down)).getText().toString());
        player.get().findViewById(R.id.course_down).performClick();
        assertEquals("已经下载完成!", ShadowToast.getTextOfLatestToast());
    }
}
