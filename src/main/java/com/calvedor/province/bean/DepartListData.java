/*
 * The answer holding a channel's groups: object wraps a map from string keys to DepartContainer,
 * and each container has its own id, name, status and icon plus a list of child Depart entries and
 * a list of NewsItem entries.
 */
package com.calvedor.province.bean;

import java.util.HashMap;
import java.util.List;

/**
 * Groups of a channel, read from the "channel" key: each holds its child channels or its news.
 */
public class DepartListData extends BaseData {
    private Inner object;

    public Inner getObject() {
        return object;
    }

    public class Inner {
        /**
         * A HashMap gives its groups no order; any order on screen has to come from elsewhere.
         */
        private HashMap<String, DepartContainer> channel;

        public HashMap<String, DepartContainer> getChannel() {
            return channel;
        }
    }

    /**
     * A group may carry child channels, news or both; either list can be null when the answer
     * leaves it out.
     */
    public class DepartContainer {
        private List<Depart> childChannel;
        private String id;
        private String name;
        private String status;
        private String icon;
        private List<NewsItem> news;

        public List<Depart> getChildChannel() {
            return childChannel;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getIcon() {
            return icon;
        }

        public List<NewsItem> getNews() {
            return news;
        }
    }
}
