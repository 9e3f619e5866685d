/*
 * Runs the Me tab of MainActivity against the stub server. setUp signs the second seed account in
 * through Backend, builds MainActivity, opens the tab and waits for the app's own start-up login
 * to finish. One test checks the profile texts and that each row starts its screen. Two tests log
 * out, online and offline, then drop the User singleton to act as a restart and check that the
 * session is gone.
 */
package com.sytanix.chongqing.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.DownloadActivity;
import com.sytanix.chongqing.activity.FeedbackActivity;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.activity.MyCourseActivity;
import com.sytanix.chongqing.activity.MyCreditsActivity;
import com.sytanix.chongqing.activity.QuestionnaireActivity;
import com.sytanix.chongqing.activity.SetActivity;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("500101198505052345", "654321");
        // Kept so the wait below can tell the app's own login apart from the one Backend.signIn
        // just stored.
        String sign = User.getInstance().getSign();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_me).performClick();
        // The start-up login (it hands out a new sign) has answered, so it comes before a logout.
        Backend.await(() -> "李四".equals(text(R.id.fg_name)) && !sign.equals(User.getInstance().getSign()));
    }

    /**
     * Gives null for a view that is not there yet, so await conditions can poll before the
     * fragment's views exist instead of throwing.
     */
    private String text(int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void profileAndEachRow() throws Exception {
        assertEquals("个人中心", text(R.id.titie));
        assertEquals("规定学分： 50.0", text(R.id.fg_requireCreditsTv));
        // rows and screens are parallel arrays: rows[i] must start screens[i], so reordering one
        // means reordering the other. Each getNextStartedActivity call takes the intent off the
        // queue, so every click is checked against its own intent.
        int[] rows = {R.id.fg_feedbackLat, R.id.fg_mycourse, R.id.fg_mycredits, R.id.fg_set_rat, R.id.me_download, R.id.myExamLat};
        Class<?>[] screens = {FeedbackActivity.class, MyCourseActivity.class, MyCreditsActivity.class, SetActivity.class,
                DownloadActivity.class, QuestionnaireActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutEndsTheSessionForTheNextStart() throws Exception {
        logout();
        // Lets the logout request's answer arrive and run on the main looper before the checks.
        Backend.idleFor(1500);
        assertLoggedOutAfterRestart();
    }

    @Test
    public void logoutWithoutNetworkStillEndsTheSession() throws Exception {
        Backend.offline();
        try {
            logout();
            // Shorter than the online case, because the offline client fails each call at once.
            Backend.idleFor(300);
        } finally {
            // In finally so a failed step cannot leave later tests offline.
            Backend.online();
        }
        assertLoggedOutAfterRestart();
    }

    private void logout() {
        activity.findViewById(R.id.outLoginBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.btn_confim).performClick();
        // Confirming the dialog must start LoginActivity at once, whatever the network does.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    private void assertLoggedOutAfterRestart() throws Exception {
        // Clearing the private static instance makes User.getInstance build a new object, so the
        // checks below do not see the one the logout changed in memory.
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertFalse(User.getInstance().isLogin());
        assertNull(User.getInstance().getPassWord());
        activity.findViewById(R.id.btn_mycourse).performClick();
        // Runs any work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
