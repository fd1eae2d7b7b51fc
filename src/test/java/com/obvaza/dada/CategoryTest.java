/*
 * Checks the category tab of the main screen: a list of categories beside a grid of the chosen
 * category's sub-categories. Taps are item clicks at a row's adapter position, and opening a
 * sub-category is checked through the intent it starts. One test holds back a category's request
 * to show that a late answer does not replace what the last chosen category shows.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obvaza.dada.activity.GoodsListActivity;
import com.obvaza.dada.activity.MainActivity;

import org.junit.Test;

/** The category tab. */
public class CategoryTest extends AppTestCase {

    @Test
    public void categoryTabShowsTheChosenCategorysSubCategoriesAndOpensTheirGoods() {
        // The first category is chosen at first.
        final MainActivity main = openCategories();
        final ListView categories = main.findViewById(R.id.category_listview);
        final GridView grid = main.findViewById(R.id.category_grid);
        // openCategories has already waited for the first category's sub-categories, so they are
        // in the grid before any tap.
        assertNotNull(findText(grid, "柑橘"));
        assertNotNull(findText(grid, "苹果"));
        assertNotNull(findText(categories, "粮油"));

        click(categories, "蔬菜");
        waitFor("the chosen category's sub-categories", () -> findText(grid, "根茎") != null);
        assertNotNull(findText(grid, "叶菜"));
        assertNull(findText(grid, "苹果"));
        // Only the chosen row is highlighted (transparent on the page's background).
        assertEquals(0, background(findText(categories, "蔬菜")));
        assertEquals(0xffffffff, background(findText(categories, "水果")));

        click(grid, "根茎");
        Intent intent = nextStarted();
        assertEquals(GoodsListActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping a sub-category starts the goods list, with the sub-category's id and name as
        // extras.
        assertEquals("202", intent.getStringExtra(GoodsListActivity.GC_ID));
        assertEquals("根茎", intent.getStringExtra(GoodsListActivity.TITLE));
    }

    @Test
    public void anAnswerForACategoryNoLongerChosenIsDropped() {
        final MainActivity main = openCategories();
        final ListView categories = main.findViewById(R.id.category_listview);
        final GridView grid = main.findViewById(R.id.category_grid);

        // 蔬菜's answer comes only after 粮油, chosen next, has been shown.
        HeldRequests vegetables = holdRequests("act=goods_class&gc_id=2");
        click(categories, "蔬菜");
        click(categories, "粮油");
        waitFor("the last chosen category's sub-categories", () -> findText(grid, "米面") != null);
        // releaseOldest sends the held request on and waits until its answer is delivered, so the
        // checks below run after the late answer.
        vegetables.releaseOldest();
        assertNotNull(findText(grid, "米面"));
        assertNull(findText(grid, "根茎"));
    }

    /** Opens the category tab and waits for the first category's sub-categories. */
    private static MainActivity openCategories() {
        supplyLocation(LATITUDE, LONGITUDE);
        final MainActivity main = launch(MainActivity.class);
        // Waits until the main screen shows its market name before switching tabs.
        waitFor("the market", () -> "东城市场".equals(text(main.findViewById(R.id.location))));
        ((RadioButton) main.findViewById(R.id.rb_category)).performClick();
        waitFor("the first category's sub-categories",
                () -> findText(main.findViewById(R.id.category_grid), "柑橘") != null);
        return main;
    }

    /** Taps the item that shows the given text. */
    private static void click(AdapterView<?> view, String text) {
        // The child index is the adapter position minus the first visible position, because only
        // visible rows have child views.
        int position = view.getPositionForView(findText(view, text));
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
                view.getItemIdAtPosition(position));
    }

    private static int background(View inRow) {
        // Climbs to the row itself, the view whose parent is the AdapterView. Its background must
        // be a ColorDrawable.
        while (!(inRow.getParent() instanceof AdapterView)) {
            inRow = (View) inRow.getParent();
        }
        return ((ColorDrawable) inRow.getBackground()).getColor();
    }
}
