/*
 * Stand-in for Umeng's Weibo share callback screen (com.umeng.socialize.media.WBShareCallBackActivity),
 * which is not served by any registry. No Weibo client calls back here, so it finishes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
