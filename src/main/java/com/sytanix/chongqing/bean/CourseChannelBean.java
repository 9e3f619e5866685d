/*
 * Holds one course channel read-only as three strings: its id, display name and code.
 */
package com.sytanix.chongqing.bean;

/** 课程频道 (GetChannelInfoList Data.List). */
public class CourseChannelBean {
    private String Id;
    private String Name;
    private String Code;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getCode() {
        return Code;
    }
}
