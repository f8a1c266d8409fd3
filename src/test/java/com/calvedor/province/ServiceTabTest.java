/*
 * Drives the third bottom tab of TestActivity under Robolectric and checks the SerFragment list it
 * fills: a weather header row and a grid of services. Each test sets the city through the
 * stub.location.city system property, which the location client reads at every result. It then
 * calls openTab, which starts the stub server, builds the activity, selects tab index 2 and
 * returns the fragment's ListView. TestSupport.waitFor idles the main looper until the list
 * reaches the state a test expects, and restoreCity puts the property back after each test.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.province.fragment.SerFragment;
import com.calvedor.province.tool.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The 服务 tab of TestActivity (SerFragment): weather header for the located city, service grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServiceTabTest {

    /**
     * Name of the system property the LocationClient reads for its city each time it delivers a
     * result; when cleared, the location carries a null city.
     */
    private static final String CITY = "stub.location.city";
    /**
     * Read when JUnit builds the instance, which it does once per test method, so this holds the
     * value from before this test's openTab changed it.
     */
    private final String savedCity = System.getProperty(CITY);
    private TestActivity activity;

    @After
    public void restoreCity() {
        // System.setProperty throws on a null value, so a property that was unset before the test
        // has to be cleared rather than set back.
        if (savedCity == null) {
            System.clearProperty(CITY);
        } else {
            System.setProperty(CITY, savedCity);
        }
    }

    /** 开封市 asks for 开封: its name, date, temperatures, wind, text and the 小雨 icon; a service opens its page. */
    @Test
    public void weatherOfTheCityAndServicesOpenTheirPages() throws Exception {
        final ListView list = openTab("开封市");
        // Waits for both rows and a non-empty temperature, not the row count alone, because the
        // header can be laid out before the weather answer fills its text.
        TestSupport.waitFor(() -> list.getChildCount() == 2 && text(list, R.id.temp).length() > 0);
        View header = list.getChildAt(0);
        // The located city is 开封市, while both name fields are expected to show 开封.
        assertEquals("开封", text(list, R.id.city));
        assertEquals("开封", text(list, R.id.city_name));
        assertEquals("开封 实时天气", text(list, R.id.city_real));
        assertEquals(Utils.getDate(), text(list, R.id.time));
        assertEquals("21℃", text(list, R.id.temp));
        // temp_n keeps a trailing slash, and temp_l_t puts the high above the low on two lines.
        assertEquals("21℃/", text(list, R.id.temp_n));
        assertEquals("24℃\n15℃", text(list, R.id.temp_l_t));
        assertEquals("北风 4-5级", text(list, R.id.ws));
        assertEquals("小雨", text(list, R.id.weather_text));
        // The weather ImageView is expected to hold a BitmapDrawable; sameAs compares pixels, so
        // matching 07.png and not 00.png shows which asset was chosen, not just that some icon was
        // set.
        Bitmap icon = ((BitmapDrawable) ((ImageView) header.findViewById(R.id.weather)).getDrawable()).getBitmap();
        assertTrue(icon.sameAs(asset("07.png")));
        assertFalse(icon.sameAs(asset("00.png")));
        // tip and detail_loading sit in the fragment's view, not in the list rows, so they are
        // looked up from fragmentView().
        assertEquals(View.GONE, fragmentView().findViewById(R.id.tip).getVisibility());
        assertEquals(View.GONE, fragmentView().findViewById(R.id.detail_loading).getVisibility());

        // Row 1 holds the service GridView under R.id.content, with four cells in the order the
        // names array gives.
        final GridView grid = (GridView) list.getChildAt(1).findViewById(R.id.content);
        assertEquals(4, grid.getChildCount());
        String[] names = {"社保查询", "公积金", "违章查询", "办事指南"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        // Waits until the fourth cell's image is set, so the whole grid has been bound before the
        // click.
        TestSupport.waitFor(() -> ((ImageView) grid.getChildAt(3).findViewById(R.id.img)).getDrawable() != null);
        grid.getChildAt(2).performClick();
        // getNextStartedActivity pops the intent the click recorded; without a started activity it
        // is null and the next line would throw.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.portal.example/fw/weizhang.html", intent.getStringExtra("url"));
        assertEquals("违章查询", intent.getStringExtra("name"));
    }

    /** Without a city, or with one the weather server does not know, only the background shows. */
    @Test
    public void headerKeepsItsBackgroundWithoutAKnownCity() throws Exception {
        // The same checks run twice: null clears the property, so the location has no city, and
        // 北京市 gives a city the weather server does not answer for.
        for (String city : new String[]{null, "北京市"}) {
            final ListView list = openTab(city);
            TestSupport.waitFor(() -> list.getChildCount() == 2
                    && ((ImageView) list.getChildAt(0).findViewById(R.id.bg)).getDrawable() != null);
            // Twenty rounds of looper idling with 10 ms sleeps give a late weather answer about
            // 200 ms to arrive; any answer that did arrive would fill the fields checked as empty
            // below.
            for (int i = 0; i < 20; i++) {
                TestSupport.waitFor(() -> true);
                Thread.sleep(10);
            }
            assertEquals("", text(list, R.id.temp));
            assertEquals("", text(list, R.id.weather_text));
            assertEquals("", text(list, R.id.time));
            assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.weather)).getDrawable());
        }
    }

    /** A refresh answered without its object empties the tab. */
    @Test
    public void refreshWithoutItsObjectEmptiesTheTab() throws Exception {
        final ListView list = openTab("开封市");
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragmentView().findViewById(R.id.store_house_ptr_frame);
        // From here every request gets HTTP 200 with a body holding only totalPage, so the
        // refresh's answer lacks the object the tab reads.
        TestSupport.answerAll(200, "{\"totalPage\":0}");
        // pull drags the layout down, asserts it is refreshing, and calls its refresh listener
        // directly.
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        // Zero children means the header row went too, not only the grid.
        assertEquals(0, list.getChildCount());
    }

    /** Gone before a city came, the tab stops locating. */
    @Test
    public void locatingStopsWithTheTab() throws Exception {
        // With no city, the client keeps delivering null cities while the tab is open.
        openTab(null);
        SerFragment tab = GovernmentTabTest.fragment(activity.getSupportFragmentManager(), SerFragment.class);
        final int[] results = {0};
        // A counting listener on the fragment's own LocationClient; the one-element array lets the
        // lambda change the count.
        tab.mLocationClient.registerLocationListener(location -> results[0]++);
        // commitNow removes the fragment synchronously, so its teardown has run before the count
        // is taken.
        activity.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        int seen = results[0];
        // Three seconds of main-looper time lets any posted or periodic scan run; an unchanged
        // count shows no result was delivered after removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(seen, results[0]);
    }

    /**
     * Starts the server first so the proxy properties are set before the activity makes requests,
     * then sets the city before setup so the first location result already carries it.
     */
    private ListView openTab(String city) throws Exception {
        TestSupport.startServer();
        if (city == null) {
            System.clearProperty(CITY);
        } else {
            System.setProperty(CITY, city);
        }
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.content).getParent();
        // The bottom TabLayout is the last child of the parent of R.id.content; tab index 2 is the
        // service tab.
        TabLayout tabs = (TabLayout) screen.getChildAt(screen.getChildCount() - 1);
        tabs.getTabAt(2).select();
        // The fragment's view exists only after the selection is handled on the looper, so it is
        // null until waitFor has idled.
        TestSupport.waitFor(() -> fragmentView() != null);
        return (ListView) fragmentView().findViewById(R.id.mListView);
    }

    private View fragmentView() {
        // Returns the view of the first SerFragment the support fragment manager holds, and null
        // when none is attached yet, which openTab's wait relies on.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SerFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private Bitmap asset(String name) throws Exception {
        // Decodes a bitmap straight from the app's assets so it can be pixel-compared with the
        // shown icon.
        return BitmapFactory.decodeStream(activity.getAssets().open(name));
    }

    private static String text(ListView list, int id) {
        // Always reads from row 0, the header; with no rows in the list this throws.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }
}
