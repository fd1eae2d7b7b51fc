/*
 * Drives the search screen through its text field, search button, Enter key and type popup. Each
 * test checks which list screen a search starts and what the history list then shows. history()
 * runs the main looper before reading the list's child rows, so it sees the screen after any
 * pending refresh. assertStarted uses up one started intent per call, so each search is followed
 * by one such check.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.obvaza.dada.activity.GoodsListActivity;
import com.obvaza.dada.activity.SearchActivity;
import com.obvaza.dada.activity.StoreListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search. */
public class SearchTest extends AppTestCase {
    /**
     * Holds the screen launched last; type, pressEnter and history all act on it, so a relaunch
     * must reassign it.
     */
    private SearchActivity search;

    @Test
    public void searchesGoodsOrShopsByKeyword() {
        search = launch(SearchActivity.class);
        type("苹果");
        search.findViewById(R.id.search).performClick();
        assertStarted(GoodsListActivity.class, GoodsListActivity.KEYWORD, "苹果");
        assertEquals("苹果", history().get(0));

        // The search type is picked in a popup window, and Robolectric keeps the latest one so its
        // shop row can be tapped.
        search.findViewById(R.id.search_type).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_shop).performClick();
        assertEquals(search.getString(R.string.shop), text(search.findViewById(R.id.search_type_text)));
        type("鲜果");
        search.findViewById(R.id.search).performClick();
        assertStarted(StoreListActivity.class, StoreListActivity.KEYWORD, "鲜果");
        assertEquals("鲜果", history().get(0));
        // After switching to shops, the goods keyword no longer appears, so the shown history
        // follows the selected type.
        assertEquals(-1, history().indexOf("苹果"));
    }

    @Test
    public void emptyKeywordIsRefusedAndHistoryKeepsFiveNewestFirst() {
        search = launch(SearchActivity.class);
        // Taken before the empty search, so the comparison below proves that a refused search
        // writes nothing to history.
        List<String> before = history();
        type("");
        search.findViewById(R.id.search).performClick();
        assertEquals(search.getString(R.string.enter_search_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(before, history());

        // Each Enter press (down and up) searches once.
        for (String keyword : new String[] {"k1", "k2", "k3", "k4", "k5", "k6"}) {
            type(keyword);
            pressEnter();
            assertStarted(GoodsListActivity.class, GoodsListActivity.KEYWORD, keyword);
            // A null from a second nextStarted() shows that the down and up events together
            // started only one screen.
            assertNull(nextStarted());
        }
        // Six searches against five rows: k1 is dropped, and k6, the newest, is on top.
        assertEquals(Arrays.asList("k6", "k5", "k4", "k3", "k2"), history());
        // A repeated keyword moves to the front and is not doubled.
        type("k4");
        pressEnter();
        // The started intent is used up here so it cannot answer a later check.
        nextStarted();
        // k4 moves from third place in k6, k5, k4, k3, k2 to the front, and the rest keep their
        // order.
        assertEquals(Arrays.asList("k4", "k6", "k5", "k3", "k2"), history());
        // The history survives a new start of the screen, and a tap on it searches again.
        search = launch(SearchActivity.class);
        assertEquals(Arrays.asList("k4", "k6", "k5", "k3", "k2"), history());
        ListView list = search.findViewById(R.id.search_history_listview);
        // Row 2 of k4, k6, k5 is k5; the item id is read from the list so the click matches a real
        // tap on that row.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertStarted(GoodsListActivity.class, GoodsListActivity.KEYWORD, "k5");
    }

    private void type(String keyword) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
    }

    private void pressEnter() {
        EditText edit = search.findViewById(R.id.search_edit);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The shown history rows, top first. */
    private List<String> history() {
        // Adapter changes reach the list only after queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.search_history_listview);
        List<String> rows = new ArrayList<>();
        // Reads the laid-out child rows rather than the adapter, so the result is what the user
        // sees.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i).findViewById(R.id.search_history_keyword)));
        }
        return rows;
    }

    private static void assertStarted(Class<?> activity, String extra, String value) {
        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }
}
