package com.sytanix.chongqing.bean;

import java.io.Serializable;

/**
 * One training class of GetTrainingClass (Data.List); it travels to PxDetailActivity and
 * SignDetailActivity as an Intent extra. Status is "Join", "UnJoin" or another value while the
 * sign-up is waiting for approval. Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class PxbInfo implements Serializable {

    private int Id;
    private String Name;
    private String Img;
    private String Address;
    private String Description;
    private String StartDate;
    private String EndDate;
    private String Status;
    private String TeachingPlan;
    private String TrainingObject;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getImg() {
        return Img;
    }

    public String getAddress() {
        return Address;
    }

    public String getDescription() {
        return Description;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getTeachingPlan() {
        return TeachingPlan;
    }

    public String getTrainingObject() {
        return TrainingObject;
    }
}
