/*
 * Shows a paged list of training classes in a RecyclerView, followed by one footer row for the
 * load-more state. The owner fills the list with AddHeaderItem for the first page and
 * AddFooterItem for later pages, and sets the footer with changeMoreStatus. Each of these redraws
 * every row. A row shows the class image, name, address, date range and sign-up status. A tap
 * opens PxDetailActivity unless the filter panel flag is set.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.PxDetailActivity;
import com.sytanix.chongqing.bean.PxbInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Training-class rows with a load-more footer as the last row. A tap opens the class detail;
 * while the filter panel is shown (setIsShowScreen(true)) taps are ignored.
 */
public class PxItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    /**
     * Starts hidden until the owner reports that more pages exist.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;
    /**
     * Read when a row is tapped, so changing it takes effect without a rebind.
     */
    private boolean isShowScreen;
    Context mContext;
    LayoutInflater mInflater;
    List<PxbInfo> mDatas;

    public PxItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
        }
        return new ItemViewHolder(mInflater.inflate(R.layout.layout_px_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // Position maps straight to mDatas because only the last position is the footer.
            final PxbInfo pxbInfo = mDatas.get(position);
            holder.nameTv.setText(pxbInfo.getName());
            holder.addressTv.setText(pxbInfo.getAddress());
            // Both dates are cut by shortDate, so a start and end shaped like yyyy-MM-dd HH:mm:ss
            // show as two yyyy-MM-dd values joined by a dash.
            holder.dateTv.setText(shortDate(pxbInfo.getStartDate()) + " - " + shortDate(pxbInfo.getEndDate()));
            // "Join" shows signed up and "UnJoin" shows not signed up; any other status, including
            // null, shows the under-review text.
            if ("Join".equals(pxbInfo.getStatus())) {
                holder.statusTv.setText("已报名");
            } else if ("UnJoin".equals(pxbInfo.getStatus())) {
                holder.statusTv.setText("未报名");
            } else {
                holder.statusTv.setText("审核中");
            }
            // Glide shows the pxbg image while loading and when loading fails, and its request is
            // tied to mContext's lifecycle.
            Glide.with(mContext).load(pxbInfo.getImg())
                    .error(R.mipmap.pxbg).placeholder(R.mipmap.pxbg).into(holder.imgIv);
            // A new listener is set on each bind because holders are recycled.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowScreen) {
                        return;
                    }
                    Intent intent = new Intent(mContext, PxDetailActivity.class);
                    // The whole PxbInfo is passed as an extra, so the detail screen gets the class
                    // data without another lookup.
                    intent.putExtra("pxb_info", pxbInfo);
                    mContext.startActivity(intent);
                }
            });
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            // Only the three known states are handled.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    holder.mLoadLayout.setVisibility(View.VISIBLE);
                    holder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    holder.mLoadLayout.setVisibility(View.VISIBLE);
                    holder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    holder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" shown as "yyyy-MM-dd". */
    private static String shortDate(String date) {
        // Only strings longer than 10 characters are cut to their first 10, which is the
        // yyyy-MM-dd part; shorter non-null strings are passed through as they are.
        return date != null && date.length() > 10 ? date.substring(0, 10) : "" + date;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 classes the count is 5 and position 4 is the footer; an empty list has only the
        // footer at position 0.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    /** Replaces the list (page 1). */
    public void AddHeaderItem(List<PxbInfo> items) {
        // Clearing before adding makes a refresh replace the classes instead of duplicating them.
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /** Appends a later page. */
    public void AddFooterItem(List<PxbInfo> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the footer is rebound with the new state.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer.
        return mDatas.size() + 1;
    }

    /**
     * Looks up the five row views once per holder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIv;
        TextView nameTv;
        TextView dateTv;
        TextView addressTv;
        TextView statusTv;

        ItemViewHolder(View itemView) {
            super(itemView);
            imgIv = (ImageView) itemView.findViewById(R.id.pxItemIv);
            nameTv = (TextView) itemView.findViewById(R.id.pxItemNameTv);
            dateTv = (TextView) itemView.findViewById(R.id.pxItemDateTv);
            addressTv = (TextView) itemView.findViewById(R.id.pxItemAddressTv);
            statusTv = (TextView) itemView.findViewById(R.id.pxItemStatusTv);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }
}
