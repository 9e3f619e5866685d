/*
 * Tests the smart-learning screen for a new learner: a radar chart of the learner's skills against
 * required values, a short list of recommended courses not yet chosen, and the "more" screen with
 * two segments and paging. It also covers a failed load, coming back to the "more" screen, a late
 * answer after switching segments, and a next page that fails and is asked for again. Each offline
 * stretch is wrapped in try/finally so Backend is online again even if an assertion fails.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarEntry;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntelligenceTest {

    @Before
    public void setUp() throws Exception {
        Courses.setUp();
        Courses.newLearner();
    }

    /**
     * Reads the title shown in the course row at the given position.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) Courses.row(list, position).findViewById(R.id.courseFragment_title)).getText().toString();
    }

    @Test
    public void smartLearningShowsSkillsAndRecommendsCoursesNotYetChosen() throws Exception {
        IntelligenceActivity screen = Robolectric.buildActivity(IntelligenceActivity.class).setup().get();
        RadarChart chart = screen.findViewById(R.id.raderView);
        RecyclerView list = screen.findViewById(R.id.intelligenceRv);
        // Waits for both the chart data and the three recommended courses before anything is read.
        Backend.await(() -> chart.getData() != null && list.getAdapter().getItemCount() == 3);
        // a new learner: every skill at its base value 20, against the required values of the seed
        List<RadarEntry> mine = chart.getData().getDataSets().get(0).getEntries();
        List<RadarEntry> required = chart.getData().getDataSets().get(1).getEntries();
        assertEquals(4, mine.size());
        assertEquals(20f, mine.get(0).getValue(), 0);
        assertEquals(60f, required.get(0).getValue(), 0);
        // the best rated courses not chosen yet (the required ones are)
        assertEquals("公文写作规范与技巧", title(list, 0));
        assertEquals("未选", ((TextView) Courses.row(list, 0).findViewById(R.id.courseFragment_selected)).getText().toString());

        // The more button starts IntelligenceMoreActivity, whose recorded intent is launched by
        // hand below.
        screen.findViewById(R.id.moreRat).performClick();
        Intent more = shadowOf(screen).getNextStartedActivity();
        IntelligenceMoreActivity moreScreen = Robolectric.buildActivity(IntelligenceMoreActivity.class, more).setup().get();
        RecyclerView moreList = moreScreen.findViewById(R.id.courseRv);
        Courses.settle();
        Backend.await(() -> moreList.getAdapter().getItemCount() == 11);
        ((SegmentControlView) moreScreen.findViewById(R.id.segmentControlView)).getChildAt(1).performClick();
        Backend.await(() -> "廉政教育警示录".equals(title(moreList, 0)) && moreList.getAdapter().getItemCount() == 11);
        assertEquals("生态文明建设实践", title(moreList, 1));
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndMoreKeepsItsSegmentAndItsPages() throws Exception {
        Backend.offline();
        try {
            IntelligenceActivity screen = Robolectric.buildActivity(IntelligenceActivity.class).setup().get();
            // Waits for the spinner to stop, then expects the network-failure toast.
            Backend.await(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.commentSrlt)).isRefreshing());
            assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.online();
        }

        ActivityController<IntelligenceMoreActivity> controller = Robolectric.buildActivity(IntelligenceMoreActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.courseRv);
        SegmentControlView segments = controller.get().findViewById(R.id.segmentControlView);
        Courses.settle();
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        segments.getChildAt(1).performClick();
        Backend.await(() -> "廉政教育警示录".equals(title(list, 0)));
        // back from another screen, the newest courses are loaded again
        boolean[] reloaded = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // Takes the screen through stop and restart as if another screen had been on top, then
        // back to resumed.
        controller.pause().stop().restart().start().resume();
        Courses.settle();
        Backend.await(() -> reloaded[0]);
        // After the reload the second segment is still selected, since its first course is still
        // shown.
        assertEquals("廉政教育警示录", title(list, 0));

        // the recommended courses answered after the newest were chosen again are not shown
        segments.getChildAt(0).performClick();
        // Switches to the first segment and then back to the second while offline, so a late
        // recommended answer must not replace the newest courses.
        Backend.answered();
        Backend.offline();
        try {
            segments.getChildAt(1).performClick();
            Backend.answered();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("廉政教育警示录", title(list, 0));
            // a next page that fails is asked for again
            Courses.scrollToEnd(list);
            Backend.answered();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Backend.online();
        }
        Courses.scrollToEnd(list);
        // Online again, the same scroll asks for the page once more; the expected total of 10 + 4
        // + 1 makes 15 items.
        Backend.await(() -> list.getAdapter().getItemCount() == 10 + 4 + 1);
    }
}
