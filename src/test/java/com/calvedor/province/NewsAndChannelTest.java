/*
 * Exercises the news-and-channel pages, where 查看更多 is a footer from the list's adapter. A tab
 * hosted in the channel strip, a list fragment hosted alone and a plain NewsAndChannelFragment are
 * each paged to the end or past a failed page. pageToTheEnd() holds the shared paging check, and
 * answerAll() swaps in failing answers partway through a test. The failing-first-request test
 * keeps the home screen's own requests apart by settling before the answers change.
 */
package com.calvedor.province;

import static com.calvedor.province.ChannelNewsTest.find;
import static com.calvedor.province.ChannelNewsTest.news;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.calvedor.province.fragment.NewsAndChannelFragment;
import com.calvedor.province.fragment.NewsAndChannelListFragment;
import com.calvedor.province.fragment.NewsAndChannelTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News-and-channel pages: news pages come through the adapter's 查看更多 footer. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndChannelTest {

    @Test
    public void localNewsPagesThroughTheMoreFooterAndRefreshStartsAgain() throws Exception {
        TestActivity activity = ChannelNewsTest.start();
        NewsAndChannelTabFragment tab = (NewsAndChannelTabFragment) ChannelNewsTest.open(activity, "地方动态");
        // The tab's first child fragment is the news page.
        final View page = tab.getChildFragmentManager().getFragments().get(0).getView();
        pageToTheEnd(page);
        // After paging to six, a pull to refresh goes back to five, so refreshing loads page one
        // again rather than adding to the list.
        TestSupport.pull((SwipeRefreshLayout) page.findViewById(R.id.store_house_ptr_frame));
        TestSupport.waitFor(() -> news(page) == 5);
    }

    @Test
    public void hostedListFragmentPagesThroughTheMoreFooter() throws Exception {
        TestSupport.startServer();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        NewsAndChannelListFragment list = NewsAndChannelListFragment.newInstance("地方动态", "9110000");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        pageToTheEnd(list.getView());
    }

    @Test
    public void moreTappedTwiceAddsOnePageAndAPageWithoutObjectAddsNothing() throws Exception {
        TestSupport.startServer();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // 3010000 has fourteen news, three pages.
        for (Fragment fragment : new Fragment[]{NewsAndChannelFragment.newInstance("政务动态", "3010000"),
                NewsAndChannelListFragment.newInstance("政务动态", "3010000")}) {
            // Each round restarts normal answers, since the previous round ended with answerAll.
            TestSupport.startServer();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            final View page = fragment.getView();
            TestSupport.waitFor(() -> news(page) == 5);
            View more = find(page, "查看更多");
            more.performClick();
            // Two quick taps: only one page may be added, so the count must end at ten, not
            // fifteen.
            more.performClick();
            TestSupport.waitFor(() -> news(page) >= 10);
            // settle lets a second request, if any, finish before the count is checked.
            ChannelNewsTest.settle();
            assertEquals(10, news(page));
            // Every request now gets a page count but no object, so the next page adds nothing.
            TestSupport.answerAll(200, "{\"totalPage\":3}");
            find(page, "查看更多").performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(10, news(page));
        }
    }

    @Test
    public void aTabPageOutlivesAFailedFirstRequest() throws Exception {
        TestSupport.startServer();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The home screen's own requests finish first, so the failing answers below reach only the
        // tab.
        ChannelNewsTest.settle();
        TestSupport.answerAll(0, "");
        NewsAndChannelTabFragment tab = NewsAndChannelTabFragment.newInstance("地方动态", "9110000");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ChannelNewsTest.settle();
        // The page is still there after the failed request, with no news in it.
        assertEquals(0, news(tab.getView()));
    }

    /** 9110000 has six news, five a page: 查看更多 adds the sixth, then tells there is no more. */
    private static void pageToTheEnd(final View page) throws Exception {
        // The first page brings five news.
        TestSupport.waitFor(() -> news(page) == 5);
        find(page, "查看更多").performClick();
        TestSupport.waitFor(() -> news(page) == 6);
        find(page, "查看更多").performClick();
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, news(page));
    }
}
