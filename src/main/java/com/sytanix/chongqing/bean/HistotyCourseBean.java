package com.sytanix.chongqing.bean;

import java.util.List;

/** One section of the play history ("今天" / "更早") with its courses; built locally. */
public class HistotyCourseBean {
    private String tag;
    private List<CourseInfo> courseInfoList;

    public HistotyCourseBean(String tag, List<CourseInfo> courseInfoList) {
        this.tag = tag;
        this.courseInfoList = courseInfoList;
    }

    public String getTag() {
        return tag;
    }

    public List<CourseInfo> getCourseInfoList() {
        return courseInfoList;
    }
}
