/*
 * Builds the pages of an auto-scrolling banner from a list of link records, one full-size image
 * per link. Each page loads the link's icon either through a gray-theme loader or through Glide
 * with a banner drawable in its place. Tapping a page dispatches on the link's type string.
 * Depending on the type, the url field is an article id, a channel id, a course id or a book id.
 * Some types open an activity, CourseList hands a bundle to the hosting MainActivity, and several
 * types do nothing. changeRollAdapterData swaps in a new list and redraws the pages.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.ArticleDetialActivity;
import com.sytanix.chongqing.activity.BookListActivity;
import com.sytanix.chongqing.activity.ExamActivity;
import com.sytanix.chongqing.activity.InformationActivity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.bean.BookInfo;
import com.sytanix.chongqing.bean.link;
import com.sytanix.chongqing.utils.ThemeUtil;

import java.util.List;

public class RollPagerAdapter extends StaticPagerAdapter {

    /**
     * The list the pages index into; getCount and getView both read it, so it must not be null.
     */
    private List<link> linkList;
    private Context context;


    public RollPagerAdapter(Context context, List<link> linkList) {
        this.context = context;
        this.linkList = linkList;

    }

    @Override
    public View getView(ViewGroup container, int position) {
        // Declared final so the click listener below can capture it for this page.
        final link link = linkList.get(position);
        ImageView view = new ImageView(container.getContext());
        // FIT_XY stretches the icon to fill the page regardless of its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // When the app-wide gray mode is on, ThemeUtil loads the icon instead of Glide. Glide's
        // placeholder and error drawable do not apply on that path.
        if (ThemeUtil.isNeedGray()) {
            ThemeUtil.loadGrayImageFromNetWork(view, link.getIcon(), context);
        } else {
            // The same banner drawable is shown while loading and when the load fails, so a broken
            // link still fills its page.
            Glide.with(context)
                    .load(link.getIcon())
                    .error(R.mipmap.banner)
                    .placeholder(R.mipmap.banner)
                    .into(view);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link with an empty url does nothing when tapped, whatever its type. This
                // includes BookList, which never reads the url.
                if (TextUtils.isEmpty(link.getUrl())) {
                    return;
                }

                // Switching on a String throws NullPointerException for a null type. Any type that
                // matches no case, like Common, Topic, TopicList and Exam, does nothing on tap.
                switch (link.getType()) {
                    case "Common":
//                         公共的
                        break;
                    case "Article":
                        //                          文章
                        Intent intentArticle = new Intent(context, ArticleDetialActivity.class);
                        // The link's url is appended as the article id query parameter of the
                        // detail request.
                        intentArticle.putExtra("URL", "https://portal.example/api/mobile/GetArticleDetail?id=" + link.getUrl());
                        intentArticle.putExtra("Title", "2");
                        context.startActivity(intentArticle);
                        break;
                    case "ArticleList":
                        //                    文章列表
                        Intent intent = new Intent(context, InformationActivity.class);
                        intent.putExtra("info_title", link.getName());
                        // For an ArticleList link, the name becomes the screen title and the url
                        // becomes the channel id.
                        intent.putExtra("mCurrentChannelID", link.getUrl());
                        context.startActivity(intent);
                        break;
                    case "Topic":
                        //                    单一专题
                        break;
                    case "TopicList":
                        //                  专题列表
                        break;
                    case "Course":
                        Intent intentCourse = new Intent(context, PlayVideoActivity.class);
                        // For a Course link, the url is passed on as the course id.
                        intentCourse.putExtra("CourseId", link.getUrl());
                        context.startActivity(intentCourse);
                        break;
                    case "CourseList":
                        Bundle bundleCourse = new Bundle();
                        bundleCourse.putString("Title", link.getName());
                        // The casts below require the adapter's context to be a MainActivity; any
                        // other context throws ClassCastException. The bundle is stored before
                        // switching to the course fragment so that the fragment can read it.
                        bundleCourse.putString("ChannelID", link.getUrl());
                        ((MainActivity) context).setFragmentData(bundleCourse);
                        ((MainActivity) context).toCourseFragment();
                        break;
                    case "Book":
                        BookInfo bookInfo = new BookInfo();
                        Recommend.RecommendBooks _recommendItem = new Recommend.RecommendBooks();
                        // For Book links the url field carries the book id and the name is the title.
                        _recommendItem._id = link.getUrl();
                        // The author comes from a freshly created BookInfo, not from the link.
                        _recommendItem.author = bookInfo.getAutoName();
                        _recommendItem.title = link.getName();
                        ReadActivity.startActivity(context, _recommendItem, _recommendItem.isFromSD);
                        break;
                    case "BookList":
                        // BookList opens the book list screen without passing anything from the
                        // link.
                        Intent intentbookList = new Intent(context, BookListActivity.class);
                        context.startActivity(intentbookList);
                        break;
                    case "Exam":
                        break;
                    case "ExamList":
                        // Carries the same title and channel keys as CourseList, but delivered as
                        // intent extras.
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", link.getName());
                        bundle.putString("ChannelID", link.getUrl());
                        // The exam list is ExamActivity's (ExamFragment); MainActivity has no tab for it.
                        Intent intentExamList = new Intent(context, ExamActivity.class);
                        intentExamList.putExtras(bundle);
                        context.startActivity(intentExamList);
                        break;


                }

            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return linkList.size();
    }

    /**
     * Stores the caller's list itself and redraws every page from it.
     */
    public void changeRollAdapterData(List<link> linkList) {
        this.linkList = linkList;
        notifyDataSetChanged();
    }
}
