package com.sytanix.chongqing.bean;

/**
 * One sign slot of a day (morning or afternoon, in or out): its time window and whether it is
 * signed ("false" = not signed).
 */
public class SignInfo {

    private String BeginTime;
    private String EndTime;
    private String SignFlag;
    private String SignType;

    public void setBeginTime(String BeginTime) {
        this.BeginTime = BeginTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getSignFlag() {
        return SignFlag;
    }

    public void setSignFlag(String SignFlag) {
        this.SignFlag = SignFlag;
    }

    public void setSignTyp(String SignType) {
        this.SignType = SignType;
    }
}
