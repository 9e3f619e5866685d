/*
 * A settings screen that forwards three rows to the password, phone and e-mail editing screens and
 * holds a night-mode switch. The switch writes the isNight flag to shared preferences at once, and
 * the toast says it applies after a restart. The activity keeps itself in
 * MyApplication.activityList while it exists.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.MyApplication;
import com.sytanix.chongqing.R;

import book.utils.SharedPreferencesUtil;

/**
 * 设置: opens the password, phone and e-mail screens, and stores the "isNight" choice that
 * MyApplication.initNightMode applies at the next start.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Added here and removed in onDestroy, so the shared list holds this screen only while it
        // is alive.
        MyApplication.activityList.add(this);
        TextView titie = findViewById(R.id.titie);
        titie.setText("设置");
        RelativeLayout icon_back = findViewById(R.id.icon_back);
        icon_back.setOnClickListener(this);
        findViewById(R.id.set_passwordRat).setOnClickListener(this);
        findViewById(R.id.set_phoneRat).setOnClickListener(this);
        findViewById(R.id.set_mailboxRat).setOnClickListener(this);
        Switch nightSw = findViewById(R.id.set_nightSw);
        // The saved value is set before the listener is attached, so showing the stored state
        // neither rewrites it nor shows the toast.
        nightSw.setChecked(SharedPreferencesUtil.getInstance().getBoolean("isNight", false));
        nightSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.getInstance().putBoolean("isNight", isChecked);
                showToast("重新启动后生效");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    @Override
    public void onClick(View v) {
        // Click ids other than the four registered in onCreate are ignored.
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.set_passwordRat:
                startActivity(new Intent(this, ModifyPasswordactivity.class));
                break;
            case R.id.set_phoneRat:
                startActivity(new Intent(this, ModifyPhoneActivity.class));
                break;
            case R.id.set_mailboxRat:
                startActivity(new Intent(this, ModifyMailboxActivity.class));
                break;
        }
    }
}
