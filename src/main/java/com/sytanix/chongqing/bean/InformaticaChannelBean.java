/*
 * Holds one news channel read-only as two strings: its id and its display name.
 */
package com.sytanix.chongqing.bean;

/** 资讯频道 (GetArticleChannelInfoList). */
public class InformaticaChannelBean {

    private String ChannelId;
    private String ChannelName;

    public String getChannelId() {
        return ChannelId;
    }

    public String getChannelName() {
        return ChannelName;
    }
}
