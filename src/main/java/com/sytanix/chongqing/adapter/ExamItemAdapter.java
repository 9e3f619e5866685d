/*
 * Shows a paged list of exams or questionnaires in a RecyclerView, followed by one footer row that
 * reflects the load-more state. The owning screen fills the list with AddHeaderItem for the first
 * page and AddFooterItem for later pages, and sets the footer state with changeMoreStatus. Each of
 * these methods redraws every row with notifyDataSetChanged. getItemCount and getItemViewType
 * together reserve the last position for the footer, so every other position indexes mDatas
 * directly. The isQuestionnaire flag is fixed at construction and picks both the status wording
 * and the activity a tap opens.
 */
package com.sytanix.chongqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.NewExamContentActivity;
import com.sytanix.chongqing.bean.ExamListInfo;

import java.util.ArrayList;
import java.util.List;

import exam.ExamContentActivity;

/**
 * Exam (or questionnaire) rows with a load-more footer as the last row. A tap opens the exam
 * (ExamContentActivity) or, for questionnaires, NewExamContentActivity; while the filter panel is
 * shown (setIsShowScreen(true)) taps are ignored.
 */
public class ExamItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; TYPE_FOOTER is used only for the last position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * States passed to changeMoreStatus; the footer switch shows text only for the first two and
     * hides the footer for any other value.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    /**
     * Starts hidden, so the footer stays invisible until the owner reports that more pages exist.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;
    /**
     * Read when a row is tapped, not when it is bound, so changing it takes effect without a
     * rebind.
     */
    private boolean isShowScreen;
    private boolean isQuestionnaire;
    Context mContext;
    LayoutInflater mInflater;
    List<ExamListInfo> mDatas;

    public ExamItemAdapter(Context context) {
        this(context, false);
    }

    /**
     * The one-argument constructor delegates here with false, which gives exam wording and
     * ExamContentActivity.
     */
    public ExamItemAdapter(Context context, boolean isQuestionnaire) {
        mContext = context;
        this.isQuestionnaire = isQuestionnaire;
        mInflater = LayoutInflater.from(mContext);
        // Starts empty, so before any data arrives the adapter has exactly one row, the footer.
        mDatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
        }
        return new ItemViewHolder(mInflater.inflate(R.layout.layout_exam_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // Position maps straight to mDatas because the footer sits only at index mDatas.size()
            // and never reaches this branch.
            final ExamListInfo info = mDatas.get(position);
            holder.titleTv.setText(info.getExamTitle());
            // The limit is compared as a string: "0" gives the unlimited text, while for example
            // "45" gives the limited text with 45 minutes.
            String limit = "0".equals(info.getTimeLimit()) ? "不限时" : "限时" + info.getTimeLimit() + "分钟";
            holder.infoTv.setText("共" + info.getThemeCount() + "题  " + limit + "  " + info.getExamCredit() + "学分");
            // "Finish" gives the green face, "UnFinish" the red one, and any other status,
            // including null, the gray one.
            if ("Finish".equals(info.getStatus())) {
                holder.statusIv.setImageResource(R.mipmap.green_face);
                holder.statusTv.setText(isQuestionnaire ? "已参与" : "已通过 " + info.getScore() + "分");
            } else if ("UnFinish".equals(info.getStatus())) {
                holder.statusIv.setImageResource(R.mipmap.red_face);
                holder.statusTv.setText("未通过 " + info.getScore() + "分");
            } else {
                holder.statusIv.setImageResource(R.mipmap.gray_face);
                holder.statusTv.setText(isQuestionnaire ? "未参与" : "未考");
            }
            // Holders are recycled, so a new listener is set on each bind, replacing the one bound
            // to the row's previous data.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowScreen) {
                        return;
                    }
                    // The exam id is sent as a string, the whole ExamListInfo is sent as
                    // "examinfo", and "index" holds the position captured when this row was bound.
                    Intent intent = new Intent(mContext, isQuestionnaire ? NewExamContentActivity.class : ExamContentActivity.class);
                    intent.putExtra("ExamId", String.valueOf(info.getExamId()));
                    intent.putExtra("examinfo", info);
                    intent.putExtra("index", position);
                    mContext.startActivity(intent);
                }
            });
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    holder.mLoadLayout.setVisibility(View.VISIBLE);
                    holder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    holder.mLoadLayout.setVisibility(View.VISIBLE);
                    holder.mTvLoadText.setText("正加载更多...");
                    break;
                // Covers NO_LOAD_MORE and any unknown value.
                default:
                    holder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 exams the count is 4, so positions 0–2 are items and position 3 is the footer;
        // with an empty list, position 0 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    /** Replaces the list (page 1). */
    public void AddHeaderItem(List<ExamListInfo> items) {
        // Clearing before adding makes a refresh replace the rows instead of duplicating them.
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /** Appends a later page. */
    public void AddFooterItem(List<ExamListInfo> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Also triggers a full redraw, so the footer is rebound with the new state.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
    }

    /** The rows plus the footer row. */
    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    /**
     * Looks up the four row views once per holder so onBindViewHolder only sets their content.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView infoTv;
        TextView statusTv;
        ImageView statusIv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.examTitleTv);
            infoTv = (TextView) itemView.findViewById(R.id.examInfoTv);
            statusTv = (TextView) itemView.findViewById(R.id.examStatusTv);
            statusIv = (ImageView) itemView.findViewById(R.id.examStatusIv);
        }
    }

    /**
     * Views of the shared load-more footer layout; the footer switch changes only mLoadLayout and
     * mTvLoadText.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }
}
