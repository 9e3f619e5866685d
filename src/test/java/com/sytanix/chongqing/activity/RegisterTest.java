/*
 * These Robolectric tests cover the registration screen. For each test the backend is started, the
 * user signed out, and a fresh RegisterActivity built. The type helper focuses a field and sets
 * its text. The pick helper opens a wheel dialog and confirms an index. fillPersonalPart fills
 * every field before the unit, and sendCodeAndSubmit requests an SMS code, types the code Accounts
 * gives for that mobile, and submits. The tests differ in how the unit is chosen: through the real
 * group screen or a result intent made by hand. They also differ in whether the backend is
 * reachable, and in what the server or the form refuses.
 */
package com.sytanix.chongqing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.GroupItemAdapter;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The toast that each network failure in the offline test is expected to show.
     */
    private static final String OFFLINE = "网络连接失败，请检查网络";
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The screen is built after signOut, so it starts with no session.
        Backend.signOut();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        // The field is focused before its text is set, as a user's typing would do.
        field.requestFocus();
        field.setText(text);
    }

    /** Opens a wheel picker (once its list has arrived) and confirms the entry at index. */
    private void pick(int id, int index) throws Exception {
        final TextView field = activity.findViewById(id);
        // The click is repeated on each poll, because a click made before the picker's list has
        // arrived opens no dialog; the wait ends once a dialog is showing.
        Backend.await(() -> {
            field.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_wheel)).setValue(index);
        dialog.findViewById(R.id.picker_ok).performClick();
    }

    /** Fills the form up to the unit: ID, passwords, name and the three pickers. */
    private void fillPersonalPart(String account) throws Exception {
        type(R.id.reg_idEt, account);
        type(R.id.reg_userPwEt, "abc123");
        type(R.id.reg_confirmPwEt, "abc123");
        type(R.id.reg_nameEt, "赵六");
        // Level takes index 1, while nation and party take index 0, the first named entry in each
        // list.
        pick(R.id.reg_levelTv, 1);
        pick(R.id.reg_nationTv, 0);
        pick(R.id.reg_partyTv, 0);
        // Index 1 of the level wheel shows "区县机关".
        assertEquals("区县机关", ((TextView) activity.findViewById(R.id.reg_levelTv)).getText().toString());
    }

    private void sendCodeAndSubmit(String mobile) throws Exception {
        type(R.id.reg_phoneEt, mobile);
        // After the send-code click, the wait ends on the sent toast, and then the button must be
        // disabled.
        activity.findViewById(R.id.reg_verCodeBtn).performClick();
        Backend.await(() -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.reg_verCodeBtn).isEnabled());
        type(R.id.reg_verificationEt, Accounts.smsCode(mobile));
        activity.findViewById(R.id.reg_Btn).performClick();
    }

    @Test
    public void newUserPicksUnitThroughGroupScreenRegistersAndLogsIn() throws Exception {
        String account = Accounts.newAccount();
        fillPersonalPart(account);

        // Tapping the unit field starts GroupActivity; the recorded intent is then used to build
        // that screen for real.
        activity.findViewById(R.id.reg_departTv).performClick();
        Intent toGroup = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), toGroup.getComponent().getClassName());
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, toGroup).setup().get();
        final RecyclerView list = group.findViewById(R.id.groupRv);
        final GroupItemAdapter adapter = (GroupItemAdapter) list.getAdapter();
        // The top level of groups has four items, and item 1 is "渝中区".
        Backend.await(() -> adapter.getItemCount() == 4);
        assertEquals("渝中区", adapter.getItem(1).getUserGroupName());
        // Tapping a group loads its next level; that level's first row is a current-unit entry,
        // and its children follow from index 2.
        Accounts.row(list, 1).performClick();
        Backend.await(() -> "当前单位".equals(adapter.getItem(0).getUserGroupName()));
        assertEquals("解放碑街道", adapter.getItem(2).getUserGroupName());
        // Tapping the current-unit row finishes the screen at once; the idle then shows that no
        // further level replaced the list.
        Accounts.row(list, 0).performClick();
        assertTrue(group.isFinishing());
        Backend.idleFor(1000); // no further level is asked for
        assertEquals("当前单位", adapter.getItem(0).getUserGroupName());
        assertEquals(Activity.RESULT_OK, shadowOf(group).getResultCode());
        Intent unit = shadowOf(group).getResultIntent();
        // The result carries groupId 22, and delivering it to the register screen sets the unit
        // field to the group's name.
        assertEquals(22, unit.getIntExtra("groupId", 0));
        shadowOf(activity).receiveResult(toGroup, Activity.RESULT_OK, unit);
        assertEquals("渝中区", ((TextView) activity.findViewById(R.id.reg_departTv)).getText().toString());

        // A successful submit toasts success and finishes the register screen.
        sendCodeAndSubmit(Accounts.newMobile());
        Backend.await(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new account restores its name into the User singleton.
        Accounts.login(account, "abc123");
        assertEquals("赵六", User.getInstance().getUserName());
        // The seed lists start with a nameless entry, which the pickers leave out.
        JSONObject profile = Accounts.post("/api/mobile/ValidateUser", new FormBody.Builder()
                .add("Account", account).add("Password", "abc123").build()).getJSONObject("Data");
        assertEquals("区县机关", profile.getString("GradeName"));
        assertEquals("汉族", profile.getString("Nation"));
        assertEquals("中共党员", profile.getString("Party"));
    }

    @Test
    public void anAccountAlreadyRegisteredIsRefusedByTheServer() throws Exception {
        // This ID number already exists on the server; the unit comes from a hand-made result
        // intent with groupName and groupId, not from the group screen.
        fillPersonalPart("500101199001011234");
        activity.findViewById(R.id.reg_departTv).performClick();
        Intent unit = new Intent().putExtra("groupName", "渝中区").putExtra("groupId", 22);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, unit);
        sendCodeAndSubmit(Accounts.newMobile());
        // The server's refusal shows as a toast, and the screen stays open so the user can correct
        // the form.
        Backend.await(() -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutTheServerTheGroupScreensAndTheFormSaySo() throws Exception {
        fillPersonalPart(Accounts.newAccount());
        activity.findViewById(R.id.reg_departTv).performClick();
        Intent toGroup = shadowOf(activity).getNextStartedActivity();
        // The unit result is delivered first so the form is complete, and the same intent then
        // builds the group screen.
        shadowOf(activity).receiveResult(toGroup, Activity.RESULT_OK, new Intent().putExtra("groupName", "渝中区").putExtra("groupId", 22));
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, toGroup).setup().get();
        final RecyclerView list = group.findViewById(R.id.groupRv);
        Backend.await(() -> list.getAdapter().getItemCount() == 4);
        // The backend goes offline only after the top level has loaded, and finally brings it back
        // online so the state does not leak into later tests.
        Backend.offline();
        try {
            // Drilling into a group fails with the offline toast.
            Accounts.row(list, 1).performClick();
            Backend.await(() -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
            // Each reset clears the last toast, so the next wait cannot match the same text left
            // over from the step before.
            ShadowToast.reset();
            final SwipeRefreshLayout layout = group.findViewById(R.id.group_refreshLayout);
            // A pull-to-refresh must both stop its spinner and toast the failure.
            Accounts.pull(layout);
            Backend.await(() -> !layout.isRefreshing() && OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            // A GroupThreeActivity opened while offline fails its first load too.
            Robolectric.buildActivity(GroupThreeActivity.class, new Intent().putExtra("GROUP_ID", 22)).setup();
            Backend.await(() -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));

            ShadowToast.reset();
            // Both the send-code request and the submit fail with the same toast.
            type(R.id.reg_phoneEt, Accounts.newMobile());
            activity.findViewById(R.id.reg_verCodeBtn).performClick();
            Backend.await(() -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            type(R.id.reg_verificationEt, "123456");
            activity.findViewById(R.id.reg_Btn).performClick();
            Backend.await(() -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Backend.online();
        }
    }

    @Test
    public void aBadIdNumberIsRefusedBeforeAnyCall() {
        // This ID number is refused with a toast shown at once, with no wait, and the screen stays
        // open.
        type(R.id.reg_idEt, "50010119901301123X");
        activity.findViewById(R.id.reg_Btn).performClick();
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void groupThreeScreenPutsTheOpenedGroupFirst() throws Exception {
        // The opened group's id and name come in as extras, and the name becomes the title.
        Intent intent = new Intent().putExtra("GROUP_ID", 22).putExtra("GROUP_NAME", "渝中区");
        GroupThreeActivity screen = Robolectric.buildActivity(GroupThreeActivity.class, intent).setup().get();
        assertEquals("渝中区", ((TextView) screen.findViewById(R.id.titleTv)).getText().toString());
        final RecyclerView list = screen.findViewById(R.id.groupRv);
        Backend.await(() -> list.getAdapter().getItemCount() == 4);
        // Row 0 is a current-department entry that carries the opened group's own id, 22.
        assertEquals("当前部门", ((TextView) Accounts.row(list, 0).findViewById(R.id.groupNameTv)).getText().toString());
        assertEquals(22, ((GroupItemAdapter) list.getAdapter()).getItem(0).getUserGroupId());
        // Tapping a child row returns that child's name and id, 221, as the result.
        Accounts.row(list, 1).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("渝中区委组织部", result.getStringExtra("GROUP_NAME"));
        assertEquals(221, result.getIntExtra("GROUP_ID", 0));
    }
}
