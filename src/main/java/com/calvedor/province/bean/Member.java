package com.calvedor.province.bean;

/**
 * A member of a department: title is the name, top and down the lines shown under it.
 */
public class Member {
    private String id;
    private String title;
    private String top;
    private String down;
    private String pic;
    private String pubTime;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTop() {
        return top;
    }

    public String getDown() {
        return down;
    }

    public String getPic() {
        return pic;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getUrl() {
        return url;
    }
}
