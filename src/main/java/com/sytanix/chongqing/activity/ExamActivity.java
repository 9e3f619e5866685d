/*
 * Hosts the questionnaire screen: it sets a fixed title, closes when the back area is tapped, and
 * keeps a Bundle that fragments read through getFragmentData and replace through setFragmentData.
 * The Bundle starts as the launching intent's extras, or as an empty Bundle when there are none.
 */
package com.sytanix.chongqing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.R;

public class ExamActivity extends BaseActivity {

    private RelativeLayout icon_back;//返回键
    private TextView titie;//标题
    /**
     * Stays non-null unless a caller passes null to setFragmentData.
     */
    private Bundle courseBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_fragment);
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        titie = (TextView) findViewById(R.id.titie);
        titie.setText("问卷调查");
        // The ExamList banner opens this screen with its Title/ChannelID as extras.
        if (getIntent().getExtras() != null) {
            courseBundle = getIntent().getExtras();
        }
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Fragemnt添加数据
    public void setFragmentData(Bundle bundle) {
        this.courseBundle = bundle;
    }

    // 获取Ac的数据
    public Bundle getFragmentData() {
        return this.courseBundle;
    }

}
