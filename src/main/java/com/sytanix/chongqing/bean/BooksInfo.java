package com.sytanix.chongqing.bean;

/**
 * A gift of GetGiftInfoList. Price is text, shown as it comes; IsChecked is the list's own
 * selection state.
 */
public class BooksInfo {

    private int Id;
    private String Name;
    private String Price;
    private boolean IsChecked;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getPrice() {
        return Price;
    }

    public boolean getIsChecked() {
        return IsChecked;
    }

    public void setIsChecked(boolean IsChecked) {
        this.IsChecked = IsChecked;
    }
}
