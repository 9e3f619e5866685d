/*
 * Checks the my-courses screen, its search and the play history against the stub server, signed in
 * on Wi-Fi through Courses.setUp. The course list grows as it is scrolled to its end, reports with
 * a toast when nothing more comes, and reloads when the segment control changes. One test takes
 * the server offline to show that a failed page is requested again and that a page answered after
 * the segment switch leaves the list as it was. The search screen is built from the intent the
 * list's search button starts, and the history test reads its row headers and opens an H5 course.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    @Before
    public void setUp() throws Exception {
        Courses.setUp();
    }

    /**
     * Lays the list out first, since a row's view exists only once it is laid out.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) Courses.row(list, position).findViewById(R.id.courseNameTv)).getText().toString();
    }

    @Test
    public void myCoursesPageBySegment() throws Exception {
        MyCourseActivity screen = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.courseRv);
        // Lets the screen's delayed first load start; without it the wait below would have nothing
        // to wait on.
        Courses.settle();
        // 未完成: 11 of the 12 seeded courses, 10 a page
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        // The first scroll to the end brings the last course; the second finds no more and only
        // shows the toast.
        Courses.scrollToEnd(list);
        Backend.await(() -> list.getAdapter().getItemCount() == 12);
        Courses.scrollToEnd(list);
        Backend.await(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));

        ((SegmentControlView) screen.findViewById(R.id.segmentControlView)).getChildAt(1).performClick();
        // Child 1 of the segment control is the second segment; its list holds two items, the
        // first at 100% progress.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("党章党规学习解读", name(list, 0));
        assertEquals("学习进度:100%", ((TextView) Courses.row(list, 0).findViewById(R.id.courseProgressTv)).getText().toString());
    }

    @Test
    public void aFailedNextPageIsAskedForAgainAndALateOneLeavesTheListAlone() throws Exception {
        MyCourseActivity screen = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.courseRv);
        Courses.settle();
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        // The scroll happens while the server is offline, so that page request fails; the next
        // scroll asks for it again and the list reaches twelve.
        Backend.offlineWhile(() -> Courses.scrollToEnd(list));
        Courses.scrollToEnd(list);
        Backend.await(() -> list.getAdapter().getItemCount() == 12);

        // the (empty) page after the last is answered only after 已完成 is chosen, which fails
        Courses.scrollToEnd(list);
        Backend.answered();
        Backend.offlineWhile(() -> ((SegmentControlView) screen.findViewById(R.id.segmentControlView)).getChildAt(1).performClick());
        // Neither the late empty page nor the failed segment load changes the twelve items already
        // shown.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsMyCoursesByKeywordButNotWithoutOne() throws Exception {
        MyCourseActivity from = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        // The search button starts SearchActivity with SRARCH_TYPE set to "myCourse"; the search
        // screen is built from that same intent.
        from.findViewById(R.id.mycourse_searchRat).performClick();
        Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals("myCourse", intent.getStringExtra("SRARCH_TYPE"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        // An empty keyword is refused with a toast before any request; with "法" the list holds
        // three items.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_et)).setText("法");
        search.findViewById(R.id.search_btn).performClick();
        RecyclerView list = search.findViewById(R.id.searchRv);
        Backend.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("民法典重点条文解析", name(list, 0));
        assertEquals("行政诉讼法实务", name(list, 1));
    }

    @Test
    public void historySplitsTodayFromEarlierAndOpensAnH5CourseFromTheAppContext() throws Exception {
        PlayHistoryActivity screen = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.historyRv);
        // More than two items are awaited because the list holds header rows as well as courses.
        Backend.await(() -> list.getAdapter().getItemCount() > 2);
        StringBuilder rows = new StringBuilder();
        int h5 = -1;
        // A row with tv_title is a header and is written as "[text]", any other row by its course
        // name; h5 keeps the position of the named H5 course.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = Courses.row(list, i).findViewById(R.id.tv_title);
            TextView name = Courses.row(list, i).findViewById(R.id.course_nameTv);
            rows.append(title != null ? "[" + title.getText() + "]" : name.getText()).append(";");
            if (name != null && "数字经济与产业升级".equals(name.getText().toString())) h5 = i;
        }
        String text = rows.toString();
        // The joined rows also serve as the failure message: "[今天]" comes first, one course sits
        // before "[更早]" and another after it.
        assertEquals(text, 0, text.indexOf("[今天]"));
        assertEquals(text, true, text.indexOf("新时代中国特色社会主义思想概论") < text.indexOf("[更早]"));
        assertEquals(text, true, text.indexOf("[更早]") < text.indexOf("宏观经济形势分析"));

        Courses.row(list, h5).performClick();
        // The start is read from the application's shadow, since the course opens from the
        // application context; FLAG_ACTIVITY_NEW_TASK must be set on that intent.
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://courses.example/h5/course/106/index.html", started.getStringExtra("url"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
