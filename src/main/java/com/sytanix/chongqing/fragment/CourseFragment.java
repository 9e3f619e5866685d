/*
 * Drives the course tab through CoursePresenter, which answers through the CourseCallBack methods
 * here. onCreateView builds the view once and asks for the channels and the first page. A channel
 * tap, a sort segment, pull-to-refresh and a banner link each go back to page 1 through reload,
 * while scrolling to the last row asks for currentPage + 1. courses mirrors the adapter's rows, so
 * an enrol tap can find its CourseInfo by adapter position and each response can replace or extend
 * the list. The adapter's clickId lets onResume refetch just the course that was opened.
 */
package com.sytanix.chongqing.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.chongqing.ChnnelCallBack;
import com.sytanix.chongqing.MainActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.IntelligentAdapter;
import com.sytanix.chongqing.bean.CourseChannelBean;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.present.CoursePresenter;

import java.util.ArrayList;
import java.util.List;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

/**
 * 课程中心 (tab 1): the channels, then the courses of the chosen channel (all channels first),
 * 10 a page, newest, most studied or best rated first. Tapping a course's "未选" enrols in it
 * (UpdateUserCourse add), "已选" drops it again (not a required one); tapping the row plays it. A banner "CourseList"
 * link opens this tab at its channel through MainActivity's fragment data (Title, ChannelID).
 */
public class CourseFragment extends Fragment implements ChnnelCallBack.CourseCallBack {
    /**
     * Indexed by the chosen segment; index 0 is the starting sort.
     */
    private static final String[] SORTS = {"CreateDate", "UserCount", "AvgScore"};
    private static final int ROWS = 10;

    private View view;
    private TextView titleTv;
    private LinearLayout channelLat;
    private SwipeRefreshLayout courseSrlt;
    private RecyclerView courseRv;
    private ImageView noDataIv;
    private IntelligentAdapter adapter;
    private CoursePresenter coursePresenter;
    /**
     * Kept in the adapter's row order, so a child's adapter position indexes it. Page 1 replaces
     * the contents and later pages append.
     */
    private final List<CourseInfo> courses = new ArrayList<>();
    private List<CourseChannelBean> channels = new ArrayList<>();
    /**
     * An empty id and code mean all channels, the 全部 entry.
     */
    private String channelId = "";
    private String channelCode = "";
    private String sort = SORTS[0];
    /**
     * 1-based page number sent with each request.
     */
    private int currentPage = 1;
    /**
     * Updated on every scroll and compared with the item count once scrolling stops.
     */
    private int lastVisibleItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so setup and the first requests run once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_course, container, false);
            initView();
            coursePresenter = new CoursePresenter(this, getActivity());
            adapter.setCoursePresenter(coursePresenter);
            // Read before the first request, so a banner link that created the tab loads its
            // channel straight away.
            readFragmentData();
            // The channel list and the first course page are requested independently; the strip is
            // drawn when the channels arrive.
            coursePresenter.getCourseChannelList();
            reload();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // readFragmentData consumes the bundle, so showing the tab again without a new link keeps
        // the current channel and list.
        if (!hidden && readFragmentData()) {
            showChannels();
            reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a course played from the list: its enrolment and progress may have changed.
        if (!"".equals(adapter.clickId)) {
            coursePresenter.GetCourseDetail(adapter.clickId);
        }
    }

    /** Takes the channel a banner link asked for; true when there was one. */
    private boolean readFragmentData() {
        if (!(getActivity() instanceof MainActivity)) {
            return false;
        }
        Bundle bundle = ((MainActivity) getActivity()).getFragmentData();
        if (bundle == null) {
            return false;
        }
        ((MainActivity) getActivity()).setFragmentData(null);
        channelId = bundle.getString("ChannelID", "");
        // The link carries only an id, so a code left from an earlier channel tap is dropped.
        channelCode = "";
        String title = bundle.getString("Title");
        titleTv.setText(TextUtils.isEmpty(title) ? "课程中心" : title);
        return true;
    }

    private void initView() {
        titleTv = (TextView) view.findViewById(R.id.course_titleTv);
        channelLat = (LinearLayout) view.findViewById(R.id.course_channelLat);
        courseSrlt = (SwipeRefreshLayout) view.findViewById(R.id.courseSrlt);
        courseRv = (RecyclerView) view.findViewById(R.id.courseRv);
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);
        courseSrlt.setColorSchemeColors(Color.RED);
        courseRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new IntelligentAdapter(getActivity());
        courseRv.setAdapter(adapter);
        adapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);

        SegmentControlView sortView = (SegmentControlView) view.findViewById(R.id.course_sortView);
        sortView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int index) {
                sort = SORTS[index];
                reload();
            }
        });
        courseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        courseRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // lastVisibleItem + 1 equal to the item count means the final adapter item is on
                // screen. A running refresh or an empty list blocks the request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()
                        && !courseSrlt.isRefreshing() && !courses.isEmpty()) {
                    adapter.changeMoreStatus(IntelligentAdapter.PULLUP_LOAD_MORE);
                    // The page is raised before the request, and responseCourseInfoList lowers it
                    // again if that page comes back empty.
                    currentPage++;
                    request();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        // The enrol label of each row: 未选 enrols, 已选 drops the course; 已完成 stays.
        courseRv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View child) {
                // Rows whose layout has no label get no listener.
                View selected = child.findViewById(R.id.courseFragment_selected);
                if (selected == null) {
                    return;
                }
                // A new listener is set on each attach because recycled rows move between
                // positions.
                selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not at attach time.
                        // NO_POSITION (-1), or a position past courses, is ignored.
                        int position = courseRv.getChildAdapterPosition(child);
                        if (position >= 0 && position < courses.size()) {
                            toggleEnrol(position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    private void toggleEnrol(int position) {
        CourseInfo course = courses.get(position);
        // 未选 is tested first, so a required course can still be enrolled; the required check then
        // comes before 已选, which blocks dropping it. Example: flag 已选 with RequiredFlag "1" only
        // shows the toast.
        if ("未选".equals(course.getSelectFlag())) {
            coursePresenter.UpdateUserCourse(course.getCourseId(), "add");
            // The flag changes locally right after the request is issued, so the row shows the new
            // state at once.
            course.setSelectFlag("已选");
            Toast.makeText(getActivity(), "选课成功", Toast.LENGTH_SHORT).show();
        } else if ("1".equals(course.getRequiredFlag())) {
            Toast.makeText(getActivity(), "必修课程不能退选", Toast.LENGTH_SHORT).show();
            return;
        } else if ("已选".equals(course.getSelectFlag())) {
            coursePresenter.UpdateUserCourse(course.getCourseId(), "del");
            course.setSelectFlag("未选");
            Toast.makeText(getActivity(), "已退选", Toast.LENGTH_SHORT).show();
        } else {
            return;
        }
        // Passing the course as payload asks the adapter for a partial rebind of just this row.
        adapter.notifyItemChanged(position, course);
    }

    private void reload() {
        currentPage = 1;
        // The spinner stays on until responseCourseInfoList turns it off.
        courseSrlt.setRefreshing(true);
        request();
    }

    private void request() {
        // Always descending by the chosen sort field, ROWS per page.
        coursePresenter.getCourseInfoList("", channelId, channelCode, "", sort, "desc", currentPage, ROWS);
    }

    /** The channel strip: 全部 first, the chosen one marked. */
    private void showChannels() {
        channelLat.removeAllViews();
        addChannel("全部", "", "");
        for (CourseChannelBean c : channels) {
            addChannel(c.getName(), c.getId(), c.getCode());
        }
    }

    private void addChannel(String name, final String id, final String code) {
        TextView tv = new TextView(getActivity());
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(24, 0, 24, 0);
        // String.valueOf turns a null id into "null" rather than throwing. The 全部 entry's "" is
        // marked when channelId is "".
        boolean chosen = String.valueOf(id).equals(channelId);
        tv.setTextColor(chosen ? getResources().getColor(R.color.colorPrimary) : Color.DKGRAY);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelId = id;
                // A null code is stored as "", so requests never send null for it.
                channelCode = code == null ? "" : code;
                showChannels();
                reload();
            }
        });
        channelLat.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> list) {
        // A null reply keeps the earlier channels, but the strip is still redrawn.
        if (list != null) {
            channels = list;
        }
        showChannels();
    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> list) {
        courseSrlt.setRefreshing(false);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (currentPage == 1) {
            courses.clear();
            courses.addAll(list);
            // The adapter gets a copy rather than the courses list object itself.
            adapter.AddHeaderItem(new ArrayList<>(list));
        } else {
            courses.addAll(list);
            adapter.AddFooterItem(new ArrayList<>(list));
            // An empty later page steps currentPage back. Example: page 3 is empty, so the page
            // returns to 2 and the next scroll asks for page 3 again.
            if (list.isEmpty()) {
                currentPage--;
                Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
            }
        }
        adapter.changeMoreStatus(IntelligentAdapter.NO_LOAD_MORE);
        // The list and the no-data image swap on whether anything has loaded at all.
        courseRv.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);
        noDataIv.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        if (courseInfo == null) {
            return;
        }
        // Matches on courseId and replaces only the first hit. If the course is no longer listed,
        // nothing changes.
        for (int i = 0; i < courses.size(); i++) {
            if (courses.get(i).getCourseId().equals(courseInfo.getCourseId())) {
                courses.set(i, courseInfo);
                adapter.notifyItemChanged(i, courseInfo);
                return;
            }
        }
    }
}
