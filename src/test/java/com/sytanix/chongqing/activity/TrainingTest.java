/*
 * These Robolectric tests cover training classes against a test backend: browsing by type tab and
 * join filter, signing up and cancelling on the detail screen, signing in and out by scanning a
 * class QR code after a location fix, paging the sign history, and how the list handles failed or
 * late pages. setUp grants camera and location permissions and enables the GPS provider before any
 * screen is built. Helpers lay RecyclerViews out at a fixed size so their rows get view holders.
 * Others hand a location fix straight to a screen's private listener, or run the real scanner
 * activity on a camera frame drawn from a generated QR code and pass its result back. qrOf builds
 * the class code the tests scan: the training id and ",签到", Base64-encoded.
 */
package com.sytanix.chongqing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training classes: browse, sign up and cancel, QR + GPS sign in/out, sign history. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Permissions and the GPS provider are set on the application's shadows before any screen
        // that uses the camera or location is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static RecyclerView laidOut(RecyclerView rv) {
        // RecyclerView binds rows only in a layout pass, so without this exact 1080 by 1800 layout
        // findViewHolderForAdapterPosition would find nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        return rv;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private PxActivity trainingList() throws Exception {
        PxActivity activity = Robolectric.buildActivity(PxActivity.class).setup().get();
        // The wait needs all three type fragments, and the first type's list must have an entry
        // beyond the extra row.
        Backend.await(() -> activity.fragments.size() == 3 && list(activity, 0).getAdapter().getItemCount() > 1);
        return activity;
    }

    static RecyclerView list(PxActivity activity, int page) {
        // The list is laid out again on every call, so its view holders match the adapter's
        // current data.
        return laidOut((RecyclerView) activity.fragments.get(page).getView().findViewById(R.id.pxRv));
    }

    /** Opens the detail of row `row` of the first type, as a tap in the list does. */
    private ActivityController<PxDetailActivity> detail(int row) throws Exception {
        PxActivity list = trainingList();
        // Tapping the row records a start intent rather than launching a screen; that intent
        // builds the detail screen.
        list(list, 0).findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PxDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PxDetailActivity> c = Robolectric.buildActivity(PxDetailActivity.class, intent).setup();
        // The sign adapter is set only once the detail data has arrived, and todayRow depends on
        // it.
        Backend.await(() -> c.get().signItemAdapter != null);
        return c;
    }

    /** The location service's answer, delivered to the listener the screen registered. */
    static void deliverFix(Activity screen, double lat, double lng) throws Exception {
        // The listener field is private; the fix is given error code 0, the given coordinates, an
        // address and the current time.
        Field f = screen.getClass().getDeclaredField("mAMapLocationListener");
        f.setAccessible(true);
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(0);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAddress("重庆市渝中区中山四路");
        location.setTime(System.currentTimeMillis());
        ((AMapLocationListener) f.get(screen)).onLocationChanged(location);
    }

    /** Runs the scanner the screen opened on a camera frame showing a QR code of the text; hands back its result. */
    static void scan(Activity screen, String qrText) throws Exception {
        // The short idle lets the screen start the scanner, whose intent is then read.
        Backend.idleFor(100);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScsnnerQrActivity.class.getName(), intent.getComponent().getClassName());
        ScsnnerQrActivity scanner = Robolectric.buildActivity(ScsnnerQrActivity.class, intent).setup().get();
        // The preview size sets both the QR code's size and the frame's size. A YUV 4:2:0 frame
        // has width × height luminance bytes followed by half as many chroma bytes; for example,
        // 640 × 480 gives 460800 bytes.
        android.hardware.Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-zero frame carries no code, so the scanner must still be open afterwards.
        shadowOf(scanner.camera).invokePreviewCallback(frame);
        assertTrue("a frame without a code keeps the scanner open", !scanner.isFinishing());
        // Byte i of the luminance plane is column i % width and row i / width; dark modules become
        // 0 and everything else, chroma included, becomes 200.
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i < size.width * size.height && qr.get(i % size.width, i / size.width) ? 0 : 200);
        }
        shadowOf(scanner.camera).invokePreviewCallback(frame);
        ShadowActivity s = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // The scanner's code and intent are handed to the screen that asked for the scan.
        shadowOf(screen).receiveResult(intent, s.getResultCode(), s.getResultIntent());
    }

    static String qrOf(int trainingId) {
        // For example, qrOf(101) encodes "101,签到"; NO_WRAP keeps the output on one line.
        return Base64.encodeToString((trainingId + ",签到").getBytes(), Base64.NO_WRAP);
    }

    private static void awaitToast(String text) throws Exception {
        try {
            // If the wait times out, the equality check runs instead, so the failure shows the
            // expected and the actual toast text.
            Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Today's row of the detail screen: the four slots' labels. */
    static String todayRow(PxDetailActivity a) {
        // Row 0 is built from the adapter with no convert view, so the ListView needs no layout;
        // the four slot labels are joined, as in "未签未签未签未签".
        View row = a.signItemAdapter.getView(0, null, (ListView) a.findViewById(R.id.signLv));
        return text(row, R.id.amInTv) + text(row, R.id.amOutTv) + text(row, R.id.pmInTv) + text(row, R.id.pmOutTv);
    }

    /** Scrolls to the last row and lets the list come to rest, as a fling to the end does. */
    static void scrollToEnd(RecyclerView rv) throws Exception {
        // setScrollState is private; going from dragging to idle around the scroll gives
        // scroll-state listeners a finished drag, and 100000 pixels goes past the end of any list
        // here.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(laidOut(rv), RecyclerView.SCROLL_STATE_DRAGGING);
        rv.scrollBy(0, 100000);
        state.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    static int count(String s, String part) {
        // The limit -1 keeps trailing empty pieces, so the result is the number of matches: "已签已签"
        // splits into three pieces and gives 2. part is taken as a regex.
        return s.split(part, -1).length - 1;
    }

    @Test
    public void classesAreBrowsedByTypeAndJoinState() throws Exception {
        Backend.signIn("500101199001011234", "123456");
        PxActivity activity = trainingList();
        RecyclerView first = list(activity, 0);
        assertEquals("党性教育", activity.pxTab.getTabAt(0).getText().toString());
        // Three classes plus the extra row; the first class is already joined by this user.
        assertEquals(3 + 1, first.getAdapter().getItemCount());
        View row = first.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("新任处级干部党性教育培训班", text(row, R.id.pxItemNameTv));
        assertEquals("已报名", text(row, R.id.pxItemStatusTv));

        activity.pxTab.getTabAt(2).select();
        // The tab's list can still show its old first row, so the wait is for the new type's name,
        // not for a count.
        Backend.await(() -> text(list(activity, 2).findViewHolderForAdapterPosition(0).itemView, R.id.pxItemNameTv).startsWith("综合素养"));
        assertEquals(10 + 1, list(activity, 2).getAdapter().getItemCount());

        // Filter: classes already joined; none of this type, so the empty image shows. While the
        // panel is open, a tap on the list behind it opens nothing.
        activity.findViewById(R.id.screenLst).performClick();
        list(activity, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((ListView) activity.findViewById(R.id.lv_screen)).performItemClick(null, 1, 1);
        View empty = activity.fragments.get(2).getView().findViewById(R.id.px_noDataIv);
        Backend.await(() -> empty.getVisibility() == View.VISIBLE);

        activity.pxTab.getTabAt(0).select();
        // The filter still applies on the first tab: two joined classes plus the extra row.
        Backend.await(() -> list(activity, 0).getAdapter().getItemCount() == 2 + 1);
        list(activity, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PxDetailActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void scanningBeforeSignUpIsRefusedThenSignUpAndCancel() throws Exception {
        Backend.signIn("500101198505052345", "654321");
        // This user has not joined class 102, the second row, so the button offers sign-up.
        PxDetailActivity detail = detail(1).get();
        Button signBtn = (Button) detail.findViewById(R.id.signBtn);
        assertEquals("报名", signBtn.getText().toString());

        // The scanner control asks for a location fix before the scan; the scan is then refused
        // because the user has not signed up.
        detail.findViewById(R.id.scannerRat).performClick();
        deliverFix(detail, 29.5750, 106.5740);
        scan(detail, qrOf(102));
        awaitToast("您还未报名该培训班，不能签到或签退");

        signBtn.performClick();
        // After sign-up the button switches to cancel, and the state is pending approval.
        awaitToast("报名成功，请等待审核");
        assertEquals("取消报名", signBtn.getText().toString());
        // The new state reaches the sign history, which now says the sign-up awaits approval.
        detail.findViewById(R.id.signDetailLat).performClick();
        Intent history = shadowOf(detail).getNextStartedActivity();
        SignDetailActivity sign = Robolectric.buildActivity(SignDetailActivity.class, history).setup().get();
        // The history screen refuses a scan at once, with no wait, while approval is pending.
        sign.findViewById(R.id.scannerRat).performClick();
        assertEquals("当前培训班报名审核中，暂不能签到或签退", ShadowToast.getTextOfLatestToast());

        signBtn.performClick();
        // After cancelling, the history control shows a toast telling the user to sign up, and
        // opens nothing.
        awaitToast("已取消报名");
        assertEquals("报名", signBtn.getText().toString());
        detail.findViewById(R.id.signDetailLat).performClick();
        assertEquals("请先报名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInAndOutByScanningTheClassQrCodeWithALocationFix() throws Exception {
        Backend.signIn("500101199001011234", "123456");
        ActivityController<PxDetailActivity> c = detail(0);
        PxDetailActivity detail = c.get();
        // All four of today's slots start out unsigned.
        assertEquals("未签未签未签未签", todayRow(detail));

        // A joined member: the screen looks up the location at once, then opens the scanner.
        deliverFix(detail, 29.5631, 106.5517);
        // The first scan of this class's own code signs in and fills one slot.
        scan(detail, qrOf(101));
        awaitToast("签到成功");
        assertEquals(1, count(todayRow(detail), "已签"));

        // The address is kept, so coming back neither looks up the location nor opens the scanner again.
        c.pause().resume();
        // After pause and resume, no intent is recorded: the scanner is not opened again.
        Backend.idleFor(100);
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.scannerRat).performClick();
        deliverFix(detail, 29.5631, 106.5517);
        scan(detail, qrOf(102));
        // A code for class 102 on class 101's screen is refused as the wrong class.
        assertEquals("请选择对应培训班的二维码", ShadowToast.getTextOfLatestToast());

        // A code that is not Base64, such as a web address, is a code of another class too.
        ShadowToast.reset();
        detail.findViewById(R.id.scannerRat).performClick();
        deliverFix(detail, 29.5631, 106.5517);
        scan(detail, "https://learning.example/sign?id=101");
        assertEquals("请选择对应培训班的二维码", ShadowToast.getTextOfLatestToast());

        // A second scan of the right code signs out, and two slots are now filled.
        detail.findViewById(R.id.scannerRat).performClick();
        deliverFix(detail, 29.5631, 106.5517);
        scan(detail, qrOf(101));
        awaitToast("签退成功");
        assertEquals(2, count(todayRow(detail), "已签"));
    }

    @Test
    public void theSignHistoryPagesAndAScanAfterLoadMoreMarksToday() throws Exception {
        Backend.signIn("500101198505052345", "654321");
        PxDetailActivity detail = detail(0).get();
        deliverFix(detail, 29.5629, 106.5515);
        Backend.idleFor(100);
        // Reading the auto-started scanner intent here clears it, so the next intent read is the
        // history screen's.
        shadowOf(detail).getNextStartedActivity();
        detail.findViewById(R.id.signDetailLat).performClick();
        SignDetailActivity history = Robolectric.buildActivity(SignDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView rv = (RecyclerView) history.findViewById(R.id.signRv);
        // The first page holds 20 days plus the extra row.
        Backend.await(() -> rv.getAdapter().getItemCount() == 20 + 1);
        // Delayed main-thread work runs, and then the backend settles, before the first row is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.idleFor(1000);
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        // The first row is dated today, in the same yyyy.MM.dd form.
        assertEquals(today, text(laidOut(rv).findViewHolderForAdapterPosition(0).itemView, R.id.signDetailTimeTv));

        // Scrolling to the end loads the next 11 days; the next page is empty.
        scrollToEnd(rv);
        // The second page adds 11 days, giving 31 plus the extra row; the next end scroll gets an
        // empty page and shows the all-loaded toast.
        Backend.await(() -> rv.getAdapter().getItemCount() == 31 + 1);
        scrollToEnd(rv);
        awaitToast("数据已加载完毕");

        history.findViewById(R.id.scannerRat).performClick();
        // Wi-Fi network text in a QR code is refused as another class's code.
        scan(history, "WIFI:S:office;T:WPA;P:password1;;");
        assertEquals("请选择对应培训班的二维码", ShadowToast.getTextOfLatestToast());
        history.findViewById(R.id.scannerRat).performClick();
        scan(history, qrOf(101));
        awaitToast("签到成功");
        rv.scrollToPosition(0);
        View todayRow = laidOut(rv).findViewHolderForAdapterPosition(0).itemView;
        // Only the two sign-in slots of today's row are counted, and exactly one must be signed.
        String slots = text(todayRow, R.id.amInDetailTv) + text(todayRow, R.id.pmInDetailTv);
        assertEquals(1, count(slots, "已签"));
    }

    @Test
    public void aFailedRefreshStopsItsSpinnerAndFailedOrLatePagesKeepTheList() throws Exception {
        Backend.signIn("500101199001011234", "123456");
        PxActivity activity = trainingList();
        activity.pxTab.getTabAt(2).select();
        Backend.await(() -> text(list(activity, 2).findViewHolderForAdapterPosition(0).itemView, R.id.pxItemNameTv).startsWith("综合素养"));
        Backend.offline();
        try {
            // The refresh listener is private, so it is read by reflection and called directly
            // after turning the spinner on, as a pull does.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            activity.pxSrlt.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.pxSrlt)).onRefresh();
            Backend.idleFor(300);
            // With the backend offline, the failed refresh must turn the spinner off within 300
            // ms.
            assertFalse(activity.pxSrlt.isRefreshing());
            // A load-more while offline must not break the list; the backend comes back online in
            // the finally block.
            Courses.scrollToEnd(list(activity, 2));
            Backend.idleFor(300);
        } finally {
            Backend.online();
        }
        // Page 2 again, once, however often the list is scrolled to its end while it loads.
        CountDownLatch slow = Backend.hold("Page=2");
        try {
            Courses.scrollToEnd(list(activity, 2));
            Courses.scrollToEnd(list(activity, 2));
            Backend.idleFor(500);
            // No all-loaded toast while the page is held; after release, 10 plus 11 would double
            // if page 2 came twice, but the list grows only to 11 plus the extra row.
            assertNotEquals("数据已加载完毕", ShadowToast.getTextOfLatestToast());
        } finally {
            slow.countDown();
            Backend.online();
        }
        Backend.await(() -> list(activity, 2).getAdapter().getItemCount() == 11 + 1);

        // Page 2 of this type answers after the switch to the first type: it is not added to that list.
        activity.pxTab.getTabAt(1).select();
        // Switching types reloads the list shown: the second type has two classes and the third
        // has ten.
        Backend.await(() -> list(activity, 2).getAdapter().getItemCount() == 2 + 1);
        activity.pxTab.getTabAt(2).select();
        Backend.await(() -> list(activity, 2).getAdapter().getItemCount() == 10 + 1);
        // Page 2 of the third type is held while the user switches to the first type, whose three
        // classes load.
        CountDownLatch page2 = Backend.hold("Page=2");
        try {
            Courses.scrollToEnd(list(activity, 2));
            activity.pxTab.getTabAt(0).select();
            Backend.await(() -> list(activity, 2).getAdapter().getItemCount() == 3 + 1);
        } finally {
            page2.countDown();
            Backend.online();
        }
        // After the held page is released and left time to answer, the list still shows only the
        // first type's three classes plus the extra row.
        Backend.idleFor(1000);
        assertEquals(3 + 1, list(activity, 2).getAdapter().getItemCount());
    }
}
