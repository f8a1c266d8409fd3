/*
 * Reaches SettingsActivity the way a user does: it clicks top_head on the launcher TestActivity
 * and builds the settings activity from the recorded intent. It then checks the cache size, the
 * version, the entries' intents and the pages they open. openSettings runs before each test: it
 * starts the stub server, resets the process-wide ImageLoader, and writes 1.5 MB into the image
 * disk cache so the size line has something to show. click performs a click and returns the next
 * started intent, or null when nothing started, and title reads R.id.title from any activity.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvedor.province.app.AppApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen, opened from the launcher's header button, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The image loader's disk cache folder, kept so a test can check that the cached file was
     * deleted.
     */
    private File cache;
    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        TestSupport.startServer();
        // ImageLoader is one per process and keeps the first test's folder: Robolectric gives each
        // test a new app folder, so the app sets it up again here.
        ImageLoader.getInstance().destroy();
        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The launcher activity is needed both for the cache folder's context and for the header
        // click that opens settings.
        TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
        // 1.5 MB of pictures in the image loader's disk cache.
        cache = StorageUtils.getOwnCacheDirectory(main, "topnews/Cache");
        try (FileOutputStream out = new FileOutputStream(new File(cache, "picture"))) {
            // 1536 × 1024 is 1,572,864 bytes, which the settings screen is expected to show as
            // 1.5M.
            out.write(new byte[1536 * 1024]);
        }
        main.findViewById(R.id.top_head).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so whatever the launcher put into it reaches the
        // settings activity.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private Intent click(int id) {
        settings.findViewById(id).performClick();
        // getNextStartedActivity consumes the recorded intent, so each click's result can be read
        // only once.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void showsCacheSizeAndVersionAndClearsCacheOnce() throws Exception {
        TextView size = (TextView) settings.findViewById(R.id.cs);
        // Matches the 1.5 MB file written in openSettings.
        assertEquals("1.5M", size.getText().toString());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.app_version_cur)).getText().toString());

        click(R.id.clean);
        assertEquals("清除缓存完毕", ShadowToast.getTextOfLatestToast());
        // After clearing, the size reads 0.0M and the file written in openSettings is gone.
        assertEquals("0.0M", size.getText().toString());
        assertFalse(new File(cache, "picture").exists());

        // Nothing left to clear: a second tap does nothing.
        ShadowToast.reset();
        click(R.id.clean);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Recreated, as on a rotation, the screen still holds one settings page. */
    @Test
    public void recreatedScreenHoldsOnePage() throws Exception {
        // Built without an intent; after recreate, content must hold exactly one child, so
        // restoring does not stack a second settings page.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        screen.recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void entriesOpenTheirPages() throws Exception {
        // Bugly's check finds no upgrade here and opens nothing.
        assertNull(click(R.id.checkVersion));

        Intent advise = click(R.id.advise);
        assertEquals(Intent.ACTION_SEND, advise.getAction());
        // The feedback mail's subject is the app name followed by 意见反馈.
        assertEquals(settings.getString(R.string.app_name) + " 意见反馈", advise.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent rate = click(R.id.comment);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating link uses the market scheme with the application id.
        assertEquals("market://details?id=com.calvedor.province", rate.getDataString());

        assertEquals(FavListActivity.class.getName(), click(R.id.fav).getComponent().getClassName());
        assertEquals(HistoryListActivity.class.getName(), click(R.id.history).getComponent().getClassName());

        // The about and share intents are fed into fresh activities so their titles can be
        // checked.
        Activity about = Robolectric.buildActivity(AboutActivity.class, click(R.id.about)).setup().get();
        assertEquals("关于我们", title(about));

        Activity share = Robolectric.buildActivity(ShareToFriendActivity.class, click(R.id.share)).setup().get();
        assertEquals("分享给朋友", title(share));
        share.findViewById(R.id.weibo).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("晨光资讯", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The Weibo button reports success with a toast naming SINA.
        assertEquals("SINA 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    /** With no app for the store's link, rating says so. */
    @Test
    public void rateWithoutAStoreSaysSo() throws Exception {
        // With checkActivities(true), Robolectric's startActivity fails when no activity matches
        // the intent, so the market link finds no handler and the screen shows its toast instead
        // of starting anything.
        shadowOf(settings.getApplication()).checkActivities(true);
        assertNull(click(R.id.comment));
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesAreTitledByTheirExtras() throws Exception {
        // ToKnowActivity takes its title from the name extra.
        Intent toKnow = new Intent(settings, ToKnowActivity.class).putExtra("name", "办事指南");
        assertEquals("办事指南", title(Robolectric.buildActivity(ToKnowActivity.class, toKnow).setup().get()));

        Intent named = new Intent(settings, WebViewActivity.class).putExtra("url", "http://www.portal.example/a.html")
                .putExtra("name", "网上办事").putExtra("title", "标题");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, named).setup().get();
        // With both name and title given, the page shows name.
        assertEquals("网上办事", title(web));
        // The WebView's shadow records the url it was last asked to load.
        assertEquals("http://www.portal.example/a.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        Intent titled = new Intent(settings, WebViewActivity.class).putExtra("url", "http://www.portal.example/b.html")
                .putExtra("title", "标题");
        // Without a name extra, the title extra is used.
        assertEquals("标题", title(Robolectric.buildActivity(WebViewActivity.class, titled).setup().get()));
    }
}
