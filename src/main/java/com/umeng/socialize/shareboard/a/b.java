/*
 * Click handler for one share item: it calls dismiss on shareBoard.c, then either warns that the
 * network is unavailable or hands the item and its platform to a.access$5000. SMS alone skips the
 * network check.
 */
package com.umeng.socialize.shareboard.a;

import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.DeviceConfig;

/**
 * 分享item点击事件监听
 */
class b implements View.OnClickListener {

    final a shareBoard;
    /**
     * The item this listener was built for; its mPlatform decides the branch in onClick.
     */
    final SnsPlatform snsPlatform;
    
    b(a shareBoard, SnsPlatform snsPlatform) {
        this.shareBoard = shareBoard;
        this.snsPlatform = snsPlatform;
    }
    
    @Instrumented
    @Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
        // Dismissal runs before the check, so it happens on both branches.
        shareBoard.c.dismiss();
        final SHARE_MEDIA mPlatform = snsPlatform.mPlatform;
        // Example: offline with SMS still shares; offline with any other platform only shows the
        // toast.
        if (!DeviceConfig.isNetworkAvailable(shareBoard.b)
                && mPlatform != SHARE_MEDIA.SMS) {
            Toast toast = Toast.makeText(shareBoard.b,
                    "您的网络不可用,请检查网络连接...", Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
        } else {
            a.access$5000(shareBoard, snsPlatform, mPlatform);
        }
    }

}
