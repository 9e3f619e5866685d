package com.sytanix.chongqing.bean;

/** 消息中心的一条消息 (GetMessageCenter): Type "Notice" (Id = notice id) or "Course" (Id = course id). */
public class MessageContentBean {

    private int Id;
    private String Title;
    private String Type;
    private String Createdate;//yyyy-MM-dd HH:mm:ss

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getType() {
        return Type;
    }

    public String getCreatedate() {
        return Createdate;
    }
}
