/*
 * Made only through Builder, since the constructor is private. create() builds the views, applies
 * the two cancel flags and attaches the listeners. The setters change text and visibility
 * afterwards. The buttons don't close the dialog themselves; a listener that should close it must
 * call dismiss().
 */
package com.sytanix.chongqing.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytanix.chongqing.R;

/**
 * A prompt with a title, a text and up to two buttons ("no" on the left, "yes" on the right). The
 * texts and the visibility of each button can be changed before every show(); the buttons run the
 * listeners given to the Builder.
 */
public class TipDialog extends Dialog {
    private TextView titleTv;
    private TextView contentTv;
    private Button noBtn;
    private Button yesBtn;

    /**
     * The content is set in the constructor, so the view fields are ready and the setters work
     * right after create(), before show().
     */
    private TipDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_tip);
        titleTv = (TextView) findViewById(R.id.tip_title);
        contentTv = (TextView) findViewById(R.id.tip_content);
        noBtn = (Button) findViewById(R.id.tip_no);
        yesBtn = (Button) findViewById(R.id.tip_yes);
    }

    public void setStrTitle(String title) {
        titleTv.setText(title);
    }

    public void setStrContent(String content) {
        contentTv.setText(content);
    }

    public void setStrNo(String text) {
        noBtn.setText(text);
    }

    public void setStrYes(String text) {
        yesBtn.setText(text);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE also gives the button's space to the other one.
     */
    public void setNO_STR_VISIBLE(int visibility) {
        noBtn.setVisibility(visibility);
    }

    public void setYES_STR_VISIBLE(int visibility) {
        yesBtn.setVisibility(visibility);
    }

    public static class Builder {
        private Context context;
        private View.OnClickListener noClickListener;
        private View.OnClickListener yesClickListener;
        /**
         * Both start true, so by default the back key and a tap outside close the dialog.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNoClickListener(View.OnClickListener listener) {
            noClickListener = listener;
            return this;
        }

        public Builder setYesClickListener(View.OnClickListener listener) {
            yesClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public TipDialog create() {
            TipDialog dialog = new TipDialog(context);
            // setCanceledOnTouchOutside(true) also makes a Dialog cancelable, so
            // setCancelable(false) holds only when setCancelOutside(false) is also given.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            // A listener that was never set is null here, so that button does nothing when tapped.
            dialog.noBtn.setOnClickListener(noClickListener);
            dialog.yesBtn.setOnClickListener(yesClickListener);
            return dialog;
        }
    }
}
