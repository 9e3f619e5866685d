/*
 * Renders sign-in records as rows of four attendance labels for a ListView-style widget, colored
 * gray when not signed and green when signed. The isShowAll flag, fixed at construction, decides
 * whether all records are listed or a single row is shown. Row views are recycled through a
 * tag-stored holder, and changeDataAdapter swaps the data and redraws.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.SignData;

import java.util.List;

public class SignItemAdapter extends BaseAdapter {
    /**
     * When false, the adapter shows exactly one row, the first record, however many records the
     * list holds.
     */
    private boolean isShowAll;  //是否显示全部
    private LayoutInflater inflater;
    private Context context;
    private List<SignData> signDataList;


    public SignItemAdapter(Context context, List<SignData> signDataList,boolean isShowAll) {
        this.context = context;
        this.signDataList = signDataList;
        this.isShowAll = isShowAll;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With isShowAll false, the count is 1 even for an empty list; getView's size check then
        // leaves that row's labels as inflated.
        return isShowAll ? signDataList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoloer holoer;
        // A new row is inflated and its four views cached in a holder stored as the view's tag. A
        // recycled row reuses that holder, skipping the lookups.
        if (convertView == null) {
            holoer = new ViewHoloer();
            // Inflated with no parent, so the layout's root layout parameters are not applied.
            convertView = inflater.inflate(R.layout.layout_sign_item, null);
            holoer.amInTv = (TextView) convertView.findViewById(R.id.amInTv);
            holoer.amOutTv = (TextView) convertView.findViewById(R.id.amOutTv);
            holoer.pmInTv = (TextView) convertView.findViewById(R.id.pmInTv);
            holoer.pmOutTv = (TextView) convertView.findViewById(R.id.pmOutTv);
            convertView.setTag(holoer);
        } else {
            holoer = (ViewHoloer) convertView.getTag();
        }

        // Guards the get below for an empty list, which would otherwise throw when the collapsed
        // count is still 1.
        if (signDataList.size()>0){
            SignData signData = signDataList.get(position);
            // Only the exact string "false" counts as not signed; any other flag value shows as
            // signed.
            if(signData.getAmSignIn().getSignFlag().equals("false")){
                holoer.amInTv.setText("未签");
                holoer.amInTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                holoer.amInTv.setText("已签");
                holoer.amInTv.setBackgroundResource(R.drawable.green_style);
            }

            if(signData.getAmSignOut().getSignFlag().equals("false")){
                holoer.amOutTv.setText("未签");
                holoer.amOutTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                holoer.amOutTv.setText("已签");
                holoer.amOutTv.setBackgroundResource(R.drawable.green_style);
            }

            if(signData.getPmSignIn().getSignFlag().equals("false")){
                holoer.pmInTv.setText("未签");
                holoer.pmInTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                holoer.pmInTv.setText("已签");
                holoer.pmInTv.setBackgroundResource(R.drawable.green_style);
            }

            if(signData.getPmSignOut().getSignFlag().equals("false")){
                holoer.pmOutTv.setText("未签");
                holoer.pmOutTv.setBackgroundResource(R.drawable.gray_style);
            }else {
                holoer.pmOutTv.setText("已签");
                holoer.pmOutTv.setBackgroundResource(R.drawable.green_style);
            }

        }

        return convertView;
    }

    /**
     * Keeps the caller's list itself and redraws; the isShowAll mode stays as constructed.
     */
    public void changeDataAdapter(List<SignData> signDataList){
        this.signDataList = signDataList;
        notifyDataSetChanged();
    }

    /**
     * Caches the four label views of one row between getView calls.
     */
    class ViewHoloer {
        TextView amInTv;
        TextView amOutTv;
        TextView pmInTv;
        TextView pmOutTv;

    }

}
