/*
 * Checks the message centre against the stub server: the first page of ten messages, the next page
 * loaded by scrolling to the end, the unread count the server reports before and after, which
 * screen a tapped row starts, and the login dialog shown when signed out. Each test runs as a
 * fresh account that setUp registers and signs in. The first two tests open the screen through
 * open(), which waits for the first page before they touch the list.
 */
package com.sytanix.chongqing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.sytanix.chongqing.activity.ListGestures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Set by open(); a test has to call open() before using either field.
     */
    private MessageActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // a fresh account: reading marks messages read on the shared stub server
        Backend.signIn(Accounts.register("123456", Accounts.newMobile()), "123456");
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        rv = (RecyclerView) activity.findViewById(R.id.message_rv);
        // rows() counts one item fewer than the adapter holds, so this waits for the first page of
        // ten messages.
        Backend.await(() -> rows(rv) == 10);
    }

    /**
     * Asks the server directly, with the signed-in user's sign in the ASPXAUTH header, and reads
     * Data.UnreadCount from the JSON answer.
     */
    private static int unread() throws Exception {
        Request request = new Request.Builder().url("https://learning.example/api/mobile/GetMessageUnreadCount?")
                .header("ASPXAUTH", User.getInstance().getSign()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("Data").getInt("UnreadCount");
        }
    }

    @Test
    public void messagesComeByPageAreMarkedReadAndANoticeOpensItsPage() throws Exception {
        open();
        // With only the first page loaded, two messages are unread; once scrolling loads the rest,
        // the list has twelve rows and the count drops to zero, so loading a page marks its
        // messages read.
        assertEquals(2, unread());
        ListGestures.scrollToEnd(rv);
        Backend.await(() -> rows(rv) == 12);
        assertEquals(0, unread());

        // Row 0 is a notice: its tap is read from the next started intent at once, giving the
        // article screen with the notice's content URL and a fixed title.
        ListGestures.tap(rv, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetialActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/api/mobile/GetNoticeInfoContent?id=1", page.getStringExtra("URL"));
        assertEquals("消息详情", page.getStringExtra("Title"));
    }

    @Test
    public void aCourseMessageOpensThePlayer() throws Exception {
        open();
        ListGestures.tap(rv, 1);
        // A one-element array lets the lambda keep the intent it finds; unlike the notice, the
        // player's start is waited for.
        final Intent[] started = new Intent[1];
        Backend.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PlayVideoActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("101", started[0].getStringExtra("CourseId"));
    }

    @Test
    public void signedOutTheMessageCentreAsksToLogIn() throws Exception {
        // Signing out before the screen is built makes it start with no user; the latest dialog
        // must be showing and hold the btn_confim button.
        Backend.signOut();
        Robolectric.buildActivity(MessageActivity.class).setup();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_confim) != null);
    }
}
