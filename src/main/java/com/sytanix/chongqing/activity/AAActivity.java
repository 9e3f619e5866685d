/*
 * Shows a row with a checkbox, a select-all box and a name label, and links them through a single
 * callback held in a public field. Clicking the row's checkbox passes its new state to that
 * callback, which onCreate sets to copy the state onto the select-all box. Tapping the layout
 * opens BBBctivity for a result, and a RESULT_OK reply to request 0 writes its "a" extra into the
 * name label.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.R;

public class AAActivity extends BaseActivity {
    private RelativeLayout icon_back;
    private TextView titie;
    CheckBox selectAll;
    CheckBox checkbox;
    LinearLayout layout;
    TextView name;
    TextView dowhat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line);
        initview();
        // The callback is installed after initview has wired the checkbox, which works because the
        // field is read only when the checkbox is clicked.
        setTextOnTextViewClick(new onTextViewClick() {

            @Override
            public void onTexted(boolean checked) {
                selectAll.setChecked(checked);
            }

        });
    }
    private void initview(){
        layout = findViewById(R.id.layout);
        name = findViewById(R.id.name);
        dowhat = findViewById(R.id.dowhat);
        checkbox = findViewById(R.id.checkbox);
        selectAll = findViewById(R.id.box_select_all);
        checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // By the time onClick runs the checkbox has already toggled, so isChecked gives
                // the new state that is forwarded.
                if (checkbox.isChecked()) {
                    if (onTextViewClick != null) {
                        onTextViewClick.onTexted(true);
                    }
                }else{
                    onTextViewClick.onTexted(false);
                }

            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });

    }
    private void initData(){
        Intent intent = new Intent(this,BBBctivity.class);
        // Request code 0 is the value onActivityResult matches before it accepts the returned
        // text.
        startActivityForResult(intent,0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // BBBctivity puts "1" under "a" when its back control is tapped, so the label then
                // reads "1".
                name.setText(data.getStringExtra("a"));
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }
    public void setTextOnTextViewClick(onTextViewClick onTextViewClick) {

            this.onTextViewClick = onTextViewClick;
    }
    /**
     * Holds the one current callback; each call to setTextOnTextViewClick replaces the previous
     * one.
     */
    public onTextViewClick onTextViewClick;
    public interface onTextViewClick {
        void onTexted(boolean checked);
    }
    public interface onqinqinClick {
    }


}
