package com.sytanix.chongqing.bean;

/**
 * One entrance of the home grid: its icon (a drawable resource id) and its label.
 */
public class HomeFlg {
    private int img;
    private String name;

    public HomeFlg(int img, String name) {
        this.img = img;
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
