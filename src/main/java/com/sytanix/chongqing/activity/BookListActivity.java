/*
 * Shows books in a three-column grid fetched by POST from the book API, with a pull-to-refresh
 * that fetches again. onCreate builds the views and adapter, wires back and search, starts the
 * first request with the spinner showing, then enables pull refresh, and adds the activity to
 * MyApplication.activityList until onDestroy removes it. Each response stops the spinner; a "Type"
 * of "401" opens the logged-out dialog, otherwise the "Data.List" array is parsed into BookInfo
 * items for the adapter and the list or a no-data image is shown. Tapping a book calls goRead,
 * which opens the reader once the write-settings permission is held.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.BookItemAdapter;
import com.sytanix.chongqing.bean.BookInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookListActivity extends BaseActivity implements BookItemAdapter.GoReadBookListener {
    RelativeLayout searchBookRat;
    RelativeLayout backRat;
    SwipeRefreshLayout bookSrlt;
    RecyclerView bookRv;
    BookItemAdapter bookItemAdapter;
    /**
     * Only read in this file, so at 1 every successful response takes the AddHeaderItem branch.
     */
    int currentPage = 1;
    private ImageView noDataIv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        initViews();
        initListener();
        loadDatas();
        initPullRefresh();
        MyApplication.activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void initViews(){
        noDataIv = (ImageView) findViewById(R.id.booklist_nodataiv);
        bookRv = (RecyclerView) findViewById(R.id.bookRv);
        searchBookRat = (RelativeLayout) findViewById(R.id.searchBookRat);
        backRat = (RelativeLayout) findViewById(R.id.bookBackRat);
        bookSrlt = (SwipeRefreshLayout) findViewById(R.id.bookSrlt);
        bookSrlt.setColorSchemeColors(Color.RED);

        bookRv.setLayoutManager(new GridLayoutManager(this,3));
        bookItemAdapter = new BookItemAdapter(this);
        // The adapter calls goRead on this activity when a book is tapped.
        bookItemAdapter.setClickToRead(this);
        bookRv.setAdapter(bookItemAdapter);

        // Posting delays setRefreshing until the view has been attached and laid out, so the
        // spinner shows during the first request.
        bookSrlt.post(new Runnable() {
            @Override
            public void run() {
                bookSrlt.setRefreshing(true);
            }
        });
    }

    public void loadDatas(){
        getBookList();
    }

    public void getBookList(){
        Map<String,String> heads = new HashMap<>();
        // The user's sign is sent as the "ASPXAUTH" header, turned into a String by concatenation.
        heads.put("ASPXAUTH",""+ User.getInstance().getSign());
        Map<String,String> params = new HashMap<>();
        params.put("Keyword","");
        params.put("bookTypeId","");
        // Each request asks for page "1" with 10 items and an empty keyword and book type, so a
        // refresh fetches the same first page again.
        params.put("pageCount","10");
        params.put("page","1");
        HttpInfo httpInfo = HttpInfo.Builder().setUrl("https://books.example/api/mobile/GetBookInfoList?").addHeads(heads)
                .addParams(params).build();
        OkHttpUtil.Builder().build(this).doPostAsync(httpInfo, new com.jylib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The spinner is stopped before any parsing, so it also stops when the 401 branch
                // returns early or when parsing throws.
                bookSrlt.setRefreshing(false);
                String bookData = info.getRetDetail();
                LogUtils.e("getBookList",bookData);
                JSONObject object=new JSONObject(bookData);
                // optString gives an empty string when "Type" is absent, so only an exact "401"
                // leads to the logged-out dialog.
                if("401".equals(object.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(BookListActivity.this);
                    return;
                }
                // getJSONObject and getJSONArray throw if "Data" or "List" is missing; the
                // callback's throws clause lets that exception leave onSuccess.
                JSONObject data = object.getJSONObject("Data");
                List<BookInfo> bookInfos = JsonUitl.stringToList(data.getJSONArray("List").toString(),BookInfo.class);
                if (currentPage == 1) {
                    bookSrlt.setRefreshing(false) ;
                    bookItemAdapter.AddHeaderItem(bookInfos);
                }else{
                    bookItemAdapter.AddFooterItem(bookInfos);
                    if (bookInfos.size() == 0) {
                        bookItemAdapter.changeMoreStatus(BookItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕") ;
                    }
                }
                // Applied after either branch, so load-more ends as NO_LOAD_MORE after every
                // successful response.
                bookItemAdapter.changeMoreStatus(BookItemAdapter.NO_LOAD_MORE);
                // One row is subtracted from the adapter's count before the empty check; a count
                // of 1 gives 0 and shows the no-data image.
                setEmptyNoData(bookRv,noDataIv,bookItemAdapter.getItemCount()-1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                bookSrlt.setRefreshing(false);
                String infoData = info.getRetDetail();
                LogUtils.e("getBookList",infoData);
                showToast(infoData);
                // On failure the server's detail text is shown as a toast, and the same empty
                // check runs so earlier items stay visible.
                setEmptyNoData(bookRv,noDataIv,bookItemAdapter.getItemCount()-1);
            }
        });
    }

    public void initListener(){
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBookRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchMianIntent = new Intent(BookListActivity.this,SearchActivity.class);
                // The "SRARCH_TYPE" key carries the value "bookList" to SearchActivity.
                searchMianIntent.putExtra("SRARCH_TYPE","bookList");
                startActivity(searchMianIntent);
            }
        });
    }

    public void initPullRefresh(){
        bookSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms and then runs the same request as the first load; the spinner stays
                // on until that response stops it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBookList();
                    }
                },500) ;
            }
        });
    }

    /**
     * Only a count of exactly 0 hides the list and shows the image; any other value, negative ones
     * included, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView,ImageView imageView,int itemCount){
        if(itemCount == 0){
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void goRead(BookInfo bookInfo) {
        // From API 23, opening the reader requires the write-settings permission. Without it, the
        // user is sent to this package's settings page and must tap the book again. Older
        // versions have no such grant, so the reader opens at once.
        boolean settingCanWrite = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
        if (!settingCanWrite) {
            showToast("请打开修改系统设置权限");
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            // The settings page is opened in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Recommend.RecommendBooks books = new Recommend.RecommendBooks();
            // The numeric book id is turned into the String id the reader expects.
            books._id = "" + bookInfo.getBookNameId();
            books.author = bookInfo.getAutoName();
            books.title = bookInfo.BookName;
            ReadActivity.startActivity(mContext, books, books.isFromSD);
        }
    }
}
