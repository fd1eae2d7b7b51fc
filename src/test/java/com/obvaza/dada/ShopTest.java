/*
 * Exercises the shop list opened from a search, and a shop's detail page, against the test server.
 * stores() and floors() read only the adapter items between header and footer views, so counts
 * cover data rows only. openShop() waits until the shop name is filled in, and tapFollow() waits
 * for the follow request's dialog to close, so the assertions after them see the server's answer.
 * The follow test runs in order: a refused tap while logged out, then sign-up, follow and
 * unfollow, each checked on a newly opened page.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvaza.dada.activity.GoodDetailActivity;
import com.obvaza.dada.activity.ShopDetailActivity;
import com.obvaza.dada.activity.StoreListActivity;
import com.obvaza.dada.bean.HomeBean;
import com.obvaza.dada.bean.StoreInfoBean;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.view.LoopViewPager;
import com.obvaza.dada.view.PaginationListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shop search results with paging, and a shop's page: banner, floors, follow. */
public class ShopTest extends AppTestCase {

    @Test
    public void searchResultsLoadPageTwoAndOpenAShop() {
        // The keyword extra is what the list searches for, and it also appears in the store_name
        // view checked below.
        final StoreListActivity a = launch(StoreListActivity.class,
                new Intent(app(), StoreListActivity.class).putExtra(StoreListActivity.KEYWORD, "便利店"));
        final PaginationListView list = a.findViewById(R.id.store_listview);
        // Page 1 holds 10 shops and page 2 adds one more, so the full result is 11 shops.
        waitFor("page 1", () -> stores(list).size() == 10);
        assertEquals("便利店", text(a.findViewById(R.id.store_name)));

        // Reuses the goods list test's load-more helper, which works on the same paginated list
        // view.
        GoodsListTest.loadMore(list);
        waitFor("page 2", () -> stores(list).size() == 11);
        assertEquals("社区便利店11号", stores(list).get(10).store_name);
        // The last page removes the load-more footer.
        assertEquals(0, list.getFooterViewsCount());

        // Position 0 is the first shop of page 1, and its store id, 4, must be passed in the
        // detail page's extra.
        list.performItemClick(null, 0, 0);
        Intent next = nextStarted();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra(ShopDetailActivity.STORE_ID));
    }

    @Test
    public void shopPageShowsBannerAndFloors() {
        ShopDetailActivity a = openShop("1");
        assertEquals("鲜果铺", text(a.findViewById(R.id.shop_detail_name)));
        assertEquals("东城区 和平里", text(a.findViewById(R.id.location)));
        ListView list = a.findViewById(R.id.shop_detail_listview);
        assertEquals(Arrays.asList("苹果", "柑橘"), floors(list));

        // The banner's slide opens the goods it names.
        LoopViewPager<?> banner = (LoopViewPager<?>) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        // The banner is the first child of the row the adapter builds at position 0; it has a
        // single slide, so the pager's child 0 is that slide.
        assertEquals(1, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        Intent next = nextStarted();
        assertEquals(GoodDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(GoodDetailActivity.GOODS_ID));

        // A shop without slides has no banner.
        list = openShop("2").findViewById(R.id.shop_detail_listview);
        // With no slides there is no header view, so floors() starts reading at position 0.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(Arrays.asList("时令蔬菜"), floors(list));
    }

    @Test
    public void followAndUnfollowFollowTheServer() {
        DataHelper.setToken("");
        ShopDetailActivity a = openShop("2");
        // Refused without a login: the button stays as it was.
        tapFollow(a);
        assertEquals("关注", text(a.findViewById(R.id.shop_detail_follow)));

        signUp();
        a = openShop("2");
        assertEquals("关注", text(a.findViewById(R.id.shop_detail_follow)));
        tapFollow(a);
        // The button text is read only after the dialog has closed, which tapFollow waits for.
        assertEquals("已关注", text(a.findViewById(R.id.shop_detail_follow)));

        // Reopening the page checks that the follow state comes back from the server, not only
        // from the button's last text.
        a = openShop("2");
        assertEquals("已关注", text(a.findViewById(R.id.shop_detail_follow)));
        tapFollow(a);
        // The unfollow is checked on a new page, so it must have been stored by the server.
        assertEquals("关注", text(openShop("2").findViewById(R.id.shop_detail_follow)));
    }

    private static ShopDetailActivity openShop(String storeId) {
        final ShopDetailActivity a = launch(ShopDetailActivity.class,
                new Intent(app(), ShopDetailActivity.class).putExtra(ShopDetailActivity.STORE_ID, storeId));
        waitFor("shop " + storeId, () -> text(a.findViewById(R.id.shop_detail_name)).length() > 0);
        return a;
    }

    /** Taps follow and waits until the request is answered. */
    private static void tapFollow(ShopDetailActivity a) {
        a.findViewById(R.id.shop_detail_follow).performClick();
        // The follow tap must show a loading dialog, and that dialog closing is the signal that
        // the answer was handled.
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        waitFor("follow answer", () -> !dialog.isShowing());
    }

    private static List<StoreInfoBean> stores(ListView list) {
        List<StoreInfoBean> out = new ArrayList<>();
        // getCount() includes footer views, so they are subtracted to keep the load-more row out
        // of the result.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add((StoreInfoBean) list.getItemAtPosition(i));
        }
        return out;
    }

    private static List<String> floors(ListView list) {
        List<String> out = new ArrayList<>();
        // Starting at the header count skips the banner row when there is one.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((HomeBean.HomeItem) list.getItemAtPosition(i)).name);
        }
        return out;
    }
}
