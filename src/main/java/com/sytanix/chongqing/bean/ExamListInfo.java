package com.sytanix.chongqing.bean;

import java.io.Serializable;

/**
 * One exam or questionnaire of GetExamList / GetQuestionNaires (Data.List); it travels to the exam
 * screens and the result screen as the "examinfo" extra. TimeLimit is in minutes ("0" = no limit),
 * ExamCredit the credit it gives, ThemeCount its number of questions. Status is the user's state:
 * "Finish" (passed / answered), "UnFinish" (taken, not passed) or "UnJoin" (not taken); Score is the
 * user's last score ("" before taking it).
 */
public class ExamListInfo implements Serializable {

    private int ExamId;
    private String ExamTitle;
    private String TimeLimit;
    private String ExamCredit;
    private int ThemeCount;
    private String Status;
    private String Score;

    public int getExamId() {
        return ExamId;
    }

    public String getExamTitle() {
        return ExamTitle;
    }

    public String getTimeLimit() {
        return TimeLimit;
    }

    public String getExamCredit() {
        return ExamCredit;
    }

    public int getThemeCount() {
        return ThemeCount;
    }

    public String getStatus() {
        return Status;
    }

    public String getScore() {
        return Score;
    }
}
