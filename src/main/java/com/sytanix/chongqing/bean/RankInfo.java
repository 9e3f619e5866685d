package com.sytanix.chongqing.bean;

/** One row of GetRankInfoList: a student's or a unit's name and its credit, as the server writes it. */
public class RankInfo {

    private String Name;
    private String Value;

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }
}
