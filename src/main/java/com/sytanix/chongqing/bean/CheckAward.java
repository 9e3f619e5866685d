package com.sytanix.chongqing.bean;

/** An award not yet acknowledged, from CheckAward: its id (sent back to UpdateCheckStatus), title and text. */
public class CheckAward {

    private int Id;
    private String Name;
    private String Content;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getContent() {
        return Content;
    }
}
