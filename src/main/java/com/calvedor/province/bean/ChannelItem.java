package com.calvedor.province.bean;

import java.io.Serializable;

/**
 * A channel: its id, its name and the type that picks the kind of page it gets.
 */
public class ChannelItem implements Serializable {
    private String id;
    private String name;
    private String type;
    /** True when the home page shows this channel for the device (the channels answer). */
    private boolean selected;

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

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }
}
