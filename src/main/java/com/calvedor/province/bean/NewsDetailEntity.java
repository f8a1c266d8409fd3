/*
 * Declares an empty Inner and no payload field, so only BaseData's fields carry data.
 */
package com.calvedor.province.bean;

public class NewsDetailEntity extends BaseData {

    public class Inner {
    }


}
