/*
 * Holds one course comment read-only: author name, text, score and creation date.
 */
package com.sytanix.chongqing.bean;

/** 课程评论 (getCourseCommentList Data.List); Score 1-5. */
public class CourseCommentBean {
    private String UserName;
    private String Content;
    /**
     * The score is text, so it must be parsed before it is compared or averaged.
     */
    private String Score;
    private String CreateDate;

    public String getUserName() {
        return UserName;
    }

    public String getContent() {
        return Content;
    }

    public String getScore() {
        return Score;
    }

    public String getCreateDate() {
        return CreateDate;
    }
}
