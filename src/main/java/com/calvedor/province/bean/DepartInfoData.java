package com.calvedor.province.bean;

import java.util.List;

/**
 * A department's info: its functions (zhineng) and its institutions (news), each with a phone.
 */
public class DepartInfoData extends BaseData {
    private Inner object;

    public Inner getObject() {
        return object;
    }

    public class Inner {
        private Work zhineng;
        private List<WorkInfo> news;

        public Work getZhineng() {
            return zhineng;
        }

        public List<WorkInfo> getNews() {
            return news;
        }
    }

    public class Work {
        private String id;
        private String title;
        private String content;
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

        public String getUrl() {
            return url;
        }
    }

    /**
     * An institution: title is its name, top its phone number.
     */
    public class WorkInfo {
        private String title;
        private String top;

        public String getTitle() {
            return title;
        }

        public String getTop() {
            return top;
        }
    }
}
