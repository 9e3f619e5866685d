/*
 * Shows a skill radar chart and a list of recommended courses for the signed-in user, loaded by
 * two asynchronous requests that each carry the user's sign in an ASPXAUTH header. onCreate must
 * bind views before wiring listeners and loading, because every later step reads fields that
 * initView assigns. Course responses fill the adapter and stop the swipe spinner, while the skill
 * response builds the two radar data sets through setData. A pull-to-refresh reloads only the
 * courses; the skill chart is filled once, when the skill response arrives.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.IntelligentAdapter;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.bean.UserSkill;
import com.sytanix.chongqing.utils.DialogShowUtils;
import com.sytanix.chongqing.widget.ChartBase;
import com.sytanix.chongqing.widget.RadarMarkerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ChartBase, which supplies mParties and showToast as used below.
 */
public class IntelligenceActivity extends ChartBase{
    RecyclerView intelligenceRv;
    RelativeLayout backRat;
    private LinearLayoutManager mLinearLayoutManager;
    IntelligentAdapter mIntelligentAdapter;
    /**
     * Holds the chart's x axis once loadDatas has set it up, so setData can attach the skill-name
     * formatter later.
     */
    XAxis xAxis;
    SwipeRefreshLayout commentSrlt;
    /**
     * Sent as the page parameter; the adapter is fed only while it is 1, which is its value on
     * first load and after each refresh.
     */
    int currentPage=1;
    RelativeLayout contentRat;
    RelativeLayout moreRat;
    private RadarChart mChart;
    private Typeface tf;
    protected Typeface mTfLight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // initView must run before the other three calls, since initListener, loadDatas and
        // initPullRefresh all dereference views that it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligence);
        initView();
        initListener();
        loadDatas();
        initPullRefresh();

    }

    private void loadDatas() {

        // The typeface is loaded before the axes and legend use it, and setData reuses it for the
        // value text.
        mTfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        // Both requests are started before the chart is styled, so styling and data delivery rely
        // on the callbacks being handled after this method returns.
        getCourseRequest(currentPage,2);
        getGetUserSkill();
        mChart.setBackgroundColor(Color.rgb(60, 65, 82));
        mChart.getDescription().setEnabled(false);
        RadarMarkerView mv = new RadarMarkerView(this, R.layout.radar_markerview);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        mChart.setBackgroundColor(Color.WHITE);
        mChart.setWebLineWidth(1.5f);
        mChart.setWebLineWidthInner(1f);
        mChart.setWebAlpha(100);
        mChart.setCameraDistance(2f);
        mChart.animateXY(
                1400, 1400,
                Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

        mChart.setRotationEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        // Copies the local axis into the field that setData reads when building the label
        // formatter.
        this.xAxis=xAxis;
        xAxis.setTypeface(mTfLight);
        xAxis.setTextSize(9f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setTextColor(Color.GRAY);

        YAxis yAxis = mChart.getYAxis();
        yAxis.setTypeface(mTfLight);
        yAxis.setLabelCount(6, false);
        yAxis.setTextSize(9f);
        // The value axis is fixed at 0 to 80, so skill and required values above 80 are drawn past
        // the outer web ring; its six labels are hidden.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(80f);
        yAxis.setDrawLabels(false);
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setDrawInside(false);
        l.setTypeface(mTfLight);
        l.setTextColor(Color.GRAY);
        l.setXEntrySpace(20f);
        l.setYEntrySpace(2f);
        l.setFormSize(15);
        l.setMaxSizePercent(100f);
        l.setFormToTextSpace(2f);

    }
    public void initPullRefresh() {

        commentSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then resets to page 1 and re-requests two courses; the skill chart
                // is not reloaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage=1;
                        getCourseRequest(currentPage,2);
                    }
                }, 500);
            }
        });
    }

    public void getCourseRequest(int pageIndex, int pageSize){

        Map<String, String> heads= new HashMap<>();
        // String concatenation turns a null sign into the text "null" rather than failing.
        heads.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> params=new HashMap<>();
        params.put("page",""+pageIndex);
        params.put("Rows",""+pageSize);
        HttpInfo httpInfo = HttpInfo.Builder()
                .setUrl("https://portal.example/api/mobile/RecommendCourse?")
                .addHeads(heads)
                .addParams(params)
                .build();

        OkHttpUtil util=OkHttpUtil.Builder().build(this);
        util.doPostAsync(httpInfo, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The spinner is stopped on both success and failure, so a refresh never stays
                // spinning after a response.
                commentSrlt.setRefreshing(false);
                String response=info.getRetDetail();
                Log.e("Intelligence",response);
                JSONObject json=new JSONObject(response);
                // A Type of "401" means the session is no longer valid, so the logout dialog is
                // shown and Data is not parsed.
                if("401".equals(json.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(IntelligenceActivity.this);
                }else{

                    // Course data arrives as an object whose List field holds the course array,
                    // unlike the skill response, whose Data is the array itself.
                    JSONObject object=json.getJSONObject("Data");
                    JSONArray jsonArray=object.getJSONArray("List");

                    List<CourseInfo> courseInfos=JsonUitl.stringToList(jsonArray.toString(),CourseInfo.class);

                    if(currentPage==1){
                        commentSrlt.setRefreshing(false);
                        // Results reach the adapter only for page 1, through AddHeaderItem.
                        mIntelligentAdapter.AddHeaderItem(courseInfos);
                    }
                }


            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                commentSrlt.setRefreshing(false);
                showToast(info.getRetDetail());
            }
        });
    }

    public void setData(List<UserSkill> userSkillList) {

        // entries1 holds the user's skill values and entries2 the required values; both are filled
        // at the same index for each skill, so the two radar shapes line up skill by skill.
        ArrayList<RadarEntry> entries1 = new ArrayList<>();
        ArrayList<RadarEntry> entries2 = new ArrayList<>();
        final String[] skillNames=new String[6];

        // At most six skills fit here, because skillNames has a fixed length of 6 and index i is
        // written without a bound check; a seventh skill throws ArrayIndexOutOfBoundsException.
        for (int i=0;i<userSkillList.size();i++){
            // Each skill name is written both into the inherited mParties array and into the local
            // skillNames array that the formatter captures.
            mParties[i]=userSkillList.get(i).getSkillName();
            entries1.add(new RadarEntry((float) userSkillList.get(i).getSkillValue()));
            entries2.add(new RadarEntry((float) userSkillList.get(i).getRequiredValue()));
            skillNames[i]=userSkillList.get(i).getSkillName();
        }
            xAxis.setValueFormatter(new IAxisValueFormatter() {
               @Override
               public String getFormattedValue(float value, AxisBase axis) {
                   // The axis value is an entry index; the modulo wraps it, so 7 maps to 7 % 6 = 1
                   // and shows the second skill's name. With fewer than six skills, the unfilled
                   // slots are null.
                   return skillNames[(int) value % skillNames.length];
               }
           });


        // The first set, drawn in red, comes from the skill values; the second set, in dark grey,
        // comes from the required values.
        RadarDataSet set1 = new RadarDataSet(entries1, "您的能力指数");
        set1.setColor(Color.parseColor("#B93221"));
        set1.setFillColor(Color.parseColor("#B93221"));
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);

        RadarDataSet set2 = new RadarDataSet(entries2, "学员平均指数");
        set2.setColor(Color.parseColor("#515151"));
        set2.setFillColor(Color.parseColor("#515151"));
        set2.setDrawFilled(true);
        set2.setLineWidth(2f);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);
        sets.add(set2);

        RadarData data = new RadarData(sets);
        data.setValueTypeface(mTfLight);
        data.setValueTextSize(8f);
        // Per-point numbers are turned off, so the text size, colour and typeface set here only
        // take effect if values are drawn again.
        data.setDrawValues(false);
        data.setValueTextColor(Color.WHITE);

        // invalidate forces a redraw with the new data.
        mChart.setData(data);
        mChart.invalidate();
    }

    public void initView() {

        contentRat=findViewById(R.id.contentRat);
        intelligenceRv=findViewById(R.id.intelligenceRv);
        backRat=findViewById(R.id.intelligence_backRat);
        mChart=findViewById(R.id.raderView);
        commentSrlt=findViewById(R.id.commentSrlt);
        moreRat=findViewById(R.id.moreRat);
        commentSrlt.setColorSchemeColors(Color.RED);
        // The spinner shows from the start and is cleared by the first course response.
        commentSrlt.setRefreshing(true);

        mLinearLayoutManager = new LinearLayoutManager(IntelligenceActivity.this,LinearLayoutManager.VERTICAL,false);
        intelligenceRv.setItemAnimator(new DefaultItemAnimator());

        intelligenceRv.setLayoutManager(mLinearLayoutManager);

        // The adapter starts empty and is filled by the first course response.
        mIntelligentAdapter=new IntelligentAdapter(this);
        intelligenceRv.setAdapter(mIntelligentAdapter);

    }

    public void initListener() {
        moreRat .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full intelligence list screen, with no extras.
                Intent intent=new Intent(IntelligenceActivity.this,IntelligenceMoreActivity.class);
                startActivity(intent);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the article viewer with a fixed URL and a Title extra of "1";
                // FLAG_ACTIVITY_NEW_TASK is added to the intent.
                Intent intent=new Intent(IntelligenceActivity.this, ArticleDetialActivity.class);

                intent.putExtra("URL","http://test.example/Content/Page/index.html");
                intent.putExtra("Title","1");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


    }

    public void getGetUserSkill() {

        Map<String,String> heads=new HashMap<>();
        heads.put("ASPXAUTH",""+User.getInstance().getSign());
        // Unlike the course request, this one sends no parameters and is made a POST through
        // setRequestType on the default client.
        HttpInfo info= HttpInfo.Builder()
                .addHeads(heads)
                .setUrl("https://portal.example/api/mobile/GetUserSkill?")
                .setRequestType(HttpInfo.POST)
                .build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the detail is read but not shown, and the chart stays without data.
                info.getRetDetail();
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {

                Log.e("getGetUserSkill",info.getRetDetail());
                String response=info.getRetDetail();
                Log.e("getGetUserSkill",response);
                JSONObject jsonObject;
                try {
                    jsonObject=new JSONObject(response);
                    if("401".equals(jsonObject.optString("Type"))){
                        DialogShowUtils.showLoginOutDialog(IntelligenceActivity.this);
                    }else{
                        // Data is read directly as the skill array; a missing or non-array Data
                        // throws JSONException, which the catch below only prints.
                        JSONArray jsonArray =jsonObject.getJSONArray("Data");
                        List<UserSkill> userSkills= JsonUitl.stringToList(jsonArray.toString(),UserSkill.class);
                        if(userSkills!=null){

                            // setData runs only for a non-null list, and an empty list yields an
                            // empty chart. More than six skills would overflow the fixed-size name
                            // array in setData.
                            setData(userSkills);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
