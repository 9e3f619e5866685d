/*
 * Backs a RecyclerView of group names followed by one load-more footer. Rows come from mDatas.
 * AddHeaderItem replaces that list and AddFooterItem extends it. getItemCount reports one more
 * than the data size, so the last adapter position is always the footer, and getItemViewType picks
 * the footer layout for it. The footer's text and visibility follow mLoadMoreStatus, which is set
 * through changeMoreStatus, and setShowCurrentGroup swaps the first row's label. Every mutator
 * calls notifyDataSetChanged, so each change rebinds the whole list, footer included. Row taps go
 * to the listener set with setOnItemClick.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.GetDegreeBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Row data in display order: every adapter position below mDatas.size() binds the entry at the
     * same index.
     */
    List<GetDegreeBean> mDatas;
    /**
     * 上拉加载更多
     */
    public static final int PULLUP_LOAD_MORE = 0;
    /**
     * 正在加载中
     */
    public static final int LOADING_MORE = 1;
    /**
     * 没有加载更多 隐藏
     */
    public static final int NO_LOAD_MORE = 2;

    /**
     * <p>
     * 上拉加载更多状态-默认为0
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    // item类型
    private static final int TYPE_ITEM = 0;  //普通Item View
    /**
     * The footer view type is returned only for the last position, and it must differ from
     * TYPE_ITEM for onCreateViewHolder to choose the right layout.
     */
    private static final int TYPE_FOOTER = 1;  //底部FootView


    /**
     * When true, position 0 shows the fixed label and no arrow in place of the name of
     * mDatas.get(0). That entry is hidden on screen rather than shifted down, so the row count
     * does not change.
     */
    boolean showCurrentGroup = false;

    public GroupItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    /**
     * 指定日期格式获取date
     *
     * @param dateString
     * @return
     * @throws ParseException
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        // Expects the full yyyy-MM-dd HH:mm:ss form and throws ParseException for other text. A
        // new formatter per call means no formatter state is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only 0 and 1 arrive here. Each layout is
        // inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the view itself.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_group_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    /**
     * 是否显示当前部门
     *
     * @param showCurrentGroup
     */
    public void setShowCurrentGroup(boolean showCurrentGroup) {
        this.showCurrentGroup = showCurrentGroup;
        // Rebinds every row so that position 0 switches between the fixed label and the group name
        // at once.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Only position 0 is affected, and only while showCurrentGroup is set. The else branch
            // restores the arrow because a recycled holder may still have it hidden from an
            // earlier bind.
            if (position == 0 && showCurrentGroup) {
                itemHolder.arrowIv.setVisibility(View.GONE);
                itemHolder.groupNameTv.setText("当前部门");
            } else {
                itemHolder.arrowIv.setVisibility(View.VISIBLE);
                itemHolder.groupNameTv.setText(mDatas.get(position).getUserGroupName());
            }


            // The listener captures the position this row was bound with, and taps do nothing
            // while no listener is set. Position 0 is reported as 0 even when it shows the fixed
            // label.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(position);
                    }
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // A status outside the three constants matches no case and leaves the footer as its
            // previous bind left it.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;

                case NO_LOAD_MORE:
                    // 隐藏加载更多
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index mDatas.size(). For example, with 3 groups getItemCount is 4,
        // positions 0 to 2 are items and 3 is the footer. With no data, the footer is the only
        // row.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }

    }

    public void AddHeaderItem(List<GetDegreeBean> list) {
        // Clearing first makes this a full replacement rather than a prepend: afterwards mDatas
        // holds exactly the elements of list.
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * <p>
     * 清空列表数据
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }


    public void AddFooterItem(List<GetDegreeBean> list) {
        // Appends after the existing rows. The footer stays last because getItemCount grows by
        // list.size().
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    /**
     * <p>
     * 更改上拉加載更多狀態
     *
     * @param mLoadMoreStatus
     */
    public void changeMoreStatus(int mLoadMoreStatus) {
        // Expected to be PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE. The full rebind redraws
        // the footer in the new state.
        this.mLoadMoreStatus = mLoadMoreStatus;
        notifyDataSetChanged();
    }

    /**
     * 脚布局ViewHolder
     */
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

    public GetDegreeBean getItem(int position) {
        // Indexes mDatas directly, so valid positions run from 0 to mDatas.size() - 1. The footer
        // position has no data behind it and throws IndexOutOfBoundsException.
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView arrowIv;
        TextView groupNameTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            arrowIv = (ImageView) itemView.findViewById(R.id.arrowIv);
            groupNameTv = (TextView) itemView.findViewById(R.id.groupNameTv);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public OnItemClickListener onItemClickListener;

    public void setOnItemClick(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
