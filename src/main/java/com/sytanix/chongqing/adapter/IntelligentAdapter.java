/*
 * Shows a list of courses in a RecyclerView, with one extra row after the last course that serves
 * as a load-more footer. Callers fill mDatas through AddHeaderItem, which replaces the list, and
 * AddFooterItem, which appends to it. They set the footer state through changeMoreStatus, and each
 * of these calls redraws the whole list. Binding maps each course's credit, selection state and
 * required flag onto its row, and a tap on a row records the course and opens a player screen
 * chosen by course type. A bind with a non-empty payload updates only the selection label from the
 * payload's course and stores that course in the list.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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
import com.sytanix.chongqing.present.CoursePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 课程列表 adapter，末尾带加载更多 footer
 */

public class IntelligentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


    /**
     * Used both to load cover images with Glide and to start the player activities from row
     * clicks.
     */
    Context mContext;


    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView


    /**
     * Footer states passed to changeMoreStatus: 0 shows the pull-up hint, 1 shows the loading
     * text, 2 hides the footer.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    private int type;

    /**
     * Starts at NO_LOAD_MORE, so the footer row exists but stays hidden until changeMoreStatus
     * sets another state.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;

    /**
     * Together with clickposition, holds the id and adapter position of the last tapped course,
     * written in the row click listener; clickId is empty and clickposition is 0 until the first
     * tap.
     */
    public String clickId="";

    public int clickposition;

    /**
     * Courses in display order: adapter position i shows mDatas[i] for every i below
     * mDatas.size(), and the position equal to the size is the footer.
     */
    List<CourseInfo> mDatas;

    LayoutInflater mInflater;

    CoursePresenter coursePresenter;


    public IntelligentAdapter(Context context) {
        mContext=context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    public void setCoursePresenter(CoursePresenter coursePresenter) {
        this.coursePresenter=coursePresenter;
    }

    /**
     * getItemViewType only returns TYPE_ITEM or TYPE_FOOTER, so for view types from this adapter
     * one of the two layouts is always inflated.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_ITEM) {
            v = mInflater.inflate(R.layout.layout_intelligent_item, parent, false);
            ItemViewHolder vh = new ItemViewHolder(v);
            return vh;
        } else if (viewType == TYPE_FOOTER) {
            v = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            FooterViewHolder vh = new FooterViewHolder(v);
            return vh;
        }

        return null;

    }


    /**
     * An empty payload list means a full bind, so this overload hands off to the two-argument
     * version.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payLoads) {
        if (payLoads != null && payLoads.isEmpty()) {
            //不是局部刷新
            onBindViewHolder(holder, position);
        } else {

            // Only the first payload is used; it must be a CourseInfo sent for a course position,
            // since the holder is cast to an item holder.
            CourseInfo courseInfo=(CourseInfo) payLoads.get(0);
            ItemViewHolder itemViewHolder=(ItemViewHolder) holder;

            // Any flag other than the two literal values is shown as 已完成 in green.
            if (courseInfo.getSelectFlag().equals("未选")){
                itemViewHolder.course_selected.setTextColor(Color.parseColor("#e71c05"));
                itemViewHolder.course_selected.setText("未选");
            }else if (courseInfo.getSelectFlag().equals("已选")){
                itemViewHolder.course_selected.setTextColor(Color.parseColor("#999999"));
                itemViewHolder.course_selected.setText("已选");
            }else {
                itemViewHolder.course_selected.setTextColor(Color.parseColor("#00a900"));
                itemViewHolder.course_selected.setText("已完成");
            }

            // Storing the payload keeps mDatas in step, so a later full rebind or a click on this
            // row sees the new flag rather than the old one.
            mDatas.set(position,courseInfo);


        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {

            final ItemViewHolder itemViewHolder=(ItemViewHolder) holder;
            // position is below mDatas.size() here, because getItemViewType gives TYPE_ITEM only
            // to positions before the footer.
            final CourseInfo courseInfo=mDatas.get(position);

            itemViewHolder.course_author.setText("讲师:  "+courseInfo.getTeacherName());
            itemViewHolder.course_title.setText(courseInfo.getCourseName());

            // Credits without a decimal point get ".0" added: a credit of "2" shows as 2.0学分,
            // while "1.5" shows as 1.5学分.
            if (courseInfo.getCredit().contains(".")){
                itemViewHolder.course_credithour.setText(courseInfo.getCredit()+"学分");
            }else {
                itemViewHolder.course_credithour.setText(courseInfo.getCredit()+".0学分");
            }


            // Same mapping as in the payload path; both must change together so that full and
            // partial binds show the same label.
            if (courseInfo.getSelectFlag().equals("未选")){
                itemViewHolder.course_selected.setTextColor(Color.parseColor("#e71c05"));
                itemViewHolder.course_selected.setText("未选");
            }else if (courseInfo.getSelectFlag().equals("已选")){
                itemViewHolder.course_selected.setTextColor(Color.parseColor("#999999"));
                itemViewHolder.course_selected.setText("已选");
            }else {
                itemViewHolder.course_selected.setTextColor(Color.parseColor("#00a900"));
                itemViewHolder.course_selected.setText("已完成");



            }


            // "1" is tested before "0", so a flag containing both shows the required icon. A missing
            // flag reads as required, as in the course lists. A flag with neither keeps the
            // background of the recycled view.
            if (courseInfo.getRequiredFlag() == null || courseInfo.getRequiredFlag().contains("1")){
                itemViewHolder.course_imagetype.setBackgroundResource(R.mipmap.one_bixiu);
            }else if (courseInfo.getRequiredFlag().contains("0")){
                itemViewHolder.course_imagetype.setBackgroundResource(R.mipmap.zero_xuanxiu);
            }




            // The same image serves as the placeholder while loading and as the fallback when
            // loading fails.
            Glide.with(mContext).load(courseInfo.getCourseImg()).error(R.mipmap.video_no_img).placeholder(R.mipmap.video_no_img).into(itemViewHolder.courseIv);


            // A new listener is set on every bind, so a recycled row always opens the course it
            // currently shows.
            itemViewHolder.course_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    clickId = courseInfo.getCourseId();
                    clickposition = position;
                    toplayVideo(courseInfo);
                }
            });




        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footViewHolder = (FooterViewHolder) holder;
            // Values other than the three constants leave the footer as the recycled view last
            // showed it.
            switch (mLoadMoreStatus){
                case PULLUP_LOAD_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footViewHolder.mTvLoadText.setText("正加载更多...");
                    break;

                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }

    }




    /**
     * Leaves only the footer row, so getItemCount becomes 1.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }


    /**
     * Example: with 3 courses getItemCount is 4, so position 3 is the footer and positions 0 to 2
     * are items; with no courses, position 0 alone is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为footerView

        /*
         * 获取adapter中item的个数时，多了+1，就为footview预留了位置，当滚动到最后一个位置时，就会显示footview
         * 就是  getItemCount = mDatas.size()+1  最后一项就是footer;
         * */


        if ((position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Clearing first makes the insert at index 0 the same as replacing the list with the refreshed
     * page.
     */
    public void AddHeaderItem(List<CourseInfo> list) {

        mDatas.clear();

        //下拉刷新的时候，在position 为 0 的地方填充数据
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * The footer stays last after appending, because its position is derived from the new size.
     */
    public void AddFooterItem(List<CourseInfo> list) {
        //上拉加载更多的时候，在原来的位置上增加数据
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    /**
     * The full refresh rebinds the footer with the new state, and it also rebinds every item.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        //多加1个数据用来显示底部信息
        return  mDatas.size() + 1;
    }


    /**
     * Looks up each row's views once so binding only sets their content; course_imagetype is a
     * TextView whose background carries the required or elective icon.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        View itemView;
        ImageView courseIv;
        TextView course_title;
        TextView course_author;
        TextView course_credithour;
        TextView course_imagetype;
        TextView course_selected;
        LinearLayout course_Layout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;

            courseIv=(ImageView) itemView.findViewById(R.id.fragment_CourseIv);
            course_title=(TextView) itemView.findViewById(R.id.courseFragment_title);
            course_author=(TextView) itemView.findViewById(R.id.courseFragment_author);
            course_credithour=(TextView) itemView.findViewById(R.id.courseFragment_credithour);
            course_selected=(TextView) itemView.findViewById(R.id.courseFragment_selected);
            course_imagetype=(TextView) itemView.findViewById(R.id.courseFragment_imagetype);

            course_Layout=(LinearLayout) itemView.findViewById(R.id.courseFragment_Layout);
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
            mLoadLayout=(LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }



    /**
     * Mp4 and JYAicc courses open the video player with only the course id, h5 courses open the
     * web player with a URL, and any other type, including null, starts nothing. Because the
     * literal is compared first, a null type does not throw.
     */
    private void toplayVideo(CourseInfo courseInfo) {

        String type=courseInfo.getCourseType();
        if ("Mp4".equals(type)||"JYAicc".equals(type)){

            Intent intent=new Intent(mContext, PlayVideoActivity.class);
            intent.putExtra("CourseId",courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
        if ("h5".equals(type)){
            Intent intent=new Intent(mContext, PlayH5Activity.class);
            // A URL containing "http" is passed as is; any other value is treated as a path and
            // gets the portal host in front, so "/c/1.html" becomes that host followed by
            // /c/1.html.
            if (courseInfo.getOnlineUrl().contains("http")){
                intent.putExtra("url",courseInfo.getOnlineUrl());
            }else {
                intent.putExtra("url","https://portal.example"+courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId",courseInfo.getCourseId());
            mContext.startActivity(intent);
        }

    }



}
