package com.sytanix.chongqing.bean;

/** One award receiver of GetAwardUserMonthList: who got which gift. */
public class AwardUserMonth {

    private String UserName;
    private String GiftName;

    public String getUserName() {
        return UserName;
    }

    public String getGiftName() {
        return GiftName;
    }
}
