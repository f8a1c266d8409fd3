/*
 * Walks from the launcher through settings to ShareToFriendActivity, building each screen from the
 * intent the previous click recorded. It then checks that each of the four share buttons sends the
 * same ACTION_SEND subject and text and shows a success toast naming its platform. The second test
 * only builds WBShareActivity and expects it to be finishing once set up.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Share to friend from the settings, and the Weibo share callback screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareToFriendFromSettings() throws Exception {
        TestSupport.startServer();
        TestActivity home = Robolectric.buildActivity(TestActivity.class).setup().get();
        home.findViewById(R.id.top_head).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.share).performClick();
        ShareToFriendActivity share = Robolectric.buildActivity(ShareToFriendActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("分享给朋友", ((TextView) share.findViewById(R.id.title)).getText().toString());
        // buttons and platforms pair by index: weibo with SINA, weixin with WEIXIN, pengyou with
        // WEIXIN_CIRCLE and qq with QQ.
        int[] buttons = {R.id.weibo, R.id.weixin, R.id.pengyou, R.id.qq};
        String[] platforms = {"SINA", "WEIXIN", "WEIXIN_CIRCLE", "QQ"};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            // Each click's intent is consumed here, so the next pass reads the next button's
            // intent.
            Intent send = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("晨光资讯", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("我在\"晨光资讯\"发现了喜欢的新闻，快下载一起看吧！\nhttp://www.morning-news.example/app.html",
                    send.getStringExtra(Intent.EXTRA_TEXT));
            // The latest toast is read after each click, so each pass checks the toast its own
            // button produced.
            assertEquals(platforms[i] + " 分享成功啦", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void weiboCallbackScreenOpensAndCloses() {
        WBShareActivity activity = Robolectric.buildActivity(WBShareActivity.class).setup().get();
        // Set up and already finishing: the screen closes as soon as it has been created.
        assertTrue(activity.isFinishing());
    }
}
