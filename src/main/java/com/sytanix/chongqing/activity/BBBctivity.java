/*
 * Shows a header whose text is refreshed with a phone number each time a "number_update" broadcast
 * arrives, and returns a result to its caller when the back control is tapped. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it only acts while the activity exists.
 * On back, initdata sets RESULT_OK with "a" set to "1" before the activity finishes.
 */
package com.sytanix.chongqing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.UrlConfigs;

public class BBBctivity extends BaseActivity {
    private TextView titie;
    private RelativeLayout icon_back;
    private String accou;

    /**
     * Reads the number and account from UrlConfigs' static fields at arrival time; the broadcast's
     * own extras are not used.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("number_update")) {
                titie.setText("手机号码：" + UrlConfigs.phoneNumber);
                accou = UrlConfigs.accunton;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head);
        titie = findViewById(R.id.titie);
        registerReceiver(receiver, new IntentFilter("number_update"));
        icon_back = findViewById(R.id.icon_back);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish so the caller receives RESULT_OK and the
                // "a" extra in onActivityResult.
                initdata();
                BBBctivity.this.finish();
            }
        });
    }
    private void initdata(){
        Intent intent = new Intent();
        intent.putExtra("a","1");
        setResult(RESULT_OK,intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the registration made in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

}
