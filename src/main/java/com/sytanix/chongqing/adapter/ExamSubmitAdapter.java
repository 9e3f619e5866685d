/*
 * Fills a pager's prebuilt page views with exam questions and records the user's answers in the
 * host activity's questionInfos list, indexed by page position. instantiateItem chooses the page
 * body by question type code. Codes "1", "0" and any unrecognised code get single-choice boxes,
 * and "2" gets multi-choice boxes; addCheckBox builds both. Code "3" gets one text editor, and "4"
 * gets one editor per blank. Every listener reads and writes questionInfos at its own page
 * position, so that list must already hold an entry for each page. When the answer field a
 * listener checks is empty, it replaces the whole entry with a new SaveQuestionInfo; otherwise it
 * updates the entry in place.
 */
package com.sytanix.chongqing.adapter;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.activity.NewExamContentActivity;
import com.sytanix.chongqing.bean.AnswerItem;
import com.sytanix.chongqing.bean.SaveQuestionInfo;

import exam.bean.AnSwerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 提交答案的适配器
 */

public class ExamSubmitAdapter extends PagerAdapter {
    /**
     * Host activity; its questionInfos list is where every answer on every page is stored.
     */
    NewExamContentActivity mContext;
    /**
     * One prebuilt page view per position; the page count comes from this list, so dataItems must
     * be at least as long.
     */
    List<View> viewItems;
    /**
     * Question data, parallel to viewItems by position.
     */
    List<AnSwerInfo> dataItems;
    /**
     * Last page view handed out by instantiateItem, overwritten on each call.
     */
    View convertView;
    /**
     * Position of the last instantiated page, which need not be the page on screen because the
     * pager also builds neighbouring pages.
     */
    int mCurrentPosition;
    /**
     * Options of the most recently built choice question; the listeners read options from
     * dataItems instead, so this field only feeds label building.
     */
    List<AnswerItem> answerItemList;


    public ExamSubmitAdapter(NewExamContentActivity context, List<View> items, List<AnSwerInfo> dataItems) {
        mContext = context;
        viewItems = items;
        this.dataItems = dataItems;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the page is detached; the children added to its answer layout stay, which lets a
        // later instantiateItem for a short-answer or fill-in page reuse them.
        container.removeView(viewItems.get(position));
    }


    @Override
    public int getCount() {
        // A null page list counts as zero pages.
        if (viewItems == null) {
            return 0;
        }
        return viewItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A new holder is made on each call and never stored as a tag; it only groups the two
        // lookups below.
        ViewHolder holder = new ViewHolder();
        convertView = viewItems.get(position);
        mCurrentPosition = position;
        holder.question = (TextView) convertView.findViewById(R.id.tv_exam_questiontitle);
        holder.ll_exam_radioLayout = (LinearLayout) convertView.findViewById(R.id.ll_exam_radioLayout);
        //添加单选和多选的按钮布局

        if (dataItems.get(position).getQuestionType().equals("1")) {
            holder.question.setText("[单选题]   " + dataItems.get(position).getQuestionName());
            //变色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e71c05"));
            // The span is applied to a plain copy of the text just set, and the styled copy then
            // replaces it.
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
            // Colours characters 0 to 4, which in each branch's title is the five-character
            // bracketed tag such as "[单选题]", leaving the question text in the default colour.
            builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(builder);
            answerItemList = dataItems.get(position).getAnswerItemList();
            String[] strings = new String[answerItemList.size()];
            for (int k = 0; k < answerItemList.size(); k++) {
                // Each label is spaced flag, colon and title; flag A with title Yes gives "   A:
                // Yes".
                strings[k] = "   " + answerItemList.get(k).getThemeItemFlag() + ":" + "  " + answerItemList.get(k).getThemeItemTitle();
            }
            // addCheckBox clears the layout first, so choice pages are rebuilt from scratch on
            // every instantiation, unlike types 3 and 4.
            addCheckBox(holder.ll_exam_radioLayout, strings, position);
            container.addView(viewItems.get(position));
            return viewItems.get(position);
        } else if (dataItems.get(position).getQuestionType().equals("2")) {
            holder.question.setText("[多选题]   " + dataItems.get(position).getQuestionName());
            //变色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e71c05"));
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
            builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(builder);
            answerItemList = dataItems.get(position).getAnswerItemList();
            String[] strings_duo = new String[answerItemList.size()];
            for (int k = 0; k < answerItemList.size(); k++) {
                strings_duo[k] = "   " + answerItemList.get(k).getThemeItemFlag() + ":" + "  " + answerItemList.get(k).getThemeItemTitle();
            }
            // Same building steps as single choice; addCheckBox checks the type code "2" to attach
            // the multi-choice listener instead.
            addCheckBox(holder.ll_exam_radioLayout, strings_duo, position);
            container.addView(viewItems.get(position));
            return viewItems.get(position);
        } else if (dataItems.get(position).getQuestionType().equals("0")) {
            holder.question.setText("[判断题]   " + dataItems.get(position).getQuestionName());
            //变色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e71c05"));
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
            builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(builder);
            answerItemList = dataItems.get(position).getAnswerItemList();
            String[] strings_panduan = new String[answerItemList.size()];
            for (int k = 0; k < answerItemList.size(); k++) {
                strings_panduan[k] = "   " + answerItemList.get(k).getThemeItemFlag() + ":" + "  " + answerItemList.get(k).getThemeItemTitle();
            }
            // True/false questions get the single-choice listener, because addCheckBox gives it to
            // every type except "2".
            addCheckBox(holder.ll_exam_radioLayout, strings_panduan, position);
            container.addView(viewItems.get(position));
            return viewItems.get(position);
        } else if (dataItems.get(position).getQuestionType().equals("3")) {
            holder.question.setText("[简答题]   " + dataItems.get(position).getQuestionName());
            //变色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e71c05"));
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
            builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(builder);
            // A page view built on an earlier instantiation keeps its editor, with the text and
            // the listener, so it is attached again as it is.
            if (holder.ll_exam_radioLayout.getChildCount() > 0) {
                container.addView(viewItems.get(position));
                return viewItems.get(position);
            }
            // Built only on a page's first instantiation; the edit area inside the fill layout is
            // made visible for short answers.
            View view = View.inflate(mContext, R.layout.item_exam_fillblack, null);
            RelativeLayout rl_exam = (RelativeLayout) view.findViewById(R.id.rl_exam_editlayout);
            rl_exam.setVisibility(View.VISIBLE);
            final EditText answer_content = (EditText) view.findViewById(R.id.answer_content);
            answer_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Tests the entry's content field. While it is empty, the entry is replaced
                    // with one built from the editor text, passed for both answer arguments; after
                    // that, only the content is updated. Clearing the editor empties the content,
                    // so the next change builds a fresh entry again.
                    if (TextUtils.isEmpty(mContext.questionInfos.get(position).getContent())) {
                        SaveQuestionInfo questionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(), dataItems.get(position).getQuestionType(),
                                dataItems.get(position).getQuestionName(), answer_content.getText().toString(), answer_content.getText().toString());
                        mContext.questionInfos.set(position, questionInfo);
                    } else {
                        mContext.questionInfos.get(position).setContent(answer_content.getText().toString());
                    }


                }
            });

            holder.ll_exam_radioLayout.addView(view);
            container.addView(viewItems.get(position));
            return viewItems.get(position);
        } else if (dataItems.get(position).getQuestionType().equals("4")) {
            // Holds the text of each blank in blank order; every blank listener on this page
            // shares it, and it outlives this call inside those listeners.
            final List<String> answerlist = new ArrayList<>();
            // replace treats "[@]" literally, so each marker shows as a four-underscore line in
            // the title; "a[@]b" displays as "a____b".
            String question = dataItems.get(position).getQuestionName().replace("[@]", "____");
            holder.question.setText("[填空题]   " + question);
            //变色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e71c05"));
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
            builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(builder);
            // As for short answers, a page view built before keeps its blanks, their texts and
            // their listeners, which share the answerlist of that earlier instantiation.
            if (holder.ll_exam_radioLayout.getChildCount() > 0) {
                container.addView(viewItems.get(position));
                return viewItems.get(position);
            }
            View view = View.inflate(mContext, R.layout.item_exam_fillblack, null);
            // The inflated layout goes in first, and the blank editors are added after it in the
            // same container.
            holder.ll_exam_radioLayout.addView(view);
            LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One params object, with margins in pixels, is shared by every editor on the page.
            layoutParams.setMargins(10, 30, 10, 0);
            // split reads "[@]" as a regex class matching a single '@', so the blank count is the
            // number of pieces minus one; "a[@]b[@]c" splits into "a[", "]b[" and "]c", which
            // gives two editors.
            for (int k = 0; k < dataItems.get(position).getQuestionName().split("[@]").length - 1; k++) {
                // Blank index captured for the listener, which writes this blank's slot in
                // answerlist.
                final int finalI = k;
                final EditText answer_content = new EditText(mContext);
                answer_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_shape));
                answer_content.setHint("在此输入");
                answer_content.setTextSize(16);
                answer_content.setLayoutParams(layoutParams);
                answer_content.setGravity(4);
                answer_content.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Runs while the entry's selection is empty. It pads answerlist with empty
                        // strings up to the blank count, puts this text in front of the slot's old
                        // value, and joins only the non-empty slots with commas. It then stores a
                        // new entry with that string in both answer arguments. With two blanks and
                        // "x" typed in the first, the list becomes ["x", ""] and the joined string
                        // is "x".
                        if (TextUtils.isEmpty(mContext.questionInfos.get(position).getQuestionSelect())) {
                            int size = dataItems.get(position).getQuestionName().split("[@]").length - 1;
                            for (int h = answerlist.size(); h < size; h++) {
                                if (h + 1 == size) {
                                    answerlist.add("");
                                } else {
                                    answerlist.add("");
                                }
                            }
                            answerlist.set(finalI, answer_content.getText().toString() + answerlist.get(finalI));
                            StringBuilder stringBuilder = new StringBuilder();
                            for (String answer : answerlist) {
                                if (!TextUtils.isEmpty(answer)) {
                                    stringBuilder.append(answer + ",");
                                }
                            }
                            // Drops the trailing comma that the join loop leaves.
                            stringBuilder.setLength(stringBuilder.length() - 1);
                            SaveQuestionInfo questionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(), dataItems.get(position).getQuestionType(),
                                    dataItems.get(position).getQuestionName(), stringBuilder.toString(), stringBuilder.toString());
                            mContext.questionInfos.set(position, questionInfo);

                        } else {
                            // Later edits overwrite this blank's slot and join every slot, empty
                            // ones included, so each position stays aligned. With "x" in the first
                            // blank and "y" typed in the second, the result is "x,y"; an empty
                            // first blank gives ",y".
                            if (finalI + 1 == answerlist.size()) {
                                answerlist.set(finalI, answer_content.getText().toString());
                            } else {
                                answerlist.set(finalI, answer_content.getText().toString());
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            for (String answer : answerlist) {
                                stringBuilder.append(answer + ",");
                            }
                            stringBuilder.setLength(stringBuilder.length() - 1);
                            // The content and selection fields both receive the same joined
                            // string.
                            mContext.questionInfos.get(position).setContent(stringBuilder.toString());
                            mContext.questionInfos.get(position).setQuestionSelect(stringBuilder.toString());
                        }


                    }
                });

                holder.ll_exam_radioLayout.addView(answer_content);
            }
            container.addView(viewItems.get(position));
            return viewItems.get(position);
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e71c05"));
        SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
        builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.question.setText(builder);
        answerItemList = dataItems.get(position).getAnswerItemList();
        String[] strings = new String[answerItemList.size()];
        for (int k = 0; k < answerItemList.size(); k++) {
            strings[k] = "   " + answerItemList.get(k).getThemeItemFlag() + ":" + "  " + answerItemList.get(k).getThemeItemTitle();
        }
        addCheckBox(holder.ll_exam_radioLayout, strings, position);
        container.addView(viewItems.get(position));
        return viewItems.get(position);
    }

    /*根据数组的长度动态创建等长的CheckBox*/
    public void addCheckBox(LinearLayout layout, String[] strings, final int position) {

        // Clearing first means repeated calls for the same page rebuild the options instead of
        // stacking duplicates.
        layout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 30, 10, 0);
        // Kept in an array so each listener can recolour its own box and, for single choice, reach
        // every sibling box.
        final CheckBox[] newCB = new CheckBox[strings.length];
        for (int i = 0; i < strings.length; i++) {
            final int finalI = i;
            newCB[i] = new CheckBox(mContext);
            newCB[i].setText(strings[i]);
            newCB[i].setTag(i);
            newCB[i].setTextSize(16);
            newCB[i].setLayoutParams(layoutParams);
            // No button drawable is shown, so each option is only text on the view_color
            // background, and the text colour marks the selection.
            newCB[i].setButtonDrawable(null);
            newCB[i].setTextColor(mContext.getResources().getColor(R.color.black));
            newCB[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.view_color));
            // Only type "2" gets the multi-choice listener; every other code, including "0", "1"
            // and unrecognised ones, gets the single-choice listener below.
            if (dataItems.get(position).getQuestionType().equals("2")) {


                newCB[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            // While the selection is empty, the entry is replaced by a new one
                            // built from this option's flag. After that, each checked flag is
                            // appended in click order, so checking C and then A gives "CA".
                            if (TextUtils.isEmpty(mContext.questionInfos.get(position).getQuestionSelect())) {
                                SaveQuestionInfo questionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(), dataItems.get(position).getQuestionType(),
                                        dataItems.get(position).getQuestionName(), dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag(), "");
                                mContext.questionInfos.set(position, questionInfo);
                            } else {
                                Log.e("xxxxxxxxxxxxxx", position + "   " + finalI);
                                mContext.questionInfos.get(position).setQuestionSelect(mContext.questionInfos.get(position).getQuestionSelect()
                                        + dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag());
                            }
                            newCB[finalI].setTextColor(mContext.getResources().getColor(R.color.colorPrimary));

                        } else {

                            Log.i("abcd", "多选按钮取消");
                            // Unchecking removes the flag from the selection with String.replace;
                            // "CA" without A becomes "C".
                            mContext.questionInfos.get(position).setQuestionSelect(mContext.questionInfos.get(position).getQuestionSelect()
                                    .replace(dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag(), ""));
                            newCB[finalI].setTextColor(mContext.getResources().getColor(R.color.black));
                        }


                    }
                });
            } else {
                newCB[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            Log.i("abcd", "单选按钮选中");
                            // A non-null empty selection gets a new entry built from the chosen
                            // flag. A null or non-empty selection is overwritten with that flag,
                            // so the entry holds one flag at a time.
                            if (mContext.questionInfos.get(position).getQuestionSelect() != null && mContext.questionInfos.get(position).getQuestionSelect()
                                    .equals("")) {
                                SaveQuestionInfo questionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(), dataItems.get(position).getQuestionType(),
                                        dataItems.get(position).getQuestionName(), dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag(), "");
                                mContext.questionInfos.set(position, questionInfo);
                            } else {
                                mContext.questionInfos.get(position).setQuestionSelect(dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag());
                            }

                            // Keeps one box checked. Unchecking the siblings calls their listeners
                            // with false, and those listeners only log. setChecked(true) on the
                            // box that is already checked causes no second callback, because
                            // CompoundButton reports only changes.
                            for (int k = 0; k < newCB.length; k++) {
                                if (k == finalI) {
                                    newCB[k].setChecked(true);
                                    newCB[k].setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                                } else {
                                    newCB[k].setChecked(false);
                                    newCB[k].setTextColor(mContext.getResources().getColor(R.color.black));
                                }
                            }

                        } else {
                            // Tapping the checked box unchecks it, and this branch leaves the
                            // stored choice and the text colour as they were.
                            Log.i("abcd", "单选按钮取消");
                        }
                    }
                });
            }

            layout.addView(newCB[i]);
        }

    }

    /**
     * Groups the title view and the answer container looked up for one page.
     */
    public class ViewHolder {
        TextView question;
        LinearLayout ll_exam_radioLayout;

    }


}
