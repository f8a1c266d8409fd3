/*
 * Stand-in for Umeng's share API (com.umeng.socialize.UMShareAPI), which is not served by any
 * registry. The stand-in's ShareAction reports its result as soon as the send screen is started,
 * so no activity result is waited for and onActivityResult has nothing to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
