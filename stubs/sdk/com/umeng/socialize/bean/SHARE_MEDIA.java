/*
 * Stand-in for Umeng's share platform list (com.umeng.socialize.bean.SHARE_MEDIA), which is not
 * served by any registry. Only the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA, SMS
}
