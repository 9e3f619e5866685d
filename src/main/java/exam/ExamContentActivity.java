/*
 * Runs a timed exam screen: it reads the exam from the launching intent, fetches its questions,
 * shows one pager page per question, counts down the time limit, posts the collected answers and
 * then opens the result screen. The countdown runs on a java.util.Timer whose task only posts
 * ticks to handlerTime, so minute and second are changed and shown on the main thread.
 * handlerStopTime's message 0 stops the clock and message 1 starts it; the pause, back-key, dialog
 * and load paths use it. isPause records that the clock was stopped so onResume can restart it,
 * and a time limit of zero means no countdown. Reaching 00:00 or confirming a type-2 dialog turns
 * questionInfos into JSON and submits it.
 */
package exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.ExamResultActivity;
import com.sytanix.chongqing.bean.AnswerItem;
import com.sytanix.chongqing.bean.ExamListInfo;
import com.sytanix.chongqing.bean.ExamResultInfo;
import com.sytanix.chongqing.bean.HttpResult;
import com.sytanix.chongqing.bean.SaveQuestionInfo;
import com.sytanix.chongqing.bean.User;
import com.sytanix.chongqing.utils.LogUtils;
import com.sytanix.chongqing.utils.TimeUtil;
import com.sytanix.chongqing.widget.ViewPagerScroller;
import com.sytanix.chongqing.widget.VoteSubmitViewPager;

import exam.bean.AnSwerInfo;
import exam.bean.ListInfo;
import exam.bean.OptionItemsBean;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamContentActivity extends BaseActivity{

    //提交视图
    public List<Map<String,SaveQuestionInfo>> list = new ArrayList<>();
    /**
     * Answers sent on submission; uploadExamination turns each entry, in list order, into one
     * QuestionId/Answer pair.
     */
    public List<SaveQuestionInfo> questionInfos = new ArrayList<>();
    VoteSubmitViewPager viewPager;


    //vp适配器
    ExaminationSubmitAdapter pagerAdapter;

    //初始化数据集合
    List<View> viewItems = new ArrayList<>();
    //vp item数据
    List<AnSwerInfo> dataItems = new ArrayList<>();
    //时间相关变量
    TextView timeLimitTv;
    /**
     * Remaining time shown by the countdown, set from the time limit in loadDatas and decremented
     * one second per tick by handlerTime.
     */
    int minute = 0;
    int second = 0;
    /**
     * Time limit in seconds, derived from the exam's minutes; 0 marks an unlimited exam, for which
     * the clock is never started or restarted.
     */
    private int time;
    private String ExamID = "";
    Timer timer;
    TimerTask timerTask;
    String startTime;
    SwipeRefreshLayout refreshLayout;
    TextView examTitleTv;
    RelativeLayout examBackRat;

    AlertDialog showSubmitDlg;


    /**
     * Set whenever a pause, back press or dialog stops the clock, so that onResume and the
     * dialog's cancel know to start it again.
     */
    boolean isPause = false;

    /**
     * Position received from the launching intent, handed unchanged to the result screen together
     * with examListInfo.
     */
    int index;

    ExamListInfo examListInfo;

    //Handle
    Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The colour is chosen from minute before this tick's decrement, so at 02:00 the next
            // text 01:59 is still black and turns red one tick later.
            if (minute < 2){
                timeLimitTv.setTextColor(Color.RED);
            }else {
                timeLimitTv.setTextColor(Color.BLACK);
            }
            if (minute == 0) {
                if (second == 0) {
                    // Counts ticks that find the clock at 00:00; only the first triggers the
                    // automatic submit, so later ticks, including any after a restart in onResume,
                    // cannot submit twice.
                    isFirst ++;
                    if (isFirst == 1) {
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
                    second--;
                    if (second >= 10) {
                        timeLimitTv.setText("0" + minute + ":" + second);
                    } else {
                        timeLimitTv.setText("0" + minute + ":" + "0" + second);
                    }
                }
            } else {
                // Borrowing a minute always leaves 59 seconds, so only the minute needs padding:
                // 10:00 becomes "09:59", 11:00 becomes "10:59".
                if (second == 0) {
                    second = 59;
                    minute--;
                    if(minute>=10){
                        timeLimitTv.setText(minute + ":" + second);
                    }else{
                        timeLimitTv.setText("0" + minute+ ":" + second);
                    }

                } else {
                    // Pads minute and second separately to two digits, e.g. 5 minutes 7 seconds
                    // ticks to "05:06".
                    second--;
                    if (second >= 10) {
                        if (minute >= 10) {
                            timeLimitTv.setText(minute + ":" + second);
                        } else {
                            timeLimitTv.setText("0" + minute + ":" + second);
                        }

                    } else {
                        if (minute >= 10) {
                            timeLimitTv.setText(minute + ":" + "0" + second);
                        } else {
                            timeLimitTv.setText("0" + minute + ":" + "0" + second);
                        }

                    }

                }
            }
        }
    };

    public void showExamTimeEnd(){
        // The submit is delayed by 2000 ms on a main-thread Handler so the toast can be read; a
        // JSONException while building the body is only printed and nothing is sent.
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
        },2000);

    }

    public void setCurrentView(int position){
        viewPager.setCurrentItem(position);
    }

    /**
     * Freezes the clock before showing the dialog, so time does not run while the candidate
     * decides; dlgType 2 submits on confirm, any other value closes the screen.
     */
    public void SumbitExam(String title, String content, final int dlgType){
        isPause = true;
        showExamDialog(title,content,dlgType);
        Message msgStop = new Message();
        msgStop.what=0;
        handlerStopTime.sendMessage(msgStop);
    }

    public void showExamDialog(String title, String content, final int dlgType){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content);
        dialog_content.setText(content);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                isPause = false;
                // Restarts the clock only for a limited exam, matching onResume, so an unlimited
                // exam never gets a timer.
                if (time != 0) {
                    Message msgStart = new Message();
                    msgStart.what = 1;
                    handlerStopTime.sendMessage(msgStart);
                }
            }
        });
        // Back or a tap outside closes the dialog as the cancel button does, timer included.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btn_cancel.performClick();
            }
        });
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Type 2 is the submit dialog; the back key and the back button use type 1, which
                // abandons the exam by finishing the activity without sending answers.
                if (dlgType == 2) {
                    //考生提交
                    try {
                        uploadExamination(questionInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    //放弃考试，退出
                  finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        stopTime();
        minute = -1;
        second = -1;
        if (showSubmitDlg != null && showSubmitDlg.isShowing()) {
            showSubmitDlg.dismiss();
        }
        super.onDestroy();
    }

    public void uploadExamination(List<SaveQuestionInfo> examlist) throws JSONException {


    // Builds {"ExamId": ExamID, "Data": [{"QuestionId": ..., "Answer": ...}, ...]}, with ExamId as
    // a string; an empty list still posts with an empty Data array.
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("ExamId",ExamID);
    JSONArray jsonArray= new JSONArray();
    for(int i=0;i<examlist.size();i++){
        JSONObject childJson = new JSONObject();
        SaveQuestionInfo questionInfo  = examlist.get(i);
        childJson.put("QuestionId",questionInfo.getQuestionId());
        childJson.put("Answer",questionInfo.getQuestionSelect());

        jsonArray.put(i,childJson);
    }
        jsonObject.put("Data",jsonArray);

        submitAnswer(jsonObject);

    }

    public void submitAnswer(final JSONObject jsonObject){
        Map<String,String> heads = new HashMap<>();
        // The same ASPXAUTH header built from the user's sign is sent with both the question
        // request and the answer upload.
        heads.put("ASPXAUTH",User.getInstance().getSign()+"");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                .setUrl("https://exam-service.example/api/mobile/InsertQuestionNaireResults?")
                .addHeads(heads)
                .addParamJson(jsonObject.toString())
                .setRequestType(HttpInfo.POST)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception
            {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(),HttpResult.class);
                LogUtils.e("submitAnswer",info.getRetDetail());
                // Type 1 marks a successful submit; the raw response is parsed again to read its
                // Data object as the result, and the time used is measured from startTime, which
                // is set when the questions finish loading.
                if (result.getType() == 1) {
                    //转换ExamResultInfo
                    JSONObject data = new JSONObject(info.getRetDetail()).getJSONObject("Data");
                    ExamResultInfo examResultInfo = JsonUitl.stringToObject(data.toString(), ExamResultInfo.class);
                    Intent intent = new Intent(ExamContentActivity.this, ExamResultActivity.class);
                    examResultInfo.setUserTime(TimeUtil.getTimeDifference(TimeUtil.getNowTime(), startTime));
                    intent.putExtra("EXAM_RESULT", examResultInfo);
                    intent.putExtra("index", index);
                    intent.putExtra("examinfo",examListInfo);
                    startActivity(intent);
                    // Finishing after starting the result screen removes the exam from the back
                    // stack, so back cannot return to a submitted exam.
                    finish();
                }else {
                    showToast(result.getMessage());
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                showToast(info.getRetDetail());
            }
        });
    }

    @Override
    protected void onPause() {
        isPause = true;
        Message msgStop = new Message();
        msgStop.what=0;
        handlerStopTime.sendMessage(msgStop);
        super.onPause();
    }

    @Override
    protected void onResume(){
        // Only a stop caused by this screen is undone here; on first launch isPause is false and
        // the clock is started by the question load instead.
        if (isPause){
            // 不限时考试不启动倒计时
            if (time != 0) {
                Message msgStart = new Message();
                msgStart.what=1;
                handlerStopTime.sendMessage(msgStart);
            }
            isPause = false;
        }
        super.onResume();

    }

    private void startTime() {
        // A cancelled java.util.Timer cannot be reused and a TimerTask cannot be scheduled twice,
        // so stopTime nulls both and this creates fresh ones on every start; a task still held
        // (started again while running) is cancelled first, as it cannot be scheduled twice.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    handlerTime.sendMessage(message);
                }
            };
        }
        if (timer != null && timerTask != null) {
            // A zero delay makes the first tick fire at once, so starting at 30:00 shows 29:59
            // immediately, then one tick per 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returning true), so leaving goes through the abandon dialog
        // and the clock is stopped while it is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isPause = true;
            showExamDialog("退出提示","是否放弃考试？",1);
            Message msgStop = new Message();
            msgStop.what=0;
            handlerStopTime.sendMessage(msgStop);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void stopTime() {
        // Both objects are nulled so startTime builds new ones, as a cancelled Timer cannot
        // schedule again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initViews must run first because loadDatas writes to examTitleTv and starts the request
        // whose callback uses the pager, timer text and refresh layout.
        setContentView(R.layout.activity_exam_content);
        initViews();
        loadDatas();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



     public void initViews(){
         refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
         // The refresh layout serves only as a loading spinner: pulling is disabled and the
         // spinner is shown until the question request succeeds or fails.
         refreshLayout.setEnabled(false);
         refreshLayout.setColorSchemeColors(Color.RED);
         refreshLayout.setRefreshing(true);
         viewPager = (VoteSubmitViewPager)findViewById(R.id.vote_submit_viewpager);
         examBackRat = (RelativeLayout) findViewById(R.id.examBackRat);
         examTitleTv = (TextView) findViewById(R.id.examTitleTv);
         timeLimitTv = (TextView) findViewById(R.id.timeLimitTv);
         // Must follow the findViewById of the pager, since the replacement scroller is set on
         // that instance.
         initViewPagerScroll();
     }

     public void loadDatas(){

         //传递进来的数据
         examListInfo = (ExamListInfo) getIntent().getSerializableExtra("examinfo");
         examTitleTv.setText(examListInfo.getExamTitle());
         ExamID = String.valueOf(examListInfo.getExamId());
         index = getIntent().getIntExtra("index",0);

         // The limit arrives in minutes as text, so "30" gives time 1800, minute 30 and second 0;
         // a non-numeric value makes parseInt throw NumberFormatException.
         time = Integer.parseInt(examListInfo.getTimeLimit()) *60;
         LogUtils.e("getTimeLimit",examListInfo.getTimeLimit()+"   ");
         if(time!=0) {
             minute = time;
             second = 0;
             minute = time / 60;
             // Because time is a whole number of minutes times 60, second always comes out 0 here.
             second = time - minute * 60;
         }
         getExamContent(ExamID);
     }



    public void getExamContent(String id){

        Map<String,String> heads = new HashMap<>();
        heads.put("ASPXAUTH",User.getInstance().getSign()+"");
        Map<String,String> params = new HashMap<>();
        // The exam id goes as a form parameter named Id, while the upload sends it as ExamId
        // inside the JSON body.
        params.put("Id",id);

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://exam-service.example/api/mobile/GetQuestionNaireQuestions?")
                .addHeads(heads)
                .addParams(params)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception
            {
                String json = info.getRetDetail();
                JSONObject object = new JSONObject(json);
                // Expects Data.List, each item holding Id, Title, Type, Target and
                // Options.OptionItems with OptionId and OptionTitle; any missing key makes
                // org.json throw before a single page is built.
                JSONArray jsonArray = object.getJSONObject("Data").getJSONArray("List");
                List<ListInfo> beanList = new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject childJson = jsonArray.getJSONObject(i);
                    ListInfo listInfo = new ListInfo(childJson.getInt("Id"),childJson.getString("Title"),childJson.getString("Type"),childJson.getDouble("Target"));

                    JSONArray optionItems = childJson.getJSONObject("Options").getJSONArray("OptionItems");
                    List<OptionItemsBean> optionBeans = new ArrayList<>();
                    for(int j=0;j<optionItems.length();j++){
                        JSONObject optionJson = optionItems.getJSONObject(j);
                        OptionItemsBean bean = new OptionItemsBean(optionJson.getString("OptionId"),optionJson.getString("OptionTitle"));
                        optionBeans.add(bean);
                    }
                    ListInfo.OptionsBean optionsBean = new ListInfo.OptionsBean();
                    optionsBean.setOptionItems(optionBeans);
                    listInfo.setOptions(optionsBean);
                    beanList.add(listInfo);
                }

                List<ListInfo> datas = beanList;

                // With an empty question list nothing below runs, so no adapter is set and the
                // countdown is not started.
                if (datas != null && datas.size() > 0) {
                    for (ListInfo listInfo : datas) {
                        //数据
                        AnSwerInfo anSwerInfo = new AnSwerInfo();
                        anSwerInfo.setQuestionId(String.valueOf(listInfo.getId()));
                        anSwerInfo.setQuestionName(listInfo.getTitle());
                        anSwerInfo.setQuestionType(listInfo.getType());
                        List<AnswerItem> answerItems = new ArrayList<>();

                        for(OptionItemsBean itemsBean : listInfo.getOptions().getOptionItems()){
                            AnswerItem answerItem = new AnswerItem();
                            answerItem.setThemeItemFlag(itemsBean.getOptionTitle());
                            answerItem.setThemeItemTitle(itemsBean.getOptionId());
                            answerItems.add(answerItem);
                        }
                        anSwerInfo.setAnswerItemList(answerItems);
                        dataItems.add(anSwerInfo);
                    }

                    //视图

                    for (int i = 0; i < dataItems.size(); i++) {
                            // One inflated page per question, in the same order as dataItems,
                            // since the adapter pairs views and data by index.
                            viewItems.add(getLayoutInflater().inflate(R.layout.vote_submit_viewpager_item, null));
                    }
                    // The clock starts only once questions are shown, so loading time is not
                    // charged against the limit.
                    if (time == 0) {
                        timeLimitTv.setText("无限制");
                    } else {
                        Message msgStart = new Message();
                        msgStart.what = 1;
                        handlerStopTime.sendMessage(msgStart);
                    }

                    startTime = TimeUtil.getNowTime();

                    refreshLayout.setRefreshing(false);
                    pagerAdapter = new ExaminationSubmitAdapter(ExamContentActivity.this, viewItems, dataItems);
                    //vp需要数据，切数据与页面顺序一一对应（有序）
                    viewPager.setAdapter(pagerAdapter);
                    //设置缓存页面数量
                    viewPager.setOffscreenPageLimit(dataItems.size());
                    viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                refreshLayout.setRefreshing(false);
                showToast(info.getRetDetail());
            }
        });
    }

    /**
     * 设置viewpager的滑动速度
     */
    private void initViewPagerScroll() {
        try {
            Field scrollerField = null;
            // Replaces the pager's private mScroller field with a ViewPagerScroller through
            // reflection; if the field cannot be found or set, the exceptions are swallowed and
            // the default scroller stays.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }
    }

    public void initListener(){
        examBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause = true;
                // The back button on screen behaves exactly like the back key: the clock stops and
                // the abandon dialog appears.
                showExamDialog("退出提示","是否放弃考试？",1);
                Message msgStop = new Message();
                msgStop.what=0;
                handlerStopTime.sendMessage(msgStop);
            }
        });
    }

    private Handler handlerStopTime = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Routing starts and stops through this main-thread handler keeps them in the same
            // order as the requests, on the thread that also handles ticks; other values of what
            // are ignored.
            switch (msg.what) {
                case 0:
                    stopTime();
                    break;
                case 1:
                    startTime();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    int isFirst = 0;


}
