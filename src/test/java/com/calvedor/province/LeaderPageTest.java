/*
 * Checks the 省领导 channel hosted by LeaderTabFragment: its two tabs, the governor page's profile,
 * photo, paged news and details, and the vice-governor grid that opens LeaderActivity. It also
 * covers a page answered without its object and a server that cannot be reached. Most tests start
 * the home screen through ChannelNewsTest.start and open the channel by its label; pages() reads
 * the tab's two child fragments from its child fragment manager and asserts that there are exactly
 * two.
 */
package com.calvedor.province;

import static com.calvedor.province.ChannelNewsTest.find;
import static com.calvedor.province.ChannelNewsTest.news;
import static com.calvedor.province.ChannelNewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvedor.province.fragment.LeaderTabFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The leader channel: 省长活动报道 (LeaderFragment) and 副省长活动报道 (ViceFragment). */
@RunWith(RobolectricTestRunner.class)
public class LeaderPageTest {

    @Test
    public void governorShowsLeaderAndPagesNewsThroughMore() throws Exception {
        TestActivity activity = ChannelNewsTest.start();
        LeaderTabFragment tab = (LeaderTabFragment) ChannelNewsTest.open(activity, "省领导");
        TabLayout tabs = (TabLayout) tab.getView().findViewById(R.id.tabs);
        assertEquals("省长活动报道", tabs.getTabAt(0).getText());
        assertEquals("副省长活动报道", tabs.getTabAt(1).getText());
        // Child fragment 0 is the governor's page.
        final View page = pages(tab).get(0).getView();
        TestSupport.waitFor(() -> news(page) == 5);
        assertEquals("省长 周明远", text(page, R.id.name));
        // The bio's markup and line breaks are dropped.
        assertEquals("周明远，男，汉族，1965年生，现任省人民政府省长、党组书记。主持省政府全面工作。", text(page, R.id.content));
        final ImageView pic = (ImageView) page.findViewById(R.id.pic);
        // The photo arrives after the text, so the test waits until the view holds a bitmap.
        TestSupport.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);

        find(page, "查看更多").performClick();
        // The first 查看更多 adds two news to the five already shown.
        TestSupport.waitFor(() -> news(page) == 7);
        find(page, "查看更多").performClick();
        // A second tap finds no further page: a toast tells so and the count stays at seven.
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, news(page));

        ((ListView) page.findViewById(R.id.mListView)).getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("L01", details.getStringExtra("id"));
        assertTrue(details.getStringExtra("url").endsWith("/leader/L01.html"));
    }

    /** A second page answered without its object adds nothing and is asked for again. */
    @Test
    public void pageWithoutItsObjectIsAskedAgain() throws Exception {
        TestActivity activity = ChannelNewsTest.start();
        final View page = pages((LeaderTabFragment) ChannelNewsTest.open(activity, "省领导")).get(0).getView();
        TestSupport.waitFor(() -> news(page) == 5);
        // Every request now gets a page count but no object.
        TestSupport.answerAll(200, "{\"totalPage\":2}");
        find(page, "查看更多").performClick();
        // The progress dialog closing marks the end of the request that added nothing.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, news(page));
        TestSupport.startServer();
        // With normal answers back, the same tap brings five to seven, so the failed request did
        // not move the page on.
        find(page, "查看更多").performClick();
        TestSupport.waitFor(() -> news(page) == 7);
    }

    /** Reaching no server, the channel keeps its two tabs. */
    @Test
    public void unreachableServerKeepsTheTabs() throws Exception {
        TestActivity activity = ChannelNewsTest.start();
        // Status 0 with an empty body: no request reaches a server.
        TestSupport.answerAll(0, "");
        LeaderTabFragment tab = LeaderTabFragment.newInstance("省领导", "3010501");
        // The fragment is added straight into the content view, without the channel strip.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Twenty rounds of an immediate wait and a short sleep give the failing requests time to
        // finish, since there is nothing to wait on.
        for (int i = 0; i < 20; i++) {
            TestSupport.waitFor(() -> true);
            Thread.sleep(10);
        }
        assertEquals(2, ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void viceGovernorOpensTheirLeaderPage() throws Exception {
        TestActivity activity = ChannelNewsTest.start();
        LeaderTabFragment tab = (LeaderTabFragment) ChannelNewsTest.open(activity, "省领导");
        ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        final GridView grid = (GridView) pages(tab).get(1).getView().findViewById(R.id.mListView);
        // Two vice-governor entries are expected in the grid.
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        assertNotNull(find(grid, "副省长 李安平"));
        // The second entry is clicked at position 1, id 1.
        grid.performItemClick(find(grid, "副省长 赵文静"), 1, 1);

        Intent leader = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderActivity.class.getName(), leader.getComponent().getClassName());
        // The clicked entry's channel id travels to LeaderActivity as cid.
        assertEquals("3010512", leader.getStringExtra("cid"));
        final LeaderActivity screen = Robolectric.buildActivity(LeaderActivity.class, leader).setup().get();
        TestSupport.waitFor(() -> find(screen.findViewById(R.id.mListView), "赵文静调研高考组织工作") != null);
        // The leader screen shows that person's name above their news.
        assertEquals("副省长 赵文静", text(screen.findViewById(R.id.mListView), R.id.name));
    }

    private static List<Fragment> pages(LeaderTabFragment tab) {
        List<Fragment> pages = tab.getChildFragmentManager().getFragments();
        assertEquals(2, pages.size());
        return pages;
    }
}
