/*
 * Holds one download's state, which DownManager changes as the request runs and stores in a shared
 * map and the database under the key course name plus download name. The constructor with a name
 * sets the layout: the passed name becomes the course name and the folder, and the node's id
 * becomes the file name, so each node of a course gets its own file in one directory. Sizes are
 * kept as display text, not numbers, and progress as a percent.
 */
package com.sytanix.chongqing.downmanager;

import com.sytanix.chongqing.AppConstants;
import com.sytanix.chongqing.bean.NodeBean;

import java.io.Serializable;

/**
 * 下载的javabean
 */

public class DownFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;


    private String sdPath;//存储到SD卡上的路径
    private String downloadUrl;//下载的地址
    private String downName;//文件名字
    private String currentLength;//当前长度
    private String size;//总长度
    /**
     * May be null when the record was built from a name alone.
     */
    private NodeBean node;//保存子节点信息
    /**
     * Percent from 0 to 100, computed by DownManager from bytes received over the total.
     */
    private int Progress = 0;//下载的进度0-100
    private int state;//状态

    private String CourseName;//保存关联章节名
    private String NodeName;//保存子节点名字

    public DownFileInfo() {
    }

    /**
     * With name "Math" and a node whose id is "n12", downName becomes "n12" while CourseName and
     * the folder stay "Math", so DownManager keys the record "Mathn12".
     */
    public DownFileInfo(String downName, NodeBean node, String downloadUrl) {
        if (node == null){  //没有节点时以传入的名字作为文件名和节点名
            this.downName = downName;
            this.NodeName = downName;
        }else {
            this.downName = node.getNodeId();
            this.NodeName = node.getNodeName();
        }


        // Built from the parameter, not the field, so the folder is the passed name even when a
        // node replaced the file name.
        this.sdPath = AppConstants.downrootPath + "/" + downName;
        this.downloadUrl = downloadUrl;
        this.node = node;
        // Both sizes start as the text "0M"; DownManager later overwrites them with formatted
        // file-size text.
        this.currentLength = 0 + "M";
        this.size = 0 + "M";
        // A new record waits until DownManager.download sets it to downloading.
        this.state = DownManager.STATE_WAITING;
        this.Progress = 0;
        this.CourseName = downName;
    }

    public String getNodeName() {
        return NodeName;
    }

    public void setNodeName(String nodeName) {
        NodeName = nodeName;
    }

    public String getDownName() {
        return downName;
    }

    public void setDownName(String downName) {
        this.downName = downName;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }

    public NodeBean getNode() {
        return node;
    }

    public void setNode(NodeBean node) {
        this.node = node;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(String currentLength) {
        this.currentLength = currentLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSdPath() {
        return sdPath;
    }

    public void setSdPath(String sdPath) {
        this.sdPath = sdPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    @Override
    public String toString() {
        return "DownFileInfo{" +
                "sdPath='" + sdPath + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downName='" + downName + '\'' +
                ", currentLength='" + currentLength + '\'' +
                ", size='" + size + '\'' +
                ", node=" + node +
                ", Progress=" + Progress +
                ", state=" + state +
                ", CourseName='" + CourseName + '\'' +
                ", NodeName='" + NodeName + '\'' +
                '}';
    }
}
