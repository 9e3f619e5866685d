package com.sytanix.chongqing.bean;

/** 能力指数 (GetUserSkill Data): the user's value and the required value of one skill. */
public class UserSkill {
    private String SkillName;
    private double SkillValue;
    private double RequiredValue;

    public String getSkillName() {
        return SkillName;
    }

    public double getSkillValue() {
        return SkillValue;
    }

    public double getRequiredValue() {
        return RequiredValue;
    }
}
