/*
 * Drives the my-exams screen against the test backend, with an account signed in before each test.
 * The tests cover paging of the exam list, the state filter panel, opening an exam, and recovery
 * when requests fail. The helpers build the activity and wait for its swipe-refresh to stop, bind
 * adapter rows directly to read their text, tap a row to capture the intent it starts, and pick a
 * filter through the panel's list. Every adapter count is the exam rows plus one trailing item,
 * which open() never scans.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.ExamListInfo;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import exam.ExamContentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyExamTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn();
    }

    /** My exams, first page loaded. */
    public static MyExamActivity myExams() throws Exception {
        // setup() takes the activity through create, start and resume. Waiting for the refresh
        // layout to stop means the first page has arrived.
        MyExamActivity activity = Robolectric.buildActivity(MyExamActivity.class).setup().get();
        Backend.await(() -> !activity.myExamSrLat.isRefreshing());
        return activity;
    }

    /** Row i as the adapter binds it. */
    public static View row(RecyclerView rv, int i) {
        // Binding a fresh holder reads position i whether or not the RecyclerView has laid that
        // row out. Each call returns a new view, so the click in open() goes to a second bound
        // copy of the row.
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row with this title and returns the screen it starts. */
    public static Intent open(RecyclerView rv, String title) {
        // The loop stops one short of the item count, so the trailing item after the exam rows is
        // never read as an exam.
        for (int i = 0; i < rv.getAdapter().getItemCount() - 1; i++) {
            if (title.equals(text(row(rv, i), R.id.examTitleTv))) {
                row(rv, i).performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        // Reached when no exam row carries the title, so a missing exam fails the test and names
        // the title it looked for.
        throw new AssertionError("no row " + title);
    }

    private static void filter(MyExamActivity activity, int position) throws Exception {
        // The state list is picked only after the filter button opens the panel. The main looper
        // is advanced 500 ms so delayed work from the pick runs before the wait for the reload to
        // finish.
        activity.findViewById(R.id.screenLst).performClick();
        ((ListView) activity.findViewById(R.id.lv_screen)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Backend.await(() -> !activity.myExamSrLat.isRefreshing());
    }

    @Test
    public void examsComeTenAPageAndEachFilterShowsItsState() throws Exception {
        MyExamActivity activity = myExams();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.myExamRv);
        // Ten exams plus the trailing item. The first row's info line joins the question count,
        // the time limit and the credit.
        assertEquals(10 + 1, rv.getAdapter().getItemCount());
        assertEquals("共3题  限时30分钟  1学分", text(row(rv, 0), R.id.examInfoTv));
        ListGestures.scrollToEnd(rv);
        // The first scroll loads a second page of two exams. The next scroll finds nothing more
        // and shows the end-of-data toast, while the count stays at 12 + 1.
        Backend.await(() -> rv.getAdapter().getItemCount() == 12 + 1);
        ListGestures.scrollToEnd(rv);
        Backend.await(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12 + 1, rv.getAdapter().getItemCount());

        // Filter positions 1, 2 and 3 give this account's passed, failed and not-taken exams: one
        // passed at 100, a failed one at 30 listed first, and ten not taken.
        filter(activity, 1);
        assertEquals(1 + 1, rv.getAdapter().getItemCount());
        assertEquals("重庆市情知识测试", text(row(rv, 0), R.id.examTitleTv));
        assertEquals("已通过 100分", text(row(rv, 0), R.id.examStatusTv));
        filter(activity, 2);
        assertEquals("公文写作基础考试", text(row(rv, 0), R.id.examTitleTv));
        assertEquals("未通过 30分", text(row(rv, 0), R.id.examStatusTv));
        filter(activity, 3);
        assertEquals(10 + 1, rv.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            assertEquals("未考", text(row(rv, i), R.id.examStatusTv));
        }

        // While the filter panel is open a row tap does nothing; closed, it opens the exam.
        activity.findViewById(R.id.screenLst).performClick();
        // With the panel open this tap must start nothing. The mask click then closes the panel
        // before the exam is opened by its title.
        row(rv, 0).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        activity.findViewById(R.id.view_mask_bg).performClick();
        Intent exam = open(rv, "党的理论知识测试");
        assertEquals(ExamContentActivity.class.getName(), exam.getComponent().getClassName());
        // The exam's list entry travels as the serializable extra "examinfo", and its id shows
        // which exam was opened.
        assertEquals(101, ((ExamListInfo) exam.getSerializableExtra("examinfo")).getExamId());
    }

    @Test
    public void aFailedNextPageIsAskedForAgainAndAReturnOrALateAnswerLeavesTheListRight() throws Exception {
        ActivityController<MyExamActivity> controller = Robolectric.buildActivity(MyExamActivity.class).setup();
        MyExamActivity activity = controller.get();
        Backend.await(() -> !activity.myExamSrLat.isRefreshing());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.myExamRv);
        // The first next-page request fails offline. The second scroll must ask for the same page
        // again and bring the total to 12 exams.
        Backend.offlineWhile(() -> ListGestures.scrollToEnd(rv));
        ListGestures.scrollToEnd(rv);
        Backend.await(() -> rv.getAdapter().getItemCount() == 12 + 1);

        // back from search, the first page is shown again
        controller.pause().stop().restart().start().resume();
        Backend.await(() -> rv.getAdapter().getItemCount() == 10 + 1);

        // the next page is answered only after a filter is chosen, which fails
        ListGestures.scrollToEnd(rv);
        Backend.answered();
        Backend.offline();
        try {
            filter(activity, 1);
        } finally {
            Backend.online();
        }
        // The pending next page is answered only while the filter reload fails offline, and the
        // list must keep the first page's ten exams instead of appending it.
        assertEquals(10 + 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void withNoExamOfAStateTheListShowsTheEmptyImage() throws Exception {
        // Signs in as a second account that has no exam in the failed state, so filter position 2
        // leaves the list empty.
        Backend.signIn("500101198505052345", "654321");
        MyExamActivity activity = myExams();
        filter(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myexam_noDataIv).getVisibility());
        assertTrue(activity.findViewById(R.id.myExamRv).getVisibility() == View.GONE);
    }
}
