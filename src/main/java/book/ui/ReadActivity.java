/*
 * Shows a book's chapters one at a time. startActivity packs the book into the intent, and
 * onCreate reads it back, wires the back, previous and next buttons and asks the server for the
 * chapter list. The answer arrives on the main thread through OkHttpUtil, replaces chapters and
 * shows the first chapter. showChapter is the one place that changes current, so the previous and
 * next handlers always step from the chapter on screen.
 */
package book.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.UrlConfigs;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import book.bean.ChapterInfo;
import book.bean.Recommend;

/**
 * The e-book reader: loads the book's chapters from GetBookChapterInfoList and shows one chapter's
 * text at a time, with previous / next chapter.
 */
public class ReadActivity extends BaseActivity {
    /**
     * Extra keys shared by startActivity and onCreate, so both sides must use the same names.
     */
    private static final String INTENT_BEAN = "recommendBooksBean";
    private static final String INTENT_SD = "isFromSD";

    private Recommend.RecommendBooks book;
    /**
     * Starts empty so the chapter buttons work before the answer arrives: with no chapters, next
     * finds 0 + 1 < 0 false and previous finds current at 0, so each only shows its toast.
     */
    private List<ChapterInfo> chapters = new ArrayList<>();
    /**
     * Index into chapters of the chapter on screen; only showChapter sets it.
     */
    private int current;
    private TextView chapterNameTv, chapterContentTv, chapterIndexTv;
    private ScrollView readScroll;

    public static void startActivity(Context context, Recommend.RecommendBooks books, boolean isFromSD) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(INTENT_BEAN, books);
        intent.putExtra(INTENT_SD, isFromSD);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // The book must be in the intent, because its title is used right away and its _id by
        // getChapterList.
        book = (Recommend.RecommendBooks) getIntent().getSerializableExtra(INTENT_BEAN);
        ((TextView) findViewById(R.id.readTitleTv)).setText(book.title);
        chapterNameTv = (TextView) findViewById(R.id.chapterNameTv);
        chapterContentTv = (TextView) findViewById(R.id.chapterContentTv);
        chapterIndexTv = (TextView) findViewById(R.id.chapterIndexTv);
        readScroll = (ScrollView) findViewById(R.id.readScroll);
        findViewById(R.id.readBackRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.prevChapterTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current > 0) {
                    showChapter(current - 1);
                } else {
                    showToast("已经是第一章了");
                }
            }
        });
        findViewById(R.id.nextChapterTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 10 chapters and current at 9, 9 + 1 < 10 fails, so the last
                // chapter stays on screen and a toast is shown.
                if (current + 1 < chapters.size()) {
                    showChapter(current + 1);
                } else {
                    showToast("已经是最后一章了");
                }
            }
        });
        // Called last, once the views that the answer fills have been found.
        getChapterList();
    }

    public void getChapterList() {
        Map<String, String> heads = new HashMap<>();
        // The user's sign goes as the ASPXAUTH head and the book id as the BookNameId form field.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("BookNameId", book._id);
        HttpInfo httpInfo = HttpInfo.Builder().setUrl(UrlConfigs.GET_BOOK_CHAPTER).addHeads(heads).addParams(params).build();
        // Tagged with this activity, so an answer that arrives after the screen is destroyed is
        // dropped instead of touching its views.
        OkHttpUtil.Builder().build(this).doPostAsync(httpInfo, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getChapterList", info.getRetDetail());
                JSONObject object = new JSONObject(info.getRetDetail());
                // The server reports its own outcome in Type; anything but 1 is shown as its
                // Message, and the chapters stay as they were.
                if (object.optInt("Type") != 1) {
                    showToast(object.optString("Message"));
                    return;
                }
                // An exception thrown here, such as for a missing Data or List, ends in
                // OkHttpUtil's catch, which only logs it.
                chapters = JsonUitl.stringToList(object.getJSONObject("Data").getJSONArray("List").toString(), ChapterInfo.class);
                if (chapters.isEmpty()) {
                    chapterContentTv.setText("暂无章节");
                } else {
                    showChapter(0);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // retDetail here is the text left by the exception interceptors, or else the error
                // text that OkHttpUtil set.
                showToast(info.getRetDetail());
            }
        });
    }

    /**
     * index must lie in 0..chapters.size()-1. chapterIndexTv counts from one, so index 2 of 10
     * chapters reads 3/10.
     */
    private void showChapter(int index) {
        current = index;
        ChapterInfo chapter = chapters.get(index);
        chapterNameTv.setText(chapter.getChapterName());
        chapterContentTv.setText(chapter.getContent());
        chapterIndexTv.setText((index + 1) + "/" + chapters.size());
        // Each chapter opens at the top rather than where the previous one was scrolled to.
        readScroll.scrollTo(0, 0);
    }
}
