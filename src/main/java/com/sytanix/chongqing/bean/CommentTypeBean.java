package com.sytanix.chongqing.bean;

/** A feedback category from CommentType: the name shown in the grid and its code. */
public class CommentTypeBean {
    private String ClassName;
    private String ClassCode;

    public String getClassName() {
        return ClassName;
    }

    public String getClassCode() {
        return ClassCode;
    }
}
