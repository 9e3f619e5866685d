/*
 * Lists notices in a RecyclerView, followed by one footer row whose visibility and text follow the
 * load-more state. The owner loads the first page with AddHeaderItem, appends later pages with
 * AddFooterItem and updates the footer with changeMoreStatus, and each of these redraws every row.
 * A notice row shows its title and a shortened creation time. A tap opens ArticleDetialActivity
 * with a page address built from the notice id.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.ArticleDetialActivity;
import com.sytanix.chongqing.bean.Notice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告列表, with one load-more footer after the notices (mDatas.size() + 1 rows). A tap opens
 * the notice's page.
 */
public class NoticeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    Context mContext;
    LayoutInflater mInflater;
    List<Notice> mDatas = new ArrayList<>();
    /**
     * Unlike the other list adapters this one starts at PULLUP_LOAD_MORE, so the footer shows the
     * pull-up text from the start, even while the list is empty.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    public NoticeItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_ITEM gets the footer holder.
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(mInflater.inflate(R.layout.layout_notice_item, parent, false));
        }
        return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final Notice notice = mDatas.get(position);
            itemHolder.noticeTitleTv.setText(notice.getTitle());
            try {
                // A value shaped like yyyy-MM-dd HH:mm:ss is shown as yyyy.MM.dd; formatters are
                // created on each bind.
                itemHolder.noticeTimeTv.setText(new SimpleDateFormat("yyyy.MM.dd").format(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(notice.getCreateDate())));
            } catch (ParseException e) {
                // Text that does not match the pattern raises ParseException, and the raw value is
                // shown instead.
                itemHolder.noticeTimeTv.setText(notice.getCreateDate());
            }
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ArticleDetialActivity.class);
                    // The notice id is appended to a fixed address as its id query parameter, and
                    // the page title is always the notice heading.
                    intent.putExtra("URL", "https://portal.example/api/mobile/GetNoticeInfoContent?id=" + notice.getId());
                    intent.putExtra("Title", "通知公告");
                    // mContext is the application context
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // NO_LOAD_MORE hides the footer and LOADING_MORE shows the loading text; any other
            // value shows the pull-up text.
            footerHolder.mLoadLayout.setVisibility(mLoadMoreStatus == NO_LOAD_MORE ? View.GONE : View.VISIBLE);
            footerHolder.mTvLoadText.setText(mLoadMoreStatus == LOADING_MORE ? "正加载更多..." : "上拉加载更多...");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: with 5 notices the count is 6 and position 5 is the
        // footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still has one row.
        return mDatas.size() + 1;
    }

    /** Replaces the list (page 1). */
    public void AddHeaderItem(List<Notice> list) {
        // Clearing before adding makes a refresh replace the notices instead of duplicating them.
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    /** Appends a later page. */
    public void AddFooterItem(List<Notice> list) {
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the footer picks up the new state.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView noticeTitleTv;
        TextView noticeTimeTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            noticeTitleTv = (TextView) itemView.findViewById(R.id.noticeTitleTv);
            noticeTimeTv = (TextView) itemView.findViewById(R.id.noticeTimeTv);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }
}
