/*
 * Lets the user share a fixed promotional message, with the app icon and a download link, to Sina
 * Weibo, WeChat, WeChat Moments or QQ through the UMeng share SDK. `shareTo` maps the clicked
 * view's id to a platform and `share` builds and fires the `ShareAction`. The outcome is reported
 * back by toast through `umShareListener`.
 */
package com.calvedor.province;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareToFriendActivity extends TitleActivity {

    /**
     * The same text is sent to every platform.
     */
    private String shareText = "我在\"晨光资讯\"发现了喜欢的新闻，快下载一起看吧！";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to_friend);
        setTitleBar("分享给朋友");
    }

    /**
     * Views with any other id fall through the switch and share nothing.
     */
    public void shareTo(View v) {
        Log.v("test", "share to");
        switch (v.getId()) {
            case R.id.weibo:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.pengyou:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.qq:
                share(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * Each outcome shows a toast naming the platform; errors also print their stack trace.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShareToFriendActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            t.printStackTrace();
            Toast.makeText(ShareToFriendActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareToFriendActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    private void share(SHARE_MEDIA media) {
        new ShareAction(this).setPlatform(media)
                .setCallback(umShareListener)
                .withText(shareText)
                .withTitle("晨光资讯")
                .withMedia(new UMImage(this, R.drawable.icon))
                .withTargetUrl("http://www.morning-news.example/app.html")
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the platform screens are forwarded to the share SDK so it can finish the
        // share started by `share()` and call the listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
