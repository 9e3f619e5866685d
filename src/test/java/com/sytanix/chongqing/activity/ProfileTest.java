/*
 * Covers the profile and settings screens for an account registered and signed in before each
 * test. The tests change the password, phone and email, read the credits summary, send feedback
 * with a category and a discussion comment, check the failure toasts when offline, and switch
 * night mode. Settings rows are tapped on a built SetActivity, and the screen each row starts is
 * then built from its intent. Steps that reach the server wait on Backend.await, while checks made
 * on the device alone are asserted at once.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private String mobile;
    private String account;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Each test gets a fresh mobile number and account, so changes to the phone, email or
        // password do not carry over between tests.
        mobile = Accounts.newMobile();
        account = Accounts.register("pw1234", mobile);
        Backend.signIn(account, "pw1234");
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens a row of the settings screen and returns the screen it starts. */
    private static <T extends android.app.Activity> T fromSettings(int row, Class<T> type) {
        // The started class is checked before it is built, so a wrong row fails at the tap rather
        // than later.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(row).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void changePasswordThenLoginWithTheNewOne() throws Exception {
        ModifyPasswordactivity screen = fromSettings(R.id.set_passwordRat, ModifyPasswordactivity.class);
        type(screen, R.id.oldpassword, "wrong");
        screen.findViewById(R.id.submitBT).performClick();
        // The wrong old password is rejected at once, without waiting for a response.
        assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.oldpassword, "pw1234");
        type(screen, R.id.newpassword, "pw5678");
        type(screen, R.id.againpassword, "pw5678");
        screen.findViewById(R.id.submitBT).performClick();
        // The screen finishes only after the server accepts the new password.
        Backend.await(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change also sends the user to sign in again.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // User keeps a static instance. Clearing it by reflection makes getInstance build a new
        // one, and that one must not report a login.
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertFalse(User.getInstance().isLogin());

        // Signing in with the new password shows that the change reached the server.
        Accounts.login(account, "pw5678");
    }

    @Test
    public void changePhoneWithTheCodeSentToTheNewNumber() throws Exception {
        final ModifyPhoneActivity screen = fromSettings(R.id.set_phoneRat, ModifyPhoneActivity.class);
        final EditText old = screen.findViewById(R.id.oldphone);
        // The old-number field is filled from the server with the mobile registered in setUp.
        Backend.await(() -> mobile.equals(old.getText().toString()));
        type(screen, R.id.newphone, "1234");
        screen.findViewById(R.id.Codebt).performClick();
        // A four-digit number fails the format check, and the toast is asserted at once.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        String newMobile = Accounts.newMobile();
        type(screen, R.id.newphone, newMobile);
        screen.findViewById(R.id.Codebt).performClick();
        // The code button turns disabled after a valid number is submitted. The code is read from
        // Accounts.smsCode only after that.
        Backend.await(() -> !screen.findViewById(R.id.Codebt).isEnabled());
        type(screen, R.id.VerificationCode, Accounts.smsCode(newMobile));
        screen.findViewById(R.id.modify_bt).performClick();
        Backend.await(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // A new screen reads the number back from the server, showing that the change was saved
        // there.
        final ModifyPhoneActivity again = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        Backend.await(() -> newMobile.equals(((EditText) again.findViewById(R.id.oldphone)).getText().toString()));
    }

    @Test
    public void changeEmail() throws Exception {
        final ModifyMailboxActivity screen = fromSettings(R.id.set_mailboxRat, ModifyMailboxActivity.class);
        Backend.await(() -> screen.findViewById(R.id.oldmobile_layout).getVisibility() == android.view.View.GONE);
        type(screen, R.id.Email_new_modifymailbox, "wangwu.mail.example");
        screen.findViewById(R.id.modify_bt).performClick();
        // Without an @, the address fails the format check at once.
        assertEquals("电子邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.Email_new_modifymailbox, "wangwu@mail.example");
        screen.findViewById(R.id.modify_bt).performClick();
        Backend.await(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        final ModifyMailboxActivity again = Robolectric.buildActivity(ModifyMailboxActivity.class).setup().get();
        // A new screen shows the saved address in the old-email field.
        Backend.await(() -> "wangwu@mail.example".equals(((EditText) again.findViewById(R.id.Email_old_modifymailbox)).getText().toString()));
    }

    @Test
    public void myCreditsShowsTheProfile() throws Exception {
        // Switches to the default signed-in account, whose profile holds the credit figures
        // checked below.
        Backend.signIn();
        final MyCreditsActivity screen = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();
        final TextView name = screen.findViewById(R.id.Username_mycredits);
        Backend.await(() -> "张三".equals(name.getText().toString()));
        assertEquals("24.0", ((TextView) screen.findViewById(R.id.one_mycredits)).getText().toString());
        assertEquals("36.5", ((TextView) screen.findViewById(R.id.total_mycredits)).getText().toString());
        assertEquals("12", ((TextView) screen.findViewById(R.id.Your_mycredits)).getText().toString());
        assertEquals("未通过", ((TextView) screen.findViewById(R.id.Assessment_mycredits)).getText().toString());
    }

    @Test
    public void feedbackWithACategory() throws Exception {
        final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final GridView grid = screen.findViewById(R.id.gv);
        Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // populateItems creates the grid's child views so getChildAt can return them. It is called
        // again after the click so the picked item shows its new colour.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        shadowOf(grid).populateItems();
        // The picked category's button text turns #ee3f3f.
        assertEquals(Color.parseColor("#ee3f3f"), ((Button) grid.getChildAt(1).findViewById(R.id.feedBtn)).getCurrentTextColor());
        type(screen, R.id.content, "视频加载慢");
        screen.findViewById(R.id.publish).performClick();
        // A missing title is refused with a toast.
        assertEquals("请输入反馈标题", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.title, "课程问题");
        CountDownLatch sent = Backend.hold("ClassCode=Course"); // the picked type goes with the post
        try {
            screen.findViewById(R.id.publish).performClick();
            // While the held post waits on the latch, 500 ms of idling must leave the screen open.
            // It finishes only after countDown.
            Backend.idleFor(500);
            assertFalse(screen.isFinishing());
            sent.countDown();
            Backend.await(screen::isFinishing);
        } finally {
            // Restores the backend's online state even if a step in the block fails.
            Backend.online();
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnMyCreditsAPullReloadsTheProfile() throws Exception {
        ActivityController<MyCreditsActivity> credits = Robolectric.buildActivity(MyCreditsActivity.class).setup();
        final TextView name = credits.get().findViewById(R.id.Username_mycredits);
        Backend.await(() -> "王五".equals(name.getText().toString()));
        // Pausing and restarting takes the screen through its return path. A pull afterwards must
        // reload the profile and stop the spinner.
        credits.pause().stop().start().resume(); // back from another screen
        final SwipeRefreshLayout layout = credits.get().findViewById(R.id.message_swipeRefreshLayout);
        Accounts.pull(layout);
        Backend.await(() -> !layout.isRefreshing());
    }

    @Test
    public void changesThatCannotReachTheServerSaySo() throws Exception {
        final ModifyMailboxActivity mail = Robolectric.buildActivity(ModifyMailboxActivity.class).setup().get();
        final ModifyPhoneActivity phone = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        // All three screens finish their first loads online, so only the change requests meet the
        // offline backend.
        Backend.await(() -> mobile.equals(((EditText) phone.findViewById(R.id.oldphone)).getText().toString()));
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Backend.await(() -> mail.findViewById(R.id.oldmobile_layout).getVisibility() == android.view.View.GONE
                && ((GridView) feedback.findViewById(R.id.gv)).getAdapter() != null);
        Backend.offline();
        try {
            // Resetting the toasts keeps an earlier toast from satisfying the first wait.
            ShadowToast.reset();
            type(mail, R.id.Email_new_modifymailbox, "wangwu@mail.example");
            mail.findViewById(R.id.modify_bt).performClick();
            Backend.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            type(phone, R.id.newphone, Accounts.newMobile());
            type(phone, R.id.VerificationCode, "123456");
            phone.findViewById(R.id.modify_bt).performClick();
            // The phone screen words its failure differently from the other two screens.
            Backend.await(() -> "网络链接失败".equals(ShadowToast.getTextOfLatestToast()));
            // The feedback failure text is the same as the email one. Without a second reset, the
            // wait would pass on the email toast.
            ShadowToast.reset();
            type(feedback, R.id.title, "课程问题");
            type(feedback, R.id.content, "视频加载慢");
            feedback.findViewById(R.id.publish).performClick();
            Backend.await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Backend.online();
        }
        // None of the three screens may finish after a failed change.
        assertFalse(mail.isFinishing() || phone.isFinishing() || feedback.isFinishing());
    }

    @Test
    public void discussionComment() throws Exception {
        SubmitCommectActivity screen = Robolectric.buildActivity(SubmitCommectActivity.class).setup().get();
        screen.findViewById(R.id.submitBtn).performClick();
        // Empty content is refused at once with a toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.commectEt, "这门课讲得很清楚");
        screen.findViewById(R.id.submitBtn).performClick();
        Backend.await(screen::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightModeTakesEffectAtTheNextStart() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        ((Switch) set.findViewById(R.id.set_nightSw)).setChecked(true);
        // Checking the switch leaves the current default mode unchanged. The saved choice is
        // applied only by the private start-up method initNightMode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        Method start = MyApplication.class.getDeclaredMethod("initNightMode");
        start.setAccessible(true);
        start.invoke(RuntimeEnvironment.getApplication());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A new settings screen reads the saved choice back and shows the switch checked.
        assertTrue(((Switch) Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.set_nightSw)).isChecked());
        // The default night mode is static state, so it is reset for the tests that follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
