/*
 * Exercises the 政务 tab. Setup selects the second bottom tab and locates the GovernmentFragment.
 * Each test then reaches its child fragments and follows clicks into the department, member, web
 * and details screens by building activities from the captured intents. Some tests replace the
 * server's answers with TestSupport.answerAll to feed unusual JSON. The config fixes the screen at
 * 360 by 1000 dp, the size under which the asserted column and row counts hold. The static helpers
 * fragment and texts find a fragment by class and gather view texts depth first.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.province.fragment.DepartsFragment;
import com.calvedor.province.fragment.DoubleTabFragment;
import com.calvedor.province.fragment.FragmentTabGrid;
import com.calvedor.province.fragment.GovernmentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 政务 tab of TestActivity: 机构设置 (departments) and 领导信息 (leaders by city and department). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GovernmentTabTest {

    private TestActivity activity;
    private GovernmentFragment government;

    @Before
    public void openTab() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The bottom TabLayout is taken as the last child of the content pager's parent, not
        // looked up by id.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.content).getParent();
        TabLayout tabs = (TabLayout) screen.getChildAt(screen.getChildCount() - 1);
        // Index 1 selects the second tab, and the assertion below checks that the pager followed
        // it.
        tabs.getTabAt(1).select();
        government = fragment(activity.getSupportFragmentManager(), GovernmentFragment.class);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.content)).getCurrentItem());
    }

    /** Groups by seq, one column for a lone department; a department opens its info, 3024700 its link. */
    @Test
    public void departmentsOpenTheirInfo() throws Exception {
        // The inner tabs use custom views, so tabLabel reads their text from those views.
        TabLayout tabs = (TabLayout) government.getView().findViewById(R.id.tab);
        assertEquals(Arrays.asList("机构设置", "领导信息"), Arrays.asList(tabLabel(tabs, 0), tabLabel(tabs, 1)));
        final View departs = fragment(government.getChildFragmentManager(), DepartsFragment.class).getView();
        final ListView groups = (ListView) departs.findViewById(R.id.mListView);
        // Three rows come back, one per seq group.
        TestSupport.waitFor(() -> groups.getChildCount() == 3);
        assertEquals(Arrays.asList("组成部门", "直属机构", "特设机构"), texts(groups, R.id.title));
        // Each group row holds a grid: the first group has three columns, and the third, holding a
        // lone department, has one.
        assertEquals(3, grid(groups, 0).getNumColumns());
        assertEquals(1, grid(groups, 2).getNumColumns());
        assertEquals(Arrays.asList("发展改革委", "教育厅", "财政厅"), texts(grid(groups, 0), R.id.text));
        assertEquals(View.GONE, departs.findViewById(R.id.detail_loading).getVisibility());

        // The single department in the third group opens a WebViewActivity with url and title
        // extras instead of its info screen.
        grid(groups, 2).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the next click's intent is read
        // fresh.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.portal.example/zwfw/index.html", link.getStringExtra("url"));
        assertEquals("政务服务网", link.getStringExtra("title"));

        grid(groups, 0).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("3020100", intent.getStringExtra("cid"));
        // Building from the captured intent hands the info screen cid 3020100.
        DepartInfoActivity info = Robolectric.buildActivity(DepartInfoActivity.class, intent).setup().get();
        final ListView rows = (ListView) info.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("发展改革委", ((TextView) info.findViewById(R.id.title)).getText().toString());
        // texts walks both rows depth first, giving the first row's header and text, then the
        // second row's header.
        assertEquals(Arrays.asList("职能介绍", "发展改革委主要职责", "内设机构"), texts(rows, R.id.title, R.id.departtitle));
        // Within the second row, each subunit's name and tel come out interleaved, because texts
        // visits each subunit's views in turn.
        assertEquals(Arrays.asList("办公室", "联系电话:0371-65500001", "规划处", "联系电话:0371-65500002"),
                texts(rows.getChildAt(1), R.id.name, R.id.tel));
        rows.getChildAt(0).performClick();
        Intent details = shadowOf(info).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://app.portal.example/mobile/zhineng/Z01.html", details.getStringExtra("url"));
    }

    /** A pull reloads the groups once, without doubling them, and stops the spinner, also for odd answers. */
    @Test
    public void pullRefreshesDepartments() throws Exception {
        View departs = fragment(government.getChildFragmentManager(), DepartsFragment.class).getView();
        final ListView groups = (ListView) departs.findViewById(R.id.mListView);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) departs.findViewById(R.id.store_house_ptr_frame);
        TestSupport.waitFor(() -> groups.getChildCount() == 3);
        // With the normal answer, the first pull must come back with the same three groups, not
        // six.
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("组成部门", "直属机构", "特设机构"), texts(groups, R.id.title));

        // Two groups led by the same seq both show; a later answer without its object keeps them.
        TestSupport.answerAll(200, "{\"totalPage\":1,\"object\":{\"channel\":{"
                + "\"组成部门\":[{\"id\":\"1\",\"name\":\"教育厅\",\"seq\":\"5\"}],"
                + "\"直属机构\":[{\"id\":\"2\",\"name\":\"统计局\",\"seq\":\"5\"}]}}}");
        // The pull after answerAll gets the new answer: two groups that both have seq 5, and both
        // must show.
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> !swipe.isRefreshing() && groups.getChildCount() == 2);
        List<String> titles = texts(groups, R.id.title);
        // Natural-order sorting makes the check independent of which group the list puts first.
        titles.sort(null);
        assertEquals(Arrays.asList("直属机构", "组成部门"), titles);

        // This answer has totalPage 0 and no object, so after the pull the two existing groups
        // must remain.
        TestSupport.answerAll(200, "{\"totalPage\":0,\"msg\":\"fail\"}");
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        assertEquals(2, groups.getChildCount());
    }

    /** Two grids with TitleAndColum's columns; an entry lists its members, a member opens its page. */
    @Test
    public void leaderGridsOpenMembers() throws Exception {
        ((ViewPager) government.getView().findViewById(R.id.pager)).setCurrentItem(1);
        // The DoubleTabFragment is looked up after switching the inner pager to page 1.
        DoubleTabFragment doubleTab = fragment(government.getChildFragmentManager(), DoubleTabFragment.class);
        TabLayout tabs = (TabLayout) doubleTab.getView().findViewById(R.id.tabs);
        assertEquals(Arrays.asList("省辖市政府领导", "省政府部门领导"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
        List<GridView> grids = new ArrayList<>();
        // Both child fragments are cast to FragmentTabGrid, and their order gives cities first,
        // then departments.
        for (Fragment f : doubleTab.getChildFragmentManager().getFragments()) {
            grids.add((GridView) ((FragmentTabGrid) f).getView().findViewById(R.id.mListView));
        }
        final GridView cities = grids.get(0);
        final GridView departs = grids.get(1);
        // Both grids fill from the server, so the test waits for both before checking column
        // counts.
        TestSupport.waitFor(() -> cities.getChildCount() == 3 && departs.getChildCount() == 2);
        assertEquals(3, cities.getNumColumns());
        assertEquals(2, departs.getNumColumns());
        assertEquals(Arrays.asList("郑州市", "洛阳市", "开封市"), texts(cities, R.id.text));
        assertEquals(Arrays.asList("发展改革委", "教育厅"), texts(departs, R.id.text));

        // An item click at position 0 on the cities grid starts the members screen with cid
        // 9110100.
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("9110100", intent.getStringExtra("cid"));
        DepartMembersActivity members = Robolectric.buildActivity(DepartMembersActivity.class, intent).setup().get();
        final ListView list = (ListView) members.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("郑州市", ((TextView) members.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("王建国", "市长", "陈志强", "常务副市长"), texts(list, R.id.title, R.id.job));
        final ImageView pic = (ImageView) list.getChildAt(0).findViewById(R.id.pic);
        // The picture arrives later than the row, so the test waits until the ImageView holds a
        // BitmapDrawable.
        TestSupport.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
        list.getChildAt(0).performClick();
        Intent page = shadowOf(members).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.portal.example/mobile/news/M01.html", page.getStringExtra("url"));
    }

    /** Members without a top line, as the 5010100 leaders come, still list under their names. */
    @Test
    public void membersWithoutTopLineList() throws Exception {
        // The intent is built by hand with cid and title, skipping the navigation.
        Intent intent = new Intent(activity, DepartMembersActivity.class);
        intent.putExtra("cid", "5010100");
        intent.putExtra("title", "领导班子");
        DepartMembersActivity members = Robolectric.buildActivity(DepartMembersActivity.class, intent).setup().get();
        final ListView list = (ListView) members.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // For this member, the job view holds the name and the content view is empty.
        assertEquals(Arrays.asList("周明远", ""), texts(list.getChildAt(0), R.id.job, R.id.content));
    }

    /**
     * Returns the first fragment of the given class, or fails with an AssertionError naming the
     * class.
     */
    static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String tabLabel(TabLayout tabs, int i) {
        // Tabs here use custom views, so each one is cast to TextView.
        return ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString();
    }

    private static GridView grid(ListView groups, int row) {
        // Inside a group row, R.id.content is the department GridView.
        return (GridView) groups.getChildAt(row).findViewById(R.id.content);
    }

    /** The texts of the views with these ids, depth first. */
    static List<String> texts(View root, int... ids) {
        // The root is added once for each listed id it matches, then its children are visited in
        // order. For a row whose title view comes before its tel view, texts(row, R.id.tel,
        // R.id.title) still returns the title first, because order follows the views, not the ids.
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            if (root.getId() == id && root instanceof TextView) {
                texts.add(((TextView) root).getText().toString());
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), ids));
            }
        }
        return texts;
    }
}
