/*
 * Exercises the course playback screens against the test backend. The tests cover an MP4 course
 * that resumes from the server's position and reports its progress, a chapter course that switches
 * chapters, comments and their paging, H5 courses that report watched minutes through a timer,
 * local saving of chapter progress that could not be sent, and logout. The media-info provider
 * records each data source handed to the player and gives every source a length of
 * Courses.VIDEO_MS. Advancing the main looper's clock plays the video for that long. Private
 * members of the screens are reached by reflection to drive timers, handlers and listeners
 * directly.
 */
package com.sytanix.chongqing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.db.ProgressDbHelper;
import com.sytanix.chongqing.ijkplayer.VideoControlView;
import com.sytanix.chongqing.present.PlayVideoPresenter;
import com.sytanix.chongqing.testing.Backend;
import com.sytanix.chongqing.widget.MyRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    /**
     * Holds the data sources in the order the player asked for them. Tests read the first entry
     * for the opening video and the last entry after a switch.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Courses.setUp();
        // Registering a new provider in each setUp ties played to this test instance. The second
        // argument, zero, is the preparation delay, so every source prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(Courses.VIDEO_MS, 0);
        });
    }

    private ActivityController<PlayVideoActivity> open(String courseId, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("CourseId", courseId);
        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        TextView title = player.get().findViewById(R.id.courseName);
        // The course name comes from the server, so once it shows, the course detail has loaded.
        Backend.await(() -> name.equals(title.getText().toString()));
        return player;
    }

    private static void play(long ms) {
        // Idling the main looper for ms runs every player and timer callback due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void anMp4CourseResumesFromTheServerPositionAndReportsOnPauseAndCompletion() throws Exception {
        Backend.signIn("500101198505052345", "654321");
        ActivityController<PlayVideoActivity> player = open("107", "公文写作规范与技巧");
        VideoControlView video = player.get().findViewById(R.id.common_videoView);
        // the seed's OnlineUrl is an absolute http:// URL: played as it is
        assertEquals(DataSource.toDataSource("http://learning.example/Upload/video/107.mp4"), played.get(0));
        play(10);
        int resumed = video.videoView.getCurrentPosition();
        // The server's last location is 200 s, so after 10 ms of play the position must lie
        // between 200000 and 201000 ms.
        assertTrue("" + resumed, resumed >= 200000 && resumed < 201000);

        play(60000);
        player.pause();
        // Resuming at 200 s and playing 60 s gives a last location of 260, which is sent when the
        // screen pauses.
        Backend.await(() -> "260".equals(Courses.detail("107").get("LastLocation").getAsString()));

        player.resume();
        // Playing a full length from there reaches the end: the screen shows 100%, a browse score
        // of 100.0 is sent and the completion dialog opens.
        play(Courses.VIDEO_MS);
        assertEquals("100%", ((TextView) player.get().findViewById(R.id.course_progress)).getText().toString());
        Backend.await(() -> "100.0".equals(Courses.detail("107").get("BrowseScore").getAsString()));
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals("播放完成", done.getText().toString());
    }

    @Test
    public void aChapterCourseSwitchesChaptersSendsTheirProgressAndOffersTheNext() throws Exception {
        Courses.newLearner();
        ActivityController<PlayVideoActivity> player = open("103", "民法典重点条文解析");
        ListView nodes = player.get().findViewById(R.id.node_list);
        Backend.await(() -> nodes.getCount() == 3);
        assertEquals(DataSource.toDataSource("https://learning.example/Upload/video/103/1.mp4"), played.get(0));

        // Tapping the chapter that is already playing only shows a toast and does not restart it.
        nodes.performItemClick(null, 0, 0);
        assertEquals("该课程已经在播放了！", ShadowToast.getTextOfLatestToast());

        play(45000);
        nodes.performItemClick(null, 1, 1);
        assertEquals(DataSource.toDataSource("https://learning.example/Upload/video/103/2.mp4"), played.get(played.size() - 1));
        // Leaving the first chapter after 45000 ms records 45 seconds in its Time field.
        Backend.await(() -> "45".equals(node(1).get("Time").getAsString()));

        play(Courses.VIDEO_MS);
        Dialog next = null;
        // Both the completion dialog and the next-chapter offer can be on screen, so the loop
        // keeps the last showing dialog whose text is not the completion text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.dialog_content);
            if (d.isShowing() && !"播放完成".equals(text.getText().toString())) next = d;
        }
        // Confirming the offer starts the third chapter. The finished second chapter then reports
        // status C, and the course's last node id is that of the second chapter.
        next.findViewById(R.id.btn_confim).performClick();
        assertEquals(DataSource.toDataSource("https://learning.example/Upload/video/103/3.mp4"), played.get(played.size() - 1));
        Backend.await(() -> "C".equals(node(2).get("Status").getAsString()));
        assertEquals("10302", Courses.detail("103").get("LastNodeId").getAsString());
    }

    private static com.google.gson.JsonObject node(int number) throws Exception {
        // The chapter number is 1-based, so number 1 reads element 0 of the course's NodeList.
        return Courses.detail("103").getAsJsonArray("NodeList").get(number - 1).getAsJsonObject();
    }

    @Test
    public void commentsAreReadAndAddedButAnEmptyOneIsRefused() throws Exception {
        Courses.newLearner();
        PlayVideoActivity player = open("104", "行政诉讼法实务").get();
        player.findViewById(R.id.comment_column).performClick();
        RecyclerView list = player.findViewById(R.id.evaluate_rcylv);
        Courses.row(list, 0);
        TextView count = list.findViewById(R.id.comment_count);
        Backend.await(() -> "评论详情(0个评论)".equals(count.getText().toString()));

        list.findViewById(R.id.comment_layout).performClick();
        // A comment with no text is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_commit).performClick();
        Backend.await(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));

        list.findViewById(R.id.comment_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MyRatingBar) dialog.findViewById(R.id.dialog_comment_RatingBar)).getChildAt(3).performClick();
        assertEquals("推荐", ((TextView) dialog.findViewById(R.id.comment_recommend)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_comment_et)).setText("案例很实用");
        dialog.findViewById(R.id.dialog_comment_commit).performClick();
        Backend.await(() -> "评论详情(1个评论)".equals(count.getText().toString()));
        assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
        // The new comment is bound at row 1, below row 0.
        assertEquals("案例很实用", ((TextView) Courses.row(list, 1).findViewById(R.id.comment_contentTv)).getText().toString());
        assertEquals("4.0", Courses.detail("104").get("AvgScore").getAsString());
    }

    /** A new learner's H5 course 106, its minute count at 99 (the next tick of its minute Timer is the 100th). */
    private static ActivityController<PlayH5Activity> openH5AtMinute99() throws Exception {
        Courses.newLearner();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayH5Activity.class)
                .putExtra("url", "https://learning.example/h5/course/106/index.html").putExtra("CourseId", "106");
        ActivityController<PlayH5Activity> h5 = Robolectric.buildActivity(PlayH5Activity.class, intent).setup();
        // minute is private. Setting it to 99 after setup means the next timer run counts the
        // 100th minute.
        java.lang.reflect.Field minute = PlayH5Activity.class.getDeclaredField("minute");
        minute.setAccessible(true);
        minute.setInt(h5.get(), 99);
        return h5;
    }

    @Test
    public void anH5CourseReportsTheMinutesWatchedAsHHmmss() throws Exception {
        ActivityController<PlayH5Activity> h5 = openH5AtMinute99();
        PlayH5Activity page = h5.get();
        // The private inner timer task is built by reflection and run once on the test thread,
        // without waiting for its Timer.
        Class<?> task = Class.forName(PlayH5Activity.class.getName() + "$RequestTimerTask");
        java.lang.reflect.Constructor<?> make = task.getDeclaredConstructor(PlayH5Activity.class);
        make.setAccessible(true);
        ((Runnable) make.newInstance(page)).run();
        // 100 minutes of 60 s each give a last location of 6000 seconds.
        Backend.await(() -> "6000".equals(Courses.detail("106").get("LastLocation").getAsString()));
        // its minute timer would go on reporting for whoever signs in next
        h5.pause().stop().destroy();
        // Reporting 100 minutes also brings the course's browse score to 100.0.
        assertEquals("100.0", Courses.detail("106").get("BrowseScore").getAsString());
    }

    @Test
    public void chaptersLeftWhileTheirPostsFailAreEachKeptWithTheirOwnDataAndIndex() throws Exception {
        Courses.newLearner();
        ListView nodes = open("103", "民法典重点条文解析").get().findViewById(R.id.node_list);
        Backend.await(() -> nodes.getCount() == 3);
        Map<String, String> kept = new HashMap<>();
        Backend.offline();
        try {
            // two chapters left one right after the other; both posts fail after the second was made
            nodes.performItemClick(null, 1, 1);
            nodes.performItemClick(null, 2, 2);
            // This real-time pause gives the two failing posts time to run before the database is
            // polled.
            Thread.sleep(500);
            Backend.await(() -> {
                // Each poll rereads the saved rows for course 103. Because put is keyed by node id
                // and overwrites, repeated polls cannot grow the map past the rows actually saved.
                android.database.Cursor c = ProgressDbHelper.db().rawQuery("SELECT nodeId, nodePosition, data FROM node_save WHERE courseId = '103'", null);
                while (c.moveToNext()) kept.put(c.getString(0), c.getInt(1) + " " + c.getString(2));
                c.close();
                return kept.size() == 2;
            });
        } finally {
            Backend.online();
        }
        // Each saved row keeps its own chapter's index and JSON: the first chapter at position 0
        // and the second at position 1, neither overwritten by the other.
        assertTrue(kept.get("10301"), kept.get("10301").matches("0 .*\"NodeId\":\"10301\".*"));
        assertTrue(kept.get("10302"), kept.get("10302").matches("1 .*\"NodeId\":\"10302\".*"));
    }

    @Test
    public void aCommentPageThatFailedIsAskedForAgainAndAFailedRefreshStops() throws Exception {
        // 11 comments: two pages of ten, scored to keep the course's average at its seed 3.9
        OkHttpClient client = new OkHttpClient();
        // One score of 3 and ten scores of 4 average 43/11, about 3.91.
        for (int i = 1; i <= 11; i++) {
            Request add = new Request.Builder().url("https://edu.example/api/mobile/AddCourseComment")
                    .header("ASPXAUTH", User.getInstance().getSign())
                    .post(new FormBody.Builder().add("CourseId", "109").add("Content", "第" + i + "条").add("Score", i == 1 ? "3" : "4").build()).build();
            client.newCall(add).execute().close();
        }
        PlayVideoActivity player = open("109", "基层治理创新案例").get();
        player.findViewById(R.id.comment_column).performClick();
        RecyclerView list = player.findViewById(R.id.evaluate_rcylv);
        SwipeRefreshLayout pull = player.findViewById(R.id.evaluate_Srlt);
        // Ten comments on the first page plus two other adapter items make 12.
        Backend.await(() -> list.getAdapter().getItemCount() == 12);
        Backend.offline();
        try {
            // the user pulls to refresh
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            pull.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            // A refresh that fails offline must turn the spinner off. The scroll that follows asks
            // for page two, and that request fails as well.
            Backend.await(() -> !pull.isRefreshing());
            Courses.scrollToEnd(list);
            Backend.idleFor(300);
        } finally {
            Backend.online();
        }
        Courses.scrollToEnd(list);
        // Back online, the failed second page is asked for again and adds the eleventh comment.
        // Comments run newest first, so the first one posted lands at row 11.
        Backend.await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("第1条", ((TextView) Courses.row(list, 11).findViewById(R.id.comment_contentTv)).getText().toString());
    }

    @Test
    public void theH5RestReminderClosedWithBackStillLetsTheMinutesBeReported() throws Exception {
        ActivityController<PlayH5Activity> h5 = openH5AtMinute99();
        PlayH5Activity page = h5.get();
        java.lang.reflect.Field handler = PlayH5Activity.class.getDeclaredField("videoHandler");
        handler.setAccessible(true);
        // the five-minute reminder, closed with back instead of its button
        ((Handler) handler.get(page)).sendEmptyMessage(2000);
        play(10);
        ShadowDialog.getLatestDialog().cancel();
        // 6000 arrives only if closing the reminder by back still lets the minute report go out.
        Backend.await(() -> "6000".equals(Courses.detail("106").get("LastLocation").getAsString()));
        // its minute timer would go on reporting for whoever signs in next
        h5.pause().stop().destroy();
    }

    @Test
    public void loggingOutEndsTheSessionAtTheServer() throws Exception {
        // The request is built before logout, so it carries the session's sign as it was. After
        // LoginOut the server must answer it with Type 401.
        Request check = new Request.Builder().url("https://learning.example/api/mobile/CheckLoginStatus")
                .header("ASPXAUTH", User.getInstance().getSign()).post(new FormBody.Builder().build()).build();
        new PlayVideoPresenter(RuntimeEnvironment.getApplication()).LoginOut();
        OkHttpClient client = new OkHttpClient();
        // The check is repeated until the server reports the session as ended.
        Backend.await(() -> {
            try (Response r = client.newCall(check).execute()) {
                return r.body().string().contains("\"Type\":401");
            }
        });
    }
}
