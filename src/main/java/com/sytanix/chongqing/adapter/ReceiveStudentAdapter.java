/*
 * Lists award entries in a RecyclerView, one row per entry, showing the user name and the gift
 * name. Rows come from a single list owned by the adapter, which AddHeaderItem replaces and
 * AddFooterItem extends. Both then call notifyDataSetChanged, so every visible row is rebound.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.AwardUserMonth;

import java.util.ArrayList;
import java.util.List;

public class ReceiveStudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


    Context mContext;
    LayoutInflater mInflater;
    List<AwardUserMonth> mDatas;

    public ReceiveStudentAdapter(Context context) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.layout_receivestudent_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder)  // 内容item
        {

            // The position indexes mDatas directly because there are no header or footer rows;
            // getItemCount equals the list size.
            AwardUserMonth userMonth = mDatas.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The user name and the gift name fill the row's two text views.
            itemViewHolder.item_ReceiveStudent.setText(userMonth.getUserName());
            itemViewHolder.item_tv.setText(userMonth.getGiftName());


        }
    }


    /**
     * 用新数据替换原有数据
     *
     */
    public void AddHeaderItem(List<AwardUserMonth> list) {
        // Replaces rather than merges: after clear, addAll at index 0 leaves exactly the given
        // entries in order.
        mDatas.clear();
        mDatas.addAll(0, list);


        notifyDataSetChanged();
    }

    /***
     * 添加更多时将数据添加在原始数据之后
     *
     *
     */
    public void AddFooterItem(List<AwardUserMonth> list) {
        // Appends after the current last entry, as used when a further page of results arrives.
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Holds the two text views found once per inflated row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView item_ReceiveStudent;
        TextView item_tv;
        RelativeLayout rankPassrateRat;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            item_ReceiveStudent = itemView.findViewById(R.id.item_ReceiveStudent);
            item_tv = itemView.findViewById(R.id.item_tv);

        }
    }


}
