/*
 * Shows sign-in records in a RecyclerView with a load-more footer as the last row. Each record row
 * shows the record's date, reformatted, and four attendance flags (morning in and out, afternoon
 * in and out), each labelled and colored as signed or not signed. getItemCount is one more than
 * the data size, and getItemViewType marks the final position as the footer. The footer shows text
 * chosen by mLoadMoreStatus, which callers set through changeMoreStatus while paging;
 * AddHeaderItem and AddFooterItem replace or extend the data.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.SignData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignDetailItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * The view types returned by getItemViewType and read in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;  //普通Item View

    private static final int TYPE_FOOTER = 1;  //底部FootView

    /**
     * The footer states passed to changeMoreStatus: ready to pull up, currently loading, and
     * nothing more to load.
     */
    public static final int PULLUP_LOAD_MORE = 0;

    public static final int LOADING_MORE = 1;

    public static final int NO_LOAD_MORE = 2;

    /**
     * 上拉加载更多状态-默认为0
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    Context mContext;
    LayoutInflater mInflater;
    List<SignData> mDatas;

    public SignDetailItemAdapter(Context context) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    /**
     * Parses a stored timestamp in year-month-day hour:minute:second form and throws
     * ParseException if the string has any other layout. A new SimpleDateFormat is built on each
     * call.
     */
    Date getDateWithDateString(String dateStr) throws ParseException{
        //注意format的格式要与日期String的格式相匹配
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = sdf.parse(dateStr);
        return date;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM)
        {
            View view = mInflater.inflate(R.layout.layout_signdetail_item, parent, false);
            return new SignDetailItemAdapter.ItemViewHolder(view);
        }
        else if(viewType == TYPE_FOOTER){
            //进行上拉加载更多
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new SignDetailItemAdapter.FooterViewHolder(view);
        }
        return  null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SignDetailItemAdapter.ItemViewHolder)  // 内容item
        {
            SignDetailItemAdapter.ItemViewHolder itemViewHolder = (SignDetailItemAdapter.ItemViewHolder) holder;
            SignData signData = mDatas.get(position);
            // The parsed timestamp is shown as year.month.day only, dropping the time.
            SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd");

            try {
                Date date = getDateWithDateString(signData.getSignInDate());
                itemViewHolder.signDetailTimeTv.setText(format.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only the exact string "false" counts as not signed (gray); any other flag value
            // shows as signed (green). The same rule is applied to each of the four flags below.
            if(signData.getAmSignIn().getSignFlag().equals("false")){
                itemViewHolder.amInTv.setText("未签");
                itemViewHolder.amInTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                itemViewHolder.amInTv.setText("已签");
                itemViewHolder.amInTv.setBackgroundResource(R.drawable.green_style);
            }

            if(signData.getAmSignOut().getSignFlag().equals("false")){
                itemViewHolder.amOutTv.setText("未签");
                itemViewHolder.amOutTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                itemViewHolder.amOutTv.setText("已签");
                itemViewHolder.amOutTv.setBackgroundResource(R.drawable.green_style);
            }

            if(signData.getPmSignIn().getSignFlag().equals("false")){
                itemViewHolder.pmInTv.setText("未签");
                itemViewHolder.pmInTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                itemViewHolder.pmInTv.setText("已签");
                itemViewHolder.pmInTv.setBackgroundResource(R.drawable.green_style);
            }

            if(signData.getPmSignOut().getSignFlag().equals("false")){
                itemViewHolder.pmOutTv.setText("未签");
                itemViewHolder.pmOutTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                itemViewHolder.pmOutTv.setText("已签");
                itemViewHolder.pmOutTv.setBackgroundResource(R.drawable.green_style);
            }
        }else if (holder instanceof SignDetailItemAdapter.FooterViewHolder) {
            SignDetailItemAdapter.FooterViewHolder footViewHolder = (SignDetailItemAdapter.FooterViewHolder)holder;

            // Rebinds the footer from the current status. Showing the layout again in the first
            // two states undoes an earlier GONE on the same holder.
            switch (mLoadMoreStatus){
                case PULLUP_LOAD_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }
    }


    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }
    /**
     * 用新数据替换原有数据
     *
     */
    public void AddHeaderItem(List<SignData> list) {
        // Replaces the data. The footer stays because getItemCount always adds one.
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    /***
     * 添加更多时将数据添加在原始数据之后
     *
     *
     */
    public void AddFooterItem(List<SignData> list) {
        // Appends a further page after the existing records, ahead of the footer.
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }


    /**
     * 更新加载更多状态
     * @param status
     */
    public void changeMoreStatus(int status){

        // Storing the status alone would not change the screen; the full rebind redraws the footer
        // with the new text or visibility.
        mLoadMoreStatus = status;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so this count never drops below 1.
        return mDatas.size()+1;
    }


    /**
     * Holds the date view and the four attendance views of one record row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView signDetailTimeTv;
        TextView amInTv;
        TextView amOutTv;
        TextView pmInTv;
        TextView pmOutTv;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            signDetailTimeTv = itemView.findViewById(R.id.signDetailTimeTv);
            amInTv = itemView.findViewById(R.id.amInDetailTv);
            amOutTv = itemView.findViewById(R.id.amOutDetailTv);
            pmInTv = itemView.findViewById(R.id.pmInDetailTv);
            pmOutTv = itemView.findViewById(R.id.pmOutDetailTv);

        }
    }

    /**
     * 底部FooterView，显示更多
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }
}
