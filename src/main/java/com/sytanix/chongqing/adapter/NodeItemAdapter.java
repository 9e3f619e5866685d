/*
 * Supplies rows for a list view, each showing a chapter name and a status text. The owner provides
 * the data with setData and marks the current row with selected, and both calls trigger a full
 * redraw. Until selected is called no row is highlighted.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.NodeBean;

import java.util.List;

/** The chapter list of a JYAicc course: name and whether it is completed; the playing one is marked. */
public class NodeItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<NodeBean> nodeList;
    /**
     * -1 matches no position, so no row is highlighted until selected is called.
     */
    private int selectedPosition = -1;

    public NodeItemAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<NodeBean> nodeList) {
        this.nodeList = nodeList;
        notifyDataSetChanged();
    }

    public List<NodeBean> getNodeList() {
        return nodeList;
    }

    public void selected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows before setData, or when it was given null.
        return nodeList == null ? 0 : nodeList.size();
    }

    @Override
    public NodeBean getItem(int position) {
        return nodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is available and inflates a new one otherwise.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_node_item, parent, false);
        }
        NodeBean node = nodeList.get(position);
        TextView nameTv = (TextView) convertView.findViewById(R.id.node_nameTv);
        TextView statusTv = (TextView) convertView.findViewById(R.id.node_statusTv);
        nameTv.setText(node.getNodeName());
        // The selected row gets the red text color and every other row the dark gray one; every
        // row is recolored on each bind, so recycled rows lose an old highlight.
        nameTv.setTextColor(position == selectedPosition ? Color.parseColor("#C62828") : Color.parseColor("#333333"));
        // A completion status wins: "C" or "c" gives the completed text even on the selected row.
        // Otherwise the selected row shows the playing text and the rest show the not-completed
        // text.
        statusTv.setText("C".equalsIgnoreCase(node.getStatus()) ? "已完成" : position == selectedPosition ? "播放中" : "未完成");
        return convertView;
    }
}
