/*
 * Searches one of three server lists by keyword and shows the matches in a RecyclerView. onCreate
 * picks the adapter from the search type. Search, pull-to-refresh, the scroll-to-end listener and
 * onResume all set keyword and currentPage, then call request, which posts the matching list call.
 * The reply goes through show, which replaces the adapter's rows on page 1 and appends them
 * otherwise. changeMoreStatus and itemCount drive the load-more footer and the empty-state image;
 * exactly one adapter field is non-null, and both rely on that.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.BookItemAdapter;
import com.sytanix.chongqing.adapter.CourseItemAdapter;
import com.sytanix.chongqing.adapter.ExamItemAdapter;
import com.sytanix.chongqing.bean.BookInfo;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.ExamListInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import book.bean.Recommend;
import book.ui.ReadActivity;

/**
 * Keyword search over the list of the screen that opened it (extra SRARCH_TYPE): "myCourse" (my
 * courses of the segment in extra "finish"), "bookList" (e-books) or "exam" (exams). The results
 * come from that screen's list call with a Keyword and are shown with that screen's adapter, 10 a
 * page; scrolling to the end loads the next page.
 */
public class SearchActivity extends BaseActivity {
    private String searchType;
    /**
     * Segment value from the caller, sent as Finish with course searches and passed to the course
     * adapter; it is 0 when the extra is absent.
     */
    private int finish;
    private EditText searchEt;
    private SwipeRefreshLayout searchSrlt;
    private RecyclerView searchRv;
    private ImageView noDataIv;
    private CourseItemAdapter courseItemAdapter;
    private BookItemAdapter bookItemAdapter;
    private ExamItemAdapter examItemAdapter;
    /**
     * Keyword of the last accepted search. It stays empty until then, which blocks refresh, paging
     * and the onResume reload.
     */
    private String keyword = "";
    /**
     * 1-based page number sent with each request; the page size is fixed at 10.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchType = getIntent().getStringExtra("SRARCH_TYPE");
        finish = getIntent().getIntExtra("finish", 0);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchSrlt = (SwipeRefreshLayout) findViewById(R.id.searchSrlt);
        searchRv = (RecyclerView) findViewById(R.id.searchRv);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        searchSrlt.setColorSchemeColors(Color.RED);
        // Any type other than bookList or exam, including a missing extra, falls through to the
        // course list.
        if ("bookList".equals(searchType)) {
            bookItemAdapter = new BookItemAdapter(this);
            bookItemAdapter.setClickToRead(new BookItemAdapter.GoReadBookListener() {
                @Override
                public void goRead(BookInfo bookInfo) {
                    readBook(bookInfo);
                }
            });
            // Three books per row. BookItemAdapter makes its footer span the whole row, which
            // needs the layout manager set before the adapter, as done here.
            searchRv.setLayoutManager(new GridLayoutManager(this, 3));
            searchRv.setAdapter(bookItemAdapter);
        } else if ("exam".equals(searchType)) {
            examItemAdapter = new ExamItemAdapter(this);
            searchRv.setLayoutManager(new LinearLayoutManager(this));
            searchRv.setAdapter(examItemAdapter);
        } else {
            courseItemAdapter = new CourseItemAdapter(this);
            searchRv.setLayoutManager(new LinearLayoutManager(this));
            searchRv.setAdapter(courseItemAdapter);
        }
        // In BookItemAdapter, status 2 hides the footer; here it stays hidden until a search loads
        // rows.
        changeMoreStatus(2);

        findViewById(R.id.backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // There is nothing to reload before a search, so the spinner is just stopped.
                if (TextUtils.isEmpty(keyword)) {
                    searchSrlt.setRefreshing(false);
                } else {
                    currentPage = 1;
                    request();
                }
            }
        });
        searchRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only once scrolling stops at the very bottom, with a keyword
                // set, no refresh running and at least one row shown. For example, after the 10
                // rows of page 1, reaching the end asks for page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !searchSrlt.isRefreshing() && !TextUtils.isEmpty(keyword)
                        && !recyclerView.canScrollVertically(1) && itemCount() > 0) {
                    changeMoreStatus(0);
                    currentPage++;
                    request();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a course played from the results: its progress may have changed.
        if (courseItemAdapter != null && !TextUtils.isEmpty(keyword) && !"".equals(courseItemAdapter.clickId)) {
            currentPage = 1;
            request();
        }
    }

    private void search() {
        // The input is trimmed, so spaces alone count as blank; blank input leaves the previous
        // keyword and results as they are.
        String text = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("请输入搜索关键字");
            return;
        }
        keyword = text;
        currentPage = 1;
        searchSrlt.setRefreshing(true);
        request();
    }

    private void request() {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Keyword", keyword);
        params.put("page", "" + currentPage);
        params.put("pageCount", "10");
        String url;
        // The URL and the extra empty filters follow the search type; all three types send the
        // same Keyword, page and pageCount.
        if ("bookList".equals(searchType)) {
            url = "https://books.example/api/mobile/GetBookInfoList?";
            params.put("bookTypeId", "");
        } else if ("exam".equals(searchType)) {
            url = "https://learning.example/api/mobile/GetExamList?";
            params.put("TypeId", "");
            params.put("ExamType", "");
        } else {
            url = "https://learning.example/api/mobile/getusercourseinfolist?";
            params.put("Finish", "" + finish);
        }
        // Captured because currentPage can change again before this reply comes back; the reply is
        // judged by the page it asked for.
        final int page = currentPage;
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(heads).addParams(params).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        searchSrlt.setRefreshing(false);
                        JSONObject json = new JSONObject(info.getRetDetail());
                        // A Type of 401 in the body opens the login-out dialog and shows nothing.
                        if ("401".equals(json.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                            return;
                        }
                        JSONArray list = json.getJSONObject("Data").getJSONArray("List");
                        // Page 1 replaces the rows and later pages append; size is the number of
                        // items this page brought.
                        int size = show(list.toString(), page == 1);
                        changeMoreStatus(2);
                        // An empty later page means the list has ended; currentPage stays at that
                        // page.
                        if (page > 1 && size == 0) {
                            showToast("数据已加载完毕");
                        }
                        // Visibility follows the total row count, so an empty later page keeps the
                        // rows already shown.
                        boolean empty = itemCount() == 0;
                        searchRv.setVisibility(empty ? View.GONE : View.VISIBLE);
                        noDataIv.setVisibility(empty ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        searchSrlt.setRefreshing(false);
                        changeMoreStatus(2);
                        // The failure detail from the HTTP layer is shown as the message.
                        showToast(info.getRetDetail());
                    }
                });
    }

    /** Puts a page of results into the adapter (replacing on page 1); returns how many came. */
    private int show(String list, boolean first) {
        // Only the adapter made in onCreate is non-null, so these checks pick it. The course
        // adapter is the fallback and also gets the finish segment.
        if (bookItemAdapter != null) {
            List<BookInfo> books = JsonUitl.stringToList(list, BookInfo.class);
            if (first) bookItemAdapter.AddHeaderItem(books); else bookItemAdapter.AddFooterItem(books);
            return books.size();
        }
        if (examItemAdapter != null) {
            List<ExamListInfo> exams = JsonUitl.stringToList(list, ExamListInfo.class);
            if (first) examItemAdapter.AddHeaderItem(exams); else examItemAdapter.AddFooterItem(exams);
            return exams.size();
        }
        List<CourseInfo> courses = JsonUitl.stringToList(list, CourseInfo.class);
        if (first) courseItemAdapter.AddHeaderItem(courses, finish); else courseItemAdapter.AddFooterItem(courses, finish);
        return courses.size();
    }

    private void changeMoreStatus(int status) {
        if (bookItemAdapter != null) bookItemAdapter.changeMoreStatus(status);
        if (examItemAdapter != null) examItemAdapter.changeMoreStatus(status);
        if (courseItemAdapter != null) courseItemAdapter.changeMoreStatus(status);
    }

    /** Rows without the load-more footer. */
    private int itemCount() {
        // For BookItemAdapter this is mDatas.size() + 1 - 1, i.e. the number of books; with no
        // rows it is 0.
        return searchRv.getAdapter().getItemCount() - 1;
    }

    /** As on the e-book list: the reader needs the write-settings permission from API 23. */
    private void readBook(BookInfo bookInfo) {
        // Without the permission, the system settings page for this package opens and the book
        // does not open; the book must be tapped again after the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            showToast("请打开修改系统设置权限");
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        // The reader takes a RecommendBooks record; its id, author and title are copied from the
        // list item.
        Recommend.RecommendBooks books = new Recommend.RecommendBooks();
        books._id = "" + bookInfo.getBookNameId();
        books.author = bookInfo.getAutoName();
        books.title = bookInfo.BookName;
        ReadActivity.startActivity(this, books, books.isFromSD);
    }
}
