/*
 * Supplies rows for a filter list, each with an icon, a name and a check mark. The owner marks a
 * choice with setSelectedEntity, which redraws the list. Matching uses equality of getValue(), so
 * the selected entity does not need to be the same object as a row. While the selection is null,
 * no row is highlighted.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.FilterEntity;

import java.util.List;

/** The rows of a filter panel: icon and label; the selected choice (matched by value) is highlighted. */
public class ScreenAdapter extends BaseAdapter {
    private Context mContext;
    private List<FilterEntity> mDatas;
    private FilterEntity selectedEntity;

    public ScreenAdapter(Context context, List<FilterEntity> data) {
        mContext = context;
        // The list is kept by reference and read on each getView.
        mDatas = data;
    }

    public void setSelectedEntity(FilterEntity entity) {
        selectedEntity = entity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public FilterEntity getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses a recycled row when one is available and inflates a new one otherwise.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_screen, parent, false);
        }
        FilterEntity entity = mDatas.get(position);
        ImageView iconIv = (ImageView) convertView.findViewById(R.id.screenIconIv);
        TextView nameTv = (TextView) convertView.findViewById(R.id.screenNameTv);
        iconIv.setImageResource(entity.getImage());
        nameTv.setText(entity.getName());
        // Compares values rather than object identity, so an entity rebuilt with the same value
        // still counts as selected.
        boolean selected = selectedEntity != null && entity.getValue().equals(selectedEntity.getValue());
        // The selected row uses the primary color; every other row gets opaque dark gray as an
        // ARGB int, which resets recycled rows.
        nameTv.setTextColor(selected ? mContext.getResources().getColor(R.color.colorPrimary) : 0xFF333333);
        // INVISIBLE keeps the check mark's space in the layout, so labels line up whether or not a
        // row is selected.
        convertView.findViewById(R.id.screenCheckIv).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
