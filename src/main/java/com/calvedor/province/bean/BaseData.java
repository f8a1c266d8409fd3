package com.calvedor.province.bean;

/**
 * The envelope every answer shares: the list answers carry the number of pages with it.
 */
public class BaseData {
    private int totalPage;

    public int getTotalPage() {
        return totalPage;
    }
}
