package com.calvedor.province.bean;

import java.util.List;

/**
 * The push history: one History per message sent, pushDate a time stamp in milliseconds.
 */
public class HistoryListData extends BaseData {
    private List<History> object;

    public List<History> getObject() {
        return object;
    }

    public class History {
        private String title;
        private String pushDate;
        private String url;
        private String nid;

        public String getTitle() {
            return title;
        }

        public String getPushDate() {
            return pushDate;
        }

        public String getUrl() {
            return url;
        }

        public String getNid() {
            return nid;
        }
    }
}
