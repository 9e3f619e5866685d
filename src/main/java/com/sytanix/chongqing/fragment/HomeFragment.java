package com.sytanix.chongqing.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.BookListActivity;
import com.sytanix.chongqing.activity.InformationActivity;
import com.sytanix.chongqing.activity.IntelligenceActivity;
import com.sytanix.chongqing.activity.LoginActivity;
import com.sytanix.chongqing.activity.MessageActivity;
import com.sytanix.chongqing.activity.NoticeListActivity;
import com.sytanix.chongqing.activity.PlayH5Activity;
import com.sytanix.chongqing.activity.PlayHistoryActivity;
import com.sytanix.chongqing.activity.PlayVideoActivity;
import com.sytanix.chongqing.activity.PxActivity;
import com.sytanix.chongqing.activity.WebActivity;
import com.sytanix.chongqing.adapter.HomeCourseAdapter;
import com.sytanix.chongqing.adapter.HomeEntranceAdapter;
import com.sytanix.chongqing.adapter.HomeItemAdapter;
import com.sytanix.chongqing.adapter.RollPagerAdapter;
import com.sytanix.chongqing.bean.CheckAward;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.HomeFlg;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.bean.link;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.DlgAnimatorUtil;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.StatusBarUtils;
import com.sytanix.chongqing.utils.ThemeUtil;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.widget.BadgeView_bcw;
import com.sytanix.chongqing.widget.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the home tab, with the banner, the entrance grid, the course tabs and the header
 * buttons. It handles clicks on the two course tabs itself.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private View view;
    private static final int LOGIN_REDIRECT_OUTSIDE = 3000;
    private static final int LOGIN_REDIRECT_INSIDE = 3000;

    private RelativeLayout head_home_rat;
    private LinearLayout curriculum_hot;//本周热门
    private LinearLayout curriculum_Recommend;//今日推荐
    private RecyclerView mRecyclerView;
    private ImageButton home_history,
            home_mail,
            persionBtn;

    private SwipeRefreshLayout swipeRefreshlayout;
    String mMessage;

    List<Integer> lunboImage = new ArrayList<>();

    private NoScrollGridView homeNSGv;
    NoScrollGridView courseGv;

    private BadgeView_bcw home_badgeview;
    private int currentTabIndex;
    private int index;
    private Button[] mTabs;
    private RollPagerView mRollViewPager;
    RollPagerAdapter rollPagerAdapter;
    HomeItemAdapter homeItemAdapter;
    private HomeCourseAdapter homeCourseAdapter;
    HomeEntranceAdapter homeEntranceAdapter;
    AlertDialog showLoginInfoDlg;
    AlertDialog showDlg;
    List<CourseInfo> courseInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, but initViews and loadDatas still
        // run every time, binding listeners again and requesting the data again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        initViews();
        loadDatas();
        return view;
    }

    public void loadDatas() {
        getRoll();
        getRecommand();
        GetMessageUnreadCount();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so initViews has already looked up the buttons that these
        // listeners attach to.
        initListener();

    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.e("HomeFragment", "onResume");
    }

    private void initListener() {
        // The profile, history and mail buttons open their screens only when the user is logged
        // in, and the login screen for a result otherwise.
        persionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    //登录获取显示信息的
                    loginInfoDialog();

                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                }
            }
        });

        home_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    //开启播放历史页面
                    Intent intent = new Intent(getActivity(), PlayHistoryActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                }
            }
        });

        home_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    //开启消息中心
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                }

            }
        });


        // Pull-to-refresh reloads only the banner and the unread count, after 500 ms. The course
        // list stays as it is until a tab is tapped, and the spinner stops when the unread-count
        // request returns.
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRoll();
                        GetMessageUnreadCount();
                    }
                }, 500);//延迟时间
            }
        });

    }

    public void changeCourseTab() {
        // The caller must set index before this runs. The previous tab is cleared, and the new one
        // is recorded as current.
        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    public void initViews() {
        homeNSGv = (NoScrollGridView) view.findViewById(R.id.homeNSGv);
        // Four slots are allocated but only 0 and 1 are filled, so index and currentTabIndex must
        // stay at 0 or 1.
        mTabs = new Button[4];
        mTabs[0] = (Button) view.findViewById(R.id.curriculum_Recommend);
        mTabs[1] = (Button) view.findViewById(R.id.curriculum_hot);
        mTabs[0].setOnClickListener(this);
        mTabs[1].setOnClickListener(this);
        //默认选中今日推荐
        mTabs[currentTabIndex].setSelected(true);

        head_home_rat = (RelativeLayout) view.findViewById(R.id.head_home_rat);
        swipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.home_Swiperlt);
        // 自定义设置SwipeRefreshLayout的颜色
        swipeRefreshlayout.setColorSchemeColors(Color.RED);

        // The spinner starts at creation and is stopped by the first course or unread-count
        // response.
        swipeRefreshlayout.setRefreshing(true);
        home_history = (ImageButton) view.findViewById(R.id.home_historyBtn);
        persionBtn = (ImageButton) view.findViewById(R.id.main_persionBtn);
        home_mail = (ImageButton) view.findViewById(R.id.home_mail);
        home_badgeview = (BadgeView_bcw) view.findViewById(R.id.home_badgeview);
        //下标颜色
        home_badgeview.setTextColor(Color.RED);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        List<HomeFlg> homeFlgList = new ArrayList<>();
        homeFlgList.add(new HomeFlg(R.mipmap.home_notice, "通知公告"));
        homeFlgList.add(new HomeFlg(R.mipmap.home_information, "资讯中心"));
        homeFlgList.add(new HomeFlg(R.mipmap.home_classgarden, "专题课程"));
        homeFlgList.add(new HomeFlg(R.mipmap.home_ebook, "电子书"));
        homeFlgList.add(new HomeFlg(R.mipmap.home_online_test, "智能导学"));
        homeFlgList.add(new HomeFlg(R.mipmap.wangyuan, "中国网院"));

        homeEntranceAdapter = new HomeEntranceAdapter(getActivity(), homeFlgList);

        homeNSGv.setAdapter(homeEntranceAdapter);


        courseGv = (NoScrollGridView) view.findViewById(R.id.courseGv);
        //不抢夺焦点，就不在显示屏顶部
        courseGv.setFocusable(false);


        // When a gray theme is needed, the status bar and the header both take colorAccent.
        if (ThemeUtil.isNeedGray()) {
            StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.colorAccent);
            head_home_rat.setBackgroundResource(R.color.colorAccent);
        }
        mRollViewPager = (RollPagerView) view.findViewById(R.id.roll_view_pager);
        mRollViewPager.setAnimationDurtion(500);
        lunboImage.add(R.mipmap.banner);
        lunboImage.add(R.mipmap.banner);
        lunboImage.add(R.mipmap.banner);
        mRollViewPager.setHintView(new ColorPointHintView(getActivity(), Color.RED, Color.WHITE));


        courseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (User.getInstance().isLogin()) {
                    // The position indexes courseInfoList, which is set together with the grid
                    // data and stays null until the first course response arrives. Without login,
                    // the login screen starts without a result request.
                    toplayVideo(courseInfoList.get(position));
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });


        homeEntranceAdapter.setHomeItemClickListener(new HomeEntranceAdapter.HomeItemClickListener() {
            @Override
            public void setHomeItemClick(int position) {
                // The cases follow the order of homeFlgList, so reordering that list needs
                // matching changes here. Entries 2, 4 and 5 require login and otherwise open the
                // login screen for a result.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getActivity(), NoticeListActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent informationIntent = new Intent(getActivity(), InformationActivity.class);
                        startActivity(informationIntent);
                        break;
                    case 2:
                        if (User.getInstance().isLogin()) {

                            Intent pxIntent = new Intent(getActivity(), PxActivity.class);
                            startActivity(pxIntent);
                        } else {
                            intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                        }

                        break;
                    case 3:
                        Intent bookListIntent = new Intent(getActivity(), BookListActivity.class);
                        startActivity(bookListIntent);
                        break;

                    case 4:
                        if (User.getInstance().isLogin()) {
                            Intent intelligenceIntent = new Intent(getActivity(), IntelligenceActivity.class);
                            startActivity(intelligenceIntent);
                        } else {
                            intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                        }


                        break;
                    case 5:
                        if (User.getInstance().isLogin()) {
                            getCanLogin();
                        } else {
                            intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                        }

                        break;
                }
            }
        });
    }

    public void setRollPagerAdapter(List<link> lunboImage) {

        // The first result creates the adapter and binds it to the pager, and later results only
        // swap its data.
        if (rollPagerAdapter == null) {
            rollPagerAdapter = new RollPagerAdapter(getActivity(), lunboImage);
            mRollViewPager.setAdapter(rollPagerAdapter);
        } else {
            rollPagerAdapter.changeRollAdapterData(lunboImage);
        }
    }

    public void setHomeCourseAdapter(List<CourseInfo> courseInfos) {

        // The adapter is created once from the first list, and changeDataAdapter then runs on
        // every call, that first one included.
        if (homeCourseAdapter == null) {
            homeCourseAdapter = new HomeCourseAdapter(getActivity(), courseInfos);
            courseGv.setAdapter(homeCourseAdapter);
        }
        homeCourseAdapter.changeDataAdapter(courseInfos);
    }

    public void loginInfoDialog() {
        // The dialog is created once and reused, and each call shows it again and sets its content
        // anew. It is not cancelable, so only the cancel area closes it.
        if (showLoginInfoDlg == null) {
            showLoginInfoDlg = new AlertDialog.Builder(getActivity()).create();
        }
        showLoginInfoDlg.setCancelable(false);
        showLoginInfoDlg.show();
        final Window window = showLoginInfoDlg.getWindow();
        DlgAnimatorUtil.showDialogAnimator(500, window.getDecorView());
        // The content is set after show() because AlertDialog installs its own content when first
        // shown, and a layout set earlier would be replaced.
        window.setContentView(R.layout.layout_login_dlg);

        RelativeLayout cancelDlgRat = (RelativeLayout) window.findViewById(R.id.cancelDlgRat);
        TextView dlgUserNameTv = (TextView) window.findViewById(R.id.dlgUserNameTv);
        TextView dlgUserScoreTv = (TextView) window.findViewById(R.id.dlgUserScoreTv);

        dlgUserNameTv.setText(User.getInstance().getUserName());
        // Credit text without a decimal point gets ".0" appended, so "12" shows as "12.0" while
        // "12.5" stays as it is. getTotalCredit must not return null here.
        dlgUserScoreTv.setText("已经获学分"
                + (User.getInstance().getTotalCredit().contains(".") ? User.getInstance().getTotalCredit()
                : User.getInstance().getTotalCredit().trim() + ".0")
                + "分,排名第" + User.getInstance().getScoreRank() + "名");
        LogUtils.e("userScoreTv", User.getInstance().getTotalCredit());
        cancelDlgRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgAnimatorUtil.cancelDialogAnimator(500, window.getDecorView(), showLoginInfoDlg);
            }
        });
    }


    public void getRoll() {
        Map<String, String> params = new HashMap<>();
        params.put("Page", "1");
        params.put("Rows", "10");
        Map<String, String> head = new HashMap<>();
        // String concatenation turns a null sign into the text "null" rather than leaving the
        // header out. Every request in this class sends this same header.
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/getlink?").addHeads(head).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String retDetail = info.getRetDetail();
                LogUtils.e("getRoll", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                String Type = jsonObject.optString("Type");
                // Type "401" means the session is no longer valid, and the logout dialog replaces
                // any use of Data, which may then be absent.
                if ("401".equals(Type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                // getJSONArray throws when Data is missing or not an array, so such a response
                // stops here before the banner adapter is touched.
                JSONArray array = jsonObject.getJSONArray("Data");
                List<link> list = JsonUitl.stringToList(array.toString(), link.class);
                if (list != null) {
                    setRollPagerAdapter(list);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                LogUtils.e("getRoll", retDetail);
            }
        });

    }

    public void getSsoLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "mobile");
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/APPZWYSso/SsoLogin?").addHeads(head).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String retDetail = info.getRetDetail();
                LogUtils.e("getCanLogin", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);

                String type = jsonObject.optString("Type");
                // Message carries the address that WebActivity opens. It is read before the 401
                // check, so mMessage changes even when the session has ended.
                mMessage = jsonObject.optString("Message");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", mMessage);
                LogUtils.e("getmMessage", mMessage);
                intent.putExtra("Title", "中国干部网络学院");
                startActivity(intent);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                LogUtils.e("getRoll", retDetail);
            }
        });

    }

    /**
     * This is the first step into the network college: it asks whether the user may enter and,
     * unless refused, requests the single sign-on address.
     */
    public void getCanLogin() {
        HashMap<String, String> params = new HashMap<>();
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/APPZWYSso/CanLogin?").addHeads(head).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String retDetail = info.getRetDetail();
                LogUtils.e("getCanLogin", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);

                String type = jsonObject.optString("Type");
                String isSuccess = jsonObject.optString("IsSuccess");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                // Only the exact text "false" blocks entry. A missing IsSuccess reads as ""
                // through optString and still goes on to getSsoLogin.
                if ("false".equals(isSuccess)) {
                    ToastUtil.showToast("您当前无法进入中网院平台学习");
                } else {
                    getSsoLogin();
                }


            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                LogUtils.e("getRoll", retDetail);
            }
        });

    }

    public void getRecommand() {
        // The call is posted so that the indicator is switched on from the view's message queue
        // instead of in the middle of the current layout work.
        swipeRefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshlayout.setRefreshing(true);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("Page", "1");
        params.put("Rows", "10");
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/LatestCourse?").addHeads(head).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // The spinner is shared with the unread-count request, and whichever of them
                // finishes first switches it off, even while the other is still pending.
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                LogUtils.e("getRecommand", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                String Type = jsonObject.optString("Type");
                if ("401".equals(Type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray array = data.getJSONArray("List");
                // Both course tabs write this same list, and item clicks index into it, so it must
                // match what the grid shows. When the two tab requests overlap, whichever response
                // arrives last fills the grid.
                courseInfoList = JsonUitl.stringToList(array.toString(), CourseInfo.class);
                if (courseInfoList != null) {
                    setHomeCourseAdapter(courseInfoList);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                LogUtils.e("getRecommand", retDetail);
                Toast.makeText(getActivity(), retDetail, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void getWeekCourse() {
        swipeRefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshlayout.setRefreshing(true);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("Page", "1");
        params.put("Rows", "10");
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/WeekCourse?").addHeads(head).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                LogUtils.e("getWeekCourse", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                String Type = jsonObject.optString("Type");
                if ("401".equals(Type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray array = data.getJSONArray("List");
                courseInfoList = JsonUitl.stringToList(array.toString(), CourseInfo.class);
                if (courseInfoList != null) {
                    setHomeCourseAdapter(courseInfoList);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                LogUtils.e("getWeekCourse", retDetail);
                Toast.makeText(getActivity(), retDetail, Toast.LENGTH_SHORT).show();
            }
        });

    }


    //获取未读消息数
    private void GetMessageUnreadCount() {
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/GetMessageUnreadCount?").addHeads(head).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                LogUtils.e("GetMessageUnreadCount", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                JSONObject data = jsonObject.getJSONObject("Data");
                home_badgeview.setBadgeCount(data.optInt("UnreadCount"));

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                LogUtils.e("GetMessageUnreadCount", retDetail);
            }
        });
    }

    /**
     * Course types are compared case-sensitively. Mp4 and JYAicc both open the video player, h5
     * opens the web player, and any other type does nothing.
     */
    private void toplayVideo(CourseInfo info) {
        //取来类型
        String courseType = info.getCourseType();
        //开启直接播放页面
        if ("Mp4".equals(courseType)) {
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            intent.putExtra("CourseId", info.getCourseId());
            startActivity(intent);
        }
        if ("JYAicc".equals(courseType)){
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            intent.putExtra("CourseId", info.getCourseId());
            startActivity(intent);
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(getActivity(), PlayH5Activity.class);
            String onlineUrl = info.getOnlineUrl();
            if (onlineUrl.contains("http")) {
                intent.putExtra("url", info.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://learning.example" + info.getOnlineUrl());
            }
            intent.putExtra("CourseId", info.getCourseId());
            startActivity(intent);
        }




    }


    @Override
    public void onClick(View v) {
        onTabCourseClicked(v);
    }

    /**
     * An unknown view id leaves index unchanged, and changeCourseTab still runs, which keeps the
     * current selection.
     */
    public void onTabCourseClicked(View view) {
        switch (view.getId()) {
            case R.id.curriculum_Recommend:
                index = 0;
                getRecommand();
                break;
            case R.id.curriculum_hot:
                index = 1;
                getWeekCourse();
                break;
        }
        changeCourseTab();
    }

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;//边缘是否需要间距

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Paint paint = new Paint();
            paint.setStrokeWidth(0);
            paint.setColor(parent.getContext().getResources().getColor(R.color.read_theme_gray));
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                float left = view.getX();
                float top = view.getY();
                float right = view.getWidth();
                float bottom = view.getHeight();
            }
            super.onDraw(c, parent, state);
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Column is the position modulo spanCount, so spanCount must be above zero. For
            // example, position 5 with spanCount 2 falls in column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With includeEdge, each column's left and right shares split the spacing so that
                // every gap, outer edges included, totals one spacing. For example, spanCount 2
                // and spacing 10 give column 0 left 10, right 5 and column 1 left 5, right 10, so
                // the middle gap is 5 + 5 = 10. Integer division can round: spacing 9 gives column
                // 0 right 4 and column 1 left 5, still 9 between them.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, while every row gets bottom spacing, so
                // rows are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing and the inner gaps still total one
                // spacing. For example, spanCount 2 and spacing 10 give column 0 left 0, right 5
                // and column 1 left 5, right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets top spacing, which separates rows without
                // leaving a gap above the first one.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public void getMySendMsg() {
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        HashMap<String, String> params = new HashMap<>();
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/APPNetBook/CheckAward").addHeads(head).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String retDetail = info.getRetDetail();
                HttpResult result = JsonUitl.stringToObject(retDetail, HttpResult.class);
                LogUtils.e("loginRequiest", retDetail);
                // Type 1 means success, and Data is then read as a CheckAward and shown in a
                // dialog. Otherwise the server message is shown when there is one.
                if (result.getType() == 1) {//请求成功
                    JSONObject jsonObject = new JSONObject(retDetail);

                    CheckAward checkAward = JsonUitl.stringToObject(jsonObject.getJSONObject("Data").toString(), CheckAward.class);

                    showCheckAwardDialog(checkAward.getName(), checkAward.getContent());
                } else if (result.getMessage() != null) {
                    ToastUtil.showToast(result.getMessage());
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                LogUtils.e("getMySendMsg", retDetail);
            }
        });
    }

    //显示提示框
    public void showCheckAwardDialog(String name, String contect) {
        // The dialog is created once and reused, and its content is set after show() for the same
        // reason as in loginInfoDialog. Only the confirm button closes it.
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(getActivity()).create();
        }
        showDlg.setCancelable(false);
        showDlg.show();
        Window window = showDlg.getWindow();
        window.setContentView(R.layout.dialog_checkaward);
        TextView checkaward_name = (TextView) window.findViewById(R.id.checkaward_name);
        TextView checkaward_content = (TextView) window.findViewById(R.id.checkaward_content);
        checkaward_content.setText(contect);
        checkaward_name.setText(name);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

    }


}
