/*
 * Tests the push history list. The first test reaches it through settings, checks the first page,
 * the push date text, opening a row's details, paging to a second page and the toast past the end.
 * The second test makes the answers fail after the first page, then restarts the server and checks
 * that a later drag to the end still loads page 2. rows counts adapter items without footers.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.province.bean.HistoryListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The push history, opened from the settings screen's 历史消息 entry. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Shared with rows, which reads the list's adapter.
     */
    private ListView list;

    private int rows() {
        // Footer views are counted by the adapter, so five items plus one footer gives a count of
        // 6 and a result of 5.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void historyPagesWithPushDatesAndOpensDetails() throws Exception {
        TestSupport.startServer();
        TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
        main.findViewById(R.id.top_head).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.history).performClick();
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        list = (ListView) history.findViewById(R.id.mListView);
        // The first page holds five entries.
        TestSupport.waitFor(() -> rows() == 5);
        assertEquals("历史消息", ((TextView) history.findViewById(R.id.title)).getText().toString());

        View first = list.getChildAt(0);
        assertEquals("省政府召开常务会议 研究部署春耕生产", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The expected day is formatted with SimpleDateFormat in the default time zone, so it
        // follows the zone the test runs in rather than being a fixed string.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1715313600000L));
        assertEquals(day + "（推送日期）", ((TextView) first.findViewById(R.id.time)).getText().toString());

        // The second row opens details with id 1003, its title and the url built from that id.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1003", open.getStringExtra("id"));
        assertEquals("郑州航空港新开通两条国际货运航线", open.getStringExtra("title"));
        assertEquals("http://app.portal.example/mobile/news/1003.html", open.getStringExtra("url"));

        TestSupport.scrollToEnd(list);
        // Page 2 adds one entry, at index 5.
        TestSupport.waitFor(() -> rows() == 6);
        assertEquals("关于公开征集民生实事建议的公告", ((HistoryListData.History) list.getAdapter().getItem(5)).getTitle());
        TestSupport.scrollToEnd(list);
        // A further scroll finds no more pages, so only the toast appears and the count stays at
        // 6.
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, rows());
    }

    /** With no server, a pull and a load-more fail; back online, a drag to the end brings page 2. */
    @Test
    public void failedPullAndLoadMoreKeepThePlace() throws Exception {
        TestSupport.startServer();
        // Built without an intent, going straight to the history screen.
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        list = (ListView) history.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows() == 5);
        // From here on every answer has status 0 and an empty body, so the pull and load-more
        // below fail.
        TestSupport.answerAll(0, "");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) history.findViewById(R.id.store_house_ptr_frame);
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        TestSupport.scrollToEnd(list);
        // A failed load-more leaves nothing to wait on, so the test waits a fixed 500 ms instead.
        final long failed = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > failed);
        // With the server started again, a new drag to the end must still bring page 2 after the
        // earlier failure.
        TestSupport.startServer();
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> rows() == 6);
        assertEquals("关于公开征集民生实事建议的公告", ((HistoryListData.History) list.getAdapter().getItem(5)).getTitle());
    }
}
