/*
 * Drives MainActivity's version check against the update file that the stub server serves.
 * appVersion sets the version the app reads about itself, ini reads or replaces the served file,
 * and tip waits for a showing dialog with a given title. The tests cover an older version that is
 * offered, downloaded and handed to the installer, a version that only compares as newer when its
 * parts are read as numbers, and a maintenance flag that closes the app. The last test puts the
 * served file back afterwards.
 */
package version;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * A GET reads the served update file and a POST replaces it.
     */
    private static final String INI = "https://updates.example/update/app/androidupdate_new.ini";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // No session, so the update check runs for a signed-out user.
        Backend.signOut();
    }

    private static void appVersion(String name) {
        // Changes the package info that the app later reads its own versionName from.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = name;
    }

    /** Publishes an update file (or reads the current one with null) and returns the file then served. */
    private static String ini(String json) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        Request.Builder request = new Request.Builder().url(INI);
        // With null the request stays a GET. Otherwise the JSON is posted as the new file.
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog tip(String title) throws Exception {
        // The latest dialog may be null or an older one, so the wait ends only when one is showing
        // with this title.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog(), R.id.tip_title)));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        appVersion("1.9");
        // Storage permissions are granted so the download can write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = tip("有新版本啦");
        assertTrue(text(dialog, R.id.tip_content).contains("本周热门"));
        // On the offer only tip_no is visible, and clicking it starts the download.
        assertEquals(View.GONE, dialog.findViewById(R.id.tip_yes).getVisibility());
        dialog.findViewById(R.id.tip_no).performClick();

        // The same dialog is reused to announce that the download has finished.
        Backend.await(() -> "下载完成，请安装".equals(text(dialog, R.id.tip_content)) && dialog.isShowing());
        // Among all dialogs shown, exactly one holds upLoad_message, and it must no longer be
        // showing.
        int progressDialogs = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progressDialogs += shown.findViewById(R.id.upLoad_message) != null ? 1 : 0;
            assertTrue(shown.findViewById(R.id.upLoad_message) == null || !shown.isShowing());
        }
        assertEquals(1, progressDialogs);
        assertEquals("安装", text(dialog, R.id.tip_yes));
        dialog.findViewById(R.id.tip_yes).performClick();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is named after version 1.10 and must be larger than 40960 bytes.
        File apk = new File(com.sytanix.chongqing.utils.Filehelper.getDataPath(), "chongqing_1.10.apk");
        assertTrue(apk.length() > 40960);
    }

    @Test
    public void versionsCompareAsNumbers() throws Exception {
        appVersion("1.10");
        Robolectric.buildActivity(MainActivity.class).setup();
        // As strings, "1.10" sorts before "1.9". Read as numbers it is not older than the served
        // 1.10 that the first test downloads, so no dialog may appear within 2 s.
        Backend.idleFor(2000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void maintenanceClosesTheApp() throws Exception {
        // The current file is kept so finally can restore it for later tests.
        String published = ini(null);
        try {
            // A plain text swap of Alert "0" to "1"; if that exact text is absent, nothing
            // changes.
            ini(published.replace("\"Alert\":\"0\"", "\"Alert\":\"1\""));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog dialog = tip("温馨提示");
            assertEquals("系统维护中，请稍后再试", text(dialog, R.id.tip_content));
            // Maintenance offers no way to stay: only the exit button is shown.
            assertEquals(View.GONE, dialog.findViewById(R.id.tip_no).getVisibility());
            assertEquals("确定并退出", text(dialog, R.id.tip_yes));
            dialog.findViewById(R.id.tip_yes).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            ini(published);
        }
    }
}
