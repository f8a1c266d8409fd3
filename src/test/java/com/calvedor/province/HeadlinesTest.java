/*
 * Checks the headline feed on the first ViewPager page of TestActivity. Setup waits until the
 * pager has an adapter, the first fragment has a view and the list has more than one row. row
 * scrolls a position into view, idles the main looper and maps the adapter position to a child
 * index, so each check reads a laid-out row. Taps are checked through assertDetails, which expects
 * a DetailsActivity with the news id, its title and a url built from the id. Fav and like taps are
 * checked against the server's favourite list.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.fragment.FirstNewsFragment;
import com.calvedor.province.tool.Utils;
import com.calvedor.province.widget.MultiImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The headline feed (要闻), the launcher's first page. */
@RunWith(RobolectricTestRunner.class)
public class HeadlinesTest {

    private TestActivity activity;
    private ListView list;
    private View feed;

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final ViewPager pages = (ViewPager) activity.findViewById(R.id.mViewPager);
        // The pager adapter is set only after loading, so both it and the fragment's view are
        // waited for.
        TestSupport.waitFor(() -> pages.getAdapter() != null && first(pages).getView() != null);
        feed = first(pages).getView();
        list = (ListView) feed.findViewById(R.id.list);
        // More than one row means the headlines have loaded in addition to the carousel row.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && list.getChildCount() > 1);
    }

    private static Fragment first(ViewPager pages) {
        // Takes the fragment the adapter returns for position 0.
        return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(0);
    }

    @Test
    public void carouselAndHeadlineRowsOfThreeKindsOpenDetails() {
        // Row 0 is the carousel: three pages, a caption and one indicator dot per page, with the
        // first dot selected.
        View carousel = row(0);
        ViewPager pic = (ViewPager) carousel.findViewById(R.id.pic);
        TextView caption = (TextView) carousel.findViewById(R.id.title);
        ViewGroup dots = (ViewGroup) carousel.findViewById(R.id.indicator);
        assertEquals(3, pic.getAdapter().getCount());
        assertEquals("省政府召开常务会议 研究部署春耕生产", caption.getText().toString());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        pic.setCurrentItem(1);
        // Idling lets the page change update the caption and move the selected dot to index 1.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("郑州航空港新开通两条国际货运航线", caption.getText().toString());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // Tapping the pager opens the news on the current page, now 1003.
        TestSupport.tap(pic);
        assertDetails("1003", "郑州航空港新开通两条国际货运航线");

        View normal = row(1);
        assertEquals("省长主持召开全省经济运行调度会", ((TextView) normal.findViewById(R.id.title)).getText().toString());
        assertEquals("政务动态", ((TextView) normal.findViewById(R.id.board)).getText().toString());
        assertEquals("2024-05-09", ((TextView) normal.findViewById(R.id.time)).getText().toString());
        TestSupport.tap(normal.findViewById(R.id.title));
        assertDetails("1002", "省长主持召开全省经济运行调度会");
        // Row 2 uses the three-image layout; row 4 holds a single image, and tapping that image
        // opens its details.
        View three = row(2);
        assertEquals(3, ((MultiImageView) three.findViewById(R.id.three)).getChildCount());
        TestSupport.tap(three.findViewById(R.id.title));
        assertDetails("1013", "图说：黄河岸边麦浪滚滚");
        View topic = row(4);
        assertEquals(1, ((MultiImageView) topic.findViewById(R.id.three)).getChildCount());
        TestSupport.tap(topic.findViewById(R.id.three));
        assertDetails("1014", "专题：全省重点项目建设观摩");
    }

    @Test
    public void newsSortSectionsShowUnderTheirTitles() throws Exception {
        // Seven adapter rows, with the policy section at position 5 and the notices at position 6.
        assertEquals(7, list.getAdapter().getCount());
        View policy = row(5);
        assertEquals("政策解读", ((TextView) policy.findViewById(R.id.title)).getText().toString());
        ListView items = (ListView) policy.findViewById(R.id.content);
        assertEquals(3, items.getChildCount());
        assertEquals("解读：城乡居民医保政策调整", ((TextView) items.getChildAt(1).findViewById(R.id.title)).getText().toString());
        TestSupport.tap(items.getChildAt(1).findViewById(R.id.title));
        assertDetails("3202", "解读：城乡居民医保政策调整");
        View notices = row(6);
        assertEquals("公告", ((TextView) notices.findViewById(R.id.title)).getText().toString());
        items = (ListView) notices.findViewById(R.id.content);
        assertEquals(5, items.getChildCount());
        // Tapping the first notice's fav stores 2001 on the server, which is checked through the
        // service.
        TestSupport.tap(items.getChildAt(0).findViewById(R.id.fav));
        final String rid = Utils.getDeviceId(activity);
        TestSupport.waitFor(() -> favourites(rid).contains("2001"));
        // The row is fetched again through row, so the check reads the row as it is currently laid
        // out.
        items = (ListView) row(6).findViewById(R.id.content);
        assertTrue(items.getChildAt(0).findViewById(R.id.fav).isSelected());
    }

    @Test
    public void favAndLikeChangeTheServersAnswerAndPullRefreshLoadsAgain() throws Exception {
        View normal = row(1);
        // Fav and like both go to the server; the second fav tap below cancels the favourite,
        // leaving the list empty.
        TestSupport.tap(normal.findViewById(R.id.fav));
        TestSupport.tap(normal.findViewById(R.id.like));
        final String rid = Utils.getDeviceId(activity);
        TestSupport.waitFor(() -> favourites(rid).contains("1002"));
        assertTrue(row(1).findViewById(R.id.fav).isSelected());
        assertTrue(row(1).findViewById(R.id.like).isSelected());
        TestSupport.tap(row(1).findViewById(R.id.fav));
        TestSupport.waitFor(() -> favourites(rid).isEmpty());
        assertFalse(row(1).findViewById(R.id.fav).isSelected());
        // Changed elsewhere (as from the details screen): the list shows it once reloaded.
        GetDataFromServer.getInstance(activity).getService().fav(rid, "1004").execute();
        // Returns to the top before pulling.
        list.setSelection(0);
        // The favourite for 1004 was stored directly on the server, so row 3 shows it selected
        // only once the pull has reloaded.
        TestSupport.pull((SwipeRefreshLayout) feed.findViewById(R.id.store_house_ptr_frame));
        TestSupport.waitFor(() -> row(3).findViewById(R.id.fav).isSelected());
        // The like came back from the server with the reload.
        assertTrue(row(1).findViewById(R.id.like).isSelected());
        assertFalse(row(1).findViewById(R.id.fav).isSelected());
    }

    @Test
    public void anErrorAnswerEndsThePull() throws Exception {
        // Every answer becomes status 500 with an empty body; the pull must still end and keep the
        // seven rows already shown.
        TestSupport.answerAll(500, "");
        list.setSelection(0);
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) feed.findViewById(R.id.store_house_ptr_frame);
        TestSupport.pull(layout);
        TestSupport.waitFor(() -> !layout.isRefreshing());
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void withoutCarouselTheHeadlinesShow() throws Exception {
        // This answer has two copies of ChannelNewsTest.ITEM and no carousel items.
        TestSupport.answerAll(200, "{\"object\":{\"news\":[" + ChannelNewsTest.ITEM + "," + ChannelNewsTest.ITEM + "]}}");
        FirstNewsFragment page = new FirstNewsFragment();
        // A fresh fragment is added with commitNow, so its view exists as soon as the call
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        list = (ListView) page.getView().findViewById(R.id.list);
        // Three rows: the empty carousel row followed by the two news rows.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View carousel = row(0);
        // The carousel row stays at position 0 even with an empty pager.
        assertEquals(0, ((ViewPager) carousel.findViewById(R.id.pic)).getAdapter().getCount());
        assertEquals("X1", ((TextView) row(2).findViewById(R.id.title)).getText().toString());
    }

    private List<String> favourites(String rid) throws Exception {
        List<String> ids = new ArrayList<>();
        // Reads page 1 only, which is enough for the one or two favourites these tests store.
        for (NewsItem item : GetDataFromServer.getInstance(activity).getService().favList(rid, 1).execute().body().getObject()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private View row(int position) {
        // Scrolls first, then subtracts the first visible position; for example, position 5 with
        // position 3 first on screen gives child 2.
        list.setSelection(position);
        shadowOf(activity.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void assertDetails(String id, String title) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(title, intent.getStringExtra("title"));
        // The url is built from the id, so a wrong id also fails here.
        assertEquals("http://app.portal.example/mobile/news/" + id + ".html", intent.getStringExtra("url"));
    }
}
