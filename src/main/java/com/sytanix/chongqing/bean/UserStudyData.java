/*
 * Holds one course's study record: start time, current progress, last location, last node id and
 * the list of nodes. Each value sits in a plain field, and toString() prints all of them. Some
 * accessor names differ from the fields they touch.
 */
package com.sytanix.chongqing.bean;

import java.util.List;

/**
 * 用户学习数据对象
 */
public class UserStudyData {

	private List<NodeBean> NodeList;

	private String CourseId;

	private String StartTime;

	private String CurrentProgress;

	private String LastLoation;

	private String LastNodeId;

	/**
	 * The CourseNumber accessors read and write the CourseId field, and the class has no
	 * getCourseId.
	 */
	public String getCourseNumber() {
		return CourseId;
	}

	public void setCourseNumber(String CourseNumber) {
		this.CourseId = CourseNumber;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String StartTime) {
		this.StartTime = StartTime;
	}

	public String getCurrentProgress() {
		return CurrentProgress;
	}

	public void setCurrentProgress(String CurrentProgress) {
		this.CurrentProgress = CurrentProgress;
	}

	public String getLastLoation() {
		return LastLoation;
	}

	public void setLastLoation(String LastLoation) {
		this.LastLoation = LastLoation;
	}

	/**
	 * getLastNodeID and setLastNodeID read and write the LastNodeId field, despite the different
	 * capitalisation.
	 */
	public String getLastNodeID() {
		return LastNodeId;
	}

	public void setLastNodeID(String LastNodeID) {
		this.LastNodeId = LastNodeID;
	}

	/**
	 * Returns the stored list itself with no copy, so changes a caller makes to it appear in this
	 * object.
	 */
	public List<NodeBean> getNodeList() {
		return NodeList;
	}

	public void setNodeList(List<NodeBean> NodeList) {
		this.NodeList = NodeList;
	}

	@Override
	public String toString() {
		// NodeList is added through string concatenation, so it prints null when unset and
		// otherwise uses the list's own toString().
		return "UserStudyData{" +
				"CourseId='" + CourseId + '\'' +
				", StartTime='" + StartTime + '\'' +
				", CurrentProgress='" + CurrentProgress + '\'' +
				", LastLoation='" + LastLoation + '\'' +
				", LastNodeID='" + LastNodeId + '\'' +
				", NodeList=" + NodeList +
				'}';
	}
}
