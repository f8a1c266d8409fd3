/*
 * Hosts each service screen in TestActivity's content view and checks what it shows and what it
 * opens: ServiceFragment's tabbed grids and pager height, ServiceFragmentNew's grid and news,
 * InteractFragment's three lists and four buttons, and NewsList2's sections. host() adds a
 * fragment with commitNow and returns its view; texts() and cellWithText() search the view tree
 * depth-first, and assertDetails() checks the DetailsActivity intent a news row starts. Failure
 * cases swap the answers through answerAll or remove the active network, then wait with sleeps
 * since nothing arrives to wait on. Each round removes its fragment so the next one is alone in
 * the content view.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.province.fragment.InteractFragment;
import com.calvedor.province.fragment.ServiceFragment;
import com.calvedor.province.fragment.ServiceFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Service screens nothing opens yet, hosted in TestActivity: ServiceFragment, ServiceFragmentNew, InteractFragment, NewsList2. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    /**
     * Prefix of every details URL; assertDetails appends the id and .html.
     */
    private static final String NEWS = "http://app.portal.example/mobile/news/";
    /**
     * A fresh activity for every test, from start().
     */
    private TestActivity activity;

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /** Four FragmentGrid tabs from getFw("2"); the chosen grid sits in this pager, which takes its height. */
    @Test
    public void serviceTabsFillTheirGridsAndSizeThePager() throws Exception {
        final View view = host(new ServiceFragment());
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tab);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tab names are read from each tab's custom view.
            labels.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("公民", "法人", "社会组织", "部门"), labels);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The first tab's grid holds citizen services.
        TestSupport.waitFor(() -> texts(pager, R.id.text).containsAll(Arrays.asList("社会保障", "教育服务", "企业开办")));

        tabs.getTabAt(3).select();
        // Selecting tab 3 must move the pager and fill the department grid.
        TestSupport.waitFor(() -> pager.getCurrentItem() == 3 && texts(pager, R.id.text).contains("部门服务"));
        final View cell = cellWithText(pager, "部门服务");
        // The pager takes the height of the grid it shows; checking it is above zero keeps two
        // zero heights from passing.
        TestSupport.waitFor(() -> pager.getHeight() == cell.getHeight());
        assertTrue(pager.getHeight() > 0);

        AdapterView<?> parent = (AdapterView<?>) cell.getParent();
        // The click goes through the cell's own grid, with its child index as position and id 0.
        parent.performItemClick(cell, parent.indexOfChild(cell), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsList2.class.getName(), intent.getComponent().getClassName());
        assertEquals("部门服务", intent.getStringExtra("name"));
        // The entry's channel id travels as cid.
        assertEquals("4040100", intent.getStringExtra("cid"));
    }

    /** Recreated, the screen fills the grids its pager gets back. */
    @Test
    public void recreatedServiceTabsFillTheirGrids() throws Exception {
        // A controller of its own, so the activity can be recreated.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        Fragment service = new ServiceFragment();
        // The tag lets the restored fragment be found again after recreation.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, service, "service").commitNow();
        TestSupport.waitFor(() -> texts(service.getView().findViewById(R.id.pager), R.id.text).contains("社会保障"));
        // Recreation rebuilds the activity; the fragment manager brings the fragment back under
        // the same tag with a new view, which must fill its grids again.
        controller.recreate();
        final View view = controller.get().getSupportFragmentManager().findFragmentByTag("service").getView();
        TestSupport.waitFor(() -> texts(view.findViewById(R.id.pager), R.id.text).containsAll(Arrays.asList("社会保障", "企业开办")));
    }

    /** The tabs pick the department grid; an entry opens NewsList2, the news below its details. */
    @Test
    public void serviceTabsPickTheGridAndNewsOpenDetails() throws Exception {
        View view = host(new ServiceFragmentNew());
        final AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.content);
        final ListView news = (ListView) view.findViewById(R.id.news);
        // Two grid cells and three news rows mark the first tab's load as done.
        TestSupport.waitFor(() -> grid.getChildCount() == 2 && news.getChildCount() == 3);
        assertEquals(Arrays.asList("社会保障", "教育服务"), texts(grid, R.id.text));
        assertEquals(Arrays.asList("图解：促进民营经济发展的二十条措施", "解读：城乡居民医保政策调整",
                "解读：高校毕业生就业支持政策"), texts(news, R.id.title));

        ((TabLayout) view.findViewById(R.id.tab)).getTabAt(3).select();
        // Tab 3's grid holds one entry.
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        assertEquals(Arrays.asList("部门服务"), texts(grid, R.id.text));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsList2.class.getName(), intent.getComponent().getClassName());
        assertEquals("部门服务", intent.getStringExtra("name"));
        assertEquals("4040100", intent.getStringExtra("cid"));

        // Row 1 is the second news, id 3202.
        news.getChildAt(1).performClick();
        assertDetails("3202", "解读：城乡居民医保政策调整");
    }

    /** An error status, or an answer without its object, leaves the screen empty. */
    @Test
    public void failedAnswersLeaveTheScreenEmpty() throws Exception {
        // Status and body pairs: an error status, then a body with a page count but no object.
        String[][] answers = {{"500", ""}, {"200", "{\"totalPage\":0}"}};
        for (String[] answer : answers) {
            TestSupport.answerAll(Integer.parseInt(answer[0]), answer[1]);
            Fragment fragment = new ServiceFragmentNew();
            View view = host(fragment);
            // Twenty rounds of an immediate wait and a short sleep give the failing request time
            // to finish.
            for (int j = 0; j < 20; j++) {
                TestSupport.waitFor(() -> true);
                Thread.sleep(10);
            }
            assertEquals(0, ((AdapterView<?>) view.findViewById(R.id.content)).getCount());
            // The fragment is removed so the next round's one is alone in the content view.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
    }

    /** The three getHd lists open their details; the four buttons reach TestActivity.onClick. */
    @Test
    public void interactListsOpenDetailsAndButtonsOpenPages() throws Exception {
        View view = host(new InteractFragment());
        final ListView join = (ListView) view.findViewById(R.id.join_list);
        final ListView invent = (ListView) view.findViewById(R.id.invent_list);
        final ListView report = (ListView) view.findViewById(R.id.report_list);
        // Both InteractFragment lists and the report list fill before their titles are checked.
        TestSupport.waitFor(() -> join.getChildCount() == 2 && invent.getChildCount() == 2 && report.getChildCount() == 1);
        assertEquals(Arrays.asList("征集：十五五规划意见建议", "调查：公共交通满意度"), texts(join, R.id.title));
        assertEquals(Arrays.asList("在线访谈：民生实事办理进展", "在线访谈：营商环境改革"), texts(invent, R.id.title));
        assertEquals(Arrays.asList("举报：安全生产违法行为受理渠道"), texts(report, R.id.title));
        invent.getChildAt(1).performClick();
        assertDetails("3502", "在线访谈：营商环境改革");
        report.getChildAt(0).performClick();
        assertDetails("3521", "举报：安全生产违法行为受理渠道");

        // The three arrays line up by index: button, page name, title; both query buttons share a
        // title but open different pages.
        int[] buttons = {R.id.write, R.id.query, R.id.ask, R.id.query_ask};
        String[] pages = {"welcome", "queryCountyMail", "consultlist", "queryConsult"};
        String[] names = {"我要写信", "受理查询", "我要咨询", "受理查询"};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://app.province.example/html/" + pages[i] + ".html", intent.getStringExtra("url"));
            assertEquals(names[i], intent.getStringExtra("name"));
        }
    }

    /** Sections of getNewsList2 under the channel's name; a row opens the details of its news. */
    @Test
    public void newsListSectionsOpenDetails() throws Exception {
        // NewsList2 is started directly with a channel name and id.
        Intent start = new Intent(activity, NewsList2.class).putExtra("name", "社会保障").putExtra("cid", "4010100");
        final NewsList2 list = Robolectric.buildActivity(NewsList2.class, start).setup().get();
        activity = null;
        final ListView sections = (ListView) list.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> sections.getChildCount() == 2);
        assertEquals("社会保障", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // The loading view is hidden once the sections are shown.
        assertEquals(View.GONE, list.findViewById(R.id.detail_loading).getVisibility());
        List<String> rows = new ArrayList<>();
        ListView pension = null;
        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            // Each section row has its own title and a nested list of news.
            ListView items = (ListView) section.findViewById(R.id.content);
            String name = ((TextView) section.findViewById(R.id.title)).getText().toString();
            // Each entry reads as the section name followed by its news titles, as in 待遇领取[...].
            rows.add(name + texts(items, R.id.title));
            if (name.equals("待遇领取")) {
                pension = items;
            }
        }
        // Sorting makes the check independent of the order the sections come in.
        rows.sort(null);
        assertEquals(Arrays.asList("参保缴费[城乡居民养老保险缴费指南, 灵活就业人员参保办理流程]",
                "待遇领取[养老金领取资格认证说明]"), rows);

        // The nested row is tapped through TestSupport.tap rather than performClick.
        TestSupport.tap(pension.getChildAt(0));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3611", intent.getStringExtra("id"));
        assertEquals("养老金领取资格认证说明", intent.getStringExtra("title"));
        assertEquals(NEWS + "3611.html", intent.getStringExtra("url"));
    }

    /** A tap on an empty section opens nothing. */
    @Test
    public void newsListEmptySection() throws Exception {
        // One section whose news list is empty.
        TestSupport.answerAll(200, "{\"totalPage\":1,\"object\":{\"通知\":[]}}");
        Intent start = new Intent(activity, NewsList2.class).putExtra("name", "社会保障").putExtra("cid", "4010100");
        final NewsList2 list = Robolectric.buildActivity(NewsList2.class, start).setup().get();
        final ListView sections = (ListView) list.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> sections.getChildCount() == 1);
        TestSupport.tap(sections.getChildAt(0));
        // No activity was started by the tap.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Offline: ServiceFragment and ServiceFragmentNew tell so and ask nothing; InteractFragment stays quiet. */
    @Test
    public void offlineScreensAskNothing() throws Exception {
        // No active network makes the screens see themselves offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Fragment[] fragments = {new InteractFragment(), new ServiceFragment(), new ServiceFragmentNew()};
        // InteractFragment is expected to show no toast at all, hence null.
        String[] toasts = {null, "无法连接到网络", "无法连接到网络"};
        for (int i = 0; i < fragments.length; i++) {
            // Reset so a toast from an earlier round cannot pass for this one.
            ShadowToast.reset();
            View view = host(fragments[i]);
            for (int j = 0; j < 20; j++) {
                TestSupport.waitFor(() -> true);
                Thread.sleep(10);
            }
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Nothing loaded: no titles and no service cell.
            assertEquals(Arrays.asList(), texts(view, R.id.title));
            assertFalse(texts(view, R.id.text).contains("社会保障"));
            activity.getSupportFragmentManager().beginTransaction().remove(fragments[i]).commitNow();
        }
    }

    private View host(Fragment fragment) {
        // commitNow runs the transaction at once, so the view exists when it is returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private void assertDetails(String id, String title) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(NEWS + id + ".html", intent.getStringExtra("url"));
    }

    private static View cellWithText(View root, String text) {
        // The root itself counts when it is a TextView with exactly this text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Children are searched in order and the first match wins; a view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = cellWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the views with this id under root, depth-first. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Only TextViews with this id are counted; other views with the id are passed over, but
        // their children are still searched.
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }
}
