/*
 * Drives the book centre's tabs: two gift lists, award receivers and three rankings. Also drives
 * the express form and the shopping-card screen against the stub backend, signed in as the default
 * user. Tabs are chosen through the TabLayout, and the helpers wait until the matching fragment's
 * view exists. Lists are then laid out so rows can be read and clicked. A gift list holds one more
 * item than it has gifts; that last row is the footer with the loading layout.
 */
package com.sytanix.chongqing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.GiftBookItemAdapter;
import com.sytanix.chongqing.fragment.FinishFragment;
import com.sytanix.chongqing.fragment.GiftBooksFragment;
import com.sytanix.chongqing.fragment.GroupRankFragment;
import com.sytanix.chongqing.fragment.OtherFragment;
import com.sytanix.chongqing.fragment.ReceiveStudentFragment;
import com.sytanix.chongqing.fragment.StuRankFragment;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookCentreTest {

    @Before
    public void setUp() throws Exception {
        // The backend must be running before signIn, which talks to it.
        Backend.start();
        Backend.signIn();
    }

    static View row(RecyclerView rv, int position) {
        // A 4000 px tall layout gives every row of these short lists a view holder. A position
        // outside the laid-out rows makes findViewHolderForAdapterPosition return null, and
        // itemView then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static BookActivity centre() {
        return Robolectric.buildActivity(BookActivity.class).setup().get();
    }

    static View tab(BookActivity activity, int index, Class<? extends Fragment> type) throws Exception {
        ((TabLayout) activity.findViewById(R.id.bookTab)).getTabAt(index).select();
        // Selecting a tab attaches its fragment later, not at once. So the wait covers both the
        // fragment being added and its view being created.
        Backend.await(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type).getView();
    }

    /**
     * Returns the first attached fragment of the given class, or null while none is attached.
     */
    private static Fragment find(BookActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The gift list of a tab, once loaded; its row is then checked. */
    private static RecyclerView chooseGift(BookActivity activity, int index, Class<? extends Fragment> type, int position) throws Exception {
        RecyclerView rv = (RecyclerView) tab(activity, index, type).findViewById(R.id.lv_shopping);
        // More than one item means at least one gift has loaded besides the footer row.
        Backend.await(() -> rv.getAdapter().getItemCount() > 1);
        // performClick toggles the row's checkbox, adding that gift to the adapter's chosen set.
        row(rv, position).findViewById(R.id.checkbox).performClick();
        return rv;
    }

    private static ExpressActivity express(Intent intent) throws Exception {
        ExpressActivity activity = Robolectric.buildActivity(ExpressActivity.class, intent).setup().get();
        // The form is ready once the name field has been filled from the server's answer.
        Backend.await(() -> ((EditText) activity.findViewById(R.id.reg_name)).getText().length() > 0);
        return activity;
    }

    @Test
    public void aBookGiftIsCheckedOutAndTheAddressKeptByTheServer() throws Exception {
        BookActivity activity = centre();
        View view = tab(activity, 0, GiftBooksFragment.class);
        RecyclerView rv = chooseGift(activity, 0, GiftBooksFragment.class, 2);
        assertEquals("公文写作要领（纸质版）", ((TextView) row(rv, 2).findViewById(R.id.name)).getText().toString());
        assertEquals("28.50", ((TextView) row(rv, 2).findViewById(R.id.Price)).getText().toString());
        view.findViewById(R.id.tv_balance).performClick();
        // Checkout goes through the server before the next activity is started, so the test waits
        // for it.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("Id", 0));

        ExpressActivity express = express(intent);
        assertEquals("张三", ((EditText) express.findViewById(R.id.reg_name)).getText().toString());
        ((EditText) express.findViewById(R.id.reg_address)).setText("重庆市渝中区解放碑1号");
        // With the address filled in, the submit button is enabled.
        assertTrue(express.findViewById(R.id.regBtn).isEnabled());
        express.findViewById(R.id.regBtn).performClick();
        Backend.await(express::isFinishing);
        // The expected toast is read only after the form has finished, which happens once the
        // server has accepted it.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // A fresh form for the same Id shows the address submitted above, which can only come back
        // from the server.
        ExpressActivity again = express(new Intent(activity, ExpressActivity.class).putExtra("Id", 3));
        assertEquals("重庆市渝中区解放碑1号", ((EditText) again.findViewById(R.id.reg_address)).getText().toString());
    }

    @Test
    public void choosingInOtherClearsTheBookChoiceAndChecksOutTheOtherGift() throws Exception {
        BookActivity activity = centre();
        RecyclerView books = chooseGift(activity, 0, GiftBooksFragment.class, 0);
        GiftBookItemAdapter bookAdapter = (GiftBookItemAdapter) books.getAdapter();
        // One checked row gives exactly one chosen gift.
        assertEquals(1, bookAdapter.getSelectShoppingData().size());

        View other = tab(activity, 1, OtherFragment.class);
        chooseGift(activity, 1, OtherFragment.class, 1);
        // The 100 ms idle lets the other tab's choice reach the book adapter and clear its
        // selection.
        Backend.idleFor(100);
        assertEquals(0, bookAdapter.getSelectShoppingData().size());
        assertFalse(((CheckBox) row(books, 0).findViewById(R.id.checkbox)).isChecked());

        other.findViewById(R.id.tv_balance).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Checkout from the other tab uses that tab's chosen gift, Id 7, and marks the page with
        // its own extra.
        assertEquals(7, intent.getIntExtra("Id", 0));
        assertEquals("其他", intent.getStringExtra("页面"));

        // the book whose choice was cleared can be chosen again
        row(books, 0).findViewById(R.id.checkbox).performClick();
        // Rebinding row 0 must show the fresh choice, so the cleared state does not stick.
        assertTrue(((CheckBox) row(books, 0).findViewById(R.id.checkbox)).isChecked());
        assertEquals(1, bookAdapter.getSelectShoppingData().size());
    }

    @Test
    public void aUserWithoutAnAwardSeesTheServersMessage() throws Exception {
        // Signs in as an account for which the server refuses the award check.
        Backend.signIn("500101198505052345", "654321");
        BookActivity activity = centre();
        View view = tab(activity, 0, GiftBooksFragment.class);
        chooseGift(activity, 0, GiftBooksFragment.class, 0);
        view.findViewById(R.id.tv_balance).performClick();
        // The refusal comes as a dialog carrying the server's message, and no activity is started.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您本月暂未获奖，不能领取奖品", ((TextView) dialog.findViewById(R.id.checkaward_content)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkingOutWithNothingChosenIsRefused() throws Exception {
        BookActivity activity = centre();
        View view = tab(activity, 0, GiftBooksFragment.class);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.lv_shopping);
        Backend.await(() -> rv.getAdapter().getItemCount() > 1);
        // The click comes with no wait, so the refusal is shown before any server call.
        view.findViewById(R.id.tv_balance).performClick();
        assertEquals("所选商品为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBadPhoneNumberIsRefusedBeforeAnyCall() throws Exception {
        // buildActivity fills in the intent's component, so a bare intent with only an Id will do.
        ExpressActivity express = express(new Intent().putExtra("Id", 1));
        ((EditText) express.findViewById(R.id.reg_address)).setText("重庆市江北区");
        ((EditText) express.findViewById(R.id.reg_ipone)).setText("12345");
        express.findViewById(R.id.regBtn).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(express.isFinishing());
    }

    @Test
    public void theShoppingCardShowsTheGiftBooksAndTakesAChoice() throws Exception {
        MyShoppingCardActivity activity = Robolectric.buildActivity(MyShoppingCardActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.lv_shopping);
        Backend.await(() -> rv.getAdapter().getItemCount() > 1);
        // Five gifts plus the footer row.
        assertEquals(5 + 1, rv.getAdapter().getItemCount());
        activity.findViewById(R.id.tv_balance).performClick();
        assertEquals("所选商品为空", ShadowToast.getTextOfLatestToast());
        row(rv, 1).findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.tv_balance).performClick();
        // With one gift chosen, checkout on this screen finishes it at once, with no server wait.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReloadDropsTheChoiceAndTheSameRowIsChosenAgain() throws Exception {
        MyShoppingCardActivity activity = Robolectric.buildActivity(MyShoppingCardActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.lv_shopping);
        Backend.await(() -> rv.getAdapter().getItemCount() > 1);
        row(rv, 4).findViewById(R.id.checkbox).performClick();
        // Reaches the support library's private mListener field, so a refresh can be fired without
        // a touch gesture. If that field were renamed, this line would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.bookSrlt))).onRefresh();
        // Lets the refresh's posted work run before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The reload is done once row 4 is rebound unchecked.
        Backend.await(() -> !((CheckBox) row(rv, 4).findViewById(R.id.checkbox)).isChecked());
        assertEquals(0, ((GiftBookItemAdapter) rv.getAdapter()).getSelectShoppingData().size());
        row(rv, 4).findViewById(R.id.checkbox).performClick();
        assertTrue(((CheckBox) row(rv, 4).findViewById(R.id.checkbox)).isChecked());
        activity.findViewById(R.id.tv_balance).performClick();
        assertTrue(activity.isFinishing());
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // absent.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theAwardReceiversAreListedWithTheirGifts() throws Exception {
        View view = tab(centre(), 2, ReceiveStudentFragment.class);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rankRv);
        Backend.await(() -> rv.getAdapter().getItemCount() > 0);
        // In the stub data, the receiver at position 1 is the one with this gift.
        View wang = row(rv, 1);
        assertEquals("王五", text(wang, R.id.item_ReceiveStudent));
        assertEquals("基层治理实务（纸质版）", text(wang, R.id.item_tv));
    }

    /** Each ranking: its column heads, then rows in descending order of credit numbered from 1. */
    private static void ranking(int index, Class<? extends Fragment> type, String who, String what, String member) throws Exception {
        View view = tab(centre(), index, type);
        assertEquals(who, text(view, R.id.tv_stu));
        assertEquals(what, text(view, R.id.tv_score));
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rankRv);
        Backend.await(() -> rv.getAdapter().getItemCount() > 0);
        boolean found = false;
        BigDecimal last = null;
        // Each row is laid out and read in adapter order. The rank column must equal position plus
        // one.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            assertEquals("" + (i + 1), text(row, R.id.rankTv));
            // Scores are compared as BigDecimal, so "28.5" and "28.50" count as equal. A
            // non-numeric score throws NumberFormatException.
            BigDecimal value = new BigDecimal(text(row, R.id.rankScoreTv));
            // Equal neighbours pass, so ties keep the order valid.
            assertTrue(last == null || last.compareTo(value) >= 0);
            last = value;
            // The member only has to appear somewhere in the list, not at any given rank.
            found |= member.equals(text(row, R.id.rankNameTv));
        }
        assertTrue(found);
    }

    @Test
    public void theThreeRankings() throws Exception {
        // Tabs 3, 4 and 5 are the student, unit and completion rankings, each with its own column
        // heads.
        ranking(3, StuRankFragment.class, "学员", "学分", "张三");
        ranking(4, GroupRankFragment.class, "单位", "学分", "第一学习组");
        ranking(5, FinishFragment.class, "单位", "已完成学分", "第三学习组");
    }

    /** A failed next page hides the footer's loading row; a next page that answers after a pull-to-refresh does not replace the list. */
    private static void failedAndLatePages(int index, Class<? extends Fragment> type, int gifts) throws Exception {
        View view = tab(centre(), index, type);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.lv_shopping);
        // Exactly gifts + 1 means the first page is complete and the footer is at position gifts.
        Backend.await(() -> rv.getAdapter().getItemCount() == gifts + 1);
        Backend.offline();
        // Going online again sits in finally, so a failing scroll cannot leave later steps
        // offline.
        try {
            Courses.scrollToEnd(rv);
            Backend.idleFor(300);
        } finally {
            Backend.online();
        }
        // After the failed next page, the footer's loading layout must be gone rather than left
        // spinning.
        assertEquals(View.GONE, row(rv, gifts).findViewById(R.id.loadLayout).getVisibility());

        SwipeRefreshLayout srl = (SwipeRefreshLayout) view.findViewById(R.id.bookSrlt);
        // The page-2 answer is released only in finally, after the refresh has ended, so it
        // arrives late.
        CountDownLatch page2 = Backend.hold("page=2");
        try {
            Courses.scrollToEnd(rv);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Firing the listener does not show the spinner, so it is set here. The wait below
            // then ends only when the refresh's answer clears it.
            srl.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Backend.await(() -> !srl.isRefreshing());
        } finally {
            // Released in finally so a failed wait does not leave the request blocked for later
            // steps.
            page2.countDown();
            Backend.online();
        }
        // Gives the late page-2 answer time to arrive. The count must still be gifts + 1, so the
        // late page has neither added rows nor replaced the refreshed list.
        Backend.idleFor(1000);
        assertEquals(gifts + 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void failedAndLatePagesOfBothGiftLists() throws Exception {
        // The book list has 5 gifts and the other list has 4.
        failedAndLatePages(0, GiftBooksFragment.class, 5);
        failedAndLatePages(1, OtherFragment.class, 4);
    }
}
