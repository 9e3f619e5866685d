package com.sytanix.chongqing.bean;

/** 通知公告 (GetNoticeInfoList); its page is GetNoticeInfoContent?id=Id. */
public class Notice {

    private int Id;
    private String Title;
    private String CreateDate;//yyyy-MM-dd HH:mm:ss

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getCreateDate() {
        return CreateDate;
    }
}
