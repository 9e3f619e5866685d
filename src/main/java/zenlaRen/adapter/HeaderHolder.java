/*
 * Holds the title text and background view of one section header in the history list; the adapter
 * hides the background for the first section.
 */
package zenlaRen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytanix.chongqing.R;

public class HeaderHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public View viewBg;

    public HeaderHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        viewBg=itemView.findViewById(R.id.viewBg);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
    }
}
