/*
 * Holds server addresses and endpoint names as string constants. The base addresses end in a slash
 * and the endpoint names carry none, so plain concatenation such as BASE_URL + INDEX yields a full
 * request path, while WRITE, WRITE_QUERY, ASK and ASK_QUERY are already complete addresses under
 * BASE_URL_NO's path.
 */
package com.calvedor.province.constant;

public final class Url {

    /**
     * CITYNAME is a plain key string, not an endpoint.
     */
    public static final String CITYNAME = "cityname";
    public static final String BASE_URL = "http://app.portal.example/mobile/";

    public static final String WEATHER = "http://apis.baidu.com/apistore/weatherservice/";

    public static final String SEARCH_NEWS = "http://search.portal.example:8086/";
    /**
     * SEARCH and APPSEARCH are bare names; nothing in this class ties either one to a particular
     * base address.
     */
    public static final String SEARCH = "search";
    public static final String DOWN="http://www.portal.example/app.html";

    public static final String GET_NEWS = "getNewsList";
    public static final String INDEX = "firstPage";//首页
    public static final String GET_NEWS_PAGE = "getNewsListByPage";
    public static final String GET_SER="getFw";
    public static final String GET_NEWS_DETAIL = "getNewsInfo";
    public static final String GET_NEWS_CHANNEL = "getNewsAndChannelList";
    public static final String GET_NEWS_LEADER = "leaderNews";

    public static final String APPSEARCH="appSearch";
    public static final String GET_CHANNEL ="channels";
    /**
     * SERVICE repeats GET_SER's value "getFw", and OPEN repeats GET_GOVERNMENT_INFO's "getGk", so
     * either name in each pair reaches the same endpoint.
     */
    public static final String SERVICE = "getFw";
    public static final String OPEN = "getGk";
    public static final String HUDONG = "getHd";


    public static final String GET_DEPART_LIST = "getZw";

    public static final String GET_GOVERNMENT_INFO = "getGk";


    public static final String GET_VICE = "viceGovernorList";
    public static final String GET_NEWS_LIST2 = "getNewsList2";

    /**
     * Undoing a like or a favorite uses its own endpoint name rather than a flag on the original
     * one.
     */
    public static final String MANAGE_CHANNEL = "channelSave";
    public static final String LIKE = "newsLike";
    public static final String CANCEL_LIKE = "unLike";
    public static final String FAV = "store";
    public static final String CANCEL_FAV = "unstore";
    public static final String FAV_LIST = "storelist";
    public static final String HISTORY = "pushInfoList";

    public static final String BASE_URL_NO = "http://app.province.example/html/";
    public static final String WRITE = "http://app.province.example/html/welcome.html";
    public static final String WRITE_QUERY = "http://app.province.example/html/queryCountyMail.html";

    public static final String ASK = "http://app.province.example/html/consultlist.html";
    public static final String ASK_QUERY = "http://app.province.example/html/queryConsult.html";

}
