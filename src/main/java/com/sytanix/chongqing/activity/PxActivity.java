/*
 * Builds one PxFragment page per training type and drives what they load through EventBus.
 * getTypeList fetches the types once into typeIds and typeNames, then setPages creates the
 * fragments, the pager adapter and the tabs. After that, changing page or picking a join state
 * posts a Pxevent with the shown type's id and joinStatus. The filter panel slides in and out
 * above a mask, each change also posted as a Screenevent, and its choice is kept in MyApplication
 * between openings. Pull-to-refresh is passed to every registered fragment together with the
 * current page index.
 */
package com.sytanix.chongqing.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.ScreenAdapter;
import com.sytanix.chongqing.bean.FilterEntity;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.event.Pxevent;
import com.sytanix.chongqing.event.Screenevent;
import com.sytanix.chongqing.fragment.PxFragment;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题课程: the training types (GetTrainingTypeList) as tabs, each page a PxFragment, and a filter
 * panel of join states. The lists load when a Pxevent (type, join status) is posted; pull-to-refresh
 * is handed to the fragments through setPxRefresh.
 */
public class PxActivity extends BaseActivity {

    /** A fragment's reload for pull-to-refresh; it stops the given layout when done. */
    public interface PxRefreshListener {
        void onPxRefresh(int position, SwipeRefreshLayout srl);
    }

    RelativeLayout backRat;
    LinearLayout screenLat, ll_content_list_view;
    ImageView pullIv, noDataIv;
    ListView lv_screen;
    View view_mask_bg;
    TabLayout pxTab;
    ViewPager pxVp;
    SwipeRefreshLayout pxSrlt;
    ScreenAdapter screenAdapter;
    /**
     * Whether the filter panel is open; show() toggles on it.
     */
    boolean isShow;
    /**
     * The panel height measured on the last show(), which hide() uses to slide the panel fully
     * above its top.
     */
    private int panelHeight;

    /**
     * Parallel lists: index i of typeIds, typeNames and fragments belongs to the same tab and
     * page.
     */
    final List<Integer> typeIds = new ArrayList<>();
    final List<String> typeNames = new ArrayList<>();
    final List<PxFragment> fragments = new ArrayList<>();
    private final List<PxRefreshListener> refreshListeners = new ArrayList<>();
    /**
     * The join status sent in each Pxevent; "" is the 全部 entry, and the others are Join, UnJoin or
     * Audit.
     */
    String joinStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_px);
        MyApplication.activityList.add(this);
        // Clears the stored filter choice so a new screen opens with the first entry selected.
        MyApplication.getInstance().setPxSelectFilterEntity(null);
        initViews();
        initListener();
        getTypeList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    /** Each PxFragment registers here; a pull-to-refresh reloads them all (they show the same type). */
    public void setPxRefresh(PxRefreshListener listener) {
        // Listeners are added in call order; only the refresh handler below reads the list.
        refreshListeners.add(listener);
    }

    public void initViews() {
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        screenLat = (LinearLayout) findViewById(R.id.screenLst);
        pullIv = (ImageView) findViewById(R.id.pullIv);
        noDataIv = (ImageView) findViewById(R.id.pxType_noDataIv);
        ll_content_list_view = (LinearLayout) findViewById(R.id.ll_content_list_view);
        lv_screen = (ListView) findViewById(R.id.lv_screen);
        view_mask_bg = findViewById(R.id.view_mask_bg);
        pxTab = (TabLayout) findViewById(R.id.pxTab);
        pxVp = (ViewPager) findViewById(R.id.pxVp);
        pxSrlt = (SwipeRefreshLayout) findViewById(R.id.pxSrlt);
        pxSrlt.setColorSchemeColors(Color.RED);
        view_mask_bg.setVisibility(View.GONE);
        ll_content_list_view.setVisibility(View.GONE);
    }

    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        screenLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        view_mask_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        pxSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no fragment registered nothing would stop the spinner, so it is stopped
                // here.
                if (refreshListeners.isEmpty()) {
                    pxSrlt.setRefreshing(false);
                }
                for (PxRefreshListener listener : refreshListeners) {
                    listener.onPxRefresh(pxVp.getCurrentItem(), pxSrlt);
                }
            }
        });
        // The pager can't scroll vertically, so ask the shown list whether it is at its top.
        pxSrlt.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // Returns true only when the current page's pxRv is visible and can still scroll
                // up; otherwise, e.g. before the fragment's view exists, the pull starts a
                // refresh.
                int i = pxVp.getCurrentItem();
                View page = i < fragments.size() ? fragments.get(i).getView() : null;
                View list = page == null ? null : page.findViewById(R.id.pxRv);
                return list != null && list.getVisibility() == View.VISIBLE && list.canScrollVertically(-1);
            }
        });
        pxVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page switch tells the fragments the new type and keeps the current
                // joinStatus.
                postPxevent();
            }
        });
    }

    /** Tells the lists which type (the shown tab) and join status to load. */
    void postPxevent() {
        // Before the types have loaded there is no id to read, and typeIds.get would throw.
        if (typeIds.isEmpty()) {
            return;
        }
        // The id is taken at the pager's current index, so tab and event stay in step; e.g. the
        // third tab sends typeIds.get(2).
        EventBus.getDefault().post(new Pxevent(typeIds.get(pxVp.getCurrentItem()), joinStatus));
    }

    public void getTypeList() {
        Map<String, String> header = new HashMap<>();
        // The sign stored at login is sent as the ASPXAUTH header.
        header.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://training.example/api/mobile/GetTrainingTypeList?")
                        .addHeads(header).addParams(new HashMap<String, String>()).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        LogUtils.e("getTypeList", info.getRetDetail());
                        JSONObject json = new JSONObject(info.getRetDetail());
                        if ("401".equals(json.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(PxActivity.this);
                            return;
                        }
                        // getTypeList is called only from onCreate, so the id and name lists start
                        // empty and fill in the order the server lists the types.
                        JSONArray array = json.getJSONArray("Data");
                        for (int i = 0; i < array.length(); i++) {
                            typeIds.add(array.getJSONObject(i).getInt("Id"));
                            typeNames.add(array.getJSONObject(i).getString("Name"));
                        }
                        setPages();
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast(info.getRetDetail());
                        // A failed request still builds the pages with no types, which shows
                        // noDataIv and an empty pager.
                        setPages();
                    }
                });
    }

    void setPages() {
        noDataIv.setVisibility(typeIds.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < typeIds.size(); i++) {
            fragments.add(new PxFragment());
        }
        // All pages stay alive: each keeps its list and its EventBus registration.
        pxVp.setOffscreenPageLimit(Math.max(1, fragments.size()));
        pxVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the already built instances rather than new ones, so the fragments that
                // registered for refresh are the ones shown.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return typeNames.get(position);
            }
        });
        // Tabs take their titles from getPageTitle, so tab i reads typeNames.get(i).
        pxTab.setupWithViewPager(pxVp);
        // The fragments register with EventBus once they are attached, after this pass.
        pxVp.post(new Runnable() {
            @Override
            public void run() {
                postPxevent();
            }
        });
    }

    public void hide() {
        isShow = false;
        view_mask_bg.setVisibility(View.GONE);
        MyExamActivity.rotateArrowDownAnimation(pullIv);
        // Posted so listeners can follow the panel's open state; the string names the sending
        // screen.
        EventBus.getDefault().post(new Screenevent("PxActivity", false));
        // Slides the panel up by panelHeight over 200 ms; its visibility stays VISIBLE, and only
        // the mask is hidden.
        ObjectAnimator.ofFloat(ll_content_list_view, "translationY", 0, -panelHeight).setDuration(200).start();
    }

    public void show() {
        // A second tap on the filter bar closes the panel instead of opening it again.
        if (isShow) {
            hide();
            return;
        }
        ll_content_list_view.setVisibility(View.VISIBLE);
        view_mask_bg.setVisibility(View.VISIBLE);
        // The height is known only after layout, so the measuring and the slide-down run in a
        // one-shot layout listener that removes itself on its first call.
        ll_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                panelHeight = ll_content_list_view.getHeight();
                // Slides from just above its place (-panelHeight) to its laid-out position (0) in
                // 200 ms.
                ObjectAnimator.ofFloat(ll_content_list_view, "translationY", -panelHeight, 0).setDuration(200).start();
            }
        });
        MyExamActivity.rotateArrowUpAnimation(pullIv);
        // The adapter is rebuilt on every opening, with the selection read back from
        // MyApplication.
        setScreenAdapter();
        isShow = true;
        EventBus.getDefault().post(new Screenevent("PxActivity", true));
    }

    /** The join states; the value is sent as JoinStatus. */
    public void setScreenAdapter() {
        List<FilterEntity> data = new ArrayList<>();
        data.add(new FilterEntity(R.mipmap.normal, "全部", ""));
        data.add(new FilterEntity(R.mipmap.green_face, "已报名", "Join"));
        data.add(new FilterEntity(R.mipmap.gray_face, "未报名", "UnJoin"));
        data.add(new FilterEntity(R.mipmap.red_face, "审核中", "Audit"));
        screenAdapter = new ScreenAdapter(this, data);
        FilterEntity selected = MyApplication.getInstance().getPxSelectFilterEntity();
        // Without a stored choice, the first entry, 全部, is marked.
        screenAdapter.setSelectedEntity(selected != null ? selected : screenAdapter.getItem(0));
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterEntity entity = screenAdapter.getItem(position);
                // Stored on MyApplication so the mark survives the adapter being rebuilt on the
                // next show().
                MyApplication.getInstance().setPxSelectFilterEntity(entity);
                screenAdapter.setSelectedEntity(entity);
                joinStatus = entity.value;
                hide();
                // Closes the panel and reloads the shown type with the new status.
                postPxevent();
            }
        });
    }
}
