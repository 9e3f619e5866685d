/*
 * Drives MainActivity under Robolectric against the test backend, which every test starts and
 * signs out of. The helpers shown and started read the visible tab fragment and the next launched
 * activity; the tests cover the login gate on tabs, tab state across recreation, the stored-login
 * renewal with its offline progress upload, the one-time award dialog and the exit prompt on back.
 */
package com.sytanix.chongqing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sytanix.chongqing.activity.BookActivity;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.db.NstdcProgressDao;
import com.sytanix.chongqing.fragment.CourseFragment;
import com.sytanix.chongqing.fragment.HomeFragment;
import com.sytanix.chongqing.fragment.MeFragment;
import com.sytanix.chongqing.fragment.MyCourseFragment;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signOut();
    }

    /**
     * Runs pending main-looper work first so fragment transactions have taken effect, then returns
     * the one visible fragment in the container, or null if none; a second visible one fails the
     * test.
     */
    static Fragment shown(MainActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && !f.isHidden()) {
                assertNull("one tab at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each started activity is seen
        // by one call only.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void fourTabsAndOnlyHomeWithoutLogin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.btn_home).isSelected());
        // Signed out, each of the three other tabs opens LoginActivity for a result and leaves
        // Home shown.
        for (int tab : new int[]{R.id.btn_course, R.id.btn_mycourse, R.id.btn_me}) {
            activity.findViewById(tab).performClick();
            Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(shown(activity) instanceof HomeFragment);
        }
        // Coming back from a login does not switch the tab.
        Backend.signIn();
        // Fakes LoginActivity returning RESULT_OK after the backend sign-in.
        shadowOf(activity).receiveResult(new Intent(activity, LoginActivity.class), Activity.RESULT_OK, null);
        assertTrue(shown(activity) instanceof HomeFragment);

        // Signed in, each tab click now switches the shown fragment.
        activity.findViewById(R.id.btn_course).performClick();
        assertTrue(shown(activity) instanceof CourseFragment);
        activity.findViewById(R.id.btn_mycourse).performClick();
        assertTrue(shown(activity) instanceof MyCourseFragment);
        activity.findViewById(R.id.btn_me).performClick();
        // Rotated: the restored fragments keep their tabs and the one shown stays shown.
        activity = controller.recreate().get();
        assertTrue(shown(activity) instanceof MeFragment);
        assertTrue(activity.findViewById(R.id.btn_me).isSelected());
        assertFalse(activity.findViewById(R.id.btn_home).isSelected());
        activity.findViewById(R.id.btn_home).performClick();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void storedLoginIsRenewedAtStartAndOfflineProgressIsSent() throws Exception {
        Backend.signIn("500101198505052345", "654321");
        User.getInstance().setUserName("李四");
        // Marks the stored session: an expired sign and a cleared total credit, so a non-null
        // credit later shows that the renewal answer has arrived.
        User.getInstance().setSign("EXPIRED");
        User.getInstance().setTotalCredit(null);
        NstdcProgressDao dao = new NstdcProgressDao();
        // One progress row for course "103" filed as offline, to be uploaded at start.
        dao.addNstdcProgress("李四", "103", 95000, "000135", "offline");

        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.await(() -> User.getInstance().getTotalCredit() != null);
        assertEquals("52", User.getInstance().getTotalCredit());
        assertEquals("3", User.getInstance().getScoreRank());
        assertFalse("EXPIRED".equals(User.getInstance().getSign()));
        // The upload is done when no offline rows remain; the same course's value then sits among
        // the online rows.
        Backend.await(() -> dao.findCourseNum("offline").isEmpty());
        assertEquals("000135", dao.findCourseNum("online").get("103"));
    }

    @Test
    public void anAwardIsShownOnceAndLeadsToTheBooks() throws Exception {
        Backend.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the award dialog that the start shows for this signed-in user.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("月度学习之星", ((TextView) dialog.findViewById(R.id.checkaward_name)).getText().toString());
        // Confirming closes the dialog and opens BookActivity.
        dialog.findViewById(R.id.btn_confim).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(BookActivity.class.getName(), started(activity));

        // Confirmed once: the next start shows no award.
        Backend.idleFor(500);
        // Clears the record of dialogs so the null check below sees only what the second start
        // shows.
        ShadowAlertDialog.reset();
        // Cleared again so the wait below knows the second start's renewal has answered.
        User.getInstance().setTotalCredit(null);
        Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> "36.5".equals(User.getInstance().getTotalCredit()));
        // A further idle period so that a late award dialog would already be showing before the
        // check.
        Backend.idleFor(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back is sent straight to onKeyDown, which opens the exit prompt instead of finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出应用吗?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // Cancel closes the prompt and the activity stays.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirm finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confim).performClick();
        assertTrue(activity.isFinishing());
    }
}
