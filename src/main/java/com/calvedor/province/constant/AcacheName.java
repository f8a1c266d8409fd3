/*
 * Names the keys for client-side cached data; the string values, not the constant names, are the
 * keys, so FAV stores under fav_normal.
 */
package com.calvedor.province.constant;

public class AcacheName {

    //客户端缓存
    public static final String INDEX_CHANNEL = "index_channel";//客户端首页
    public static final String INDEX_NORMAL = "index_normal";//首页公共界面NewsList
    public static final String INDEX_PAGER = "index_pager";//首页viewpager
    public static final String INDEX_TITLE ="index_title";//首页viewpager头部新闻
    public static final String FAV = "fav_normal";//收藏的新闻
    public static final String NEWS = "news";//当前显示的新闻,包括收藏和viewpager
    public static final String OPEN = "open";
}
