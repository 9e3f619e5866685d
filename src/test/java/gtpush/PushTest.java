/*
 * Checks how PushIntentService turns push messages into screens. deliver builds the service with a
 * message intent, runs one start command and returns the activity it started, which must carry
 * FLAG_ACTIVITY_NEW_TASK. push wraps a JSON payload as a transmit message. The first test takes
 * the full path from the push server through PushService. The others cover a course push, a push
 * while signed out, and the client id being stored.
 */
package gtpush;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.activity.ArticleDetialActivity;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Backend.signIn starts the stub server itself, so start is not called here.
        Backend.signIn();
    }

    /** The push service hands a message to PushIntentService; the screen it opens. */
    private Intent deliver(Intent message) {
        Robolectric.buildService(PushIntentService.class, message).create().startCommand(0, 1);
        Intent shown = shadowOf(app).getNextStartedActivity();
        // An activity started from a service context outside any task needs NEW_TASK.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return shown;
    }

    private Intent push(String payload) {
        // The payload goes as UTF-8 bytes with fixed client and task ids.
        return deliver(GTIntentService.transmit(app, PushIntentService.class, "cid", "task", payload.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aNoticeSentByThePushServerOpensTheNoticePage() throws Exception {
        PushManager.getInstance().initialize(app, PushService.class);
        PushManager.getInstance().registerPushIntentService(app, PushIntentService.class);
        // The registered client id becomes the Cid that addresses the send below.
        String cid = PushManager.getInstance().getClientid(app);
        Request send = new Request.Builder().url("https://push.example/api/push/Send").post(new FormBody.Builder()
                .add("Cid", cid).add("Type", "Notice").add("Id", "3").add("Title", "春节期间平台维护公告").build()).build();
        try (Response response = new OkHttpClient().newCall(send).execute()) {
            // The send is only checked by its answer containing "Type":1 before the test goes on.
            assertTrue(response.body().string().contains("\"Type\":1"));
        }
        // PushService is run to receive the message and is destroyed in finally, even if the wait
        // times out.
        ServiceController<PushService> connection = Robolectric.buildService(PushService.class).create();
        connection.startCommand(0, 1);
        final Intent[] message = new Intent[1];
        try {
            // Polls started services for one carrying a gt_payload extra. Others are taken off the
            // queue and dropped.
            Backend.await(() -> {
                Intent next = shadowOf(app).getNextStartedService();
                if (next != null && next.getByteArrayExtra("gt_payload") != null) {
                    message[0] = next;
                }
                return message[0] != null;
            });
        } finally {
            connection.destroy();
        }
        Intent shown = deliver(message[0]);
        assertEquals(ArticleDetialActivity.class.getName(), shown.getComponent().getClassName());
        // Notice Id 3 ends up as the id query value of the notice URL.
        assertEquals("https://portal.example/api/mobile/GetNoticeInfoContent?id=3", shown.getStringExtra("URL"));
        assertEquals("春节期间平台维护公告", shown.getStringExtra("Title"));
    }

    @Test
    public void aCoursePushOpensThePlayer() {
        Intent shown = push("{\"Type\":\"Course\",\"Id\":103,\"Title\":\"新课程\"}");
        assertEquals(PlayVideoActivity.class.getName(), shown.getComponent().getClassName());
        // The numeric Id 103 in the JSON arrives as the string extra "103".
        assertEquals("103", shown.getStringExtra("CourseId"));
    }

    @Test
    public void aPushWhileSignedOutOpensTheLoginScreen() {
        // signOut resets and saves User, so the same kind of push must lead to login instead.
        Backend.signOut();
        Intent shown = push("{\"Type\":\"Notice\",\"Id\":1,\"Title\":\"通知\"}");
        assertEquals(LoginActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void theClientIdIsKeptForLogin() {
        Robolectric.buildService(PushIntentService.class, GTIntentService.clientId(app, PushIntentService.class, "cid42"))
                .create().startCommand(0, 1);
        // Runs work the service posted before MyApplication.ClientId is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("cid42", MyApplication.ClientId);
    }
}
