/*
 * Stand-in for Umeng's share board entry (com.umeng.socialize.shareboard.SnsPlatform), which is not
 * served by any registry.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
    }
}
