/*
 * Stand-in for Umeng's share image (com.umeng.socialize.media.UMImage), which is not served by any
 * registry. The stand-in's send screen takes text only, so the picture is not passed on.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
