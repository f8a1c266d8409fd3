/*
 * Carries a response whose payload, object, is a list of NewsItem entries, in addition to the
 * BaseData fields.
 */
package com.calvedor.province.bean;

import java.util.List;

public class NewsListEntity extends BaseData {
    private List<NewsItem> object;

    public List<NewsItem> getObject() {
        return object;
    }

    public void setObject(List<NewsItem> object) {
        this.object = object;
    }
}
