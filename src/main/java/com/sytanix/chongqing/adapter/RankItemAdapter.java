/*
 * Shows a ranked list in a RecyclerView, one row per entry, with each row's rank, its value as the
 * score and its name. The rank comes from the row's position rather than from the data, so callers
 * must pass the entries already sorted best first. The adapter owns one list: AddHeaderItem
 * replaces its contents, AddFooterItem appends to it, and both then rebind every row. getItemCount
 * reports the list size, so every position maps to an entry.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

public class RankItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


    Context mContext;
    LayoutInflater mInflater;
    List<RankInfo> mDatas;

    public RankItemAdapter(Context context) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.layout_rank_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder)  // 内容item
        {

            RankInfo rankInfo = mDatas.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // The first three positions show the image and ranks 1 to 3. Every later position
            // hides the image and prints position+1, so position 7 shows "8". GONE is set
            // explicitly because a recycled top-three row would otherwise keep its image visible.
            if (position == 0) {
                itemViewHolder.rangIv.setVisibility(View.VISIBLE);
                itemViewHolder.rankTv.setText("1");
                itemViewHolder.rankTv.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                itemViewHolder.rangIv.setVisibility(View.VISIBLE);
                itemViewHolder.rankTv.setText("2");
                itemViewHolder.rankTv.setVisibility(View.VISIBLE);
            } else if (position == 2) {

                itemViewHolder.rangIv.setVisibility(View.VISIBLE);
                itemViewHolder.rankTv.setText("3");
                itemViewHolder.rankTv.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.rangIv.setVisibility(View.GONE);
                itemViewHolder.rankTv.setVisibility(View.VISIBLE);
                itemViewHolder.rankTv.setText(""+(position+1));
            }

            // Concatenating with an empty string hands setText text, whatever type getValue
            // returns.
            itemViewHolder.rankScoreTv.setText(""+rankInfo.getValue());
            itemViewHolder.rankNameTv.setText(rankInfo.getName());


        }
    }


    /**
     * 用新数据替换原有数据
     *
     */
    public void AddHeaderItem(List<RankInfo> list) {
        // Clearing first makes this a replacement, and inserting at index 0 of the now empty list
        // puts the entries in their given order. A null list makes ArrayList.addAll throw.
        mDatas.clear();
        mDatas.addAll(0, list);


        notifyDataSetChanged();
    }

    /***
     * 添加更多时将数据添加在原始数据之后
     *
     *
     */
    public void AddFooterItem(List<RankInfo> list) {
        // Inserting at size() appends, so existing ranks stay in place and the new entries
        // continue the numbering after the full rebind.
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Looks up the row's views once when the holder is created, so binding a recycled row needs no
     * further lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView rankNameTv;
        ImageView rangIv;
        TextView rankScoreTv;
        TextView rankTv;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            rankNameTv = itemView.findViewById(R.id.rankNameTv);
            // The image field keeps the name rangIv but is bound to the rankIv view id.
            rangIv = itemView.findViewById(R.id.rankIv);
            rankScoreTv = itemView.findViewById(R.id.rankScoreTv);
            rankTv = itemView.findViewById(R.id.rankTv);


        }
    }


}
