/*
 * Checks the home tab of the main activity against the test backend, both as a guest and as a
 * signed-in user. open builds the activity and waits until the course grid has items. opened
 * clicks a view, idles the main looper, and returns the class name of the next started activity,
 * or null. Guest tests expect the course, member and most entrance clicks to lead to login. Banner
 * tests map each of seven pages to its target screen or to the course tab. Signed-in tests cover
 * the user dialog, the credit badge, the network-college entrance and a session ended at the
 * server.
 */
package com.sytanix.chongqing.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.ArticleDetialActivity;
import com.sytanix.chongqing.activity.BookListActivity;
import com.sytanix.chongqing.activity.ExamActivity;
import com.sytanix.chongqing.activity.InformationActivity;
import com.sytanix.chongqing.activity.IntelligenceActivity;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.activity.MessageActivity;
import com.sytanix.chongqing.activity.NoticeListActivity;
import com.sytanix.chongqing.activity.PlayHistoryActivity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.activity.PxActivity;
import com.sytanix.chongqing.activity.WebActivity;
import com.sytanix.chongqing.adapter.HomeCourseAdapter;
import com.sytanix.chongqing.adapter.RollPagerAdapter;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import book.ui.ReadActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signOut();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> courses().getAdapter() != null && courses().getAdapter().getCount() > 0);
    }

    private GridView courses() {
        return (GridView) activity.findViewById(R.id.courseGv);
    }

    private String courseName(int position) {
        // Builds a row from the adapter instead of reading an on-screen child, so the name can be
        // read even if the grid has not laid that row out.
        View item = courses().getAdapter().getView(position, null, courses());
        return ((TextView) item.findViewById(R.id.home_contentTv)).getText().toString();
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities and return null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String opened(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = next();
        // Returns null when the click started nothing, so an assertEquals against a class name
        // fails and shows the difference.
        return next == null ? null : next.getComponent().getClassName();
    }

    private View entrance(int position) {
        GridView grid = (GridView) activity.findViewById(R.id.homeNSGv);
        // Like courseName, this builds the entrance cell from the adapter, so it does not depend
        // on layout.
        return grid.getAdapter().getView(position, null, grid);
    }

    private String name(Class<?> c) {
        return c.getName();
    }

    @Test
    public void aGuestSeesCoursesAndIsSentToLoginForTheRest() throws Exception {
        open();
        assertEquals(10, courses().getAdapter().getCount());
        assertEquals("廉政教育警示录", courseName(0));
        // Switching to the hot list reloads the grid. Waiting for a different first name shows
        // that the new list replaced the old one, and the two selected flags show that only one
        // list button is selected.
        activity.findViewById(R.id.curriculum_hot).performClick();
        Backend.await(() -> "公文写作规范与技巧".equals(courseName(0)));
        assertTrue(activity.findViewById(R.id.curriculum_hot).isSelected());
        assertFalse(activity.findViewById(R.id.curriculum_Recommend).isSelected());

        // A guest tapping a course is sent to login instead of to the course.
        courses().performItemClick(courses().getAdapter().getView(0, null, courses()), 0, 0);
        assertEquals(name(LoginActivity.class), next().getComponent().getClassName());
        for (int id : new int[]{R.id.main_persionBtn, R.id.home_historyBtn, R.id.home_mail}) {
            assertEquals(name(LoginActivity.class), opened(activity.findViewById(id)));
        }
        // The expected targets of the first six entrances, in order. The third, fifth and sixth
        // need a login, so a guest is sent to the login screen there.
        Class<?>[] entrances = {NoticeListActivity.class, InformationActivity.class, LoginActivity.class,
                BookListActivity.class, LoginActivity.class, LoginActivity.class};
        for (int i = 0; i < entrances.length; i++) {
            assertEquals(name(entrances[i]), opened(entrance(i)));
        }
        // A guest sees no message badge.
        assertEquals(View.GONE, activity.findViewById(R.id.home_badgeview).getVisibility());
    }

    @Test
    public void eachBannerTypeOpensItsScreen() throws Exception {
        open();
        // The pager is the first child of the roll view. The test waits for seven pages, one for
        // each banner kind clicked below.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.roll_view_pager)).getChildAt(0);
        Backend.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
        RollPagerAdapter banner = (RollPagerAdapter) pager.getAdapter();

        assertEquals(name(ArticleDetialActivity.class), opened(banner.getView(pager, 0)));
        assertEquals(name(InformationActivity.class), opened(banner.getView(pager, 1)));
        // The third banner opens a course, so only its CourseId extra is checked.
        banner.getView(pager, 2).performClick();
        assertEquals("101", next().getStringExtra("CourseId"));
        // The fourth banner switches to the course tab instead of starting an activity. The looper
        // is idled first, then the tab's selected state and title are checked.
        banner.getView(pager, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btn_course).isSelected());
        assertEquals("党史学习专题", ((TextView) activity.findViewById(R.id.course_titleTv)).getText().toString());
        assertEquals(name(BookListActivity.class), opened(banner.getView(pager, 4)));
        banner.getView(pager, 5).performClick();
        Intent exams = next();
        assertEquals(name(ExamActivity.class), exams.getComponent().getClassName());
        assertEquals("1", exams.getStringExtra("ChannelID"));
        // The last banner starts the reader. Building that activity from the intent and waiting
        // for a chapter name checks that the book loads.
        banner.getView(pager, 6).performClick();
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, next()).setup().get();
        TextView chapter = (TextView) reader.findViewById(R.id.chapterNameTv);
        Backend.await(() -> chapter.getText().length() > 0);
        assertEquals("学习型组织建设", ((TextView) reader.findViewById(R.id.readTitleTv)).getText().toString());
        assertEquals("第一章 概述", chapter.getText().toString());
    }

    @Test
    public void signedInHomeOpensItsScreens() throws Exception {
        Backend.signIn("500101198505052345", "654321");
        User.getInstance().setUserName("李四");
        // The total credit is cleared so that the await below can see it set again once the screen
        // loads, together with a numeric badge.
        User.getInstance().setTotalCredit(null);
        open();
        Backend.await(() -> User.getInstance().getTotalCredit() != null
                && activity.findViewById(R.id.home_badgeview).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.home_badgeview)).getText().toString().matches("\\d+"));

        activity.findViewById(R.id.main_persionBtn).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("李四", ((TextView) info.findViewById(R.id.dlgUserNameTv)).getText().toString());
        assertEquals("已经获学分52.0分,排名第3名", ((TextView) info.findViewById(R.id.dlgUserScoreTv)).getText().toString());
        info.findViewById(R.id.cancelDlgRat).performClick();
        // Idling 600 ms of main-looper time lets the cancel click's dismissal finish before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(info.isShowing());

        assertEquals(name(PlayHistoryActivity.class), opened(activity.findViewById(R.id.home_historyBtn)));
        assertEquals(name(MessageActivity.class), opened(activity.findViewById(R.id.home_mail)));
        // When signed in, the third and fifth entrances open their own screens instead of login.
        assertEquals(name(PxActivity.class), opened(entrance(2)));
        assertEquals(name(IntelligenceActivity.class), opened(entrance(4)));
        courses().performItemClick(courses().getAdapter().getView(0, null, courses()), 0, 0);
        assertEquals("114", next().getStringExtra("CourseId"));

        entrance(5).performClick();
        // This user is refused entry to the network college, so the sixth entrance ends with a
        // toast instead of a web page.
        Backend.await(() -> "您当前无法进入中网院平台学习".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSessionEndedAtTheServerOpensLoginOverTheMainScreen() throws Exception {
        Backend.signIn();
        User.getInstance().setTotalCredit(null);
        open();
        Backend.await(() -> User.getInstance().getTotalCredit() != null);
        // Changing the sign makes the sixth entrance's call end in a session dialog. Confirming it
        // starts login while the main screen stays open.
        User.getInstance().setSign("ENDED");
        entrance(5).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        assertEquals(name(LoginActivity.class), next().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAllowedLearnerEntersTheNetworkCollege() throws Exception {
        Backend.signIn();
        open();
        entrance(5).performClick();
        // peekNextStartedActivity leaves the intent queued, so next() can still take it
        // afterwards.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = next();
        assertEquals(name(WebActivity.class), web.getComponent().getClassName());
        assertEquals("中国干部网络学院", web.getStringExtra("Title"));
        // Only the presence of the single sign-on ticket path is checked, not the ticket's value.
        assertTrue(web.getStringExtra("URL").contains("/zwy/sso?ticket="));
    }
}
