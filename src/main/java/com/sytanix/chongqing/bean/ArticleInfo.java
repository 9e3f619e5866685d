/*
 * Holds one news article read-only: title, cover image address, creation time, page address and
 * click count. The class has getters only, so its values cannot be changed after it is filled.
 */
package com.sytanix.chongqing.bean;

/** 资讯文章 (GetArticleInfoList); ArticleContent is the address of its page (GetArticleDetail?id=). */
public class ArticleInfo {

    private String ArticleTitle;
    private String ArticleImg;
    /**
     * Kept as raw text, so any date parsing or formatting is left to the reader.
     */
    private String ArticleCreateDate;//yyyy-MM-dd HH:mm:ss
    private String ArticleContent;
    private int ClickCount;

    public String getArticleTitle() {
        return ArticleTitle;
    }

    public String getArticleImg() {
        return ArticleImg;
    }

    public String getArticleCreateDate() {
        return ArticleCreateDate;
    }

    public String getArticleContent() {
        return ArticleContent;
    }

    public int getClickCount() {
        return ClickCount;
    }
}
