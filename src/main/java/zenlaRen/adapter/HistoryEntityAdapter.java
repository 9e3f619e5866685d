/*
 * Shows viewing history as sections, one per HistotyCourseBean, each with a header carrying its
 * tag and rows for its CourseInfo entries. setData swaps the list and redraws everything, and the
 * section base class calls the count methods before the create and bind methods for headers and
 * rows. Binding a row fills name, progress, remaining time, required or elective icon and cover
 * image, and a click opens the matching player through toplayVideo.
 */
package zenlaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.PlayH5Activity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.HistotyCourseBean;
import com.sytanix.chongqing.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zenlaRen.util.Utils;

public class HistoryEntityAdapter extends
        SectionedRecyclerViewAdapter<HeaderHolder, DescHolder, RecyclerView.ViewHolder> {

    private Context mContext;
    //显示数据
    public List<HistotyCourseBean> allTagList;
    /**
     * Per-section flag read by getItemCountForSection; a missing key reads as false, which keeps
     * the section capped.
     */
    private SparseBooleanArray mBooleanMap;
    private LayoutInflater mInflater;
    List<CourseInfo> courseInfoList = new ArrayList();

    public HistoryEntityAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mBooleanMap = new SparseBooleanArray();
    }

    public void setData(List<HistotyCourseBean> filterList) {
        this.allTagList = filterList;
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return Utils.isEmpty(allTagList) ? 0 : allTagList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        int count;
        count = Utils.isEmpty(allTagList.get(section).getCourseInfoList()) ? 0 : allTagList.get(section).getCourseInfoList().size();
        // Sections are capped at 8 rows unless mBooleanMap holds true for them: 12 courses show 8,
        // 5 show 5, and a null list shows 0.
        if (count >= 8 && !mBooleanMap.get(section)) {
            count = 8;
        }
        return Utils.isEmpty(allTagList.get(section).getCourseInfoList()) ? 0 : count;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.history_title_item, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DescHolder(mInflater.inflate(R.layout.history_desc_item, parent, false));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        // The first header hides its background view and later ones show it; both branches set it
        // because holders are reused.
        if (section == 0) {
            holder.viewBg.setVisibility(View.GONE);
        } else {
            holder.viewBg.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(allTagList.get(section).getTag());
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(final DescHolder holder, final int section, final int position) {
        LogUtils.e("onBindItemViewHolder", allTagList.get(section).getCourseInfoList().get(position).toString() + "");
        holder.course_nameTv.setText(allTagList.get(section).getCourseInfoList().get(position).getCourseName());
        String browseScore = allTagList.get(section).getCourseInfoList().get(position).getBrowseScore();
        // The browse score is parsed as a decimal and truncated, so 75.8 shows as 75%; a null or
        // non-numeric value makes Double.valueOf throw.
        double dbbrowseScore = Double.valueOf(browseScore).doubleValue();
        int score = (int) dbbrowseScore;
        holder.course_Havesee.setText("剩余" + allTagList.get(section).getCourseInfoList().get(position).getRemainder() + "分钟");
        holder.course_SurplusTimeTv.setText("已看" + score + "%");
        LogUtils.e("course_1", allTagList.get(section).getCourseInfoList().get(position).getRemainder());
        LogUtils.e("course_2", allTagList.get(section).getCourseInfoList().get(position).getBrowseScore() + "ll");
        String hastime = allTagList.get(section).getCourseInfoList().get(position).getBrowseScore();
        String alltime = allTagList.get(section).getCourseInfoList().get(position).getDuration();
        if (allTagList.get(section).getCourseInfoList() != null && allTagList.get(section).getCourseInfoList().size() > 0) {
            // A null flag or one containing 1 shows the required icon, otherwise one containing 0
            // shows the elective icon; with neither, the background is left as it was, which on a
            // reused holder is the previous row's icon.
            if (allTagList.get(section).getCourseInfoList().get(position).getRequiredFlag() == null
                    || allTagList.get(section).getCourseInfoList().get(position).getRequiredFlag().contains("1")) {
                holder.imagetype.setBackgroundResource(R.mipmap.one_bixiu);
            } else if (allTagList.get(section).getCourseInfoList().get(position).getRequiredFlag().contains("0")) {
                holder.imagetype.setBackgroundResource(R.mipmap.zero_xuanxiu);
            }
        }
        // Glide shows the default image while loading and when the cover fails to load.
        Glide.with(mContext).load(allTagList.get(section).getCourseInfoList().get(position).getCourseImg()).error(R.mipmap.video_no_img).placeholder(R.mipmap.video_no_img).into(holder.courseIv);
        // A new listener replaces the old one on every bind, so a reused row opens the course it
        // now shows.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toplayVideo(allTagList.get(section).getCourseInfoList().get(position));
            }
        });
    }

    private void toplayVideo(CourseInfo bean) {
        // Mp4 and JYAicc courses open PlayVideoActivity and h5 courses open PlayH5Activity, each
        // given the course id; any other type does nothing. NEW_TASK lets the adapter's context
        // start them even when it is not an Activity.
        String couserTypeString = bean.getCourseType();
        if ("Mp4".equals(couserTypeString) || ("JYAicc").equals((couserTypeString))) {
            Intent playvideo = new Intent(mContext, PlayVideoActivity.class);
            playvideo.putExtra("CourseId", bean.getCourseId());
            playvideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(playvideo);
        }
        if (("h5").equals(couserTypeString)) {
            Intent h5play = new Intent(mContext, PlayH5Activity.class);
            // A URL containing http is passed as is; otherwise it is taken as a path on the course
            // host, e.g. /c/1.html becomes that host followed by /c/1.html.
            if (bean.getOnlineUrl().contains("http")) {
                h5play.putExtra("url", bean.getOnlineUrl());
            } else {
                h5play.putExtra("url", "https://courses.example" + bean.getOnlineUrl());
            }
            h5play.putExtra("CourseId", bean.getCourseId());
            h5play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(h5play);
        }
    }
}
