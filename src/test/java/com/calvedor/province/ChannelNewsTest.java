package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.province.adapter.NewsFragmentPagerAdapter;
import com.calvedor.province.view.ExpandableHeightListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Channel news (NewsFragment) as reached from the launcher's channel strip. */
@RunWith(RobolectricTestRunner.class)
public class ChannelNewsTest {

    @Test
    public void channelPagesToTheEndAndRefreshStartsAgainAtPageOne() throws Exception {
        TestActivity activity = start();
        View page = open(activity, "政务动态").getView();
        final ListView list = (ListView) page.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows(list) == 5);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list) == 10);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list) == 14);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, rows(list));

        // A pull starts at the top of the list.
        list.setSelection(0);
        TestSupport.pull((SwipeRefreshLayout) page.findViewById(R.id.store_house_ptr_frame));
        TestSupport.waitFor(() -> rows(list) == 5);
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(R.id.store_house_ptr_frame);
        TestSupport.waitFor(() -> !layout.isRefreshing());
        assertEquals("省政府召开常务会议 研究部署春耕生产", text(list.getChildAt(0), R.id.title));
        // Paging goes on from page 2 again.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list) == 10);
    }

    @Test
    public void announcementsShowSimpleRowsThatOpenTheirDetails() throws Exception {
        TestActivity activity = start();
        View page = open(activity, "公告").getView();
        final ListView list = (ListView) page.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows(list) == 5);
        View row = list.getChildAt(0);
        assertEquals("关于2024年劳动节放假安排的公告", text(row, R.id.title));
        assertEquals("2024-04-20", text(row, R.id.time));
        assertEquals(View.GONE, row.findViewById(R.id.board).getVisibility());

        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2001", details.getStringExtra("id"));
        assertEquals("关于2024年劳动节放假安排的公告", details.getStringExtra("title"));
        assertTrue(details.getStringExtra("url").endsWith("/news/2001.html"));
    }

    @Test
    public void badAnswersEndTheLoadingAndARefreshAndAPageDoNotMix() throws Exception {
        TestActivity activity = start();
        View page = open(activity, "政务动态").getView();
        final ListView list = (ListView) page.findViewById(R.id.mListView);
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(R.id.store_house_ptr_frame);
        final View footer = (View) find(page, "正在加载...").getParent();
        TestSupport.waitFor(() -> rows(list) == 5);
        // An error answer ends the footer's load and the pull's spinner; a body without its list
        // adds nothing.
        TestSupport.answerAll(500, "");
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> footer.getVisibility() == View.GONE);
        list.setSelection(0);
        TestSupport.pull(layout);
        TestSupport.waitFor(() -> !layout.isRefreshing());
        TestSupport.answerAll(200, "{\"totalPage\":3}");
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(5, rows(list));
        // A drag to the end while a refresh is on its way leaves the refresh to replace the list.
        TestSupport.answerAll(200, "{\"totalPage\":3,\"object\":[" + ITEM + "]}", 500);
        list.setSelection(0);
        TestSupport.pull(layout);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> !layout.isRefreshing() && footer.getVisibility() == View.GONE);
        assertEquals(1, rows(list));
        // A pull while the next page is on its way is let go: the page is added under the list.
        TestSupport.scrollToEnd(list);
        TestSupport.pull(layout);
        TestSupport.waitFor(() -> footer.getVisibility() == View.GONE && rows(list) == 2);
        assertFalse(layout.isRefreshing());
    }

    /** A news row as the server sends it. */
    static final String ITEM = "{\"id\":\"X1\",\"title\":\"X1\",\"url\":\"u\",\"pubTime\":\"p\",\"store\":\"0\",\"like\":\"0\"}";

    /** Idles the main looper for a second, so that answers on their way arrive. */
    static void settle() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the launcher and waits for the home channel strip. */
    static TestActivity start() throws Exception {
        TestSupport.startServer();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final LinearLayout strip = (LinearLayout) activity.findViewById(R.id.mRadioGroup_content);
        TestSupport.waitFor(() -> strip.getChildCount() > 1);
        return activity;
    }

    /** Taps the strip label with this name and gives the page it selects. */
    static Fragment open(TestActivity activity, String name) {
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.mRadioGroup_content);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (name.equals(((TextView) strip.getChildAt(i)).getText().toString())) {
                strip.getChildAt(i).performClick();
                assertEquals(i, pager.getCurrentItem());
                shadowOf(Looper.getMainLooper()).idle();
                return ((NewsFragmentPagerAdapter) pager.getAdapter()).getItem(i);
            }
        }
        throw new AssertionError("no channel " + name);
    }

    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Rows of the news list nested in the first row of a page's list. */
    static int news(View page) {
        View inner = find(page, ExpandableHeightListView.class, null);
        return inner == null ? 0 : rows((ListView) inner);
    }

    /** The first view under root showing this text. */
    static View find(View root, String text) {
        return find(root, TextView.class, text);
    }

    private static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
