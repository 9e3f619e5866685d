/*
 * Fills a list of course cards, one per CourseInfo in the list passed in, and reuses row views
 * through a ViewHoloer kept in each view's tag. getView sets the cover's height from its width and
 * shows the credit with at least one decimal. It loads the cover either grayed through ThemeUtil
 * or directly through Glide. changeDataAdapter swaps the backing list and redraws.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.utils.ThemeUtil;

import java.util.List;

public class HomeCourseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear after the next
     * notifyDataSetChanged.
     */
    private List<CourseInfo> courseInfoList;

    public HomeCourseAdapter(Context context, List<CourseInfo> course) {
        this.context = context;
        this.courseInfoList = course;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courseInfoList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoloer holoer;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in the tag. Later binds then skip findViewById.
        if (convertView == null) {
            holoer = new ViewHoloer();
            convertView = inflater.inflate(R.layout.layout_recomm_item, null);
            holoer.courseIv = (ImageView) convertView.findViewById(R.id.home_courseIv);
            holoer.contentTv = (TextView) convertView.findViewById(R.id.home_contentTv);
            holoer.scoreTv = (TextView) convertView.findViewById(R.id.home_scoreTv);
            holoer.teacherTv = (TextView) convertView.findViewById(R.id.home_teacherTv);
            convertView.setTag(holoer);
        } else {
            holoer = (ViewHoloer) convertView.getTag();
        }
        //图片高度按宽度的3/8设置
        ViewGroup.LayoutParams layoutParams = holoer.courseIv.getLayoutParams();
        // Integer arithmetic on the current layout width: for example, a width of 320 gives a
        // height of 3*320/8 = 120.
        layoutParams.height = 3 * layoutParams.width / 8;
        holoer.courseIv.setLayoutParams(layoutParams);

        holoer.contentTv.setText(courseInfoList.get(position).getCourseName());//课程名称
        holoer.teacherTv.setText("讲师:  " + courseInfoList.get(position).getTeacherName());
        // A credit string that already holds a point is shown as it is; otherwise .0 is appended,
        // so 2 becomes 2.0学分 and 1.5 stays 1.5学分.
        if (courseInfoList.get(position).getCredit().contains(".")) {
            holoer.scoreTv.setText(courseInfoList.get(position).getCredit() + "学分");
        } else {
            holoer.scoreTv.setText(courseInfoList.get(position).getCredit() + ".0学分");
        }

        // The image is set on every call, so a recycled row never keeps the previous course's
        // cover. Glide shows video_no_img while loading and when loading fails.
        if (ThemeUtil.isNeedGray()) {
            ThemeUtil.loadGrayImageFromNetWork(holoer.courseIv, courseInfoList.get(position).getCourseImg(), context);
        } else {
            Glide.with(context).load(courseInfoList.get(position).getCourseImg())
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(holoer.courseIv);
        }
        return convertView;
    }

    /**
     * Replaces the list reference and redraws, after which getCount reports the new list's size.
     */
    public void changeDataAdapter(List<CourseInfo> course) {
        this.courseInfoList = course;
        notifyDataSetChanged();
    }


    class ViewHoloer {
        ImageView courseIv;
        TextView teacherTv;
        TextView scoreTv;
        TextView contentTv;
    }

}
