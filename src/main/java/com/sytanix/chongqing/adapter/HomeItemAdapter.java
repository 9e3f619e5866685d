/*
 * Binds a list of HomeFlg entries to cells, each showing a label and an image, one cell per entry.
 * The list passed to the constructor is read on every bind. A null list gives zero cells. No click
 * handling is set here.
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
import com.sytanix.chongqing.bean.HomeFlg;

import java.util.List;

/**
 * The home entrances as RecyclerView cells (icon above label), for the horizontal home list.
 */
public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.Holder> {
    private Context context;
    private List<HomeFlg> homeFlgList;

    public HomeItemAdapter(Context context, List<HomeFlg> homeFlgList) {
        this.context = context;
        this.homeFlgList = homeFlgList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.layout_home_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(homeFlgList.get(position).getName());
        // getImg() is passed to setImageResource, so it is treated as a drawable resource id.
        holder.image.setImageResource(homeFlgList.get(position).getImg());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells instead of failing.
        return homeFlgList == null ? 0 : homeFlgList.size();
    }

    /**
     * Static, so holders keep no reference to the adapter; the two views are looked up once per
     * holder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.homeFlgIv);
            title = (TextView) itemView.findViewById(R.id.homeFlgTv);
        }
    }
}
