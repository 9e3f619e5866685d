/*
 * Covers the book list, book search, the chapter reader, and the write-settings check that guards
 * opening a book. Each test starts the stub backend and signs in before building an activity. The
 * app op for that permission is set through the shadow AppOpsManager: MODE_ALLOWED lets the reader
 * open, and MODE_ERRORED sends the user to the system settings screen. One test lowers SDK_INT to
 * show the check is skipped before API 23.
 */
package com.sytanix.chongqing.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import book.ui.ReadActivity;

import static com.sytanix.chongqing.activity.BookCentreTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    @Before
    public void setUp() throws Exception {
        // The backend must be up before signIn, which calls it.
        Backend.start();
        Backend.signIn();
    }

    private BookListActivity bookList() throws Exception {
        BookListActivity activity = Robolectric.buildActivity(BookListActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.bookRv);
        // More than one item means the first page has loaded besides the footer row.
        Backend.await(() -> rv.getAdapter().getItemCount() > 1);
        return activity;
    }

    private void allowWriteSettings(Context context, int mode) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // The op is set for this process's uid and this package, which are the ones the app's own
        // permission check reads.
        shadowOf(appOps).setMode("android:write_settings", Process.myUid(), context.getPackageName(), mode);
    }

    @Test
    public void theFirstPageOfBooksIsShownAndSearchOpensTheBookSearch() throws Exception {
        BookListActivity activity = bookList();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.bookRv);
        // A first page of 10 books plus the footer row.
        assertEquals(10 + 1, rv.getAdapter().getItemCount());
        assertEquals("学习型组织建设", ((TextView) row(rv, 0).findViewById(R.id.bookNameTv)).getText().toString());
        // The no-data image stays hidden once the list has books.
        assertEquals(View.GONE, activity.findViewById(R.id.booklist_nodataiv).getVisibility());

        activity.findViewById(R.id.searchBookRat).performClick();
        // Read without waiting, because the click starts the search screen at once.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The extra's key is spelled as the app spells it.
        assertEquals("bookList", search.getStringExtra("SRARCH_TYPE"));

        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) searchActivity.findViewById(R.id.search_et)).setText("治理");
        searchActivity.findViewById(R.id.search_btn).performClick();
        RecyclerView found = (RecyclerView) searchActivity.findViewById(R.id.searchRv);
        Backend.await(() -> found.getAdapter().getItemCount() > 1);
        // One matching book plus the footer row.
        assertEquals(1 + 1, found.getAdapter().getItemCount());
        assertEquals("基层治理实务", ((TextView) row(found, 0).findViewById(R.id.bookNameTv)).getText().toString());
    }

    @Test
    public void aBookOpensInTheReaderWhichTurnsChapters() throws Exception {
        BookListActivity activity = bookList();
        allowWriteSettings(activity, AppOpsManager.MODE_ALLOWED);
        // Row 1 is the book the reader assertions below expect.
        row((RecyclerView) activity.findViewById(R.id.bookRv), 1).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());

        // The reader is built with the list's intent, so it receives the chosen book through its
        // extras.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        TextView name = (TextView) reader.findViewById(R.id.chapterNameTv);
        // Chapter content comes from the server, so the test waits until the chapter name is set.
        Backend.await(() -> name.getText().length() > 0);
        assertEquals("基层治理实务", ((TextView) reader.findViewById(R.id.readTitleTv)).getText().toString());
        assertEquals("第一章 概述", name.getText().toString());
        // The index shows chapter 1 of 2.
        assertEquals("1/2", ((TextView) reader.findViewById(R.id.chapterIndexTv)).getText().toString());

        // At the first chapter, previous only shows a toast and stays put.
        reader.findViewById(R.id.prevChapterTv).performClick();
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.nextChapterTv).performClick();
        assertEquals("第二章 方法", name.getText().toString());
        assertTrue(((TextView) reader.findViewById(R.id.chapterContentTv)).getText().toString().startsWith("《基层治理实务》第二章"));
        // Next at the second and last chapter only shows a toast.
        reader.findViewById(R.id.nextChapterTv).performClick();
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheWriteSettingsPermissionTheBookAsksForIt() throws Exception {
        BookListActivity activity = bookList();
        // With the op refused, the click must open settings instead of the reader.
        allowWriteSettings(activity, AppOpsManager.MODE_ERRORED);
        row((RecyclerView) activity.findViewById(R.id.bookRv), 0).performClick();
        assertEquals("请打开修改系统设置权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void beforeApi23ABookOpensInTheReaderWithNoPermissionToAskFor() throws Exception {
        BookListActivity activity = bookList();
        allowWriteSettings(activity, AppOpsManager.MODE_ERRORED);
        // SDK_INT is static and shared by the sandbox, so it is saved here and restored in
        // finally.
        int sdk = Build.VERSION.SDK_INT;
        // 22 is below API 23, so the permission check is skipped and the refused op does not
        // matter.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            row((RecyclerView) activity.findViewById(R.id.bookRv), 0).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(ReadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
