/*
 * Exercises the course tab and the my-courses tab of the main screen against the test backend.
 * Each test opens the main activity and finds the tab's fragment in the fragment manager. It then
 * polls with Backend.await until the asynchronous list reaches an expected count, and reads rows
 * through Courses.row. The tests cover four things: channel filtering with enrolment, opening the
 * tab from banner data at a given channel, retrying a failed page, and dropping a page that
 * answers after the segment changed.
 */
package com.sytanix.chongqing.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.Courses;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CourseTabTest {

    /**
     * Runs before every test, so the counts and selection flags asserted below rest on the state
     * these two calls set up.
     */
    @Before
    public void setUp() throws Exception {
        Courses.setUp();
        Courses.newLearner();
    }

    private static android.view.View tab(MainActivity main) {
        return tab(main, CourseFragment.class);
    }

    /**
     * Returns the view of the first fragment of the given type. If none is found, the test fails
     * with an AssertionError instead of getting null.
     */
    private static android.view.View tab(MainActivity main, Class<?> type) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no course tab");
    }

    private static TextView cell(RecyclerView list, int position, int id) {
        return Courses.row(list, position).findViewById(id);
    }

    @Test
    public void theCourseTabListsAChannelAndEnrols() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_course).performClick();
        Courses.settle();
        RecyclerView list = tab(main).findViewById(R.id.courseRv);
        LinearLayout channels = tab(main).findViewById(R.id.course_channelLat);
        // Channels and courses load asynchronously, so the test polls until 5 channel buttons and
        // 11 list items are present before it clicks anything.
        Backend.await(() -> channels.getChildCount() == 5 && list.getAdapter().getItemCount() == 11);

        channels.getChildAt(2).performClick(); // 法律法规
        // The channel click reloads the list. Waiting for exactly 3 items shows that the filtered
        // answer replaced the full one.
        Backend.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("民法典重点条文解析", cell(list, 0, R.id.courseFragment_title).getText().toString());
        TextView choose = cell(list, 1, R.id.courseFragment_selected);
        assertEquals("未选", choose.getText().toString());

        // The toast and the row label change at once. The server-side SelectFlag is polled
        // separately through Courses.detail, so both the screen and the stored record are checked.
        choose.performClick();
        assertEquals("选课成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已选", cell(list, 1, R.id.courseFragment_selected).getText().toString());
        Backend.await(() -> "已选".equals(Courses.detail("104").get("SelectFlag").getAsString()));

        // Tapping the first row's selector is refused with a toast, because that course is
        // required and cannot be dropped.
        cell(list, 0, R.id.courseFragment_selected).performClick(); // a required course
        assertEquals("必修课程不能退选", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBannerCourseListOpensTheTabAtItsChannel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "经济管理专题");
        bundle.putString("ChannelID", "3");
        // The bundle is set before toCourseFragment so the tab can take its title and channel from
        // it. Idling the main looper runs the fragment switch before the tab's views are looked
        // up.
        main.setFragmentData(bundle);
        main.toCourseFragment();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = tab(main).findViewById(R.id.courseRv);
        Backend.await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("经济管理专题", ((TextView) tab(main).findViewById(R.id.course_titleTv)).getText().toString());
        assertEquals("生态文明建设实践", cell(list, 0, R.id.courseFragment_title).getText().toString());
    }

    private static String firstName(RecyclerView list) {
        return ((TextView) Courses.row(list, 0).findViewById(R.id.courseNameTv)).getText().toString();
    }

    @Test
    public void myCoursesRetryAFailedPageAndDropALateOne() throws Exception {
        Backend.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mycourse).performClick();
        Courses.settle();
        android.view.View screen = tab(main, MyCourseFragment.class);
        RecyclerView list = screen.findViewById(R.id.courseRv);
        SwipeRefreshLayout srl = screen.findViewById(R.id.myCourseSrlt);
        SegmentControlView segments = screen.findViewById(R.id.segmentControlView);
        segments.getChildAt(2).performClick(); // 全部: the 12 seeded courses, 10 a page
        Backend.await(() -> !srl.isRefreshing() && list.getAdapter().getItemCount() == 11);
        // While the backend is offline, the end-of-list load fails. The finally block restores the
        // connection even when a step throws, so later steps never run offline.
        Backend.offline();
        try {
            Courses.scrollToEnd(list);
            Backend.idleFor(300);
        } finally {
            Backend.online();
        }
        // Page 2 again, once, however often the list is scrolled to its end while it loads.
        CountDownLatch page2 = Backend.hold("page=2");
        try {
            Courses.scrollToEnd(list);
            Courses.scrollToEnd(list);
            Backend.idleFor(500);
            // If a repeated end-of-list scroll were treated as the end of the data, it would raise
            // this toast. The toast must not appear while page 2 is still pending.
            assertNotEquals("数据已加载完毕", ShadowToast.getTextOfLatestToast());
        } finally {
            page2.countDown();
            Backend.online();
        }
        // Only after the latch is released does the list grow past 11, which shows that the
        // retried page 2 arrived.
        Backend.await(() -> list.getAdapter().getItemCount() > 11);

        // Page 3 of 全部 answers after the switch to 已完成: it does not replace that list.
        CountDownLatch page3 = Backend.hold("page=3");
        int done;
        String first;
        try {
            // Page 3 is requested and held, and then the segment switches. The new list's count
            // and first name are captured before the held answer is released.
            Courses.scrollToEnd(list);
            segments.getChildAt(1).performClick();
            Backend.await(() -> !srl.isRefreshing());
            done = list.getAdapter().getItemCount();
            first = firstName(list);
        } finally {
            page3.countDown();
            Backend.online();
        }
        // A second of idling gives the late page 3 answer time to arrive. An unchanged count and
        // first row show that it was dropped.
        Backend.idleFor(1000);
        assertEquals(done, list.getAdapter().getItemCount());
        assertEquals(first, firstName(list));
    }
}
