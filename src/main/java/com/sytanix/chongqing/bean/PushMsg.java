package com.sytanix.chongqing.bean;

/** 推送透传消息的内容: Type "Notice" (Id = notice id) or "Course" (Id = course id). */
public class PushMsg {

    private String Type;
    private int Id;
    private String Title;

    public String getType() {
        return Type;
    }

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }
}
