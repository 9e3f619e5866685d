/*
 * Tests signing in and session loss against the Backend test server: a seeded account signing in
 * and staying signed in across a new User instance, a wrong password, an empty password, and an
 * unknown sign bringing up the session-expired dialog. setUp signs out first, so every test starts
 * with no session.
 */
package com.sytanix.chongqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signOut();
    }

    /**
     * Builds the login screen, types both fields and taps login, then returns without waiting for
     * any answer.
     */
    private LoginActivity fill(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_accountEt)).setText(account);
        ((EditText) activity.findViewById(R.id.login_passwordEt)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void seededAccountLogsInAndStaysLoggedInAfterARestart() throws Exception {
        final LoginActivity activity = fill("500101199001011234", "123456");
        // A successful login finishes the screen with RESULT_OK.
        Backend.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Clearing the static User instance by reflection makes getInstance build a new one, so
        // the checks below see only what was stored, as after a restart.
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        User user = User.getInstance();
        assertTrue(user.isLogin());
        assertEquals("张三", user.getUserName());
        assertEquals("36.5", user.getTotalCredit());
        assertNotNull(user.getSign());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final LoginActivity activity = fill("500101199001011234", "wrong");
        // The toast text must be the server's own message.
        Backend.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(User.getInstance().isLogin());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyCall() throws Exception {
        LoginActivity activity = fill("500101199001011234", "");
        // The toast is checked with no waiting, so the empty password is refused before any
        // request.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(((Button) activity.findViewById(R.id.login_btn)).isEnabled());
    }

    @Test
    public void anUnknownSignBringsTheSessionExpiredDialogWhichOpensLogin() throws Exception {
        // An unknown sign marked as logged in makes the credits screen's call bring up the
        // session-expired dialog.
        User.getInstance().setSign("UNKNOWN");
        User.getInstance().setLogin(true);
        MyCreditsActivity activity = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Confirming the dialog opens the login screen, finishes the credits screen and logs the
        // user out.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(User.getInstance().isLogin());
    }
}
