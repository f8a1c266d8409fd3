/*
 * Collects string ids and type codes used across the app; several constants share one value, so
 * code comparing values cannot tell them apart.
 */
package com.calvedor.province.constant;

public class ConstantId {

    public static final String LEADER_TYPE = "3";

    /**
     * NORMAL_TYPE, NEWS and INDEX_TYPE are all "0", SID and ALL are both "2", and DEPART_LIST and
     * INDEX_CID are both "-1".
     */
    public static final String NORMAL_TYPE = "0";

    public static final String LEADER = "4";
    public static final String SID = "2";
    public static final String DEPART = "1";
    public static final String NEWS = "0";
    public static final String CITY = "city";
    public static final String DEPART_LIST = "-1";


    public static final String INDEX_ID="-9010000";//要闻ID
    public static final String INDEX_TYPE="0";//要闻类型
    public static final String INDEX_CID = "-1";//要闻cid
    public static final String INDEX_NAME = "要闻";

    public static final String ALL = "2";

    public static final String LAW = "3030000";//法律法规
    public static final String GONGGAO = "3070000";//公告
}
