/*
 * Drives the favourites list against the test server. Each test first stores favourites through
 * the app's own service. It then reaches the favourites screen from the main activity through
 * settings, building each next activity from the intent its predecessor started. Helpers read the
 * adapter's rows, find laid-out rows by title and read the server's stored ids back over two
 * pages. This lets each check compare what the list shows with what the server holds. The shared
 * fields are set by open, so every test must call it before using the helpers.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favourites list, opened from the settings screen's 收藏 entry. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Expected titles named after the news ids stored in open, so the id order there and the title
     * order in the assertions line up.
     */
    private static final String T1001 = "省政府召开常务会议 研究部署春耕生产";
    private static final String T1002 = "省长主持召开全省经济运行调度会";
    private static final String T1013 = "图说：黄河岸边麦浪滚滚";
    private static final String T1004 = "全省优化营商环境推进会在郑州召开";
    private static final String T1005 = "省政府与十家企业签署战略合作协议";
    private static final String T1006 = "全省高标准农田建设现场会召开";

    /**
     * Set by open and reused by onServer, so server-side checks ask for the same device id the
     * favourites were stored under.
     */
    private GetDataFromServerInterface service;
    private String rid;
    private FavListActivity fav;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, since open sends requests to the server right away.
        TestSupport.startServer();
    }

    /** Stores the news as this device's favourites, as the app's fav buttons do, then opens 收藏. */
    private void open(String... nids) throws Exception {
        // The main activity supplies the context for the service and device id, and its top_head
        // click is what starts settings.
        TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
        service = GetDataFromServer.getInstance(main).getService();
        rid = Utils.getDeviceId(main);
        for (String nid : nids) {
            // A failed store stops the test here, before any screen is opened, rather than showing
            // up later as a wrong list.
            assertTrue(service.fav(rid, nid).execute().isSuccessful());
        }
        main.findViewById(R.id.top_head).performClick();
        // Building from the captured intent gives settings exactly the intent the main screen
        // started, and the favourites screen below gets the same treatment.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.fav).performClick();
        fav = Robolectric.buildActivity(FavListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        list = (ListView) fav.findViewById(R.id.mListView);
    }

    /** The rows' titles, in order (the adapter's items, not only those on screen). */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The adapter count includes footer views, so they are subtracted to leave only NewsItem
        // rows; for example, five items plus one footer gives a count of 6 and the loop reads
        // indexes 0 to 4.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((NewsItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private View row(String title) {
        // Only children currently laid out are searched, so the row must be scrolled into view
        // first or this throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not on screen");
    }

    private List<String> onServer() throws Exception {
        List<String> ids = new ArrayList<>();
        // Two pages are enough for the six favourites the first test stores, at most.
        for (int page = 1; page <= 2; page++) {
            for (NewsItem item : service.favList(rid, page).execute().body().getObject()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    private AlertDialog longPress(String title) throws Exception {
        row(title).performLongClick();
        // The message check confirms the long press opened the unstore prompt and not some other
        // dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("取消收藏", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void favouritesPageRefreshAndUnstore() throws Exception {
        // Six favourites are stored; the first page shows five of them and the sixth comes with
        // the next page.
        open("1001", "1002", "1013", "1004", "1005", "1006");
        TestSupport.waitFor(() -> titles().size() == 5);
        assertEquals("收藏列表", ((TextView) fav.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList(T1001, T1002, T1013, T1004, T1005), titles());
        // Rows in this list hide their fav button, and the empty tip stays hidden while there are
        // rows.
        assertEquals(View.GONE, row(T1001).findViewById(R.id.fav).getVisibility());
        assertEquals(View.GONE, fav.findViewById(R.id.tip).getVisibility());

        // Page 2 holds the sixth; past it the list says there is no more.
        TestSupport.scrollToEnd(list);
        // The first scroll to the end loads page 2, which adds the sixth title at index 5.
        TestSupport.waitFor(() -> titles().size() == 6);
        assertEquals(T1006, titles().get(5));
        TestSupport.scrollToEnd(list);
        // A second scroll finds no further page, so only the toast appears and the count stays at
        // 6.
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, titles().size());

        // 取消 keeps the favourite; 确定 drops the row and the favourite on the server.
        list.setSelection(0);
        // Idling lays out the jump to the top, so row can find T1013 among the visible children.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = longPress(T1013);
        // The negative button only dismisses the dialog, so all six rows remain.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals(6, titles().size());
        // A fresh long press is needed because the first dialog is already dismissed.
        longPress(T1013).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> titles().size() == 5);
        assertEquals(Arrays.asList(T1001, T1002, T1004, T1005, T1006), titles());
        // The server removal can land after the row disappears, so this waits for the server side
        // separately.
        TestSupport.waitFor(() -> !onServer().contains("1013"));
        assertEquals(Arrays.asList("1001", "1002", "1004", "1005", "1006"), onServer());

        // Pulling reloads the first page from the server.
        service.cancelFav("1001", rid).execute();
        // Favourite 1001 was removed on the server behind the list's back, so seeing four titles
        // after the pull proves page one was fetched again, not kept from local state.
        TestSupport.pull((SwipeRefreshLayout) fav.findViewById(R.id.store_house_ptr_frame));
        TestSupport.waitFor(() -> titles().equals(Arrays.asList(T1002, T1004, T1005, T1006)));
        // The spinner must stop once the reload has finished.
        assertFalse(((SwipeRefreshLayout) fav.findViewById(R.id.store_house_ptr_frame)).isRefreshing());
    }

    @Test
    public void noFavouritesShowsTip() throws Exception {
        // Nothing is stored, so the first answer has no items.
        open();
        TextView tip = (TextView) fav.findViewById(R.id.tip);
        // The tip appears only after the empty answer has arrived, hence the wait.
        TestSupport.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("暂无收藏", tip.getText().toString());
        assertEquals(0, titles().size());
    }
}
