/*
 * The service tab's answer: object holds the header picture's address and the list of services,
 * each with a name, an icon address and the page it opens.
 */
package com.calvedor.province.bean;

import java.util.List;

/**
 * The service tab: a header picture and the list of services.
 */
public class SerData extends BaseData {
    /**
     * Null when the answer has no object key, so readers check before use.
     */
    private Inner object;

    public Inner getObject() {
        return object;
    }

    public class Inner {
        private String pic;
        private List<Ser> list;

        public String getPic() {
            return pic;
        }

        public List<Ser> getList() {
            return list;
        }
    }

    public class Ser {
        private String name;
        private String icon;
        private String url;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
