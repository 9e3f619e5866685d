/*
 * Builds a grid of entry tiles from a list of HomeFlg, each tile showing a name and a drawable
 * resource. Row views are recycled through a ViewHolder kept in the view tag. A tap on a tile's
 * layout reports its position to the HomeItemClickListener, if one is set.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.HomeFlg;

import java.util.List;

/**
 * status:在主页面生成功能入口
 */
public class HomeEntranceAdapter extends BaseAdapter {
    private Context context;
    private List<HomeFlg> mHomeEntranceList;

    public HomeEntranceAdapter(Context context, List<HomeFlg> mHomeEntranceList) {
        this.context = context;
        this.mHomeEntranceList = mHomeEntranceList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no tiles.
        if (mHomeEntranceList != null) {
            return mHomeEntranceList.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return mHomeEntranceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the root layout params from the XML are not applied and
            // the parent view supplies its defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_home_item, null);
            holder.homeEntranceLl = (LinearLayout) convertView.findViewById(R.id.homeEntranceLl);
            holder.image = (ImageView) convertView.findViewById(R.id.homeFlgIv);
            holder.title = (TextView) convertView.findViewById(R.id.homeFlgTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeFlg flg = mHomeEntranceList.get(position);

        holder.title.setText(flg.getName());
        // The value of getImg() is used as a drawable resource id.
        holder.image.setImageResource(flg.getImg());

        // A new listener is set on each bind, so a recycled tile reports the position it now
        // shows. With no listener set, taps are ignored.
        holder.homeEntranceLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeItemClickListener != null) {
                    homeItemClickListener.setHomeItemClick(position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        public LinearLayout homeEntranceLl;
        public ImageView image;
        public TextView title;
    }

    /**
     * May be called before or after binding, because the click handler reads the field only when
     * the tap happens.
     */
    public void setHomeItemClickListener(HomeItemClickListener homeItemClickListener) {
        this.homeItemClickListener = homeItemClickListener;
    }

    public interface HomeItemClickListener {
        void setHomeItemClick(int i);
    }

    public HomeItemClickListener homeItemClickListener;
}
