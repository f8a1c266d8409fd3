/*
 * Drives the department, leader, news-list and department-info screens under Robolectric against a
 * stub server, starting each screen from an Intent that carries a cid and a name. The server
 * answers arrive asynchronously, so every check first polls with TestSupport.waitFor until the
 * views show the expected rows. rows() leaves out footer views, so row counts mean items. Some
 * tests change the server's answers with TestSupport.answerAll. Others call slowPage, which routes
 * later HTTP calls through a proxy that holds back one page, so a pull and a load-more can answer
 * in a chosen order.
 */
package com.calvedor.province;

import static com.calvedor.province.GovernmentTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/** The screens started by an Intent with cid and name: department lists, leader lists, news lists, a leader. */
@RunWith(RobolectricTestRunner.class)
public class DepartScreensTest {

    @Before
    public void server() throws Exception {
        // Runs before each test, so every test has the stub server that TestSupport.startServer
        // sets up.
        TestSupport.startServer();
    }

    /** Groups of the screen's own cid: child grids, a child opening its own list, news lists with 更多. */
    @Test
    public void departListShowsItsGroups() throws Exception {
        DepartListActivity top = start(DepartListActivity.class, "1", "省政府");
        final ListView groups = (ListView) top.findViewById(R.id.mListView);
        // The groups arrive asynchronously, so the assertions below wait until both group rows
        // exist.
        TestSupport.waitFor(() -> groups.getChildCount() == 2);
        assertEquals(Arrays.asList("工作动态", "机构概况"), texts(groups, R.id.title));
        // Only the second group has children, and its row's content view is a GridView of them.
        GridView children = (GridView) groups.getChildAt(1).findViewById(R.id.content);
        assertEquals(Arrays.asList("领导班子", "内设机构"), texts(children, R.id.text));
        assertEquals(View.GONE, top.findViewById(R.id.detail_loading).getVisibility());

        // Clicking a child records an Intent for a nested DepartListActivity;
        // getNextStartedActivity takes that recorded Intent off the shadow.
        children.performItemClick(children.getChildAt(0), 0, 0);
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(DepartListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5010100", intent.getStringExtra("cid"));
        // The nested screen is built from the recorded Intent, so it runs with exactly the extras
        // the click set.
        DepartListActivity nested = Robolectric.buildActivity(DepartListActivity.class, intent).setup().get();
        final ListView lists = (ListView) nested.findViewById(R.id.mListView);
        // The nested screen's two rows are news lists, one per group.
        TestSupport.waitFor(() -> lists.getChildCount() == 2);
        assertEquals("部门列表 领导班子", ((TextView) nested.findViewById(R.id.title)).getText().toString());
        View row = lists.getChildAt(0);
        // The group in row 0 is kept so the 更多 check below can tell which group it clicked.
        String group = ((TextView) row.findViewById(R.id.title)).getText().toString();
        // The two groups can come back in either order, so the titles are sorted before comparing.
        // For the same reason the 更多 check accepts either group and picks the expected cid from
        // the group's title.
        List<String> titles = texts(lists, R.id.title);
        Collections.sort(titles);
        assertEquals(Arrays.asList("副省长 李安平", "副省长 赵文静", "李安平出席财政工作会议", "李安平调研重点项目建设",
                "赵文静检查医院安全生产", "赵文静调研高考组织工作"), titles);
        // 更多 on a row must open NewsListActivity for that row's own group, passing its title as
        // name.
        row.findViewById(R.id.more).performClick();
        Intent more = shadowOf(nested).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(group, more.getStringExtra("name"));
        assertEquals(group.endsWith("李安平") ? "3010511" : "3010512", more.getStringExtra("cid"));
    }

    /** Under 政务领导 a child lists leaders; elsewhere status 1 opens news, for a lone group too. */
    @Test
    public void departListRoutesChildren() throws Exception {
        // childGrids waits for the two groups and returns their grids. Under this name, the second
        // group's first child opens DogListActivity instead of a nested department list.
        GridView leaders = childGrids(start(DepartListActivity.class, "1", "政务领导")).get(1);
        leaders.performItemClick(leaders.getChildAt(0), 0, 0);
        // The grid's context is the screen itself, and the shadow of that screen records the
        // started Intent.
        Intent intent = shadowOf((Activity) leaders.getContext()).getNextStartedActivity();
        assertEquals(DogListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5010100", intent.getStringExtra("cid"));

        List<GridView> grids = childGrids(start(DepartListActivity.class, "1", "省政府"));
        Activity activity = (Activity) grids.get(0).getContext();
        // With the other name, a child of the second group opens NewsListActivity directly. The
        // first group's grid below does the same.
        grids.get(1).performItemClick(grids.get(1).getChildAt(1), 1, 1);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5010200", intent.getStringExtra("cid"));
        grids.get(0).performItemClick(grids.get(0).getChildAt(0), 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5020000", intent.getStringExtra("cid"));
    }

    /** Leaders with name, post and picture, a second page, then 无更多数据; a leader opens its page. */
    @Test
    public void dogListPagesLeaders() throws Exception {
        DogListActivity dogs = start(DogListActivity.class, "5010100", "领导班子");
        final ListView list = (ListView) dogs.findViewById(R.id.mListView);
        // rows() subtracts the footer, so 5 is the size of the first page.
        TestSupport.waitFor(() -> rows(list) == 5);
        assertEquals("领导班子领导列表", ((TextView) dogs.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("周明远", "领导班子"), texts(list.getChildAt(0), R.id.name, R.id.job));
        final ImageView pic = (ImageView) list.getChildAt(0).findViewById(R.id.pic);
        // The picture loads after the row is shown. The wait ends once the ImageView holds a
        // BitmapDrawable.
        TestSupport.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
        // Reaching the end asks for page 2. Page 2 holds one leader, which makes 6 rows.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list) == 6);
        assertEquals("马德华", ((NewsItem) list.getItemAtPosition(5)).getTitle());
        // A further scroll finds no more pages: the toast appears and the count stays at 6.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, rows(list));

        // A leader row opens DetailsActivity with that leader's page URL and the fixed name 领导介绍.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(dogs).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.portal.example/mobile/news/D01.html", page.getStringExtra("url"));
        assertEquals("领导介绍", page.getStringExtra("name"));
    }

    /** Paging to 无更多数据, a pull back to the first page. */
    @Test
    public void newsListPagesAndRefreshes() throws Exception {
        NewsListActivity news = start(NewsListActivity.class, "3070000", "公告");
        final ListView list = (ListView) news.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows(list) == 5);
        assertEquals("公告", ((TextView) news.findViewById(R.id.title)).getText().toString());
        TestSupport.scrollToEnd(list);
        // The second page adds one notice, which makes 6 rows.
        TestSupport.waitFor(() -> rows(list) == 6);
        assertEquals("关于省政府网站改版上线的公告", ((NewsItem) list.getItemAtPosition(5)).getTitle());
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, rows(list));

        // The list goes back to its top, and pending main-thread work runs, so it is laid out
        // there before the pull.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) news.findViewById(R.id.store_house_ptr_frame);
        TestSupport.pull(swipe);
        // An answer to a load-more still on its way may come first: wait for page 1.
        TestSupport.waitFor(() -> !swipe.isRefreshing() && rows(list) == 5);
        // After the pull the first item is page 1's first notice again, so the refresh replaced
        // the list instead of adding to it.
        assertEquals("关于2024年劳动节放假安排的公告", ((NewsItem) list.getItemAtPosition(0)).getTitle());
    }

    /**
     * Offline, the list starts from the copy its last visit left, without asking the server; the
     * groups' screen and the sections' screen of the same cid list that copy too.
     */
    @Test
    public void newsListOfflineCopy() throws Exception {
        // The online visit loads three items and is then destroyed. The offline screen below is a
        // new instance that can only show what this visit left.
        ActivityController<NewsListActivity> online = Robolectric.buildActivity(NewsListActivity.class,
                intent(NewsListActivity.class, "3050000", "政策解读")).setup();
        final ListView first = (ListView) online.get().findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows(first) == 3);
        online.pause().stop().destroy();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Old toasts are cleared, so the assertNull below sees only what the offline screen shows.
        ShadowToast.reset();
        NewsListActivity offline = start(NewsListActivity.class, "3050000", "政策解读");
        final ListView list = (ListView) offline.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> list.getChildCount() > 3);
        assertEquals(Arrays.asList("图解：促进民营经济发展的二十条措施", "解读：城乡居民医保政策调整", "解读：高校毕业生就业支持政策"),
                texts(list, R.id.title));
        // The offline start shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The groups' screen and the sections' screen, opened with the same cid, must list exactly
        // the same three titles.
        for (Class<? extends Activity> screen : Arrays.asList(DepartListActivity.class, NewsList2.class)) {
            final ListView copy = (ListView) start(screen, "3050000", "政策解读").findViewById(R.id.mListView);
            TestSupport.waitFor(() -> copy.getChildCount() == 3);
            assertEquals(texts(list, R.id.title), texts(copy, R.id.title));
        }
    }

    /** The leader and one news list, whose next page joins it; 无更多数据 after the last. */
    @Test
    public void leaderWithNewsPages() throws Exception {
        LeaderActivity leader = start(LeaderActivity.class, "3010501", "省领导");
        final ListView list = (ListView) leader.findViewById(R.id.mListView);
        // Two rows: the leader's own row, then one row that holds the leader's news list.
        TestSupport.waitFor(() -> rows(list) == 2);
        assertEquals("政府领导", ((TextView) leader.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("省长 周明远", "周明远，男，汉族，1965年生，现任省人民政府省长、党组书记。主持省政府全面工作。"),
                texts(list.getChildAt(0), R.id.name, R.id.content));
        assertEquals(Arrays.asList("周明远在郑州调研科技创新工作", "周明远会见来访客人", "周明远主持召开省政府党组会议",
                "周明远检查防汛备汛工作", "周明远出席项目集中开工活动"), texts(list.getChildAt(1), R.id.title));
        // Page 2 adds two titles to the news row inside the second row, and the list keeps 2 rows.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> news(list).size() == 7);
        assertEquals(Arrays.asList("周明远在郑州调研科技创新工作", "周明远会见来访客人", "周明远主持召开省政府党组会议",
                "周明远检查防汛备汛工作", "周明远出席项目集中开工活动", "周明远调研乡村振兴工作", "周明远主持召开省政府全体会议"),
                news(list));
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(list));

        // Back at the top, child 0 is the leader row, and clicking it opens the leader's page.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        Intent page = shadowOf(leader).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.portal.example/mobile/leader/L01.html", page.getStringExtra("url"));
    }

    /** A department without info (a 404): an empty screen, the loading image gone. */
    @Test
    public void departInfoMissing() throws Exception {
        // The server has no info for this cid. The loading image must still go, and the list stays
        // without items.
        DepartInfoActivity info = start(DepartInfoActivity.class, "3024700", "政务服务网");
        final View loading = info.findViewById(R.id.detail_loading);
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(0, ((ListView) info.findViewById(R.id.mListView)).getCount());
    }

    /** Info shown, then a pull the server answers with an error: the rows go and 暂无数据 shows. */
    @Test
    public void departInfoRefreshAnsweredWithError() throws Exception {
        DepartInfoActivity info = start(DepartInfoActivity.class, "3020100", "发展改革委");
        final ListView list = (ListView) info.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // From here the server answers with status 500 and an empty body, so the pull below fails.
        TestSupport.answerAll(500, "");
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) info.findViewById(R.id.store_house_ptr_frame);
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        // The failed pull removes the earlier rows and shows the tip instead.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tip).getVisibility());
    }

    /** Rows scrolled into reuse: 更多 opens the group shown; after a failed pull grid rows stay grids. */
    @Test
    public void departListRecycledRows() throws Exception {
        // groups(0) gives ten groups without children, so every row is a news row with 更多.
        // Scrolling to the end makes the ListView reuse row views for later groups.
        TestSupport.answerAll(200, groups(0));
        DepartListActivity lists = start(DepartListActivity.class, "1", "省政府");
        final ListView rows = (ListView) lists.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        TestSupport.scrollToEnd(rows);
        View last = rows.getChildAt(rows.getChildCount() - 1);
        String group = ((TextView) last.findViewById(R.id.title)).getText().toString();
        last.findViewById(R.id.more).performClick();
        // Group names are "G" plus the id, so the cid is the shown name without its first letter.
        // For example, G9 gives "9". This proves that 更多 follows the group the row now shows, not
        // the group whose view was reused.
        assertEquals(group.substring(1), shadowOf(lists).getNextStartedActivity().getStringExtra("cid"));

        // Six children per group make every row a grid row. After a failed pull and a scroll, the
        // last row must still hold a GridView.
        TestSupport.answerAll(200, groups(6));
        final ListView grids = (ListView) start(DepartListActivity.class, "1", "省政府").findViewById(R.id.mListView);
        TestSupport.waitFor(() -> grids.getChildCount() > 0);
        TestSupport.answerAll(500, "");
        // The swipe layout is looked up from the list's parent, because only the list view was
        // kept.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) grids.getParent()).findViewById(R.id.store_house_ptr_frame);
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        TestSupport.scrollToEnd(grids);
        assertTrue(grids.getChildAt(grids.getChildCount() - 1).findViewById(R.id.content) instanceof GridView);
    }

    /** A pull answered by an error status ends its spinner, on the leaders' and the news lists. */
    @Test
    public void pullWithErrorStatusEnds() throws Exception {
        DogListActivity dogs = start(DogListActivity.class, "5010100", "领导班子");
        NewsListActivity news = start(NewsListActivity.class, "3070000", "公告");
        TestSupport.waitFor(() -> rows((ListView) dogs.findViewById(R.id.mListView)) == 5
                && rows((ListView) news.findViewById(R.id.mListView)) == 5);
        TestSupport.answerAll(500, "");
        // Each screen is pulled while every answer is a 500. The wait ends only when its spinner
        // stops.
        for (Activity screen : new Activity[] {dogs, news}) {
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.store_house_ptr_frame);
            TestSupport.pull(swipe);
            TestSupport.waitFor(() -> !swipe.isRefreshing());
        }
    }

    /** A pull while the next page is on its way: page 1 stays, and the next page is page 2. */
    @Test
    public void dogListPullOvertakesLoadMore() throws Exception {
        DogListActivity dogs = start(DogListActivity.class, "5010100", "领导班子");
        final ListView list = (ListView) dogs.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows(list) == 5);
        // Page 2 is held back 1.5 s, so the load-more started by the scroll answers after the
        // pull's page 1.
        slowPage(2);
        TestSupport.scrollToEnd(list);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) dogs.findViewById(R.id.store_house_ptr_frame);
        TestSupport.pull(swipe);
        // The wait of 2.5 s outlasts the 1.5 s hold, so the late page 2 has arrived. It must have
        // been dropped, because the count is still 5.
        final long late = System.currentTimeMillis() + 2500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > late);
        assertEquals(5, rows(list));
        // The next scroll asks for page 2 again and adds its one leader.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list) == 6);
        assertEquals("马德华", ((NewsItem) list.getItemAtPosition(5)).getTitle());
    }

    /** A drag to the end while a pull is on its way: the pull's spinner ends and page 1 is not added twice. */
    @Test
    public void leaderLoadMoreDuringPull() throws Exception {
        LeaderActivity leader = start(LeaderActivity.class, "3010501", "省领导");
        final ListView list = (ListView) leader.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> rows(list) == 2);
        // Page 1 is held back, so the pull's request is still on its way when the drag to the end
        // happens.
        slowPage(1);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) leader.findViewById(R.id.store_house_ptr_frame);
        TestSupport.pull(swipe);
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        // Five titles, not ten, so page 1 went into the news row once.
        assertEquals(5, news(list).size());
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> news(list).size() == 7);
    }

    /** Ten groups of one news item and the given number of children, as the server lists them. */
    private static String groups(int children) {
        // The JSON has one page, and its channel object maps keys G0 to G9 to groups.
        StringBuilder json = new StringBuilder("{\"totalPage\":1,\"object\":{\"channel\":{");
        for (int g = 0; g < 10; g++) {
            // Every group after the first starts with a comma. For g = 1 and one child, this gives
            // ,"G1":{"id":"1","name":"G1","news":[{"id":"N1","title":"N1","like":"1","store":"1"}],"childChannel":[{"id":"C0","name":"C0"}]}.
            json.append(String.format("%s\"G%d\":{\"id\":\"%d\",\"name\":\"G%d\",\"news\":[{\"id\":\"N%d\","
                    + "\"title\":\"N%d\",\"like\":\"1\",\"store\":\"1\"}],\"childChannel\":[", g == 0 ? "" : ",", g, g, g, g, g));
            for (int c = 0; c < children; c++) {
                json.append(String.format("%s{\"id\":\"C%d\",\"name\":\"C%d\"}", c == 0 ? "" : ",", c, c));
            }
            json.append("]}");
        }
        // This closes the channel object, the object and the root object.
        return json.append("}}}").toString();
    }

    /** From now on calls pass through a proxy to the stub server that holds back the answer for this page 1.5 s. */
    private static void slowPage(int page) throws Exception {
        // StubServer.start() gives the stub's port. Requests are passed on to the stub through
        // this HTTP proxy.
        Proxy stub = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), StubServer.start()));
        // Port 0 lets the system pick a free port, which is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets a held request sleep without blocking the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            // The raw query can be null. String.valueOf turns it into "null", so such a request is
            // not held.
            if (String.valueOf(uri.getRawQuery()).contains("currentPage=" + page)) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The same URI is fetched through the stub, so the answer is the stub's own.
            HttpURLConnection answer = (HttpURLConnection) uri.toURL().openConnection(stub);
            int status = answer.getResponseCode();
            // HttpURLConnection throws from getInputStream for a status of 400 or more, so those
            // bodies are read from the error stream.
            byte[] body = (status < 400 ? answer.getInputStream() : answer.getErrorStream()).readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", answer.getContentType());
            exchange.getResponseHeaders().set("Connection", "close");
            // For HttpServer, -1 means no body is sent, and 0 would mean chunked.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The proxy's port is published as http.proxyPort.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * Every screen here reads its cid and name from these two extras.
     */
    private static Intent intent(Class<? extends Activity> type, String cid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("cid", cid);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * setup() takes the screen through create, start and resume and makes it visible, so its loads
     * have started when it returns.
     */
    private static <T extends Activity> T start(Class<T> type, String cid, String name) {
        return Robolectric.buildActivity(type, intent(type, cid, name)).setup().get();
    }

    /**
     * This waits for exactly two groups and casts each row's content to a GridView. A row without
     * a grid would fail the cast.
     */
    private static List<GridView> childGrids(DepartListActivity activity) throws Exception {
        final ListView groups = (ListView) activity.findViewById(R.id.mListView);
        TestSupport.waitFor(() -> groups.getChildCount() == 2);
        List<GridView> grids = new ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            grids.add((GridView) groups.getChildAt(i).findViewById(R.id.content));
        }
        return grids;
    }

    /** The titles in the leader screen's news row, with the list back at its top. */
    private static List<String> news(ListView list) {
        // The news row is child 1 only while the list is at its top, so the list scrolls there and
        // the layout runs first.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        return texts(list.getChildAt(1), R.id.title);
    }

    /**
     * getCount includes the footer views, which are subtracted here. Header views are not
     * subtracted.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }
}
