/*
 * Holds the views of one course row in the history list, looked up once when the holder is
 * created.
 */
package zenlaRen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.chongqing.R;

public class DescHolder extends RecyclerView.ViewHolder {
    public View view;
    public TextView course_SurplusTimeTv;
    public TextView course_nameTv;
    public ImageView courseIv;
    public TextView course_Havesee;
    public TextView imagetype;

    public DescHolder(View view) {
        super(view);
        // The root view is kept for the row's click listener; the adapter puts the watched
        // percentage in course_SurplusTimeTv and the remaining minutes in course_Havesee.
        this.view=view;
        initView();
    }

    private void initView() {
        course_SurplusTimeTv= (TextView) itemView.findViewById(R.id.course_SurplusTimeTv);
        course_nameTv= (TextView) itemView.findViewById(R.id.course_nameTv);
        course_Havesee=itemView.findViewById(R.id.course_Havesee);
        imagetype=itemView.findViewById(R.id.history_imagetype);
        courseIv=itemView.findViewById(R.id.courseIv);
    }
}
