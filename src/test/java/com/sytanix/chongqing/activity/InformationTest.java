/*
 * Tests the information screen against the signed-out Backend: picking a channel from an intent or
 * from home, paging articles, opening an article's detail, and a channel that has no articles.
 * rows() counts adapter items minus one, so the waits compare article counts only.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.sytanix.chongqing.activity.ListGestures.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signOut();
    }

    @Test
    public void theBannerChannelOpensAndAnotherTabShowsItsArticles() throws Exception {
        // Channel ID "2" and the title arrive as extras; the channel is expected to become the
        // selected tab at position 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class)
                .putExtra("info_title", "工作动态").putExtra("mCurrentChannelID", "2");
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.info_tabLayout);
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.info_rv);
        Backend.await(() -> tabs.getTabCount() == 3 && rows(rv) == 3);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("工作动态", ((TextView) activity.findViewById(R.id.info_titleTv)).getText().toString());

        tabs.getTabAt(0).select();
        // The first page holds 10 articles; scrolling to the end loads the next page, bringing the
        // total to 12.
        Backend.await(() -> rows(rv) == 10);
        ListGestures.scrollToEnd(rv);
        Backend.await(() -> rows(rv) == 12);

        ListGestures.tap(rv, 0);
        // The start is recorded on the application's shadow, so its intent is read there.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://portal.example/api/mobile/GetArticleDetail?id=1", page.getStringExtra("URL"));
        ArticleDetialActivity detail = Robolectric.buildActivity(ArticleDetialActivity.class, page).setup().get();
        assertEquals("文章详情", ((TextView) detail.findViewById(R.id.webTitleTv)).getText().toString());
        assertEquals("10阅读", ((TextView) detail.findViewById(R.id.infodetail_ClickCount)).getText().toString());
    }

    @Test
    public void fromHomeTheFirstChannelOpensAndAnEmptyOneShowsNoData() throws Exception {
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.info_tabLayout);
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.info_rv);
        Backend.await(() -> rows(rv) == 10);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("资讯中心", ((TextView) activity.findViewById(R.id.info_titleTv)).getText().toString());

        // a date in another form is shown as it came, not the date a reused row showed before
        ListGestures.layout(rv);
        tabs.getTabAt(1).select();
        Backend.await(() -> rows(rv) == 3);
        ListGestures.layout(rv);
        // The third article's date is expected to appear exactly as the server sent it.
        assertEquals("2024-11-25", ((TextView) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.infoTimeTv)).getText().toString());

        tabs.getTabAt(2).select();
        // The empty channel shows the no-data image and leaves no article rows.
        Backend.await(() -> activity.findViewById(R.id.info_noDataIv).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(rv));
    }
}
