/*
 * One open-information entry as read from the server; the fields are set only by parsing, since
 * the class has no setters.
 */
package com.calvedor.province.bean;

import java.io.Serializable;

/**
 * One open-information entry; keywords holds its index code.
 */
public class GovernmentInfo implements Serializable {
    private String id;
    private String title;
    private String url;
    private String keywords;
    private String pubTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getPubTime() {
        return pubTime;
    }
}
