package com.sytanix.chongqing.activity;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.fragment.FinishFragment;
import com.sytanix.chongqing.fragment.GroupRankFragment;
import com.sytanix.chongqing.fragment.ReceiveStudentFragment;
import com.sytanix.chongqing.fragment.StuRankFragment;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static com.sytanix.chongqing.activity.Area9BooksTest.row;
import static com.sytanix.chongqing.activity.Area9GiftTest.centre;
import static com.sytanix.chongqing.activity.Area9GiftTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Area9RankTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theAwardReceiversAreListedWithTheirGifts() throws Exception {
        View view = tab(centre(), 2, ReceiveStudentFragment.class);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rankRv);
        Backend.await(() -> rv.getAdapter().getItemCount() > 0);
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
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            assertEquals("" + (i + 1), text(row, R.id.rankTv));
            BigDecimal value = new BigDecimal(text(row, R.id.rankScoreTv));
            assertTrue(last == null || last.compareTo(value) >= 0);
            last = value;
            found |= member.equals(text(row, R.id.rankNameTv));
        }
        assertTrue(found);
    }

    @Test
    public void theThreeRankings() throws Exception {
        ranking(3, StuRankFragment.class, "学员", "学分", "张三");
        ranking(4, GroupRankFragment.class, "单位", "学分", "第一学习组");
        ranking(5, FinishFragment.class, "单位", "已完成学分", "第三学习组");
    }
}
