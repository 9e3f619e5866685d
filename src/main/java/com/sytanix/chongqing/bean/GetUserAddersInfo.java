/*
 * Holds the user's delivery address read-only: the recipient name, the location text and the phone
 * number, all as strings.
 */
package com.sytanix.chongqing.bean;

/** The user's delivery address of GetUserAddress. */
public class GetUserAddersInfo {

    private String Name;
    private String Location;
    private String PhoneNum;

    public String getName() {
        return Name;
    }

    public String getLocation() {
        return Location;
    }

    public String getPhoneNum() {
        return PhoneNum;
    }
}
