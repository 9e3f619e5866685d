/*
 * Robolectric tests that drive course downloads end to end against the Backend test server:
 * starting them from the player, pausing and resuming chapters, listing and deleting downloads,
 * and playing finished files with no network. setUp signs in and empties both static download maps
 * and the download root folder, so each test starts with no downloads. Tests start work through
 * the helpers, then poll Backend.await until the live DownFileInfo that live() finds in
 * MyApplication.downMap reaches the wanted state. A media-info provider records every source
 * handed to the shadow player, so a test can check which file was played.
 */
package com.sytanix.chongqing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytanix.chongqing.AppConstants;
import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.downmanager.DownManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String MP4 = "新时代中国特色社会主义思想概论"; // course 101
    private static final String MP4_B = "党章党规学习解读"; // course 102
    private static final String CHAPTERS = "民法典重点条文解析"; // course 103, 3 chapters
    /**
     * A finished single-file download must leave exactly this many bytes on disk.
     */
    private static final long SIZE = 393216; // data/downloads.json DefaultSize
    /**
     * Every data source the shadow media player asks about is appended here in order, so the last
     * element is the most recently prepared source.
     */
    private final List<Object> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn();
        // downMap and downloadInfoMap are static, so without clearing, entries from an earlier
        // test would still be found by live() and the containsKey checks.
        MyApplication.downMap.clear();
        MyApplication.downloadInfoMap.clear();
        // Removes files from earlier runs so the exists() and length() checks only see what this
        // test downloaded.
        Filehelper.getInstance().deleteAllFiles(new File(AppConstants.downrootPath));
        // Storage permissions are granted up front, so code that checks them before writing
        // downloads finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first size formatting loads ICU for seconds: do it before any download runs.
        android.text.format.Formatter.formatFileSize(RuntimeEnvironment.getApplication(), 393216);
        // Each source reports a 600000 ms (10 minute) duration with no preparation delay, which is
        // long enough for the 200000 ms seek in the offline playback test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
    }

    /**
     * Builds the expected path by plain concatenation, so downrootPath has to end with a
     * separator; for example file(CHAPTERS, "10302") gives downrootPath + CHAPTERS + "/10302.mp4".
     */
    private static File file(String course, String name) {
        return new File(AppConstants.downrootPath + course + "/" + name + ".mp4");
    }

    /**
     * The key is course and name joined with no separator, such as CHAPTERS + "10301"; the result
     * is null when no download has been registered under that key.
     */
    private static DownFileInfo live(String course, String name) {
        return MyApplication.downMap.get(course + name);
    }

    /**
     * Measures and lays the list out at 1080 by 2000 first, because
     * findViewHolderForAdapterPosition only finds holders that are laid out; a position below that
     * height gives null and the itemView access throws.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Only a dialog that is still showing counts, so a question dismissed earlier is not taken for
     * a new one.
     */
    private static AlertDialog asking() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Drags the first row of the list to the left and lets go. */
    private static void swipeFirstRowLeft(RecyclerView rv) {
        // Called only for its layout side effect, so the touch events land on a laid-out first
        // row.
        row(rv, 0);
        long t = SystemClock.uptimeMillis();
        // The press starts at x 1000, near the right edge of the 1080-wide layout, and y 40 inside
        // the first row.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 40, 0));
        // Eighteen moves from x 950 down to x 100 in 50 px steps, with event times rising from
        // t+50 to t+900 ms as x falls, give a steady 900 px leftward drag.
        for (int x = 950; x >= 100; x -= 50) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 - x, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 40, 0));
        // Advances the main looper two seconds of virtual time so the swipe's animation and posted
        // callbacks finish before the caller looks for a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the player on the course and taps its download button once the detail is shown. */
    private ActivityController<PlayVideoActivity> downloadFromPlayer(String courseId, String name) throws Exception {
        // The course to open is passed in the "CourseId" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("CourseId", courseId);
        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        TextView title = (TextView) player.get().findViewById(R.id.courseName);
        // The detail is in when it plays, or when it first asks about playing on mobile data.
        Backend.await(() -> name.equals(title.getText().toString()) || asking() != null);
        // Accepting the mobile-data question lets the detail finish loading, so the download
        // button below acts on a loaded course.
        if (asking() != null) {
            asking().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        player.get().findViewById(R.id.course_down).performClick();
        // Returns the controller so a test can pause, resume or destroy the player later.
        return player;
    }

    /** Downloads courses 101 and 102 from the player and waits until both are finished. */
    private void downloadTwoCourses() throws Exception {
        downloadFromPlayer("101", MP4);
        // Both downloads are started back to back, and the wait below only ends when both entries
        // report STATE_FINISH.
        downloadFromPlayer("102", MP4_B);
        Backend.await(() -> live(MP4, MP4).getState() == DownManager.STATE_FINISH
                && live(MP4_B, MP4_B).getState() == DownManager.STATE_FINISH);
    }

    /** The downloads list, and the chapter list its first row opens. */
    private DownNodeActivity openChapters() {
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Tapping the first row makes the list start DownNodeActivity, but Robolectric only
        // records that intent.
        row((RecyclerView) list.findViewById(R.id.download_rlv), 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The recorded intent is launched by hand so the chapter screen gets the same extras the
        // list put in it.
        return Robolectric.buildActivity(DownNodeActivity.class, intent).setup().get();
    }

    @Test
    public void anMp4CourseDownloadsFromThePlayerWithProgressThenShowsFinished() throws Exception {
        ActivityController<PlayVideoActivity> player = downloadFromPlayer("101", MP4);
        // The toast is checked right after the tap, before any waiting.
        assertEquals("正在下载.....", ShadowToast.getTextOfLatestToast());
        // Waiting for progress strictly between 0 and 100 proves an intermediate state is seen
        // before the download finishes.
        Backend.await(() -> live(MP4, MP4).getProgress() > 0 && live(MP4, MP4).getProgress() < 100);
        Backend.await(() -> live(MP4, MP4).getState() == DownManager.STATE_FINISH);
        assertEquals(SIZE, file(MP4, MP4).length());

        // The pause and resume cycle lets the player refresh the download button's label from the
        // finished state.
        player.pause().resume();
        assertEquals("下载完成", ((TextView) player.get().findViewById(R.id.course_down)).getText().toString());
        // A second tap on a finished course only shows a toast and does not start another
        // download.
        player.get().findViewById(R.id.course_down).performClick();
        assertEquals("已经下载完成!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChapterCourseDownloadsWhileOneChapterIsPausedAndResumedThenPlaysFromTheList() throws Exception {
        downloadFromPlayer("103", CHAPTERS);
        DownNodeActivity chapters = openChapters();
        RecyclerView rv = (RecyclerView) chapters.findViewById(R.id.downnode_rlv);
        assertEquals(3, rv.getAdapter().getItemCount());
        // chapters download one after another: pause the one running
        int[] at = {-1};
        Backend.await(() -> {
            // Scans chapters 10301 to 10303 (i = 0 gives "10301") and keeps the last one that is
            // downloading with some progress.
            for (int i = 0; i < 3; i++) {
                DownFileInfo d = live(CHAPTERS, "1030" + (i + 1));
                if (d.getState() == DownManager.STATE_DOWNLOADING && d.getProgress() > 0) at[0] = i;
            }
            return at[0] >= 0;
        });
        // Row position and chapter index match, so at[0] = 1 selects node "10302" and row 1.
        String node = "1030" + (at[0] + 1);
        // The row's button pauses a running chapter; the same tap below resumes it.
        row(rv, at[0]).findViewById(R.id.downnode_bt).performClick();
        Backend.await(() -> live(CHAPTERS, node).getState() == DownManager.STATE_PAUSE);
        int paused = live(CHAPTERS, node).getProgress();
        // After a second of idle time the progress must be unchanged, showing the paused chapter
        // stopped writing.
        Backend.idleFor(1000);
        assertEquals(paused, live(CHAPTERS, node).getProgress());
        // No file exists at the final path while the chapter is paused.
        assertFalse(file(CHAPTERS, node).exists());

        row(rv, at[0]).findViewById(R.id.downnode_bt).performClick();
        Backend.await(() -> live(CHAPTERS, "10301").getState() == DownManager.STATE_FINISH
                && live(CHAPTERS, "10302").getState() == DownManager.STATE_FINISH
                && live(CHAPTERS, "10303").getState() == DownManager.STATE_FINISH);
        // the resumed file is the server's file, byte for byte
        OkHttpClient client = new OkHttpClient();
        // The server path uses the chapter number at[0] + 1, so at[0] = 1 fetches video 2 of
        // course 103.
        String url = "https://learning.example/Upload/video/103/" + (at[0] + 1) + ".mp4";
        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(r.body().bytes(), Files.readAllBytes(file(CHAPTERS, node).toPath()));
        }
        // Once every chapter is finished, this layout is expected to be hidden.
        assertEquals(View.GONE, chapters.findViewById(R.id.downnode_allLayout).getVisibility());

        // a downloaded chapter opens in the player from the list, online too, and plays its file
        row(rv, 1).performClick();
        Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(chapters).getNextStartedActivity()).setup();
        // The last source played must be the local file's path, so the player used the download
        // even though the network is up.
        assertEquals(DataSource.toDataSource(file(CHAPTERS, "10302").getPath()), played.get(played.size() - 1));

        // a chapter with no live entry can be started, though its row view showed a finished one
        MyApplication.downMap.remove(CHAPTERS + "10302");
        rv.getAdapter().notifyDataSetChanged();
        assertTrue(row(rv, 1).findViewById(R.id.downnode_bt).isEnabled());
    }

    @Test
    public void theDownloadsListShowsSpaceAndDeletesTheSelectedCoursesWithTheirFiles() throws Exception {
        downloadTwoCourses();
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.download_rlv);
        // Only the prefix of the free-space label is checked, since the figure depends on the
        // machine.
        assertTrue(((TextView) list.findViewById(R.id.down_space)).getText().toString().startsWith("手机可用空间 "));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("下载完成", ((TextView) row(rv, 0).findViewById(R.id.down_progress)).getText().toString());

        list.findViewById(R.id.down_edit).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.download_delLayout).getVisibility());
        // The latest dialog is compared before and after the delete tap; the same dialog means no
        // confirmation question was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        list.findViewById(R.id.download_delete).performClick(); // nothing selected: no question
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Select all ticks both rows and changes the button label to the cancel-all text.
        list.findViewById(R.id.download_allselect).performClick();
        assertEquals("取消全选", ((TextView) list.findViewById(R.id.download_allselect)).getText().toString());
        list.findViewById(R.id.download_delete).performClick();
        // Confirming the question deletes the selected rows and their course folders.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertFalse(new File(AppConstants.downrootPath, MP4).exists());
        assertFalse(new File(AppConstants.downrootPath, MP4_B).exists());
        assertEquals("编辑", ((TextView) list.findViewById(R.id.down_edit)).getText().toString());

        // A fresh list showing the no-data view proves the deletion was kept, not only removed
        // from the adapter.
        DownloadActivity again = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.download_nodata).getVisibility());
    }

    @Test
    public void comingBackToTheListDropsEditModeAndItsMarks() throws Exception {
        downloadFromPlayer("101", MP4);
        Backend.await(() -> live(MP4, MP4).getState() == DownManager.STATE_FINISH);
        ActivityController<DownloadActivity> list = Robolectric.buildActivity(DownloadActivity.class).setup();
        list.get().findViewById(R.id.down_edit).performClick();
        // Ticks the only row while in edit mode.
        row((RecyclerView) list.get().findViewById(R.id.download_rlv), 0).findViewById(R.id.download_ck).performClick();

        // Leaving and coming back must drop edit mode and clear the tick.
        list.pause().resume();
        assertEquals("编辑", ((TextView) list.get().findViewById(R.id.down_edit)).getText().toString());
        assertEquals(View.GONE, list.get().findViewById(R.id.download_delLayout).getVisibility());
        list.get().findViewById(R.id.down_edit).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        // After edit mode is entered again, delete asks no question, which proves the earlier tick
        // did not survive.
        list.get().findViewById(R.id.download_delete).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingASwipedRowsQuestionLeavesNothingMarked() throws Exception {
        downloadFromPlayer("101", MP4);
        Backend.await(() -> live(MP4, MP4).getState() == DownManager.STATE_FINISH);
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.download_rlv);
        // A left swipe outside edit mode brings up a question for that row.
        swipeFirstRowLeft(rv);
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.findViewById(R.id.btn_cancel).performClick();
        // Runs work the cancel tap posted before edit mode is checked.
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewById(R.id.down_edit).performClick();
        // Delete in edit mode asks nothing, so cancelling did not leave the swiped row marked.
        list.findViewById(R.id.download_delete).performClick(); // nothing is checked: no question
        assertEquals(question, ShadowDialog.getLatestDialog());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void afterComingBackEditModeTakesNoSwipeAndDeletesOnlyTheTickedCourse() throws Exception {
        downloadTwoCourses();
        ActivityController<DownloadActivity> list = Robolectric.buildActivity(DownloadActivity.class).setup();
        // The pause and resume come first, so edit mode is tested after coming back to the list.
        list.pause().resume();
        RecyclerView rv = (RecyclerView) list.get().findViewById(R.id.download_rlv);
        // Titles are read before any deletion, since each title is also its course folder's name
        // under downrootPath.
        String first = ((TextView) row(rv, 0).findViewById(R.id.down_title)).getText().toString();
        String second = ((TextView) row(rv, 1).findViewById(R.id.down_title)).getText().toString();

        list.get().findViewById(R.id.down_edit).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        swipeFirstRowLeft(rv);
        assertEquals(before, ShadowDialog.getLatestDialog()); // edit mode takes no swipe
        CheckBox firstBox = (CheckBox) row(rv, 0).findViewById(R.id.download_ck);
        assertTrue(firstBox.isChecked()); // the drag stayed on the row: a tap, which ticks it
        // This tap unticks the first row and the next one ticks the second, so only the second
        // course should be deleted.
        firstBox.performClick();
        row(rv, 1).findViewById(R.id.download_ck).performClick();
        list.get().findViewById(R.id.download_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(new File(AppConstants.downrootPath, first).exists());
        assertFalse(new File(AppConstants.downrootPath, second).exists());
    }

    @Test
    public void aDownloadThatFailsIsPausedAndCanBeTriedAgain() throws Exception {
        String name = "公文写作规范与技巧"; // course 107: its video is on a host that does not answer
        ActivityController<PlayVideoActivity> player = downloadFromPlayer("107", name);
        // A failed download ends in STATE_PAUSE and has no entry left in downloadInfoMap under the
        // course-plus-name key.
        Backend.await(() -> live(name, name).getState() == DownManager.STATE_PAUSE);
        assertFalse(MyApplication.downloadInfoMap.containsKey(name + name));

        // Tapping the button again retries the paused course, which puts the entry back.
        player.get().findViewById(R.id.course_down).performClick();
        assertEquals("继续下载", ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.downloadInfoMap.containsKey(name + name));
    }

    @Test
    public void aChapterStoppedByLeavingTheAppAndStartedAgainCanBePaused() throws Exception {
        downloadFromPlayer("103", CHAPTERS);
        // Waits until the first chapter has started writing before leaving the app.
        Backend.await(() -> live(CHAPTERS, "10301").getProgress() > 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirming the exit question stops the downloads; the wait for 10303 to pause shows the
        // queued chapter was stopped too.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confim).performClick();
        Backend.await(() -> live(CHAPTERS, "10303").getState() == DownManager.STATE_PAUSE);

        RecyclerView rv = (RecyclerView) openChapters().findViewById(R.id.downnode_rlv);
        // Row 2 is chapter 10303; the first tap starts it and the second, once it has progress,
        // pauses it.
        row(rv, 2).findViewById(R.id.downnode_bt).performClick();
        Backend.await(() -> live(CHAPTERS, "10303").getState() == DownManager.STATE_DOWNLOADING && live(CHAPTERS, "10303").getProgress() > 0);
        row(rv, 2).findViewById(R.id.downnode_bt).performClick();
        Backend.await(() -> live(CHAPTERS, "10303").getState() == DownManager.STATE_PAUSE);
        int paused = live(CHAPTERS, "10303").getProgress();
        // After a second idle it must still be paused with unchanged progress, so the restarted
        // download really stopped.
        Backend.idleFor(1000);
        assertEquals(DownManager.STATE_PAUSE, live(CHAPTERS, "10303").getState());
        assertEquals(paused, live(CHAPTERS, "10303").getProgress());
    }

    @Test
    public void aDownloadedCoursePlaysWithoutNetworkFromItsFileAndLocalProgress() throws Exception {
        ActivityController<PlayVideoActivity> player = downloadFromPlayer("101", MP4);
        Backend.await(() -> live(MP4, MP4).getState() == DownManager.STATE_FINISH);
        VideoControlView video = (VideoControlView) player.get().findViewById(R.id.common_videoView);
        video.videoView.seekTo(200000); // watched up to 3:20
        // Lets posted work run after the seek, so the 200 s position can be kept before the player
        // is torn down.
        Backend.idleFor(100);
        player.pause().stop().destroy();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        DownNodeActivity chapters = openChapters();
        // Course 101 is the only download, so row 0 of its chapter list is its mp4.
        row((RecyclerView) chapters.findViewById(R.id.downnode_rlv), 0).performClick();
        PlayVideoActivity offline = Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(chapters).getNextStartedActivity()).setup().get();
        assertEquals(MP4, ((TextView) offline.findViewById(R.id.courseName)).getText().toString());
        assertEquals(DataSource.toDataSource(file(MP4, MP4).getPath()), played.get(played.size() - 1));
        VideoControlView offlineVideo = (VideoControlView) offline.findViewById(R.id.common_videoView);
        Backend.idleFor(100);
        // The position divided by 1000 gives 200 s, the same point the earlier seek reached.
        assertEquals(200, offlineVideo.videoView.getCurrentPosition() / 1000);
    }
}
