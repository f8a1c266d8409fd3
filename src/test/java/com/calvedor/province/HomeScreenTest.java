/*
 * Drives the launcher TestActivity under Robolectric: its bottom tabs and the two header buttons,
 * the back-press exit, and the home channel strip with the pager behind it. Setup builds the
 * activity, keeps the strip and the pager, and waits until the strip holds more than one label.
 * The helpers labels(), kinds() and assertSelected() read the strip's children and the pager
 * adapter's positions side by side, so each check compares label i with page i. The channel tests
 * open ChannelActivity through openChannels() and hand its result back with receiveResult(). The
 * main looper is idled after each selection so that posted page and tab changes have run before
 * anything is asserted.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.province.fragment.FirstNewsFragment;
import com.calvedor.province.fragment.InfoOpenFragment;
import com.calvedor.province.fragment.LeaderTabFragment;
import com.calvedor.province.fragment.NewsAndChannelTabFragment;
import com.calvedor.province.fragment.NewsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher's tabs, header buttons and back rule, and the home channel strip with its pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Kept so that a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<TestActivity> controller;
    private TestActivity activity;
    private LinearLayout strip;
    private ViewPager pages;

    @Before
    public void start() throws Exception {
        // Called before the activity is built, so the activity's first requests already get
        // answers.
        TestSupport.startServer();
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        activity = controller.get();
        strip = (LinearLayout) activity.findViewById(R.id.mRadioGroup_content);
        pages = (ViewPager) activity.findViewById(R.id.mViewPager);
        // More than one label means the server's channels have joined the first label; every test
        // starts from a full strip.
        TestSupport.waitFor(() -> strip.getChildCount() > 1);
    }

    @Test
    public void tabsSwitchPagesAndHeaderButtonsOpenSettingsAndSearch() {
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.content).getParent();
        // The tab bar is taken as the last child of the pager's parent, so this lookup depends on
        // the layout's child order.
        TabLayout tabs = (TabLayout) screen.getChildAt(screen.getChildCount() - 1);
        ViewPager content = (ViewPager) activity.findViewById(R.id.content);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tab names are read from each tab's custom view, not from the tab's own text.
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.bottom_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("首页", "政务", "服务"), names);
        // The order 1, 2, 0 makes every select a real change, including the last one back to the
        // first tab; selecting the already-selected tab 0 first would change nothing.
        for (int i : new int[]{1, 2, 0}) {
            tabs.getTabAt(i).select();
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(i, content.getCurrentItem());
            assertTrue(tabs.getTabAt(i).getCustomView().findViewById(R.id.bottom_tv).isSelected());
        }
        // The reverse direction: moving the pager must move the tab selection with it.
        content.setCurrentItem(2);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        activity.findViewById(R.id.top_head).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so the next assertion
        // sees only the start from the second button.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.top_more).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        back();
        // The first press only shows the toast and leaves the activity running.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // Both halves of the key press are sent, as a real back press would deliver them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void stripShowsHeadlinesThenServerChannelsAndTapOrSwipeSelectsBoth() {
        // The first label is always there; the other five come from the server's channel list.
        assertEquals(Arrays.asList("要闻", "政务动态", "信息公开", "公告", "地方动态", "省领导"), labels());
        // Position by position, the fragment class each page gets; NewsFragment serves both 政务动态
        // and 公告.
        assertEquals(Arrays.<Class<?>>asList(FirstNewsFragment.class, NewsFragment.class, InfoOpenFragment.class,
                NewsFragment.class, NewsAndChannelTabFragment.class, LeaderTabFragment.class), kinds());
        // Tapping the label at index 3 (公告) must move the pager to page 3 and mark only that
        // label.
        strip.getChildAt(3).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(3, pages.getCurrentItem());
        assertSelected(3);
        // Setting the pager stands for a swipe; the strip has to follow it to label 4.
        pages.setCurrentItem(4);
        shadowOf(activity.getMainLooper()).idle();
        assertSelected(4);
    }

    @Test
    public void savedChannelsReloadTheStrip() throws Exception {
        // Page 3 is chosen first so that assertSelected(0) after the reload shows that the
        // selection goes back to the first page.
        strip.getChildAt(3).performClick();
        ShadowActivity.IntentForResult started = openChannels();
        // ChannelActivity is built from the very intent the home screen started, so it gets the
        // same extras.
        final ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, started.intent).setup().get();
        // The home page's channels come checked; 信息公开 and 省领导 are dropped, 部门动态 is added.
        assertEquals(Arrays.asList("政务动态", "信息公开", "公告", "地方动态", "省领导"),
                choose(channels, "信息公开", "省领导", "部门动态"));
        channels.findViewById(R.id.save).performClick();
        // Saving finishes the activity only after its work completes, hence the wait.
        TestSupport.waitFor(() -> channels.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        // Robolectric does not pass the result on by itself, so it is handed to the home screen by
        // hand, with the intent the home screen started.
        shadowOf(activity).receiveResult(started.intent, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        // Five labels: the fixed first one plus the four channels left checked.
        TestSupport.waitFor(() -> labels().size() == 5);
        assertEquals(Arrays.asList("要闻", "政务动态", "公告", "地方动态", "部门动态"), labels());
        // The added 部门动态 gets a NewsAndChannelTabFragment, like 地方动态.
        assertEquals(Arrays.<Class<?>>asList(FirstNewsFragment.class, NewsFragment.class, NewsFragment.class,
                NewsAndChannelTabFragment.class, NewsAndChannelTabFragment.class), kinds());
        assertSelected(0);
        // The server keeps the choice: the next visit shows it checked.
        assertEquals(Arrays.asList("政务动态", "公告", "地方动态", "部门动态"),
                choose(Robolectric.buildActivity(ChannelActivity.class, openChannels().intent).setup().get()));
    }

    @Test
    public void aChannelOfAnotherTypeStillGetsItsPage() throws Exception {
        // Every request now gets this body: a channel of type 3 and one of type 1.
        TestSupport.answerAll(200, "{\"object\":{\"channels\":[{\"id\":\"3090000\",\"name\":\"互动\",\"type\":\"3\"},"
                + "{\"id\":\"3070000\",\"name\":\"公告\",\"type\":\"1\"}]}}");
        // An empty intent with RESULT_OK is enough to start the reload here; the channels come
        // from the answer set above.
        shadowOf(activity).receiveResult(openChannels().intent, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> labels().size() == 3);
        // The type 3 channel still gets a page, a NewsFragment like the type 1 channel.
        assertEquals(Arrays.<Class<?>>asList(FirstNewsFragment.class, NewsFragment.class, NewsFragment.class), kinds());
        strip.getChildAt(2).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertSelected(2);
    }

    @Test
    public void leavingBeforeTheChannelsAnswerIsQuiet() throws Exception {
        TestSupport.answerAll(200, "{}", 500);
        shadowOf(activity).receiveResult(openChannels().intent, Activity.RESULT_OK, new Intent());
        // The home page is left while the reload is on its way.
        controller.pause().stop().destroy();
        // settle gives the pending reload time to finish after destroy; with no assertion, the
        // test fails only if something throws meanwhile.
        ChannelNewsTest.settle();
    }

    private ShadowActivity.IntentForResult openChannels() {
        activity.findViewById(R.id.button_more_columns).performClick();
        // The button has to start ChannelActivity for a result, or the result could not be handed
        // back later.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChannelActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Waits for the channel list, clicks the named boxes and returns the names that came checked. */
    private static List<String> choose(ChannelActivity channels, String... clicks) throws Exception {
        final ListView list = (ListView) channels.findViewById(R.id.mListView);
        // Seven rows are expected from the server's channel list.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 7);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // setSelection scrolls row i into view and idling lays it out; a ListView holds only
            // its visible rows, so the child index is offset by the first visible position.
            list.setSelection(i);
            shadowOf(channels.getMainLooper()).idle();
            CheckBox check = (CheckBox) list.getChildAt(i - list.getFirstVisiblePosition());
            // The checked state is read before any click, so the returned names show the state the
            // screen opened with.
            if (check.isChecked()) {
                checked.add(check.getText().toString());
            }
            // A click toggles the box: 信息公开 came checked and is dropped, 部门动态 came unchecked and
            // is added.
            if (Arrays.asList(clicks).contains(check.getText().toString())) {
                check.performClick();
            }
        }
        return checked;
    }

    private List<String> labels() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private List<Class<?>> kinds() {
        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            // getItem is called only to learn the class each position gets; the fragments it
            // returns are not added anywhere.
            kinds.add(((FragmentStatePagerAdapter) pages.getAdapter()).getItem(i).getClass());
        }
        return kinds;
    }

    private void assertSelected(int position) {
        assertEquals(position, pages.getCurrentItem());
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Every label is checked, so exactly the label at position may be selected and no
            // other.
            assertEquals("label " + i, i == position, strip.getChildAt(i).isSelected());
        }
    }
}
