/*
 * Tests the news details screen, opened either from a headline on the home screen or from an
 * Intent with url, title and id. The favourite state is checked against the server through the
 * app's own service, with a synchronous favList call for this device. Sharing from the popup and
 * from the page's JavaScript bridge both must start an ACTION_SEND Intent and show a toast named
 * after the platform. When there is no summary, the shared text falls back to the title.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** News details: page, favourite, font, share popup, the page's share bridge, back. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Base URL of the news pages. A page's URL is this base plus the id and ".html".
     */
    private static final String NEWS = "http://app.portal.example/mobile/news/";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Builds the details screen directly from the three extras it reads, without going through a
     * list.
     */
    private static DetailsActivity open(String url, String title, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        intent.putExtra("url", url).putExtra("title", title).putExtra("id", id);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    private static GetDataFromServerInterface service() {
        return GetDataFromServer.getInstance(RuntimeEnvironment.getApplication()).getService();
    }

    /**
     * Fetches the first page of this device's favourites from the server and returns their ids.
     */
    private static List<String> storeList() throws Exception {
        List<String> ids = new ArrayList<>();
        for (NewsItem item : service().favList(Utils.getDeviceId(RuntimeEnvironment.getApplication()), 1)
                .execute().body().getObject()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Shows the share popup and taps the platform at the position. */
    private static void shareFromPopup(DetailsActivity details, int position, List<String> names) throws Exception {
        // The popup is the latest one shown by the application. Its grid fills in later, so the
        // code waits for its four platforms.
        details.findViewById(R.id.action_repost).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        final GridView grid = (GridView) pop.getContentView().findViewById(R.id.grid);
        TestSupport.waitFor(() -> grid.getChildCount() == 4);
        // names may be null when the caller does not need the platform labels.
        for (int i = 0; names != null && i < 4; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt)).getText().toString());
        }
        grid.getChildAt(position).performClick();
    }

    /**
     * This takes the next started Intent off the shadow, so each call checks one share.
     */
    private static void assertShared(Activity activity, String subject, String text, String toast) {
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsFromHeadline() throws Exception {
        String title = "省长主持召开全省经济运行调度会";
        TestActivity home = Robolectric.buildActivity(TestActivity.class).setup().get();
        final View screen = home.getWindow().getDecorView();
        // The headline list exists once the channels arrived.
        TestSupport.waitFor(() -> screen.findViewById(R.id.list) != null
                && row((ListView) screen.findViewById(R.id.list), title) != null);
        // The headline row is found by its title, because its position in the list is not fixed.
        row((ListView) screen.findViewById(R.id.list), title).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        WebView web = (WebView) details.findViewById(R.id.wb_details);
        assertEquals(NEWS + "1002.html", shadowOf(web).getLastLoadedUrl());
        // The screen's summary field is read by reflection. It is set once the news info has
        // arrived, and the later share uses it.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(details, "summary") != null);

        // the favourite goes on and off, on the server too
        final View fav = details.findViewById(R.id.action_favor);
        assertFalse(fav.isSelected());
        // Each click must change both the button state and the server's favourite list.
        fav.performClick();
        TestSupport.waitFor(() -> fav.isSelected());
        assertEquals(List.of("1002"), storeList());
        fav.performClick();
        TestSupport.waitFor(() -> !fav.isSelected());
        assertTrue(storeList().isEmpty());

        // The font button switches between LARGER and NORMAL.
        details.findViewById(R.id.action_font).performClick();
        assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
        details.findViewById(R.id.action_font).performClick();
        assertEquals(WebSettings.TextSize.NORMAL, web.getSettings().getTextSize());

        List<String> names = new ArrayList<>();
        // Position 1 is 微信, so the toast names WEIXIN.
        shareFromPopup(details, 1, names);
        assertEquals(List.of("QQ", "微信", "朋友圈", "微博"), names);
        // this news has no summary of its own: the server gives its title
        assertShared(details, title, title + "\n" + NEWS + "1002.html", "WEIXIN 分享成功啦");

        // Going back must finish the screen with the slide-out-right exit animation.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(R.anim.slide_out_right, shadowOf(details).getPendingTransitionExitAnimationResourceId());
    }

    /**
     * Only children already laid out are searched. If no row has the title, this returns null,
     * which the caller's wait allows.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void storedNewsIsMarkedAndPageBridgeSharesSummary() throws Exception {
        // The news is made a favourite on the server first, so the screen must start with the
        // button selected.
        service().fav(Utils.getDeviceId(RuntimeEnvironment.getApplication()), "1001").execute();
        String title = "省政府召开常务会议 研究部署春耕生产";
        DetailsActivity details = open(NEWS + "1001.html", title, "1001");
        final View fav = details.findViewById(R.id.action_favor);
        TestSupport.waitFor(() -> fav.isSelected());
        fav.performClick();
        TestSupport.waitFor(() -> !fav.isSelected());
        assertTrue(storeList().isEmpty());

        // the page calls provinceApp.shareNative(...)
        DetailsActivity.JavascriptInterface bridge = (DetailsActivity.JavascriptInterface)
                shadowOf((WebView) details.findViewById(R.id.wb_details)).getJavascriptInterface("provinceApp");
        bridge.shareNative("weixin");
        TestSupport.waitFor(() -> true);
        assertShared(details, title, "会议研究部署春耕生产和农田水利建设。\n" + NEWS + "1001.html", "WEIXIN 分享成功啦");
        // "email" is not one of the platforms, so no Intent is started.
        bridge.shareNative("email");
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void withoutNewsInfoShareUsesTitle() throws Exception {
        // There is no info for this id, so the share below uses the title as its subject and text.
        DetailsActivity details = open(NEWS + "9999.html", "没有详情的新闻", "9999");
        TestSupport.waitFor(() -> true);
        // Position 3 is 微博, so the toast names SINA.
        shareFromPopup(details, 3, null);
        assertShared(details, "没有详情的新闻", "没有详情的新闻\n" + NEWS + "9999.html", "SINA 分享成功啦");
        assertFalse(details.findViewById(R.id.action_favor).isSelected());
    }
}
