/*
 * Shows a finished questionnaire's result (score, question count and time used), all read from
 * intent extras. The exam info under "examinfo" supplies the credit and the question count. An
 * ExamResultInfo under "EXAM_RESULT", when present, overrides the score and adds the time used.
 * The screen is listed in MyApplication.activityList for its lifetime, and showDialog offers a
 * confirm that reopens ExamContentActivity for a given exam and closes this screen.
 */
package com.sytanix.chongqing.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.ExamListInfo;
import com.sytanix.chongqing.bean.ExamResultInfo;

import exam.ExamContentActivity;

public class ExamResultActivity extends BaseActivity {
    TextView resultScoreTv;
    TextView errorNumTv;
    TextView totalNumTv;
    TextView useTimeTv;
    TextView rightNumTv;
    RelativeLayout returnExamRat;
    RelativeLayout examBackRat;
    TextView statusTv;
    ImageView statusIv;
    ExamResultInfo resultInfo;
    ExamListInfo examListInfo;
    AlertDialog showDlg;
    int index;
    private RelativeLayout back;//返回按钮
    private TextView title;//标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_result);
        // Added here and removed in onDestroy, so the shared list holds this screen only while it
        // exists.
        MyApplication.activityList.add(this);
        // initViews must run before loadDats, because loadDats writes into the text views that
        // initViews binds.
        initViews();
        loadDats();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void loadDats() {
        title = (TextView) findViewById(R.id.titie);
        title.setText("调查结果");
        back = (RelativeLayout) findViewById(R.id.icon_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.resultInfo = (ExamResultInfo) getIntent()
                .getSerializableExtra("EXAM_RESULT");
        this.examListInfo = (ExamListInfo) getIntent()
                .getSerializableExtra("examinfo");
        this.index = getIntent().getIntExtra("index", 0);
        // The question count comes from examListInfo; the score too, unless an exam's result
        // (the server's score and the time used) was passed in.
        resultScoreTv.setText(this.examListInfo.getExamCredit() + "分");
        totalNumTv.setText(this.examListInfo.getThemeCount() + "道");
        if (resultInfo != null) {
            resultScoreTv.setText(resultInfo.getScore() + "分");
            useTimeTv.setText(resultInfo.getUserTime());
        }
    }

    public void initViews() {
        resultScoreTv = (TextView) this.findViewById(R.id.resultScoreTv);
        useTimeTv = (TextView) this.findViewById(R.id.useTimeTv);
        totalNumTv = (TextView) this.findViewById(R.id.totalNumTv);
    }


    public void initListener() {

    }

    /**
     * 显示提示的dialog
     */
    public void showDialog(String tittle, String content,
                           final ExamListInfo info) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dialogContent = (TextView) window.findViewById(R.id.dialog_content);
        dialogContent.setText(content);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ExamResultActivity.this,
                        ExamContentActivity.class);
                intent.putExtra("examinfo", info);
                startActivity(intent);
                finish();
            }
        });

    }

}
