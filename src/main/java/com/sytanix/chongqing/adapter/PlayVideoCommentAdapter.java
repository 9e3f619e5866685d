/*
 * Shows a course's comments in a RecyclerView, with an optional header view at the top and a
 * load-more footer at the bottom. The rows run in this order: the header (only while a non-null
 * view is set with setHeaderView), one row per comment, then the footer. onBindViewHolder
 * subtracts the header offset to find the comment for a position. The adapter uses the list object
 * passed to its constructor, so AddHeaderItem and AddFooterItem change that same list. Every
 * mutator calls notifyDataSetChanged.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.CourseCommentBean;
import com.sytanix.chongqing.widget.MyRatingBar;

import java.util.List;

/** The comments of a course: a header row (rating summary), the comments, and a load-more footer. */
public class PlayVideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    private LayoutInflater mInflater;
    private List<CourseCommentBean> mDatas;
    /**
     * Supplied by the caller, not inflated here; while it is null there is no header row.
     */
    private View headerView;
    /**
     * Starts hidden until the owner reports that more pages exist.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;

    public PlayVideoCommentAdapter(Context context, List<CourseCommentBean> datas) {
        mInflater = LayoutInflater.from(context);
        // The reference itself is kept, so the caller's list and the adapter's rows are the same
        // object.
        mDatas = datas;
    }

    /**
     * Passing null removes the header row and shifts every comment up by one position.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    /** Replaces the comments with the first page. */
    public void AddHeaderItem(List<CourseCommentBean> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /** Appends a later page. */
    public void AddFooterItem(List<CourseCommentBean> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Worked count: with a header and 3 comments this is 3 + 1 + 1 = 5; without a header it is
        // 4.
        return mDatas.size() + (headerView == null ? 0 : 1) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so on an empty list with a header, position 0 is the header
        // and position 1 is the footer.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the caller's
            // headerView; onBindViewHolder binds nothing for it.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
        }
        return new ItemViewHolder(mInflater.inflate(R.layout.layout_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Removes the header offset: with a header, positions 1–3 read comments 0–2.
            CourseCommentBean bean = mDatas.get(position - (headerView == null ? 0 : 1));
            ItemViewHolder h = (ItemViewHolder) holder;
            h.nameTv.setText(bean.getUserName());
            h.contentTv.setText(bean.getContent());
            h.timeTv.setText(bean.getCreateDate());
            try {
                // RuntimeException covers both a non-numeric score (NumberFormatException) and a
                // null one (NullPointerException): "4.5" gives 4.5 stars and "abc" gives 0.
                h.ratingBar.setStar(Float.parseFloat(bean.getScore()));
            } catch (RuntimeException e) {
                h.ratingBar.setStar(0);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder h = (FooterViewHolder) holder;
            // Hidden only for NO_LOAD_MORE; any other value shows the footer, with the loading
            // text for LOADING_MORE and the pull-up text otherwise.
            h.mLoadLayout.setVisibility(mLoadMoreStatus == NO_LOAD_MORE ? View.GONE : View.VISIBLE);
            h.mTvLoadText.setText(mLoadMoreStatus == LOADING_MORE ? "正加载更多..." : "上拉加载更多...");
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView contentTv;
        TextView timeTv;
        MyRatingBar ratingBar;

        ItemViewHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.comment_nameTv);
            contentTv = (TextView) view.findViewById(R.id.comment_contentTv);
            timeTv = (TextView) view.findViewById(R.id.comment_timeTv);
            ratingBar = (MyRatingBar) view.findViewById(R.id.comment_RatingBar);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        LinearLayout mLoadLayout;

        FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }
}
