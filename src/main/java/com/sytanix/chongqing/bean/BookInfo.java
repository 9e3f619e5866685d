package com.sytanix.chongqing.bean;

/** An e-book of GetBookInfoList: its id, title and author. BookName is also read as a field. */
public class BookInfo {

    private int BookNameId;
    public String BookName;
    private String AutoName;

    public int getBookNameId() {
        return BookNameId;
    }

    public String getBookName() {
        return BookName;
    }

    public String getAutoName() {
        return AutoName;
    }
}
