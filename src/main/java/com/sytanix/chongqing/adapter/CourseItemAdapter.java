/*
 * Feeds a RecyclerView with course rows followed by one trailing load-more footer. AddHeaderItem
 * replaces the list and AddFooterItem extends it, and each also stores an isFinish value that
 * decides whether every row draws its required/elective badge. changeMoreStatus sets what the
 * footer shows. A full bind fills every field of a row and attaches a click handler that records
 * the clicked course id and position, then opens a player screen chosen by course type. A bind
 * with a payload only rewrites the progress text and stores the new CourseInfo in the list.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.PlayH5Activity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 设置数据 Adapter
 */
public class CourseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both public fields are written by each row click before the player opens, so outside code
     * can read which course and row were opened last.
     */
    public String clickId = "";//最近点击的课程id
    public int clickposition;//最近点击的位置

    Context mContext;
    List<CourseInfo> mDatas;
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    /**
     * Holds the value passed with the latest AddHeaderItem or AddFooterItem call, 0 until then; a
     * value of 2 hides the badge on every course row.
     */
    private int isFinish ;

    LayoutInflater mInflater;

    public CourseItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    /**
     * The footer row is still counted after clearing, so getItemCount drops to 1, not 0.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 尾部loading状态(初始化状态为不可见)
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    /**
     * NO_LOAD_MORE is also the starting state and hides the footer layout; the other two states
     * show it, each with its own text.
     */
    public static final int NO_LOAD_MORE = 2;

    /**
     * 上拉加载更多状态
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType only ever returns TYPE_ITEM or TYPE_FOOTER, so the null return below is
        // reached only for other view types.
        if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.layout_course_item, viewGroup, false);
            ItemViewHolder iv = new ItemViewHolder(v);
            return iv;
        } else if (viewType == TYPE_FOOTER) {
            View v = mInflater.inflate(R.layout.load_more_footview_layout, viewGroup, false);
            FooterViewHolder rv = new FooterViewHolder(v);
            return rv;
        }
        return null;
    }


    //根据视频的type跳到不同页面
    private void toplayVideo(CourseInfo info) {
        String courseType = info.getCourseType();
        // Mp4 and JYAicc courses open the video player with just the course id;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity. Course
        // types other than these and h5 open nothing.
        if ("Mp4".equals(courseType)||"JYAicc".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayVideoActivity.class);
            intent.putExtra("CourseId",info.getCourseId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            // An online URL that contains "http" anywhere is passed unchanged; otherwise it is
            // treated as a path and prefixed with the fixed course host.
            if (info.getOnlineUrl().contains("http")) {
                intent.putExtra("url",info.getOnlineUrl());
            }else{
                intent.putExtra("url","https://course.example"+info.getOnlineUrl());
            }
            intent.putExtra("CourseId",info.getCourseId());
            mContext.startActivity(intent);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. A non-empty list must carry a CourseInfo as
        // its first element, as sent with notifyItemChanged(position, info).
        if (payloads != null && payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // 局部刷新：只更新学习进度
            CourseInfo info = (CourseInfo) payloads.get(0);
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            LogUtils.e("CourseItemAdapter","局部刷新");
            // Progress such as "45.67" is cut at the first dot to "45" and shown as "学习进度:45%". A
            // value without a dot, or a null one, is shown unchanged, with no percent sign.
            if(info.getBrowseScore() != null && info.getBrowseScore().contains(".")){
                String s = info.getBrowseScore().split("\\.")[0];
                viewHolder.courseProgressTv.setText("学习进度:" + s + "%");
            }else{
                viewHolder.courseProgressTv.setText("学习进度:" + info.getBrowseScore());
            }
            // Stores the payload course in the list so a later full bind of this row shows the new
            // data.
            mDatas.set(position, info);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof ItemViewHolder) {

            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            final CourseInfo courseInfo = mDatas.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each click records the course and row before the player opens.
                    clickId =  courseInfo.getCourseId();
                    clickposition = position;
                    toplayVideo(courseInfo);
                }
            });

            holder.courseTeacherTv.setText("讲师: " + courseInfo.getTeacherName());
            holder.courseNameTv.setText(courseInfo.getCourseName());
            // Credit "2" becomes "2.0学分", while "1.5" stays "1.5学分"; getCredit must not return
            // null here.
            if (courseInfo.getCredit().contains(".")) {
                holder.courseScoreTv.setText(courseInfo.getCredit() + "学分");
            } else {
                holder.courseScoreTv.setText(courseInfo.getCredit() + ".0学分");
            }

            // Uses the same progress format as the payload path above.
            if(courseInfo.getBrowseScore()!= null && courseInfo.getBrowseScore().contains(".")){
                String s = courseInfo.getBrowseScore().split("\\.")[0];
                holder.courseProgressTv.setText("学习进度:" + s + "%");
            }else{
                holder.courseProgressTv.setText("学习进度:" + courseInfo.getBrowseScore());
            }
            Log.e("sx","isFinish为："+isFinish);
            // isFinish is one value for the whole adapter, and notifyDataSetChanged rebinds every
            // row, so a page loaded with 2 hides the badge on earlier rows too.
            if( isFinish==2){
                holder.courseTypeTv.setVisibility(View.GONE);
            }else {
                holder.courseTypeTv.setVisibility(View.VISIBLE);
                // A missing flag shows the 必修 badge, as the text below reads it.
                if(courseInfo.getRequiredFlag() == null || courseInfo.getRequiredFlag().contains("1")){
                    holder.courseTypeTv.setBackgroundResource(R.mipmap.one_bixiu);
                }else if(courseInfo.getRequiredFlag().contains("0")){
                    holder.courseTypeTv.setBackgroundResource(R.mipmap.zero_xuanxiu);
                }

                // The text uses equals, not contains, so only exactly "0" reads 选修; a flag like
                // "01" gets the 必修 badge from the contains check above and also the 必修 text.
                if (courseInfo.getRequiredFlag() == null || !courseInfo.getRequiredFlag().equals("0")) {
                    holder.requiredFlagTv.setText("必修");
                } else {
                    holder.requiredFlagTv.setText("选修");
                }

            }
            // video_no_img is shown while the image loads and stays if the load fails.
            Glide.with(mContext).load(courseInfo.getCourseImg())
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(holder.courseImgIv);

        } else if (viewHolder instanceof FooterViewHolder) {

            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    holder.mLoadLayout.setVisibility(View.VISIBLE);
                    holder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    holder.mLoadLayout.setVisibility(View.VISIBLE);
                    holder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    holder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            // With n courses the count is n + 1, so position n is the footer; with no courses,
            // position 0 is the footer.
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Replaces the whole list. It clears first, so inserting at index 0 just makes the new items
     * the entire contents.
     */
    public void AddHeaderItem(List<CourseInfo> items,int isFinish) {
        this.isFinish = isFinish;
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing courses, so the footer stays last.
     */
    public void AddFooterItem(List<CourseInfo> items,int isFinish) {
        this.isFinish = isFinish;
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * 更新加载更多状态
     */
    public void changeMoreStatus(int status)
    {
        // Only the three status constants are handled by the footer switch; any other value leaves
        // the footer as it was last bound.
        mLoadMoreStatus=status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, which is counted even when NO_LOAD_MORE hides its layout.
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView courseScoreTv;
        TextView courseProgressTv;
        ImageView courseImgIv;
        TextView courseTypeTv;
        TextView courseNameTv;
        TextView requiredFlagTv;
        TextView courseTeacherTv;
        /**
         * This field shadows the base class itemView and holds the same view.
         */
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            courseScoreTv = (TextView) itemView.findViewById(R.id.courseScoreTv);
            courseProgressTv = (TextView) itemView.findViewById(R.id.courseProgressTv);
            courseImgIv = (ImageView) itemView.findViewById(R.id.courseImgIv);
            courseTypeTv = (TextView) itemView.findViewById(R.id.courseTypeTv);
            courseNameTv = (TextView) itemView.findViewById(R.id.courseNameTv);
            courseTeacherTv = (TextView) itemView.findViewById(R.id.courseTeacherTv);
            requiredFlagTv = (TextView) itemView.findViewById(R.id.requiredFlagTv);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout=(LinearLayout)view.findViewById(R.id.loadLayout);
        }
    }
}
