/*
 * A department or service entry parsed from the server, with every field kept as a string.
 */
package com.calvedor.province.bean;

import java.io.Serializable;

/**
 * A department or service entry. seq orders the groups, link is the page some entries open.
 */
public class Depart implements Serializable {
    /**
     * Only id, name, status and icon have setters; pic, seq and link are filled only by parsing.
     */
    private String id;
    private String name;
    private String status;
    private String icon;
    private String pic;
    private String seq;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPic() {
        return pic;
    }

    public String getSeq() {
        return seq;
    }

    public String getLink() {
        return link;
    }
}
