/*
 * Read-only message entry, one element of NewsInfoResult's messages list; none of its fields has a
 * setter.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 消息：标题、内容与发送时间（秒）
 */
public class NewsInfo {
    private String title;
    private String content;
    private long ctime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }
}
