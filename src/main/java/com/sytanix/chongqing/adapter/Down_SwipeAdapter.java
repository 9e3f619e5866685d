/*
 * Binds downloaded courses into rows whose progress line counts finished files from the download
 * database. isShow switches an edit mode: checkboxes appear, a row tap toggles its checkbox and
 * reports it through CheckInterface, and swiping is off. Outside edit mode, a row opens
 * DownNodeActivity with its course. A left swipe, if setSwipeEnable allows it, puts the row back
 * and passes its position to onSwipeListener. The swipe helper is attached once per RecyclerView
 * and always reads the adapter the list currently shows.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.sytanix.chongqing.db.DownCourseIndoDao;
import com.sytanix.chongqing.db.DownFileDao;
import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.downmanager.DownManager;
import com.sytanix.chongqing.utils.GlideOptions;

import java.util.List;

/**
 * Lists downloaded courses with how many of their files are done. Outside edit mode a row opens its
 * chapter list and a left swipe asks to delete it; in edit mode rows show checkboxes.
 */
public class Down_SwipeAdapter extends RecyclerView.Adapter<Down_SwipeAdapter.DownLoadHolder> {
    /**
     * This is the caller's list itself, not a copy; checkbox state is written into its CourseInfo
     * items.
     */
    private List<CourseInfo> mDatas;
    private Context mContext;
    private boolean isShow = false;//是否显示左边勾选框
    /**
     * The swipe helper checks this on each gesture, so a change takes effect without rebinding.
     */
    private boolean swipeEnable = true;
    private CheckInterface checkInterface;
    private onSwipeListener onDelListener;
    private DownCourseIndoDao downCourseIndoDao = new DownCourseIndoDao();
    private DownFileDao downFileDao = new DownFileDao();

    public Down_SwipeAdapter(Context context, List<CourseInfo> list) {
        mContext = context;
        mDatas = list;
    }

    @Override
    public DownLoadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download, parent, false);
        return new DownLoadHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownLoadHolder holder, int position) {
        final CourseInfo courseInfo = mDatas.get(position);
        holder.down_title.setText(courseInfo.getCourseName());
        holder.down_teacher.setText(courseInfo.getTeacherName());
        holder.down_credithour.setText(courseInfo.getCredit() + "学分");
        // Read from the database on every bind, once per row.
        List<DownFileInfo> files = downCourseIndoDao.findCourseInfoList(courseInfo.getCourseId());
        int done = 0;
        for (DownFileInfo f : files) {
            // A file's download record is keyed by course name plus file name; a missing record
            // counts as not done.
            DownFileInfo row = downFileDao.findDownFileInfo(f.getCourseName() + f.getDownName());
            if (row != null && row.getState() == DownManager.STATE_FINISH) done++;
        }
        // For example, 3 files with 2 finished gives 已下载 2/3. With all finished, or with no files
        // at all (0 == 0), it shows 下载完成.
        holder.down_progress.setText(done == files.size() ? "下载完成" : "已下载 " + done + "/" + files.size());
        GlideOptions.displayByUrl(mContext, courseInfo.getCourseImg(), holder.down_image);
        holder.down_ck.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Set on every bind so a recycled row shows this course's state, not the previous one's.
        holder.down_ck.setChecked(courseInfo.isChoosed());
        holder.down_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                courseInfo.setChoosed(checked);
                if (checkInterface != null) {
                    // Reports the holder's current adapter position, which stays correct after
                    // rows above it are removed.
                    checkInterface.checkGroup(holder.getAdapterPosition(), checked);
                }
            }
        });
        holder.download_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    // In edit mode the whole row acts as the checkbox and runs the same listener
                    // as a direct tap.
                    holder.down_ck.performClick();
                    return;
                }
                Intent intent = new Intent(mContext, DownNodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CourseListInfo", courseInfo);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The list keeps one swipe helper, which asks the adapter it shows now.
        if (recyclerView.getTag(R.id.download_rlv) != null) return;
        // No drag directions and left swipe only; onMove refuses every move.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean isItemViewSwipeEnabled() {
                Down_SwipeAdapter shown = (Down_SwipeAdapter) recyclerView.getAdapter();
                return shown.swipeEnable && !shown.isShow;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder vh, int direction) {
                Down_SwipeAdapter shown = (Down_SwipeAdapter) recyclerView.getAdapter();
                int pos = vh.getAdapterPosition();
                shown.notifyItemChanged(pos);//行先复位，确认后才删除
                // This adapter removes nothing itself; any removal is left to the listener.
                if (shown.onDelListener != null) {
                    shown.onDelListener.onDel(pos);
                }
            }
        });
        recyclerView.setTag(R.id.download_rlv, helper);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * 设置是否显示checkbox
     */
    public void isShow(boolean isShow) {
        this.isShow = isShow;
        // Rebinds all rows so each checkbox shows or hides; swiping stays blocked while isShow is
        // true.
        notifyDataSetChanged();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setOnDelListener(onSwipeListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    public interface CheckInterface {
        void checkGroup(int position, boolean isChecked);
    }

    public interface onSwipeListener {
        void onDel(int pos);
    }

    class DownLoadHolder extends RecyclerView.ViewHolder {
        LinearLayout download_layout;
        CheckBox down_ck;
        ImageView down_image;
        TextView down_title, down_teacher, down_progress, down_credithour;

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
