/*
 * Checks the notice list, opened while signed out, and the detail page it leads to. The list shows
 * ten notices on the first page and three more on the second, then the end-of-data toast, and a
 * tap starts the article screen with the notice's URL. The detail screen is then built from that
 * intent to check its header, the loaded page and the hidden click count, and built once more
 * without a title extra.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.sytanix.chongqing.activity.ListGestures.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signOut();
    }

    @Test
    public void noticesComeTenAPageAndOneOpensItsPage() throws Exception {
        NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.notice_infoRv);
        // rows() counts the notice rows, and the wait covers the first page's network load.
        Backend.await(() -> rows(rv) == 10);
        ListGestures.scrollToEnd(rv);
        Backend.await(() -> rows(rv) == 13);
        ListGestures.scrollToEnd(rv);
        Backend.await(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, rows(rv));

        // The second row maps to id=2 in the content URL of the started intent.
        ListGestures.tap(rv, 1);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetialActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/api/mobile/GetNoticeInfoContent?id=2", page.getStringExtra("URL"));

        // Building the detail screen from the captured intent carries over the extras exactly as
        // the tap set them.
        ArticleDetialActivity detail = Robolectric.buildActivity(ArticleDetialActivity.class, page).setup().get();
        assertEquals("通知公告", ((TextView) detail.findViewById(R.id.webTitleTv)).getText().toString());
        assertEquals(page.getStringExtra("URL"), shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.infodetail_ClickCount).getVisibility());
    }

    @Test
    public void aPageOpenedWithoutATitleKeepsItsHeader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetialActivity.class)
                .putExtra("URL", "https://portal.example/api/mobile/GetArticleDetail?id=1");
        ArticleDetialActivity detail = Robolectric.buildActivity(ArticleDetialActivity.class, intent).setup().get();
        // Without a title extra, the header keeps its default text.
        assertEquals("详情", ((TextView) detail.findViewById(R.id.webTitleTv)).getText().toString());
    }
}
