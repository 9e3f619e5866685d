package com.sytanix.chongqing.bean;

/** One choice of a filter panel: its icon, its label and the value sent for it. */
public class FilterEntity {
    public int image;
    public String name;
    public String value;

    public FilterEntity(int image, String name, String value) {
        this.image = image;
        this.name = name;
        this.value = value;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
