/*
 * Walks the three-step password recovery screen against the test backend. The steps are: confirm
 * an account with an ID number and an on-screen captcha, confirm an SMS code sent to the account's
 * phone, then set a new password. Each step's fragment is found by type after idling the main
 * looper, and progress is read from the activity's title view. The other tests check three cases:
 * a wrong captcha is refused locally, a wrong SMS code keeps the second step, and an SMS answer
 * arriving after the activity is destroyed logs no exception in the HTTP helper.
 */
package com.sytanix.chongqing.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.Accounts;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.activity.ModifythePasswordActivity;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    /**
     * Kept as a field so a test can drive the activity's lifecycle through to destroy while a
     * request is still pending.
     */
    private ActivityController<ModifythePasswordActivity> controller;
    private ModifythePasswordActivity activity;
    private TextView title;

    @Before
    public void setUp() throws Exception {
        // Each test begins with the backend started and nobody signed in.
        Backend.start();
        Backend.signOut();
        controller = Robolectric.buildActivity(ModifythePasswordActivity.class).setup();
        activity = controller.get();
        title = activity.findViewById(R.id.title);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type) {
        // Idles half a second of main-looper time first, so a fragment swapped in by the previous
        // step is attached. Returns the first fragment of the given type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Types into a field as a user does, the field taking the focus (the step buttons page on from it). */
    private static void type(View page, int id, String text) {
        EditText field = page.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    @Test
    public void accountCheckSmsCodeAndNewPasswordThenLoginWithIt() throws Exception {
        String mobile = Accounts.newMobile();
        // A new mobile number and account are registered and signed in. This gives the restart
        // check at the end a login whose old password must no longer work.
        String account = Accounts.register("old111", mobile);
        Backend.signIn(account, "old111");

        ConfirmAccountFragment confirm = page(ConfirmAccountFragment.class);
        type(confirm.getView(), R.id.ID_number, account);
        // The captcha is read from the fragment's code field. It is typed upper-cased here and
        // as-is in the other tests, and both forms must pass this step.
        type(confirm.getView(), R.id.codeEt, confirm.code.toUpperCase());
        confirm.getView().findViewById(R.id.next_oneBtn).performClick();
        Backend.await(() -> "安全认证".equals(title.getText().toString()));

        View verify = page(VerificationCodeFragment.class).getView();
        // The phone is shown masked: the first three digits, four asterisks, then the digits from
        // index 7 on. For example, 12345678901 shows as 123****8901.
        assertEquals("手机号码：" + mobile.substring(0, 3) + "****" + mobile.substring(7),
                ((TextView) verify.findViewById(R.id.numphon)).getText().toString());
        verify.findViewById(R.id.Codebt).performClick();
        Backend.await(() -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Accounts.smsCode reads the code the backend issued for this account, so the test can
        // type the correct one.
        type(verify, R.id.Code, Accounts.smsCode(account));
        verify.findViewById(R.id.next_oneBtn).performClick();
        Backend.await(() -> "重置密码".equals(title.getText().toString()));

        View reset = page(ResetPasswordFragment.class).getView();
        assertEquals("您正在找回的账户是：王五", ((TextView) reset.findViewById(R.id.iponeTV)).getText().toString());
        type(reset, R.id.newpassword, "new222");
        type(reset, R.id.againpassword, "new222");
        reset.findViewById(R.id.next_oneBtn).performClick();
        // The reset call is asynchronous, so the test waits for the activity to finish. It then
        // checks the success toast and that the login screen was started.
        Backend.await(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The reset is on file: a restart does not find the old login.
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertFalse(User.getInstance().isLogin());

        // Logging in with the new password confirms that the backend stored it.
        Accounts.login(account, "new222");
    }

    @Test
    public void aWrongCaptchaIsRefusedBeforeAnyCall() {
        ConfirmAccountFragment confirm = page(ConfirmAccountFragment.class);
        type(confirm.getView(), R.id.ID_number, "500101199001011234");
        // Appending a character makes the captcha wrong. The toast appears at once and the title
        // stays on the first step, so no await is needed.
        type(confirm.getView(), R.id.codeEt, confirm.code + "x");
        confirm.getView().findViewById(R.id.next_oneBtn).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("确认账号", title.getText().toString());
    }

    @Test
    public void aWrongSmsCodeKeepsTheSecondStep() throws Exception {
        ConfirmAccountFragment confirm = page(ConfirmAccountFragment.class);
        type(confirm.getView(), R.id.ID_number, "500101198505052345");
        type(confirm.getView(), R.id.codeEt, confirm.code);
        confirm.getView().findViewById(R.id.next_oneBtn).performClick();
        Backend.await(() -> "安全认证".equals(title.getText().toString()));
        View verify = page(VerificationCodeFragment.class).getView();
        // A code that cannot match is refused by the server with an error toast. The title stays
        // on the second step.
        type(verify, R.id.Code, "000000x");
        verify.findViewById(R.id.next_oneBtn).performClick();
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("安全认证", title.getText().toString());
    }

    @Test
    public void leavingBeforeTheSmsCodeIsConfirmedDropsTheAnswer() throws Exception {
        String account = "500101198505052345";
        ConfirmAccountFragment confirm = page(ConfirmAccountFragment.class);
        type(confirm.getView(), R.id.ID_number, account);
        type(confirm.getView(), R.id.codeEt, confirm.code);
        confirm.getView().findViewById(R.id.next_oneBtn).performClick();
        Backend.await(() -> "安全认证".equals(title.getText().toString()));
        View verify = page(VerificationCodeFragment.class).getView();
        verify.findViewById(R.id.Codebt).performClick();
        Backend.await(() -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = Accounts.smsCode(account);
        type(verify, R.id.Code, code);
        // The log is cleared so that only entries written after the screen is left are checked.
        ShadowLog.clear();
        // The answer to this SMS code is held while the button is pressed and the activity is
        // paused, stopped and destroyed. Releasing it afterwards delivers the reply to a screen
        // that no longer exists.
        CountDownLatch answer = Backend.hold("SmgCode=" + code);
        try {
            verify.findViewById(R.id.next_oneBtn).performClick();
            controller.pause().stop().destroy();
        } finally {
            answer.countDown();
            Backend.online();
        }
        Backend.idleFor(1500);
        // Every log entry under the OkHttpUtil tag must carry no throwable, which shows the late
        // answer was handled without an exception.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttpUtil")) {
            assertNull(item.msg, item.throwable);
        }
    }
}
