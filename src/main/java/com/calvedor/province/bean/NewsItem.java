package com.calvedor.province.bean;

import java.io.Serializable;

/**
 * One news entry. store is "0" when the device has it in favourites, otherwise "1"; like is "0"
 * when liked, otherwise "1". pic may hold several addresses separated by commas.
 */
public class NewsItem implements Serializable {
    private String id;
    private String title;
    private String url;
    private String pic;
    private String pubTime;
    private String channel;
    private String type;
    private String like;
    private String store;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPic() {
        return pic;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getChannel() {
        return channel;
    }

    public String getType() {
        return type;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }
}
