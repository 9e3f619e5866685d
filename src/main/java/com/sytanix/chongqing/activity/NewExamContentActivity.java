/*
 * Runs a timed questionnaire screen. It fetches the questions for the exam id passed in the
 * Intent, shows one question per ViewPager page, counts down the time limit and posts the
 * collected answers to the server. onCreate binds views, reads the Intent and starts the fetch,
 * then wires the listeners. The fetch callback builds dataItems, one page view per question and
 * one placeholder SaveQuestionInfo per question in questionInfos, then installs the adapter and
 * starts the clock. A java.util.Timer sends handlerTime a message each second; handlerStopTime
 * starts (1) or stops (0) that Timer for pauses, dialogs and the back key. uploadExamination turns
 * questionInfos into a JSON body, and submitAnswer sends it and opens the result screen on
 * success.
 */
package com.sytanix.chongqing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.adapter.ExamSubmitAdapter;
import com.sytanix.chongqing.bean.AnswerItem;
import com.sytanix.chongqing.bean.ExamListInfo;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.SaveQuestionInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.TimeUtil;
import com.sytanix.chongqing.utils.ToastUtil;
import com.sytanix.chongqing.widget.NoScrollHorizontalViewPager;
import com.sytanix.chongqing.widget.ViewPagerScroller;

import exam.bean.AnSwerInfo;
import exam.bean.ListInfo;
import exam.bean.OptionItemsBean;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线考试
 */
public class NewExamContentActivity extends BaseActivity {

    RelativeLayout examBackRat;
    TextView tv_exam_total;
    SwipeRefreshLayout refreshLayout;
    TextView examTitleTv,timeLimitTv;
    NoScrollHorizontalViewPager viewPager;
    ExamSubmitAdapter pagerAdapter;
    Button btn_exam_previous, btn_exam_next;
    /**
     * Only dismissed in onDestroy when set; nothing in this class assigns it.
     */
    AlertDialog showSubmitDlg;//提示内容dialog
    /**
     * Filled with TimeUtil.getNowTime() once the questions have loaded and the clock has been
     * asked to start.
     */
    String  startTime;//考试的开始时间
    /**
     * Read from the "examinfo" Intent extra; supplies the title and time limit and is passed on to
     * the result screen.
     */
    ExamListInfo examListInfo;
    /**
     * index comes from the Intent and is only forwarded to the result screen; isFirst counts ticks
     * that find the clock at 00:00, so the automatic submit runs on the first such tick only.
     */
    int index,isFirst;
    Timer timer;
    TimerTask timerTask;
    public List<Map<String, SaveQuestionInfo>>  list = new ArrayList<>();
    /**
     * After loading it holds one entry per question in page order, created with only the question
     * id set; answer text and content are added to these entries later.
     */
    public List<SaveQuestionInfo> questionInfos = new ArrayList<>(); //主要用此保存答题结果
    /**
     * One AnSwerInfo per question, in the order the server returned them; its size is the page
     * count used by the counter and the next-button label.
     */
    List<AnSwerInfo> dataItems = new ArrayList<AnSwerInfo>();
    /**
     * Remaining time split into minutes and seconds; handlerTime counts them down by one second
     * per tick.
     */
    int minute = 0, second = 0 ; //计时器(分 秒)
    /**
     * Time limit in seconds, from the exam's minute limit times 60; 0 means no limit, and then the
     * clock is never started.
     */
    private int time; //计时器(s);
    private String ExamID= "";
    ImageView iv_exam_pull;
    LinearLayout ll_exam_pull;
    private PopupWindow mPopWindow;
    private ProgressDialog progressDialog;
    /**
     * This class only reads these static selections and resets them to empty after saving. Being
     * static, they are shared by every instance of the activity.
     */
    static String isSingleSelect; //选项选中状态
    static String panduanSelect; //判断题选中状态
    static String isSinglejianda; //主要用此保存简答题选项
    /**
     * Keyed by question index; the list holds the option strings chosen for a multiple-choice
     * question.
     */
    static Map<Integer,List<String>> multiSelectMap; //多选题选中的选项
    
    /**
     * Set whenever the clock is stopped for a dialog, the back key or onPause; onResume restarts
     * the clock only when it is set.
     */
    boolean isPause=false;

    /**
     * One inflated page per question, in the same order as dataItems and questionInfos.
     */
    List<View> viewItems = new ArrayList<>();

   
    /**
     * Runs on the thread whose Looper the Handler was created on, so view updates from the Timer
     * thread pass through here. Each message is one second. For example, minute=1, second=0
     * becomes minute=0, second=59 and shows "00:59".
     */
    Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The colour is chosen from minute before this tick's decrement, so the text turns red
            // once fewer than two whole minutes remain.
            if(minute < 2) {
                timeLimitTv.setTextColor(Color.RED);
            }else {
                timeLimitTv.setTextColor(Color.BLACK);
            }
            // Zero minutes and zero seconds means time is up: submit once, show 00:00 and cancel
            // the Timer so no more ticks arrive.
            if(minute == 0) {
                if (second == 0) {
                    isFirst++ ;
                    if(isFirst == 1) {
                        //考试结束提交卷子
                        showExamTimeEnd();
                    }
                    timeLimitTv.setText("00:00");
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }
                } else {
                    // Minutes are 0 here, so the text is always prefixed "0"; a second below 10
                    // gets a second zero, for example 0:7 shows "00:07".
                    second--;
                    if(second>=10) {
                        timeLimitTv.setText("0" + minute + ":" + second);
                    }else {
                        timeLimitTv.setText("0" + minute + ":0" + second);
                    }
                }
            } else {
                // A full minute rolls over: 5:00 becomes 4:59. Minutes of 10 or more are printed
                // without padding.
                if (second == 0) {
                    second = 59;
                    minute--;
                    if(minute >= 10) {
                        timeLimitTv.setText(minute + ":" + second);
                    }else {
                        timeLimitTv.setText("0" + minute + ":" + second);
                    }
                } else {
                    // Plain second decrement with zero padding on each part, for example 12:09 or
                    // 03:45.
                    second--;
                    if (second>=10){

                        if(minute >= 10) {
                            timeLimitTv.setText(minute + ":" + second);
                        }else {
                            timeLimitTv.setText("0" + minute + ":" + second);
                        }
                    }else {
                        if(minute >= 10) {
                            timeLimitTv.setText(minute + ":0" + second);
                        }else {
                            timeLimitTv.setText("0" + minute + ":0" + second);
                        }
                    }
                }
            }
        }
    };
    /**
     * 停止(0)或开始(1)计时
     */
    private Handler handlerStopTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 0 stops the Timer and 1 (re)creates and schedules it; any other value does nothing.
            switch (msg.what) {
                case 0:
                    stopTime();
                    break;
                case 1:
                    startTime();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Per question index, whether an option was chosen; the single-choice and true/false branches
     * of LinearOnClickListener read it to block moving forward without an answer. This class only
     * reads it.
     */
    private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    boolean isNext = false;

    /**
     * Views must be bound before loadDatas, because loadDatas writes the title and the fetch
     * callback fills the pager; listeners come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_exam_content);
        initViews();
        loadDatas();
        initListener();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The refresh layout is used only as a loading spinner: pull-to-refresh is disabled and it
     * starts spinning until the questions arrive or the request fails.
     */
    public void initViews() {
        refreshLayout = findViewById(R.id.srl_eaxm_refreshcontent);
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setRefreshing(true);
        viewPager = findViewById(R.id.vp_eaxm_content);
        examBackRat = findViewById(R.id.rv_exam_BackRat);
        examTitleTv = findViewById(R.id.tv_exam_Title);
        timeLimitTv = findViewById(R.id.tv_exam_timeLimit);
        // Must come after viewPager is found, since the custom scroller is installed on that
        // instance.
        initViewPagerScroll();
        tv_exam_total = findViewById(R.id.tv_exam_total);
        btn_exam_previous = findViewById(R.id.btn_exam_previous);
        btn_exam_next = findViewById(R.id.btn_exam_next);
        iv_exam_pull = findViewById(R.id.iv_exam_pull);
        ll_exam_pull = findViewById(R.id.ll_exam_pull);
    }

    /**
     * 加载考试数据
     */
    public void loadDatas() {

        // The question request starts before the rest of the Intent is read; its callback later
        // uses time to decide whether to start the clock.
        ExamID = getIntent().getStringExtra("ExamId");

        getExamContent(ExamID);

        // Throws if the "examinfo" extra is missing, and parseInt below throws if the time limit
        // is not an integer string.
        examListInfo = (ExamListInfo) getIntent().getSerializableExtra("examinfo");
        examTitleTv.setText(examListInfo.getExamTitle());
        index = getIntent().getIntExtra("index",0);
        // The limit is in minutes; for example "30" gives time=1800 seconds.
        time = Integer.parseInt(examListInfo.getTimeLimit())*60;
        LogUtils.e("getTimeLimit",examListInfo.getTimeLimit()+"   ");
        if (time != 0) {
            minute = time;
            second = 0;

            // Splits the seconds into minutes and a remainder; for 1800 this gives minute=30,
            // second=0. Because time is a multiple of 60, second always ends up 0 here.
            minute=time/60;
            second=time-minute*60;
        }
    }

    /**
     * POSTs the exam id with the user's sign in the ASPXAUTH header and, on success, builds the
     * question list, the pages and the answer placeholders.
     */
    public void getExamContent(String EId) {

        Map<String, String> heads = new HashMap<>();
        // The sign is concatenated with "" so a null sign is sent as the text "null" instead of
        // failing.
        heads.put("ASPXAUTH",User.getInstance().getSign()+"");

        Map<String, String> params = new HashMap<>();
        params.put("Id", EId);
            OkHttpUtil.Builder()
                .build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://api.example/api/mobile/GetQuestionNaireQuestions?")
                        .addHeads(heads)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        LogUtils.e("submitAnswer",info.getRetDetail());
                        // Type 1 means success, 0 means the server refused: show its message and
                        // close. Any other type leaves the spinner running and nothing shown.
                        if (httpResult.getType() == 1) {
                            String json = info.getRetDetail();
                            // Expected shape: Data.List is an array of questions, each with Id,
                            // Title, Type, Target and Options.OptionItems of {OptionId,
                            // OptionTitle}; a missing key throws JSONException out of the
                            // callback.
                            JSONArray jsonArray = new JSONObject(json).getJSONObject("Data").getJSONArray("List");
                            List<ListInfo> listInfos = new ArrayList<>();
                            for (int i = 0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ListInfo listInfo = new ListInfo(jsonObject.getInt("Id"),jsonObject.getString("Title"),jsonObject.getString("Type"),jsonObject.getDouble("Target"));
                                JSONArray optionArray = jsonObject.getJSONObject("Options").getJSONArray("OptionItems");
                                List<OptionItemsBean> optionItems = new ArrayList<>();
                                for (int j = 0;j <optionArray.length();j++){
                                    JSONObject optionObject = optionArray.getJSONObject(j);
                                    optionItems.add(new OptionItemsBean(optionObject.getString("OptionId"),optionObject.getString("OptionTitle")));
                                }
                                ListInfo.OptionsBean optionsBean = new ListInfo.OptionsBean();
                                optionsBean.setOptionItems(optionItems);
                                listInfo.setOptions(optionsBean);
                                listInfos.add(listInfo);

                            }
                            // With an empty list no pages are built, the clock does not start and
                            // the spinner keeps spinning.
                            if (listInfos != null && listInfos.size()>0) {
                                for (ListInfo listInfo :
                                        listInfos) {
                                    AnSwerInfo anSwerInfo = new AnSwerInfo();
                                    anSwerInfo.setQuestionId(String.valueOf(listInfo.getId()));
                                    anSwerInfo.setQuestionName(listInfo.getTitle());
                                    anSwerInfo.setQuestionType(listInfo.getType());
                                    List<AnswerItem> answerItems = new ArrayList<>();
                                    for (OptionItemsBean OptionItem :
                                            listInfo.getOptions().getOptionItems()) {
                                        AnswerItem answerItem = new AnswerItem();
                                        // The option title goes into the item flag and the option
                                        // id into the item title, and ExamSubmitAdapter reads
                                        // these fields from the AnSwerInfo.
                                        answerItem.setThemeItemFlag(OptionItem.getOptionTitle());
                                        answerItem.setThemeItemTitle(OptionItem.getOptionId());
                                        answerItems.add(answerItem);
                                    }
                                    anSwerInfo.setAnswerItemList(answerItems);
                                    dataItems.add(anSwerInfo);
                                }
                                // Keeps the three lists index-aligned: page i, dataItems i and
                                // questionInfos i describe the same question, which the
                                // next-button check relies on.
                                for (int i = 0; i < dataItems.size(); i++) {
                                    viewItems.add(getLayoutInflater().inflate(R.layout.viewpager_exam_item,null));
                                    final SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                                    questionInfo.setQuestionId(dataItems.get(i).getQuestionId());
                                    questionInfos.add(questionInfo);
                                }
                                // time is 0 for an unlimited exam, which shows a fixed label
                                // instead of starting the clock.
                                if (time == 0) {
                                    timeLimitTv.setText("无限制");
                                }else {
                                    Message message = new Message();
                                    message.what = 1;
                                    handlerStopTime.sendMessage(message);
                                }
                                startTime=TimeUtil.getNowTime();
                                refreshLayout.setRefreshing(false);
                                pagerAdapter = new ExamSubmitAdapter(NewExamContentActivity.this, viewItems, dataItems);
                                tv_exam_total.setText("1 / " + dataItems.size());
                                viewPager.setAdapter(pagerAdapter);
                                // Keeps every page alive, so the answers chosen on a page stay on
                                // screen when the user moves away and back.
                                viewPager.setOffscreenPageLimit(dataItems.size());
                                viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (httpResult.getType() == 0){
                            showToast(httpResult.getMessage());
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Only stops the spinner and shows the error text; no pages are built and
                        // there is no retry.
                        refreshLayout.setRefreshing(false);
                        showToast(info.getRetDetail());
                    }
                });
    }

    /**
     * Builds {"ExamId": id, "Data": [{"QuestionId", "Answer", "Content"}, ...]} from the saved
     * answers in list order, then hands it to submitAnswer.
     */
    public void uploadExamination(List<SaveQuestionInfo> list) throws JSONException {

        for (SaveQuestionInfo info : list){
            Log.e("zzzzzzzzzzzzzzzzz",info.getQuestionSelect()+"    ");
        }

        JSONObject mainJsonobj = new JSONObject();
        mainJsonobj.put("ExamId",ExamID);
        JSONArray jsonObjarray = new JSONArray();


        for (int i =0;i<list.size() ;i++){
            JSONObject jsonObj = new JSONObject();
            SaveQuestionInfo saveQuestionInfo = list.get(i);
            jsonObj.put("QuestionId",saveQuestionInfo.getQuestionId());
            // Type "2" answers are concatenated option letters; sorting makes the order
            // independent of click order, for example "CA" is sent as "AC". Type "3" sends no
            // Answer key at all.
            if ("2".equals(saveQuestionInfo.getQuestionType())){
                char[] chars = saveQuestionInfo.getQuestionSelect().toCharArray();
                Arrays.sort(chars);
                String s = new String(chars);
                jsonObj.put("Answer",s);
            }else if ("3".equals(saveQuestionInfo.getQuestionType())){

            }else {
                jsonObj.put("Answer",saveQuestionInfo.getQuestionSelect());
            }

            // A comma list becomes a JSON array that is then stored as a string, for example "a,b"
            // becomes the string ["a","b"].
            if (!TextUtils.isEmpty(saveQuestionInfo.getContent())){
                String split[] =  saveQuestionInfo.getContent().split(",");
                JSONArray jsonArray  = new JSONArray();
                for (int j =0;j <split.length;j++){
                    jsonArray.put(split[j]);
                }
                jsonObj.put("Content",jsonArray.toString());
            }

            // Puts entries by index, so Data has exactly one element per saved answer in list
            // order.
            jsonObjarray.put(i,jsonObj);
        }
        mainJsonobj.put("Data",jsonObjarray);

        submitAnswer(mainJsonobj);
    }

    /**
     * Sends the JSON as the POST body with the same auth header; on type 1 it opens
     * ExamResultActivity with the original index and exam info and closes this screen, otherwise
     * it shows the server message.
     */
    public void submitAnswer(JSONObject jsonObject) {

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH",User.getInstance().getSign()+"");

            OkHttpUtil.getDefault(this)
                .doAsync(
                HttpInfo.Builder().setUrl("https://api.example/api/mobile/InsertQuestionNaireResults?")
                        .addHeads(heads)
                        .addParamJson(jsonObject.toString())
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        LogUtils.e("submitAnswer",info.getRetDetail());
                        if (httpResult.getType() == 1) {
                            new JSONObject(info.getRetDetail());
                            Intent intent = new Intent(NewExamContentActivity.this,ExamResultActivity.class);
                            intent.putExtra("index",index);
                            intent.putExtra("examinfo",examListInfo);
                            startActivity(intent);
                            finish();
                        } else {
                            showToast(httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast(info.getRetDetail());
                    }
                });
    }

    /**
     * 考试时间结束后自动提交
     */
    public void showExamTimeEnd() {
        // Waits two seconds before uploading, so the toast is visible first; the upload is not
        // cancelled if the activity closes meanwhile.
        showToast("考试时间结束！将自动提交考试成绩");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadExamination(questionInfos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, 2000);

    }

    /**
     * 考试中底部提交按钮
     */
    public void SumbitExam(String title,String content,int dlgType) {

        // The flag is set before the dialog shows, so an onPause/onResume while the dialog is open
        // restarts the clock.
        isPause=true;
        showExamDialog(title,content,dlgType);
        Message message = new Message();
        message.what = 0;
        handlerStopTime.sendMessage(message);
    }



    /**
     * dlgType 2 means confirm submits the answers, any other value means confirm closes the
     * screen. Cancel, back or a tap outside restarts the clock when the exam is timed.
     */
    public void showExamDialog(String title,String content,int dlgType) {

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(true);
        // The custom layout is set on the window after show(); an AlertDialog builds its own
        // content when first shown, which would otherwise replace it.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlgContent = (TextView) window.findViewById(R.id.dialog_content);
        dlgContent.setText(content);

        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confirm = (Button) window.findViewById(R.id.btn_confim);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                isPause=false;
                // An unlimited exam (time 0) has no clock to restart.
                if(time!=0) {
                    Message message = new Message();
                    message.what = 1;
                    handlerStopTime.sendMessage(message);
                }
            }
        });
        // Back or a tap outside closes the dialog as the cancel button does, timer included.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btn_cancel.performClick();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // After a confirmed submit the clock stays stopped until the upload finishes and
                // the screen closes, or until the user returns to it.
                if (dlgType == 2) {
                    try {
                        uploadExamination(questionInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();

                }
            }
        });
    }

    /**
     * A non-cancellable message dialog whose single button closes the activity.
     */
    public void showExamResultDialog(String content) {

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_submit_exam_result);
        TextView dlgContent = (TextView) window.findViewById(R.id.dialog_content);
        dlgContent.setText(content);

        Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });
    }

    /**
     * 用自定义的Scroller替换ViewPager的mScroller
     */
    private void initViewPagerScroll() {
        try {
            // Replaces ViewPager's private scroller by reflection so page changes use
            // ViewPagerScroller; if the field is absent or not accessible the exception is
            // swallowed and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            // 自定义mScroller
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

    }

    public void initListener() {
        // The header back area behaves like the hardware back key: stop the clock and ask whether
        // to leave (dialog type 1).
        examBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause=true;
                showExamDialog("退出提示","是否确认退出当前问卷调查？",1);

                Message message = new Message();
                message.what = 0;
                handlerStopTime.sendMessage(message);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Counter is 1-based, for example page index 2 of 10 shows "3 / 10". The last page
                // turns the next button into the submit button.
                tv_exam_total.setText(position + 1 + " / " + dataItems.size());
                if (position + 1 == dataItems.size()) {
                    btn_exam_next.setText("交卷");
                } else {
                    btn_exam_next.setText("下一题");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        btn_exam_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already on the first page: show a toast instead of moving.
                if (viewPager.getCurrentItem() == 0) {
                    ToastUtil.showToast("已经是第一题");
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
        btn_exam_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page every question must have a selection or content before the
                // submit dialog appears; the first empty one stops the check with a toast.
                if ((viewPager.getCurrentItem() + 1) == viewItems.size()) {
                    for (int i = 0; i < questionInfos.size(); i++) {
                        if (TextUtils.isEmpty(questionInfos.get(i).getQuestionSelect()) && TextUtils.isEmpty(questionInfos.get(i).getContent())){
                            ToastUtil.showToast("请先回答当前题目！");
                            return;
                        }
                    }
                    SumbitExam("交卷提醒","是否确认提交调查问卷结果?",2);

                } else {
                    int position = viewPager.getCurrentItem();

                    // questionInfos is indexed by page position here, so this relies on the lists
                    // staying in page order.
                    if (TextUtils.isEmpty(questionInfos.get(position).getQuestionSelect()) && TextUtils.isEmpty(questionInfos.get(position).getContent())){
                        ToastUtil.showToast("请先回答当前题目");
                        return;
                    }
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

                }
            }
        });

        // Runs once during onCreate, while viewItems is usually still empty because it is filled
        // by the network callback; with no pages, 0 never equals -1 and the label is left alone.
        if ((viewPager.getCurrentItem()) == viewItems.size() - 1) {
            btn_exam_next.setText("交卷");
        }
    }

    @Override
    protected void onPause() {
        // The clock stops whenever the screen leaves the foreground, so time spent away is not
        // counted.
        isPause=true;
        Message message = new Message();
        message.what = 0;
        handlerStopTime.sendMessage(message);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Restarts only if something paused it; the first onResume after onCreate does nothing,
        // and the fetch callback starts the clock instead.
        if(isPause) {
            // 不限时的考试不计时
            if (time != 0) {
                Message message = new Message();
                message.what = 1;
                handlerStopTime.sendMessage(message);
            }
            isPause=false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the Timer so no more ticks are sent after the activity is gone.
        stopTime();
        minute = -1;
        second = -1;
        if (showSubmitDlg != null && showSubmitDlg.isShowing()) {
            showSubmitDlg.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: it stops the clock and asks whether to leave instead of
        // closing the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            isPause=true;
            showExamDialog("退出提示","是否确认退出当前问卷调查？",1);

            Message message = new Message();
            message.what = 0;
            handlerStopTime.sendMessage(message);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开始计时
     */
    private void startTime() {
        // A TimerTask cannot be scheduled twice, so any old task is cancelled and a new one is
        // made each start. stopTime nulls a cancelled Timer, so a new Timer is created here too.
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if(timerTask==null){
            // Runs on the Timer's background thread and only posts a tick message, leaving the
            // countdown and view updates to handlerTime.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    handlerTime.sendMessage(message);
                }
            };
        }
        // Zero delay means the first tick comes at once; starting from 30:00 the screen shows
        // 29:59 right away, then one tick per 1000 ms.
        if (timer != null && timerTask != null )
            timer.schedule(timerTask, 0, 1000);
    }
    /**
     * 停止计时
     */
    private void stopTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask=null;
        }
    }
    /**
     * 向下箭头动画
     */
    public static void rotateArrowDownAnimation(ImageView mArrow) {
        // A null arrow is ignored.
        if (mArrow == null) {
            return;
        }
        // Rotates from 180 to 0 degrees about the view's centre over 200 ms; fillAfter keeps the
        // final angle after the animation ends.
        RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        mArrow.startAnimation(animation);
    }

    /**
     * 显示考试选项(PopupWindow)
     */

    public void showExamPopwindow() {
        // Shows a bottom sheet with one numbered cell per question; tapping a cell jumps the pager
        // to that question and closes the popup.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_exam_select, null);
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setAnimationStyle(R.style.ExamSelectDialogAnimation);
        // Outside touches with a focusable window and a background drawable let a tap outside
        // dismiss the popup.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.update();
        GridView gridView = (GridView) contentView.findViewById(R.id.gv_eaxm_select);
        List<String> selects = new ArrayList<>();
        // Labels are 1-based question numbers, one per saved answer entry.
        for (int i = 0; i < questionInfos.size(); i++) {
            selects.add((i + 1) + "");
        }
        // GridViewAdapter is an inner class of LinearOnClickListener, so a throwaway listener
        // instance is made just to create the adapter.
        gridView.setAdapter(new LinearOnClickListener(0, false, 0).new GridViewAdapter(this, selects));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(position);
                mPopWindow.dismiss();
            }
        });
        // The popup is placed at the bottom using a newly inflated copy of this screen's layout as
        // the parent view.
        View mainView = LayoutInflater.from(this).inflate(R.layout.activity_new_exam_content, null);
        mPopWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A click handler that saves the answer for question mDataPosition and then moves the pager to
     * mPosition; moving forward requires an answer, moving back does not.
     */
    class LinearOnClickListener implements View.OnClickListener {
        private int mPosition;
        private int mDataPosition;
        private boolean mIsNext;

        /**
         * position is the target page, dataPosition the question being left.
         */
        public LinearOnClickListener(int position, boolean isNext, int dataPosition) {
            mPosition = position;
            mDataPosition = dataPosition;
            mIsNext = isNext;
        }

        @Override
        public void onClick(View v) {

            // The direction is taken from the two indexes: one ahead is forward, one behind is
            // back, and any other gap keeps the previous direction.
            if (mPosition == mDataPosition + 1) {
                isNext = true;
            } else if (mPosition == mDataPosition - 1) {
                isNext = false;
            }
            // A target of -1 means the user tried to go back from the first page; nothing is
            // saved.
            if (mPosition == -1) {
                Toast.makeText(NewExamContentActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
                return;
            }
            // Question types are compared as strings: "3" text answer, "1" single choice, "2"
            // multiple choice, and anything else is treated as true/false.
            if (dataItems.get(mDataPosition).getQuestionType().equals("3")) {

                // Saved answers are matched by question title, not id, so two questions with the
                // same title share one entry.
                for (int i =0;i<questionInfos.size();i++){//判断该题之前是否存在，如果存在就删除
                    if (questionInfos.get(i).getQuestionTitle().equals(dataItems.get(mDataPosition).getQuestionName())){
                        questionInfos.remove(questionInfos.get(i));
                    }
                }
                // The new entry is appended, so after a save this question's entry sits at the end
                // of questionInfos.
                questionInfos.add(new SaveQuestionInfo(dataItems.get(mDataPosition).getQuestionId(),dataItems.get(mDataPosition).getQuestionType(),dataItems.get(mDataPosition).getQuestionName(),isSinglejianda,""));
                setCurrentView(mPosition);
                isSinglejianda = "";
            } else if (dataItems.get(mDataPosition).getQuestionType().equals("1")) {
                // Going back always saves; going forward needs a map entry. The inner test then
                // saves when going back or when the entry is null or true, so forward with
                // {3:false} shows the toast.
                if ((map.containsKey(mDataPosition)) || !isNext) {
                    if (!isNext || map.get(mDataPosition) == null || map.get(mDataPosition)) {
                        for (int i =0;i<questionInfos.size();i++){//判断该题之前是否存在，如果存在就删除
                            if (questionInfos.get(i).getQuestionTitle().equals(dataItems.get(mDataPosition).getQuestionName())){
                                questionInfos.remove(questionInfos.get(i));
                            }
                        }
                        questionInfos.add(new SaveQuestionInfo(dataItems.get(mDataPosition).getQuestionId(),dataItems.get(mDataPosition).getQuestionType(),dataItems.get(mDataPosition).getQuestionName(),isSingleSelect,""));
                        setCurrentView(mPosition);
                        isSingleSelect = "";
                    } else {
                        Toast.makeText(NewExamContentActivity.this, "请选择选项", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(NewExamContentActivity.this, "请选择选项", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (dataItems.get(mDataPosition).getQuestionType().equals("2")) {
                // At least one option must be chosen; a missing or empty list for this question
                // blocks the move, in either direction.
                if (multiSelectMap.get(mDataPosition) == null || multiSelectMap.get(mDataPosition).size() == 0) {
                    Toast.makeText(NewExamContentActivity.this, "请选择选项", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Options are joined in selection order; uploadExamination later sorts the
                // letters.
                StringBuilder multiSelect = new StringBuilder();
                for (String select : multiSelectMap.get(mDataPosition)) {
                    multiSelect.append(select);
                }
                SaveQuestionInfo info = new SaveQuestionInfo(dataItems.get(mDataPosition).getQuestionId(), dataItems.get(mDataPosition).getQuestionType(), dataItems.get(mDataPosition).getQuestionName(), multiSelect.toString(), "");

                // Only the first entry with the same title is removed; the loop stops at once, so
                // removing during iteration does not continue the iteration.
                for (SaveQuestionInfo saveQuestionInfo : questionInfos) {
                    if (saveQuestionInfo.getQuestionTitle().equals(info.getQuestionTitle())) {
                        questionInfos.remove(saveQuestionInfo);
                        break;
                    }
                }
                questionInfos.add(info);


                setCurrentView(mPosition);
            } else {
                // Forward is blocked when there is no map entry or the entry is false; going back
                // always saves.
                if (!(map.containsKey(mDataPosition)) && isNext || map.get(mDataPosition) != null && !map.get(mDataPosition) && isNext) {
                    Toast.makeText(NewExamContentActivity.this, "请选择选项", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i =0;i<questionInfos.size();i++){//判断该题之前是否存在，如果存在就删除
                    if (questionInfos.get(i).getQuestionTitle().equals(dataItems.get(mDataPosition).getQuestionName())){
                        questionInfos.remove(questionInfos.get(i));
                    }
                }
                questionInfos.add(new SaveQuestionInfo(dataItems.get(mDataPosition).getQuestionId(),dataItems.get(mDataPosition).getQuestionType(),dataItems.get(mDataPosition).getQuestionName(),panduanSelect,""));
                setCurrentView(mPosition);
                panduanSelect = "";
            }
            // A target one past the last page means the user pressed next on the final question,
            // so the submit dialog is shown after saving.
            if (mPosition == dataItems.size()) {
                SumbitExam("交卷提醒","是否确认提交考试",2);
                return;
            }
        }

        /**
         * The page currently shown; the grid uses it to highlight the current question.
         */
        public int getIndex() {
            return (viewPager.getCurrentItem());
        }

        /**
         * Shows one numbered button per question: the current page is highlighted, an empty
         * selection gets the unanswered style and any other gets the answered style.
         */
        public class GridViewAdapter extends BaseAdapter {

            private Context context;
            private Button button;
            private List<String> list;
            LayoutInflater layoutInflater;

            public GridViewAdapter(Context context, List<String> mList) {
                this.context = context;
                this.list = mList;
                layoutInflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {

                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is inflated on every call and convertView is not reused.
                convertView = layoutInflater.inflate(R.layout.item_exam_gridview, null);
                button = (Button) convertView.findViewById(R.id.btn_exam_selectitem);
                button.setText(list.get(position));
                // position is both the grid cell and the questionInfos index, so this assumes the
                // list is in page order.
                if ((getIndex()) == position) {
                    button.setBackgroundResource(R.drawable.btn_exam_index);
                    button.setTextColor(getResources().getColor(R.color.exam_indexout));
                } else {
                    if (questionInfos.get(position).getQuestionSelect().equals("")) {
                        button.setBackgroundResource(R.drawable.btn_exam_select);
                        button.setTextColor(getResources().getColor(R.color.exam_indexout));
                    } else {
                        button.setBackgroundResource(R.drawable.btn_exam_selected);
                        button.setTextColor(getResources().getColor(R.color.exam_selectedout));
                    }
                }
                return convertView;
            }
        }

    }

    /**
     * Moves the pager directly to a page; the page listener then updates the counter and button
     * label.
     */
    public void setCurrentView(int position) {
        viewPager.setCurrentItem(position);
    }
}
