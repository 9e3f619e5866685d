/*
 * Serves prebuilt page views by position, binding each to the question at the same position in
 * dataItems every time the pager instantiates it. Answers go through save and find, which read and
 * write the activity's questionInfos directly, so that collection is state shared with
 * ExamContentActivity. Page changes go back to the activity through setCurrentView rather than
 * through the pager itself.
 */
package exam;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.bean.AnswerItem;
import com.sytanix.chongqing.bean.SaveQuestionInfo;
import com.sytanix.chongqing.utils.ToastUtil;

import java.util.Arrays;
import java.util.List;

import exam.bean.AnSwerInfo;

/**
 * The pages of ExamContentActivity, one question each (type "1" single, "2" multiple, "0"
 * true/false). A choice is kept in the activity's questionInfos as the option ids (sorted for
 * multiple choice); an unanswered question has no entry there. Each page has previous/next
 * buttons; on the last page "交卷" checks that every question is answered and then asks the
 * activity to confirm the submit.
 */
public class ExaminationSubmitAdapter extends PagerAdapter {
    private ExamContentActivity mContext;
    /**
     * Index-aligned with dataItems: the view at position i shows question i, and the same views
     * are reused on every instantiate.
     */
    private List<View> viewItems;
    private List<AnSwerInfo> dataItems;

    public ExaminationSubmitAdapter(ExamContentActivity context, List<View> viewItems, List<AnSwerInfo> dataItems) {
        mContext = context;
        this.viewItems = viewItems;
        this.dataItems = dataItems;
    }

    @Override
    public int getCount() {
        // The count comes from viewItems while binding reads dataItems at the same position, so
        // both lists must be the same length.
        return viewItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the prebuilt view; it stays in viewItems and is added back, rebound, when
        // the page is instantiated again.
        container.removeView(viewItems.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = viewItems.get(position);
        final AnSwerInfo question = dataItems.get(position);
        // Any other type, including null, gets the single-choice label.
        String label = "2".equals(question.getQuestionType()) ? "[多选题]   " : "0".equals(question.getQuestionType()) ? "[判断题]   " : "[单选题]   ";
        ((TextView) view.findViewById(R.id.voteQuestionTv)).setText(label + question.getQuestionName());
        ((TextView) view.findViewById(R.id.voteIndexTv)).setText((position + 1) + " / " + dataItems.size());
        // Options are rebuilt from questionInfos on every instantiate, so a page that was
        // destroyed shows the latest stored choice when it returns.
        addOptions((LinearLayout) view.findViewById(R.id.voteOptionsLat), question);

        Button previousBtn = (Button) view.findViewById(R.id.votePreviousBtn);
        Button nextBtn = (Button) view.findViewById(R.id.voteNextBtn);
        nextBtn.setText(position + 1 == dataItems.size() ? "交卷" : "下一题");
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    ToastUtil.showToast("已经是第一题");
                } else {
                    mContext.setCurrentView(position - 1);
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the last page, next only moves on; unanswered questions are checked only
                // on submit.
                if (position + 1 < dataItems.size()) {
                    mContext.setCurrentView(position + 1);
                    return;
                }
                // Checked in question order, so the first gap is reported and shown: with
                // questions 3 and 7 unanswered, the toast names 第3题 and the pager goes to index 2.
                for (int i = 0; i < dataItems.size(); i++) {
                    if (find(dataItems.get(i).getQuestionId()) == null) {
                        ToastUtil.showToast("第" + (i + 1) + "题还未作答");
                        mContext.setCurrentView(i);
                        return;
                    }
                }
                mContext.SumbitExam("交卷提醒", "是否确认提交考试？", 2);
            }
        });
        container.addView(view);
        return view;
    }

    /** One CheckBox per option, checked as the stored answer says; single and true/false allow one. */
    private void addOptions(LinearLayout layout, final AnSwerInfo question) {
        layout.removeAllViews();
        SaveQuestionInfo saved = find(question.getQuestionId());
        final List<AnswerItem> items = question.getAnswerItemList();
        // One array per page, shared by all its listeners, so each box's handler can see and clear
        // its siblings.
        final CheckBox[] boxes = new CheckBox[items.size()];
        for (int i = 0; i < items.size(); i++) {
            final AnswerItem item = items.get(i);
            boxes[i] = new CheckBox(mContext);
            boxes[i].setText("   " + item.getThemeItemFlag() + ":  " + item.getThemeItemTitle());
            boxes[i].setTextSize(16);
            // Restored before the listener is attached, so ticking saved answers does not call
            // save. With one-letter flags, a stored "AC" ticks options A and C.
            boxes[i].setChecked(saved != null && saved.getQuestionSelect().contains(item.getThemeItemFlag()));
            boxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (!"2".equals(question.getQuestionType())) {
                        // An uncheck while another box is still ticked comes from the sibling
                        // clearing below and is ignored; only clearing the sole ticked box saves
                        // the empty answer, which removes the entry.
                        if (!checked) {
                            for (CheckBox box : boxes) {
                                if (box.isChecked()) {
                                    return;
                                }
                            }
                            save(question, "");
                            return;
                        }
                        for (CheckBox box : boxes) {
                            if (box != button) {
                                // Each of these calls re-enters this listener with checked false,
                                // which returns early because the newly ticked box is still
                                // checked.
                                box.setChecked(false);
                            }
                        }
                        save(question, item.getThemeItemFlag());
                        return;
                    }
                    StringBuilder select = new StringBuilder();
                    for (int k = 0; k < boxes.length; k++) {
                        if (boxes[k].isChecked()) {
                            select.append(items.get(k).getThemeItemFlag());
                        }
                    }
                    char[] chars = select.toString().toCharArray();
                    // Sorted by character, so options listed as B, A, C and all ticked store
                    // "ABC"; none ticked stores the empty string and so removes the answer.
                    Arrays.sort(chars);
                    save(question, new String(chars));
                }
            });
            layout.addView(boxes[i]);
        }
    }

    /** Keeps the answer of a question; an empty answer removes it. */
    private void save(AnSwerInfo question, String select) {
        SaveQuestionInfo saved = find(question.getQuestionId());
        if (saved != null) {
            // Removing the old entry before adding means this adapter leaves at most one entry per
            // question id for find to meet.
            mContext.questionInfos.remove(saved);
        }
        if (!select.isEmpty()) {
            mContext.questionInfos.add(new SaveQuestionInfo(question.getQuestionId(), question.getQuestionType(), question.getQuestionName(), select, ""));
        }
    }

    /**
     * A linear scan by id; null means the question has no answer.
     */
    private SaveQuestionInfo find(String questionId) {
        for (SaveQuestionInfo info : mContext.questionInfos) {
            if (info.getQuestionId().equals(questionId)) {
                return info;
            }
        }
        return null;
    }
}
