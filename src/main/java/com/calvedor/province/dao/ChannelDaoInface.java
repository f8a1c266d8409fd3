/*
 * Declares the cache operations on ChannelItem records: add one, delete or update by a where
 * clause with arguments, read one or many rows as string maps, and clear the feed table.
 */
package com.calvedor.province.dao;

import android.content.ContentValues;

import com.calvedor.province.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

    boolean addCache(ChannelItem bean);

    boolean deleteCache(String whereClause, String[] whereArgs);

    boolean updateCache(ContentValues values,String whereClause, String[] whereArgs);

    Map<String, String> viewCache(String selection, String[] selectionArgs);

    void clearFeedTable();

    List<Map<String, String>> listCache(String selection , String[] selectionArgs);

}
