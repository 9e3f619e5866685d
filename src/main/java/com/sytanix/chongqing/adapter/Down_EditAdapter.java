/*
 * Shows downloaded courses, with an optional checkbox column for edit mode. isShow(boolean)
 * toggles the boxes and redraws all rows. Each box stores its state on the CourseInfo and reports
 * it through CheckInterface. Outside edit mode, a row click opens DownNodeActivity with that
 * course.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.DownNodeActivity;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.utils.GlideOptions;

import java.util.ArrayList;
import java.util.List;

public class Down_EditAdapter extends RecyclerView.Adapter<Down_EditAdapter.DownLoadHolder> {
    /**
     * The constructor replaces this with the caller's list, so changes the caller makes appear
     * after a notify call.
     */
    private List<CourseInfo> mDatas = new ArrayList<>();
    private Context mContext;
    private boolean isShow = false;//是否显示左边勾选框
    private CheckInterface checkInterface;

    public Down_EditAdapter(Context context, List<CourseInfo> list){
        mContext = context;
        mDatas = list;
    }
    @Override
    public DownLoadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download,parent,false);
        return new DownLoadHolder(view);
    }

    @Override
    public void onBindViewHolder(DownLoadHolder holder, final int position) {
        final CourseInfo courseInfo = mDatas.get(position);
        holder.down_title.setText(courseInfo.getCourseName());
        holder.down_teacher.setText(courseInfo.getTeacherName());
        // Progress and credit are shown as stored, without the formatting CourseItemAdapter
        // applies.
        holder.down_progress.setText(courseInfo.getBrowseScore());
        holder.down_credithour.setText(courseInfo.getCredit());
        GlideOptions.displayByUrl(mContext,courseInfo.getCourseImg(),holder.down_image);
        if (isShow) {
            holder.down_ck.setVisibility(View.VISIBLE);
        } else {
            holder.down_ck.setVisibility(View.GONE);
        }
        // setChecked does not fire the click listener, so restoring the box state on bind does not
        // call checkInterface.
        holder.down_ck.setChecked(courseInfo.isChoosed());
        holder.down_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the new checked state on the course, so a recycled row shows it again, and
                // reports the row position and that state to the listener, if one is set.
                boolean checked = ((CheckBox) v).isChecked();
                courseInfo.setChoosed(checked);
                if (checkInterface != null) {
                    checkInterface.checkGroup(position, checked);
                }
            }
        });

        holder.download_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row opens the node page only outside edit mode. In edit mode the click is
                // ignored.
                if (!isShow) {
                    Intent intent = new Intent(mContext, DownNodeActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole CourseInfo goes to the node page as a Serializable under
                    // "CourseListInfo".
                    bundle.putSerializable("CourseListInfo", courseInfo);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 设置是否显示checkbox
     */
    public void isShow(boolean isShow) {
        // Toggling redraws every row. The choosed flags stay on each CourseInfo, so checked boxes
        // come back when edit mode is shown again.
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    /**
     * Called with the position the row was bound at and the box's new checked state.
     */
    public interface CheckInterface {
        void checkGroup(int position, boolean isChecked);
    }

    class DownLoadHolder extends RecyclerView.ViewHolder {
        LinearLayout download_layout;
        CheckBox down_ck;
        ImageView down_image;
        TextView down_title,down_teacher,down_progress,down_credithour;
        public DownLoadHolder(View itemView) {
            super(itemView);
            down_ck = (CheckBox) itemView.findViewById(R.id.download_ck);
            down_image = (ImageView) itemView.findViewById(R.id.down_image);
            down_title = (TextView) itemView.findViewById(R.id.down_title);
            down_teacher = (TextView) itemView.findViewById(R.id.down_teacher);
            down_progress = (TextView) itemView.findViewById(R.id.down_progress);
            down_credithour = (TextView) itemView.findViewById(R.id.down_credithour);
            download_layout = (LinearLayout) itemView.findViewById(R.id.download_layout);
        }
    }
}
