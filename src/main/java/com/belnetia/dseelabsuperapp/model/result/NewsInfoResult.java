/*
 * Wraps the messages list, which stays null when the reply leaves out the messages key.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.NewsInfo;

import java.util.List;

/**
 * 消息列表
 */
public class NewsInfoResult {
    private List<NewsInfo> messages;

    public List<NewsInfo> getMessages() {
        return messages;
    }
}
