/*
 * Shows one button per feedback category and highlights the single selected one, whose position
 * mSelect holds and changeSelected updates; chageFeedAdapte swaps in a new category list.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.CommentTypeBean;

import java.util.List;

//意见反馈页面 反馈的适配器
public class FeedAdapter extends BaseAdapter {
    Context context;
    List<CommentTypeBean> commentTypeBeen;
    //记录当前选择的item
    int mSelect = -1;

    public FeedAdapter(List<CommentTypeBean> commentTypeBeen, Context context) {
        this.commentTypeBeen = commentTypeBeen;
        this.context = context;

    }

    @Override
    public int getCount() {
        return commentTypeBeen.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem yields null and getItemId yields 0 for every row, so rows can only be told apart
        // by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Redraws only when the position changes, so repeated taps on the same row do nothing.
     */
    public void changeSelected(int position) {
        if (position != mSelect) {
            mSelect = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the application context; the holder is stored as the view's tag so
            // that recycled rows skip the lookup.
            convertView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.feed_item, parent, false);
            holder = new ViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.feedBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The button neither takes focus nor handles clicks, so touches reach the list row instead
        // of being consumed by the button.
        holder.button.setFocusable(false);
        holder.button.setClickable(false);
        holder.button.setText(commentTypeBeen.get(position).getClassName());
        // Every bound row is restyled, so a recycled view never keeps the highlight from its old
        // position.
        if (mSelect == position) {
            holder.button.setBackgroundResource(R.drawable.select_shape);
            holder.button.setTextColor(Color.parseColor("#ee3f3f"));

        } else {
            holder.button.setBackgroundResource(R.drawable.edit_fankui);
            holder.button.setTextColor(Color.parseColor("#BDBDBD"));
        }

        return convertView;
    }


    //根据返回数据加载列表
    public void chageFeedAdapte(List<CommentTypeBean> list) {
        // mSelect is kept, so the same position stays highlighted in the new list.
        this.commentTypeBeen = list;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        Button button;

    }
}
