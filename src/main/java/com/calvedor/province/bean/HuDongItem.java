package com.calvedor.province.bean;

import java.io.Serializable;

/**
 * Wraps a news entry with the channel it is listed under and the page it opens.
 */
public class HuDongItem implements Serializable {
    private NewsItem news;
    private String url;
    private String channel;

    public NewsItem getNews() {
        return news;
    }

    public String getUrl() {
        return url;
    }

    public String getChannel() {
        return channel;
    }
}
