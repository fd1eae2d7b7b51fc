/*
 * Checks GoodsListActivity when it lists by category id, by keyword or by store id: the sort tabs,
 * load-more paging, and the empty-result page. The open helper launches the list with one source
 * extra and waits for page 1. The items, ids and prices helpers then read the rows back through
 * the ListView's adapter positions, leaving out footer rows. loadMore imitates a user scrolling to
 * the end by selecting the last row, laying the list out and reporting an idle scroll state. One
 * test holds the server's replies with holdRequests so it can decide the order in which pages
 * arrive.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obvaza.dada.activity.GoodsListActivity;
import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.view.PaginationListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Goods lists by category, keyword or store: sort tabs and paging. */
public class GoodsListTest extends AppTestCase {

    @Test
    public void sortTabsReorderTheListAndPriceFlipsOrder() {
        // Only a category source gets a TITLE extra, which becomes the list's heading.
        final GoodsListActivity a = open(GoodsListActivity.GC_ID, "1");
        assertEquals("水果", text(a.findViewById(R.id.goods_list_name)));
        ViewGroup tabs = a.findViewById(R.id.goods_tab);
        assertEquals(4, tabs.getChildCount());
        assertEquals(Arrays.asList("1", "2", "3", "4"), ids(a));

        // The first tap on price sorts ascending and a second tap flips the order, as the two
        // asserts show.
        tapTab(a, "价格");
        assertEquals(Arrays.asList("7.80", "9.90", "12.90", "24.50"), prices(a));
        tapTab(a, "价格");
        assertEquals(Arrays.asList("24.50", "12.90", "9.90", "7.80"), prices(a));

        tapTab(a, "销量");
        assertEquals(Arrays.asList("3", "1", "2", "4"), ids(a));
        // The current tab without an order does not reload.
        ((View) findText(tabs, "销量").getParent()).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.goods_listview).getVisibility());
    }

    @Test
    public void loadMoreAppendsTheNextPageUntilThereIsNoMore() {
        // Store 4 has 11 goods, so page 1 holds 10 and page 2 holds the last one.
        GoodsListActivity a = open(GoodsListActivity.STORE_ID, "4");
        final PaginationListView list = a.findViewById(R.id.goods_listview);
        assertEquals(10, ids(a).size());
        View footer = footer(list);
        // The footer shows while its top padding is 0 and is hidden by giving it negative top
        // padding.
        assertEquals(0, footer.getPaddingTop());

        loadMore(list);
        waitFor("page 2", () -> items(list).size() == 11);
        assertEquals("便利店日用品 11", items(list).get(10).goods_name);
        // No more pages: the footer is hidden.
        assertTrue(footer.getPaddingTop() < 0);
    }

    @Test
    public void aPageOnItsWayIsAskedForOnceAndDroppedWhenAnotherSortIsChosen() {
        final GoodsListActivity a = open(GoodsListActivity.STORE_ID, "4");
        PaginationListView list = a.findViewById(R.id.goods_listview);
        // Replies to requests matching store_id=4 are kept in store.requests until released, so
        // the test chooses when each page comes back.
        HeldRequests store = holdRequests("store_id=4");
        loadMore(list);
        loadMore(list);
        // The second loadMore finds page 2 already on its way and sends nothing.
        assertEquals(1, store.requests.size());

        // Price is chosen before page 2 of the first sort has come; that page comes first.
        ((View) findText(a.findViewById(R.id.goods_tab), "价格").getParent()).performClick();
        // The old sort's page 2 is released first. The list stays empty because the price tab
        // cleared it and that stale page is dropped.
        store.releaseOldest();
        assertEquals(0, items(list).size());
        // Now page 1 of the price sort arrives: 10 rows in ascending price.
        store.releaseOldest();
        List<String> prices = prices(a);
        assertEquals(10, prices.size());
        List<String> sorted = new ArrayList<>(prices);
        // Prices are compared as numbers, because as text "12.90" would sort before "7.80".
        sorted.sort((x, y) -> Double.compare(Double.parseDouble(x), Double.parseDouble(y)));
        assertEquals(sorted, prices);
    }

    @Test
    public void keywordAndStoreListTheirOwnGoodsAndNoneShowsNoData() {
        GoodsListActivity a = open(GoodsListActivity.KEYWORD, "苹果");
        assertEquals("苹果", text(a.findViewById(R.id.goods_list_name)));
        assertEquals(Arrays.asList("1", "2"), ids(a));

        a = open(GoodsListActivity.STORE_ID, "3");
        assertEquals(Arrays.asList("9", "10", "11"), ids(a));

        final GoodsListActivity none = launch(GoodsListActivity.class,
                new Intent(app(), GoodsListActivity.class).putExtra(GoodsListActivity.KEYWORD, "榴莲"));
        waitFor("no data", () -> none.findViewById(R.id.error_no_data).isShown());
    }

    /** Opens the list for one source (with the category's name as title) and waits for page 1. */
    private static GoodsListActivity open(String source, String value) {
        Intent intent = new Intent(app(), GoodsListActivity.class).putExtra(source, value);
        if (source.equals(GoodsListActivity.GC_ID)) {
            intent.putExtra(GoodsListActivity.TITLE, "水果");
        }
        final GoodsListActivity a = launch(GoodsListActivity.class, intent);
        // Returns only once the first page has rows.
        waitFor("page 1", () -> !items(a.findViewById(R.id.goods_listview)).isEmpty());
        return a;
    }

    private static void tapTab(GoodsListActivity a, String name) {
        final ListView list = a.findViewById(R.id.goods_listview);
        ((View) findText(a.findViewById(R.id.goods_tab), name).getParent()).performClick();
        // Waits for the list to be visible again with rows, after the tab's reload.
        waitFor(name, () -> list.getVisibility() == View.VISIBLE && !items(list).isEmpty());
    }

    /** Scrolls to the end of the list and lets it come to rest, as a user asking for more does. */
    static void loadMore(PaginationListView list) {
        // Selects the last row and lays the list out at 480 x 800 so its children exist. The idle
        // scroll state then lets the list check whether the end is in view and ask for the next
        // page.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The list's load-more footer, or null when it was removed. */
    static View footer(ListView list) {
        // When a footer exists it is the last adapter position, so its view is built from there.
        return list.getFooterViewsCount() == 0 ? null : list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    private static List<GoodInfoBean> items(ListView list) {
        List<GoodInfoBean> out = new ArrayList<>();
        // Footer rows sit after the goods, so counting to getCount minus the footers yields goods
        // only.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add((GoodInfoBean) list.getItemAtPosition(i));
        }
        return out;
    }

    private static List<String> ids(GoodsListActivity a) {
        List<String> out = new ArrayList<>();
        for (GoodInfoBean g : items(a.findViewById(R.id.goods_listview))) {
            out.add(g.goods_id);
        }
        return out;
    }

    private static List<String> prices(GoodsListActivity a) {
        List<String> out = new ArrayList<>();
        for (GoodInfoBean g : items(a.findViewById(R.id.goods_listview))) {
            out.add(g.goods_price);
        }
        return out;
    }
}
