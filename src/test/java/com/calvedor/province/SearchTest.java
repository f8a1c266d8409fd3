/*
 * Checks SearchActivity, opened from the home screen's header button the way a user reaches it:
 * hits, opening a hit, paging by scrolling, error status, empty input and an empty result.
 * search() types the keyword and fires the keyboard's search action. titles() builds each row
 * through the adapter, leaving out footer views, so the count is of hits and not of what is laid
 * out.
 */
package com.calvedor.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Search: keyword sent GBK-encoded, paged hits, empty input and empty result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity activity;
    private ListView list;

    /** Opens search from the home screen's header button. */
    @Before
    public void setUp() throws Exception {
        // Normal answers for every test; the error test swaps them out itself.
        TestSupport.startServer();
        TestActivity home = Robolectric.buildActivity(TestActivity.class).setup().get();
        home.findViewById(R.id.top_more).performClick();
        // The search screen is built from the intent the header button started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.result);
    }

    /** Types the keyword and presses the keyboard's search key. */
    private void search(String keyword) {
        EditText edit = (EditText) activity.findViewById(R.id.et_search);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The footer is left out of the count, so only hits are counted.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Rows come straight from the adapter with no recycled view, so rows that are not laid
            // out are counted too.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void searchOpensHitAndPages() throws Exception {
        search("郑州");
        // More than one entry, since the footer alone gives one.
        TestSupport.waitFor(() -> list.getCount() > 1);
        List<String> titles = titles();
        assertEquals(5, titles.size());
        for (String title : titles) {
            assertTrue(title, title.contains("郑州"));
        }
        View row = list.getChildAt(0);
        // Search rows hide the picture, favourite and like views.
        assertEquals(View.GONE, row.findViewById(R.id.pic).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.fav).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.like).getVisibility());
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(titles.get(0), intent.getStringExtra("title"));
        // The first hit opens details with its id and its news URL.
        assertEquals("1003", intent.getStringExtra("id"));
        assertEquals("http://app.portal.example/mobile/news/1003.html", intent.getStringExtra("url"));

        // Scrolling to the end loads the next page: five hits plus three make eight.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> titles().size() == 8);
        TestSupport.scrollToEnd(list);
        // A further scroll finds no page left; the toast tells so and the count stays at eight.
        TestSupport.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, titles().size());
    }

    /** An error status leaves the list as it was; the next search works. */
    @Test
    public void errorStatusKeepsSearching() throws Exception {
        TestSupport.answerAll(500, "");
        search("郑州");
        // The progress dialog closing marks the end of the failed search.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, titles().size());
        TestSupport.startServer();
        // With normal answers back, the same search fills the first page.
        search("郑州");
        TestSupport.waitFor(() -> titles().size() == 5);
    }

    @Test
    public void emptyInputSendsNothing() throws Exception {
        // Shown dialogs are counted before the search, so the check below can prove no progress
        // dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        search("");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // No dialog means no request was sent for the empty input.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, titles().size());
    }

    @Test
    public void newSearchReplacesListAndNoHitTells() throws Exception {
        search("郑州");
        TestSupport.waitFor(() -> list.getCount() > 1);
        // a new search starts again at page 1, and its answer replaces the list
        search("公告");
        TestSupport.waitFor(() -> titles().size() == 5 && titles().get(0).contains("公告"));
        // 公告 has a second page with one more hit, making six.
        TestSupport.scrollToEnd(list);
        TestSupport.waitFor(() -> titles().size() == 6);
        search("没有这个词");
        // A keyword with no hits empties the list rather than keeping the previous answer.
        TestSupport.waitFor(() -> titles().isEmpty());
        assertEquals("搜索结果为空", ShadowToast.getTextOfLatestToast());
        // The tip view becomes visible along with the toast.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
    }
}
