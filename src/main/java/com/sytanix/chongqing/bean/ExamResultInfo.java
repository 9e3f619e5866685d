package com.sytanix.chongqing.bean;

import java.io.Serializable;

/**
 * The result of a submitted exam (InsertQuestionNaireResults Data): the score the server computed
 * from the answers; UserTime is the time used, set by the exam screen.
 */
public class ExamResultInfo implements Serializable {

    private String Score;
    private String UserTime;

    public String getScore() {
        return Score;
    }

    public String getUserTime() {
        return UserTime;
    }

    public void setUserTime(String userTime) {
        UserTime = userTime;
    }
}
