package com.calvedor.province.bean;

/**
 * A leader: title is the name shown, content the biography, url the page it opens.
 */
public class Leader {
    private String id;
    private String title;
    private String content;
    private String pic;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
