package com.sytanix.chongqing.bean;

/** One option of a question as shown: its flag (the option id, e.g. "A") and its text. */
public class AnswerItem {

    private String themeItemFlag;
    private String themeItemTitle;

    public String getThemeItemFlag() {
        return themeItemFlag;
    }

    public void setThemeItemFlag(String themeItemFlag) {
        this.themeItemFlag = themeItemFlag;
    }

    public String getThemeItemTitle() {
        return themeItemTitle;
    }

    public void setThemeItemTitle(String themeItemTitle) {
        this.themeItemTitle = themeItemTitle;
    }
}
