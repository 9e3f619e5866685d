/*
 * Holds one chapter of a course. Being Serializable, it is stored inside the serialized CourseInfo
 * of a download row, and it travels with that course.
 */
package com.sytanix.chongqing.bean;

import java.io.Serializable;

/** 课程章节 (CourseInfo.NodeList): Status "C" = completed, Time = last position in seconds. */
public class NodeBean implements Serializable {
    private String NodeId;
    private String NodeName;
    private String Mp4;
    private String Status;
    /**
     * Time is text in seconds, while NodeProgressDao keeps positions in milliseconds. Convert
     * between them when comparing the two.
     */
    private String Time;

    public String getNodeId() {
        return NodeId;
    }

    public String getNodeName() {
        return NodeName;
    }

    public void setNodeName(String NodeName) {
        this.NodeName = NodeName;
    }

    public String getMp4() {
        return Mp4;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getTime() {
        return Time;
    }

    @Override
    public String toString() {
        // Mp4 is left out of this text form; the other four fields are included.
        return "NodeBean{NodeId='" + NodeId + "', NodeName='" + NodeName + "', Status='" + Status + "', Time='" + Time + "'}";
    }
}
