/*
 * Backs a RecyclerView of articles followed by one load-more footer. Each row shows an
 * ArticleInfo's title, its cover image through Glide and its create date shortened to day
 * precision. A tap opens ArticleDetialActivity for that article. AddHeaderItem replaces mDatas and
 * AddFooterItem extends it. getItemCount adds one, so the last position is always the footer,
 * whose text and visibility follow the status set with changeMoreStatus. Each mutator calls
 * notifyDataSetChanged, which redraws every row.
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
import com.sytanix.chongqing.activity.ArticleDetialActivity;
import com.sytanix.chongqing.bean.ArticleInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Article rows in display order: each position below mDatas.size() binds mDatas.get at that
     * position.
     */
    List<ArticleInfo> mDatas;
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
     * Returned by getItemViewType only for the last position, and it must differ from TYPE_ITEM
     * for onCreateViewHolder to pick the footer layout.
     */
    private static final int TYPE_FOOTER = 1;  //底部FootView

    public InfoItemAdapter(Context context) {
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
        // Accepts only the yyyy-MM-dd HH:mm:ss form and throws ParseException for other text.
        // onBindViewHolder relies on that exception to fall back to the raw string. A new
        // formatter per call means none is shared between binds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two values from getItemViewType reach here. Views are inflated against the
        // parent for their layout params and left for RecyclerView to attach.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_info_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Captured as final so the click listener below opens this article. Each bind sets a
            // new listener, so a reused holder opens the article it now shows.
            final ArticleInfo articleInfo = mDatas.get(position);
            itemHolder.infoNameTv.setText(articleInfo.getArticleTitle());
            // Glide shows info_no_img while the image loads and when it fails to load.
            Glide.with(mContext).load(articleInfo.getArticleImg())
                    .error(R.mipmap.info_no_img)
                    .placeholder(R.mipmap.info_no_img)
                    .into(itemHolder.infoImgIv);


            // Reformats the create date to the "yyyy.MM.dd" display form. A date in another form
            // is shown as it came.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            // The time of day is dropped because the output pattern has only year, month and day
            // fields. The catch prints the stack trace before falling back.
            try {
                Date d = getDateWithDateString(articleInfo.getArticleCreateDate());
                String time = format.format(d);
                itemHolder.infoTimeTv.setText(time);
            } catch (ParseException e) {
                e.printStackTrace();
                itemHolder.infoTimeTv.setText(articleInfo.getArticleCreateDate());
            }


            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives the article content under URL, the click count as
                    // a string under ClickCount, and a fixed title.
                    Intent intent = new Intent(mContext, ArticleDetialActivity.class);
                    intent.putExtra("URL", articleInfo.getArticleContent());
                    intent.putExtra("ClickCount", articleInfo.getClickCount() + "");
                    intent.putExtra("Title", "文章详情");
                    // Starting an activity from a Context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK. With this flag, the adapter also works when built
                    // with an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // NO_LOAD_MORE hides the layout, but the footer row itself still occupies the last
            // position. A value outside the three constants matches no case and leaves the footer
            // as it was last bound.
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
        // For example, with 5 articles getItemCount is 6 and position 5 is the footer. With no
        // articles, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }

    }

    public void AddHeaderItem(List<ArticleInfo> list) {
        // Clearing first makes this a replacement of the whole list. Adding at index 0 of the
        // now-empty list is the same as a plain addAll.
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


    public void AddFooterItem(List<ArticleInfo> list) {
        // Adding at mDatas.size() appends. The footer moves down with the data because
        // getItemCount follows the list size.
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
        // Redraws every row so the footer picks up the new state.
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

    @Override
    public int getItemCount() {
        // The extra position is for the footer, so the count is never below 1.
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView infoImgIv;
        TextView infoNameTv;
        TextView infoTimeTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            infoImgIv = (ImageView) itemView.findViewById(R.id.infoImgIv);
            infoNameTv = (TextView) itemView.findViewById(R.id.infoNameTv);
            infoTimeTv = (TextView) itemView.findViewById(R.id.infoTimeTv);
        }
    }
}
