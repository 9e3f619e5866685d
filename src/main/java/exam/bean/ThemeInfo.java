/*
 * Describes one theme with an integer id, title, type, double score and a list of ItemInfo
 * entries. The four-argument constructor fills the scalar fields but not the list. The no-argument
 * constructor leaves every field at its default (0, null, 0.0), so the list is null until it is
 * assigned.
 */
package exam.bean;

import java.util.List;

public class ThemeInfo {

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    /**
     * This field is public as well as exposed through the getter and setter, so callers may also
     * assign it directly.
     */
    public List<ItemInfo> itemInfoList;

    public double getThemeScore() {
        return ThemeScore;
    }

    public void setThemeScore(double themeScore) {
        ThemeScore = themeScore;
    }

    public String getThemeType() {
        return ThemeType;
    }

    public void setThemeType(String themeType) {
        ThemeType = themeType;
    }

    public String getThemeTitle() {
        return ThemeTitle;
    }

    public void setThemeTitle(String themeTitle) {
        ThemeTitle = themeTitle;
    }

    public int getThemeId() {
        return ThemeId;
    }

    public void setThemeId(int themeId) {
        ThemeId = themeId;
    }

    private int ThemeId;
    private String ThemeTitle;
    private String ThemeType;
    private double ThemeScore;


    public ThemeInfo(int themeId, String themeTitle, String themeType, double themeScore) {
        ThemeId = themeId;
        ThemeTitle = themeTitle;
        ThemeType = themeType;
        ThemeScore = themeScore;
    }

    public ThemeInfo() {
    }

}
