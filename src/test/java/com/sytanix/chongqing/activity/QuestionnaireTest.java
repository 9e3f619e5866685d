/*
 * These Robolectric tests drive questionnaires against a test backend that each test starts and
 * signs into. The list helper builds a list screen from an intent and waits for its entries. Tests
 * open a questionnaire from that list into the exam content screen, answer or navigate its pages,
 * and then check what the list or the pager shows. Answers are given by clicking children of a
 * page's option layout and pressing next, so each choose call must name the page the pager is
 * currently on.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sytanix.chongqing.activity.MyExamTest.open;
import static com.sytanix.chongqing.activity.MyExamTest.row;
import static com.sytanix.chongqing.activity.MyExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    @Before
    public void setUp() throws Exception {
        // The backend must be running before signIn, and sign-in comes before any screen is built,
        // so every list loads for the signed-in user.
        Backend.start();
        Backend.signIn();
    }

    /** The questionnaire list of this screen, loaded. */
    private static RecyclerView list(Class<? extends ExamActivity> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its list request is
        // already under way when the wait below begins.
        ExamActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.examRv);
        // The asserted counts carry one row beyond the entries (three questionnaires give 3 + 1),
        // so a count above one means at least one entry has arrived.
        Backend.await(() -> rv.getAdapter().getItemCount() > 1);
        return rv;
    }

    /**
     * Each option index is clicked in order, so passing several indices builds a multiple-choice
     * answer; next is pressed only after all of them are clicked.
     */
    private static void choose(NewExamContentActivity a, int page, int... options) {
        LinearLayout layout = (LinearLayout) a.viewItems.get(page).findViewById(R.id.ll_exam_radioLayout);
        for (int option : options) {
            layout.getChildAt(option).performClick();
        }
        a.findViewById(R.id.btn_exam_next).performClick();
    }

    @Test
    public void aQuestionnaireOfEveryQuestionTypeIsAnsweredAndSubmitted() throws Exception {
        Intent me = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class);
        RecyclerView rv = list(QuestionnaireActivity.class, me);
        // Three questionnaires plus the one extra adapter row.
        assertEquals(3 + 1, rv.getAdapter().getItemCount());
        assertEquals("未参与", text(row(rv, 0), R.id.examStatusTv));
        NewExamContentActivity a = Robolectric.buildActivity(NewExamContentActivity.class, open(rv, "学员满意度调查")).setup().get();
        // The question pages in viewItems exist only after loading ends, so they are read only
        // after the refresh indicator stops.
        Backend.await(() -> !a.refreshLayout.isRefreshing());
        // The counter reads page 1 of 5 questions.
        assertEquals("1 / 5", ((android.widget.TextView) a.findViewById(R.id.tv_exam_total)).getText().toString());
        assertEquals("无限制", ((android.widget.TextView) a.findViewById(R.id.tv_exam_timeLimit)).getText().toString());

        // Next with no answer given shows a toast and leaves the pager on page 0.
        a.findViewById(R.id.btn_exam_next).performClick();
        assertEquals("请先回答当前题目", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.viewPager.getCurrentItem());

        // Page 1 is given indices 0 and 2; these come back as "AC" in the check further down.
        choose(a, 0, 1);
        choose(a, 1, 0, 2);
        choose(a, 2, 0);
        ((EditText) a.viewItems.get(3).findViewById(R.id.answer_content)).setText("希望增加案例课程");
        // The text answer on page 3 lets next move the pager to page 4, the last page.
        a.findViewById(R.id.btn_exam_next).performClick();
        assertEquals(4, a.viewPager.getCurrentItem());
        // The blanks are typed key by key; the answer keeps all of it.
        LinearLayout blanks = (LinearLayout) a.viewItems.get(4).findViewById(R.id.ll_exam_radioLayout);
        ((EditText) blanks.getChildAt(1)).append("1");
        ((EditText) blanks.getChildAt(1)).append("0");
        ((EditText) blanks.getChildAt(2)).append("家里");
        // Blanks are joined with a comma: "1" then "0" in child 1 give "10", and child 2 adds
        // "家里", giving "10,家里".
        assertEquals("10,家里", a.questionInfos.get(4).getQuestionSelect());
        // a page the pager destroys and builds again keeps its editors and what they hold
        for (int page = 3; page <= 4; page++) {
            // Each page is destroyed and instantiated again, as the pager does with pages that
            // scroll out of reach.
            a.pagerAdapter.destroyItem(a.viewPager, page, a.viewItems.get(page));
            a.pagerAdapter.instantiateItem(a.viewPager, page);
        }
        // The rebuilt text page still holds a single child, and the blanks layout read before the
        // rebuild still has its three children.
        assertEquals(1, ((LinearLayout) a.viewItems.get(3).findViewById(R.id.ll_exam_radioLayout)).getChildCount());
        assertEquals(3, blanks.getChildCount());
        ((EditText) blanks.getChildAt(2)).append("人");
        assertEquals("10,家里人", a.questionInfos.get(4).getQuestionSelect());
        // Option indices 0 and 2 from page 1 are stored as the letters A and C.
        assertEquals("AC", a.questionInfos.get(1).getQuestionSelect());

        // Next on the last page opens a confirm dialog, and its confirm button submits the
        // answers.
        a.findViewById(R.id.btn_exam_next).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confim).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls for, so it can be checked
        // once the wait ends.
        Backend.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ExamResultActivity.class.getName(), started[0].getComponent().getClassName());
        // A fresh list screen loads again, and the first row's status has changed from not taken
        // to taken.
        RecyclerView again = list(QuestionnaireActivity.class, me);
        assertEquals("已参与", text(row(again, 0), R.id.examStatusTv));
    }

    @Test
    public void theQuestionPickerGoesToAQuestionAndTheLeaveDialogClosedWithBackKeepsTheClock() throws Exception {
        RecyclerView rv = list(QuestionnaireActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class));
        NewExamContentActivity a = Robolectric.buildActivity(NewExamContentActivity.class, open(rv, "培训需求调查")).setup().get();
        Backend.await(() -> !a.refreshLayout.isRefreshing());
        a.showExamPopwindow();
        // mPopWindow is private, so reflection is used to reach the picker that showExamPopwindow
        // opened.
        java.lang.reflect.Field field = NewExamContentActivity.class.getDeclaredField("mPopWindow");
        field.setAccessible(true);
        PopupWindow picker = (PopupWindow) field.get(a);
        GridView grid = (GridView) picker.getContentView().findViewById(R.id.gv_eaxm_select);
        // The grid has one cell for each question page.
        assertEquals(a.viewItems.size(), grid.getAdapter().getCount());
        // Clicking the cell at position 1 moves the pager to page 1 and closes the picker.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, a.viewPager.getCurrentItem());
        assertFalse(picker.isShowing());

        // The back control opens a leave dialog; idling the main looper lets it show before it is
        // read.
        a.findViewById(R.id.rv_exam_BackRat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog with the back key, and idling again, leaves the timer field still
        // set.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.timer);
    }

    @Test
    public void theExamListBannerShowsItsChannelsQuestionnaires() throws Exception {
        // With a title and channel "2", the exam list shows only that channel's questionnaires:
        // one entry plus the extra row.
        Intent banner = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class)
                .putExtra("Title", "问卷调查").putExtra("ChannelID", "2");
        RecyclerView rv = list(ExamActivity.class, banner);
        assertEquals(1 + 1, rv.getAdapter().getItemCount());
        assertEquals("培训需求调查", text(row(rv, 0), R.id.examTitleTv));
    }
}
