/*
 * Carries one course through the lists, the detail screens and the download store, where
 * DownCourseIndoDao writes it as serialized bytes. The class declares no serialVersionUID, so Java
 * computes one from its fields. Changing those fields changes that number, and rows stored earlier
 * then fail to read: DownDbHelper.fromBytes returns null for them, and the course drops out of
 * findCourseList. Most fields are read-only. Only the id, type, duration, selection flag,
 * extension, Choosed mark and node list have setters.
 */
package com.sytanix.chongqing.bean;

import java.io.Serializable;
import java.util.List;

/** 课程信息 (GetCourseInfoList / GetCourseDetail / getusercourseinfolist ...); travels in Intents and the download DB. */
public class CourseInfo implements Serializable {

    private String CourseId;//课程编号
    private String CourseName;//课程名称，也用作下载目录名
    private String CourseType;//Mp4 / JYAicc / h5
    private String CourseImg;//封面地址
    private String TeacherName;//讲师
    private String Credit;//学分
    /**
     * Numeric text with no check here, so a null or non-numeric value reaches whoever parses it.
     */
    private String BrowseScore;//已看百分比，数字字符串
    private String RequiredFlag;//1 必修, 0 选修
    private String Duration;//时长(分钟)
    private String Remainder;//剩余分钟
    private String OnlineUrl;//视频或h5地址
    private String AvgScore;//平均评分
    private String UserCount;//学习人数
    private String ChannelName;//所属频道
    private String Description;//简介
    private String LastLocation;//Mp4 上次播放位置(秒)
    private String LastNodeId;//上次播放的章节
    private String ActiveDate;//最近学习时间 yyyy-MM-dd HH:mm:ss
    private String SelectFlag;//智能导学: 已选 / 未选
    private String ExtensionName;//下载文件的后缀
    /**
     * Written together with the course, so every NodeBean in it is serialized too, and the list
     * object itself must be serializable.
     */
    private List<NodeBean> NodeList;//章节 (JYAicc)

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String CourseId) {
        this.CourseId = CourseId;
    }

    public String getCourseName() {
        return CourseName;
    }

    public String getCourseType() {
        return CourseType;
    }

    public void setCourseType(String CourseType) {
        this.CourseType = CourseType;
    }

    public String getCourseImg() {
        return CourseImg;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public String getCredit() {
        return Credit;
    }

    public String getBrowseScore() {
        return BrowseScore;
    }

    public String getRequiredFlag() {
        return RequiredFlag;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String Duration) {
        this.Duration = Duration;
    }

    public String getRemainder() {
        return Remainder;
    }

    public String getOnlineUrl() {
        return OnlineUrl;
    }

    public String getAvgScore() {
        return AvgScore;
    }

    public String getUserCount() {
        return UserCount;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public String getDescription() {
        return Description;
    }

    public String getLastLocation() {
        return LastLocation;
    }

    public String getLastNodeId() {
        return LastNodeId;
    }

    public String getActiveDate() {
        return ActiveDate;
    }

    public String getSelectFlag() {
        return SelectFlag;
    }

    public void setSelectFlag(String SelectFlag) {
        this.SelectFlag = SelectFlag;
    }

    public String getExtensionName() {
        return ExtensionName;
    }

    public void setExtensionName(String ExtensionName) {
        this.ExtensionName = ExtensionName;
    }

    /**
     * Java serialization skips transient fields. A course read back from the download store
     * therefore has Choosed false until it is set again.
     */
    private transient boolean Choosed;//下载管理中是否勾选 (client-side only)

    public boolean isChoosed() {
        return Choosed;
    }

    public void setChoosed(boolean Choosed) {
        this.Choosed = Choosed;
    }

    public List<NodeBean> getNodeList() {
        return NodeList;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show through this
     * course.
     */
    public void setNodeList(List<NodeBean> NodeList) {
        this.NodeList = NodeList;
    }
}
