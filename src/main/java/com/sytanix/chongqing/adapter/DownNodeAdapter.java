/*
 * Lists the downloadable nodes of one course, with progress and a start/pause button on each row.
 * Each row first shows the stored values from mDatas, then replaces them with the live entry in
 * MyApplication.downMap, keyed by course name plus download name. The button handler updates that
 * shared map and then tells DownManager to pause or download. A row click opens PlayVideoActivity
 * with the course record read from downCourseIndoDao. mContext is cast to DownNodeActivity to
 * update its all-start controls, so the adapter has to be built with that activity.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.DownNodeActivity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.db.DownCourseIndoDao;
import com.sytanix.chongqing.db.DownFileDao;
import com.sytanix.chongqing.downmanager.DownFileInfo;
import com.sytanix.chongqing.downmanager.DownManager;
import com.sytanix.chongqing.utils.Filehelper;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

public class DownNodeAdapter extends RecyclerView.Adapter<DownNodeAdapter.DownNoadHolder>{
    /**
     * Holds the caller's list itself, as assigned in the constructor, so the initializer here is
     * replaced at once.
     */
    private List<DownFileInfo> mDatas = new ArrayList<>();
    private Context mContext;
    private CourseInfo courseInfo;
    private DownFileDao downFileDao;
    private DownCourseIndoDao downCourseIndoDao;
    public DownNodeAdapter(Context context, CourseInfo courseInfo, List<DownFileInfo> list,DownFileDao downFileDao,DownCourseIndoDao downCourseIndoDao){
        mContext = context;
        mDatas = list;
        this.courseInfo = courseInfo;
        this.downFileDao = downFileDao;
        this.downCourseIndoDao = downCourseIndoDao;
    }
    @Override
    public DownNoadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_downnoad_adapter,parent,false);
        return new DownNoadHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownNoadHolder holder, final int position) {
        final DownFileInfo downInfo = mDatas.get(position);
        String nodeName = downInfo.getNodeName();
        holder.downnode_title.setText(nodeName);
        holder.downnode_currentsize.setText(downInfo.getCurrentLength());
        holder.downnode_totalsize.setText(downInfo.getSize());
        // The stored progress is shown without "%"; when a live entry exists, the lines below
        // overwrite it.
        holder.downnode_progress.setText(downInfo.getProgress()+"");
        // The key joins course name and download name with no separator, so "Math" and "ch1" give
        // "Mathch1". The click handler builds the same key.
        DownFileInfo downFileInfo = MyApplication.downMap.get(downInfo.getCourseName()+downInfo.getDownName());
        if(downFileInfo!=null){
            int progress = downFileInfo.getProgress();
            holder.downnode_progressbar.setProgress(progress);
            holder.downnode_progress.setText(progress+"%");
            holder.downnode_currentsize.setText(downFileInfo.getCurrentLength());
            holder.downnode_totalsize.setText(downFileInfo.getSize());
            int state = downFileInfo.getState();

            // 状态：1 下载中，2/3 可开始，4 已完成
            if(state == DownManager.STATE_DOWNLOADING){
                holder.downnode_bt.setImageResource(R.mipmap.download_pause);
                holder.downnode_bt.setEnabled(true);
            }
            if(state == DownManager.STATE_PAUSE || state == DownManager.STATE_WAITING){
                holder.downnode_bt.setImageResource(R.mipmap.download_start);
                holder.downnode_bt.setEnabled(true);
            }
            // A finished node gets a disabled button, and the activity hides its all-start layout
            // on every bind of a finished row.
            if(state == DownManager.STATE_FINISH){
                holder.downnode_bt.setImageResource(R.mipmap.downlaod_finish);
                holder.downnode_bt.setEnabled(false);
                ((DownNodeActivity)mContext).hideAllStartLayout();//调用activity中的修改全部开始键
            }

        }else {
            // With no live entry the row shows zero progress and zero sizes, and a start button,
            // whatever node this row view showed before.
            holder.downnode_progressbar.setProgress(0);
            holder.downnode_progress.setText(0+"%");
            holder.downnode_currentsize.setText(0+"M");
            holder.downnode_totalsize.setText(0+"M");
            holder.downnode_bt.setImageResource(R.mipmap.download_start);
            holder.downnode_bt.setEnabled(true);
        }

        holder.downnode_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row and its live map entry again at click time, so the button acts on
                // the current state, not the state at bind time.
                DownFileInfo downFile = mDatas.get(position);
                DownFileInfo downFileInfo = MyApplication.downMap.get(downFile.getCourseName()+downFile.getDownName());
                if (downFileInfo != null) {
                    downFile = downFileInfo;
                }
                // Downloading or waiting goes to pause, and paused goes to downloading. Finished
                // or any other state does nothing. The new state is written to downMap before
                // DownManager is called, so the next bind draws the matching button.
                if (downFile.getState() == DownManager.STATE_DOWNLOADING || downFile.getState() == DownManager.STATE_WAITING) {
                    LogUtils.e("下载", "pause");
                    downFile.setState(DownManager.STATE_PAUSE);
                    MyApplication.downMap.put(downFile.getCourseName() + downFile.getDownName(), downFile);
                    DownManager.getInstance().pause(downFile);
                    ((DownNodeActivity)mContext).updateAllStart("");
                }
                else if (downFile.getState() == DownManager.STATE_PAUSE) {
                    LogUtils.e("下载", "start");
                    downFile.setState(DownManager.STATE_DOWNLOADING);
                    MyApplication.downMap.put(downFile.getCourseName() + downFile.getDownName(), downFile);
                    DownManager.getInstance().download(downFile);
                    ((DownNodeActivity)mContext).updateAllStart("全部暂停");
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownFileInfo downFile = mDatas.get(position);
                LogUtils.e("播放",position+
                        "downInfo"+downInfo.getDownName()+
                        "DownFile1"+downFile.getDownName());
                // The local path is sdPath, "/", downName, ".", then the extension Filehelper
                // takes from the download URL.
                String fpath = downFile.getDownloadUrl();
                String exName = Filehelper.getInstance().getExtensionName(fpath);
                String nativeFilePath = downFile.getSdPath() + "/" + downFile.getDownName()+"."+exName;
                Log.e("nativeFilePath",nativeFilePath);
                //在离线状态下 判断直接播放的条件---本地文件是否存在 或者 是否有网
                CourseInfo findCourseInfo = downCourseIndoDao.findCourseInfo(courseInfo.getCourseId());
                // Playback starts when the local file exists or the network status is above 0;
                // otherwise the click does nothing. The player gets the course record from
                // downCourseIndoDao and this row's index as NODEPOSITION.
                if(Filehelper.getInstance().fileIsExists(nativeFilePath) || NetworkStatus.getNetWorkStatus(mContext) > 0){
                    // The intent is built with the application context but started through
                    // mContext.
                    Intent intent = new Intent(MyApplication.getContext(),
                            PlayVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", findCourseInfo);
                    intent.putExtra("NODEPOSITION",position);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // No footer here: one row per node.
        return mDatas.size();
    }

    class DownNoadHolder extends RecyclerView.ViewHolder {
        TextView downnode_title,downnode_currentsize,downnode_totalsize,downnode_progress;
        ProgressBar downnode_progressbar;
        ImageView downnode_bt;
        public DownNoadHolder(View itemView) {
            super(itemView);
            downnode_bt = (ImageView) itemView.findViewById(R.id.downnode_bt);
            downnode_title = (TextView) itemView.findViewById(R.id.downnode_title);
            downnode_currentsize = (TextView) itemView.findViewById(R.id.downnode_currentsize);
            downnode_totalsize = (TextView) itemView.findViewById(R.id.downnode_totalsize);
            downnode_progress = (TextView) itemView.findViewById(R.id.downnode_progress);
            downnode_progressbar = (ProgressBar) itemView.findViewById(R.id.downnode_progressbar);
        }
    }
}
