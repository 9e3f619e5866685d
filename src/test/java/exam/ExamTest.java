/*
 * Takes exams in ExamContentActivity against the stub server. Each exam is opened by its title
 * from the my-exams list and counts as loaded once refreshing stops. choose clicks option rows on
 * a page, next presses that page's next button, and result waits for the started
 * ExamResultActivity and builds it. The tests cover a full answer with the server's score, a
 * submit that stops on an unanswered question together with the leave dialog, and the automatic
 * submit when time runs out.
 */
package exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.ExamResultActivity;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.sytanix.chongqing.activity.MyExamTest.myExams;
import static com.sytanix.chongqing.activity.MyExamTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exams are taken by the second seed account, so the first keeps its seeded results. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("500101198505052345", "654321");
    }

    /** The exam of this title opened from my exams, its questions loaded. */
    private static ActivityController<ExamContentActivity> exam(String title) throws Exception {
        // open, from MyExamTest, gives the intent that the list row with this title starts.
        Intent intent = open((RecyclerView) myExams().findViewById(R.id.myExamRv), title);
        ActivityController<ExamContentActivity> controller = Robolectric.buildActivity(ExamContentActivity.class, intent).setup();
        // viewItems is read right after this, so the wait must end only once loading has stopped.
        Backend.await(() -> !controller.get().refreshLayout.isRefreshing());
        return controller;
    }

    /**
     * Options are child indexes within voteOptionsLat and are clicked in the given order. Several
     * clicks on a multiple-choice page select several options, for example 0, 3, 1 for A, D and B.
     */
    private static void choose(ExamContentActivity a, int page, int... options) {
        LinearLayout layout = (LinearLayout) a.viewItems.get(page).findViewById(R.id.voteOptionsLat);
        for (int option : options) {
            layout.getChildAt(option).performClick();
        }
    }

    private static void next(ExamContentActivity a, int page) {
        // On the last page this press submits instead of paging, which leads to the confirm dialog
        // or to the unanswered-question toast.
        a.viewItems.get(page).findViewById(R.id.voteNextBtn).performClick();
    }

    /** The result screen the exam went on to, once the server has answered. */
    private static ExamResultActivity result() throws Exception {
        Intent[] started = new Intent[1];
        // A one-slot array because the lambda cannot assign a local. Each poll takes the next
        // intent off the queue, and the assert below fails if some other screen was started first.
        Backend.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ExamResultActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(ExamResultActivity.class, started[0]).setup().get();
    }

    private static String text(ExamResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anExamIsAnsweredAndTheServersScoreAndTheTimeUsedAreShown() throws Exception {
        ExamContentActivity a = exam("廉政法规知识测试").get();
        assertEquals(3, a.viewItems.size());
        choose(a, 0, 0);       // 渝: right, 40
        next(a, 0);
        choose(a, 1, 0, 3, 1); // ABD: right, 30
        next(a, 1);
        choose(a, 2, 0);       // 正确: wrong
        next(a, 2);
        // The confirm dialog that follows the last page's next.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confim).performClick();
        ExamResultActivity result = result();
        // 40 + 30 from the two right answers, with the third wrong.
        assertEquals("70分", text(result, R.id.resultScoreTv));
        assertEquals("3道", text(result, R.id.totalNumTv));
        // Any number of minutes and always two digits of seconds, for example 0分07秒.
        assertTrue(text(result, R.id.useTimeTv).matches("\\d+分\\d\\d秒"));
    }

    @Test
    public void submittingWithAQuestionUnansweredShowsThatQuestion() throws Exception {
        ActivityController<ExamContentActivity> controller = exam("安全生产知识测试");
        ExamContentActivity a = controller.get();
        choose(a, 0, 1);
        next(a, 0);
        next(a, 1);
        next(a, 2);
        // Only page 0 was answered. The toast counts questions from 1 while viewPager counts from
        // 0, so question 2 is item 1.
        assertEquals("第2题还未作答", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.viewPager.getCurrentItem());

        // Leaving is asked; the screen going to the background and back meanwhile, then staying,
        // restarts the clock once (it used to schedule the same task twice and crash).
        a.findViewById(R.id.examBackRat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The activity goes to the background and returns while the dialog is still open.
        controller.pause().resume();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Runs what the cancel posted; the timer must then exist and the activity must not be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.timer != null && !a.isFinishing());
        // Closed with back instead of its button, it restarts the clock too.
        a.findViewById(R.id.examBackRat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closes the dialog with back, which must act like cancel.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.timer != null && !a.isFinishing());
    }

    @Test
    public void whenTheTimeRunsOutTheAnswersAreSubmitted() throws Exception {
        ExamContentActivity a = exam("保密知识测试").get();
        // Page 1 is left unanswered, yet the timed-out submit still goes through: 40 + 30 = 70.
        choose(a, 0, 2);       // 2017年: right, 40
        choose(a, 2, 0);       // 正确: right, 30
        // 0 minutes and 1 second left, so the countdown ends on its next tick; await then drives
        // the looper until the time-out toast appears.
        a.minute = 0;
        a.second = 1;
        Backend.await(() -> "考试时间结束！将自动提交考试成绩".equals(ShadowToast.getTextOfLatestToast()));
        // Moves the main looper's clock on by 2 s, so work posted with a delay after the toast
        // runs before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("70分", text(result(), R.id.resultScoreTv));
    }
}
