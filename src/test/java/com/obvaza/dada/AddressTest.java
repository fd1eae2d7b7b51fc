/*
 * Drives the address screens through Robolectric with a freshly signed-up user. One test adds an
 * address, edits it and deletes it, checking the list after each step. The other checks the order
 * in which saving refuses missing fields. Screens started for a result are not run by themselves,
 * so the helpers launch each one from its recorded intent, click through it and hand its result
 * intent back to the caller by hand. The request codes checked are 301 for the edit screen and 302
 * for the area list.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvaza.dada.activity.AddressActivity;
import com.obvaza.dada.activity.AddressEditActivity;
import com.obvaza.dada.activity.AreaListActivity;
import com.obvaza.dada.bean.AreaBean;
import com.obvaza.dada.utils.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The address screens: the list with its empty text, adding with an area from the area list,
 * editing and deleting.
 */
public class AddressTest extends AppTestCase {

    /**
     * The tests launch the address screens directly, never the main screen, so the market id is
     * filled here before each test.
     */
    @Before
    public void inFirstMarket() {
        // set by the main screen once the market is known
        DadaApplication.getInstance().mMarkId = "1";
    }

    @Test
    public void addEditAndDelete() {
        signUp();
        final AddressActivity list = launch(AddressActivity.class);
        // A new user has no addresses, so the list first shows its empty text.
        waitFor("the empty list", () -> list.findViewById(R.id.address_empty_text).isShown());

        list.findViewById(R.id.adress_btn).performClick();
        // The add button must have asked for the edit screen with request code 301. Its intent is
        // used both to launch that screen and to deliver its result back.
        ShadowActivity.IntentForResult add = started(list, AddressEditActivity.class, 301);
        AddressEditActivity edit = launch(AddressEditActivity.class, add.intent);
        assertEquals(edit.getString(R.string.add_address), text(edit.findViewById(R.id.nav_title)));
        type(edit, R.id.address_edit_name, "赵六");
        type(edit, R.id.address_edit_phone, "13900000001");
        type(edit, R.id.address_edit_detail, "东四五号");
        pickArea(edit, "东城区 东四街道");
        save(list, edit, add.intent);
        waitFor("the new address", () -> shown(list, "赵六"));
        // A row shows the area text followed by the detail after a space, so both typed parts
        // appear in one string.
        assertTrue(shown(list, "13900000001") && shown(list, "东城区 东四街道 东四五号"));
        assertTrue(!list.findViewById(R.id.address_empty_text).isShown());

        // editing keeps the area when none is picked
        addressRow(list, "赵六").findViewById(R.id.address_modify).performClick();
        // Editing opens the same edit screen with the same request code as adding; only the title
        // and the prefilled fields differ.
        ShadowActivity.IntentForResult change = started(list, AddressEditActivity.class, 301);
        edit = launch(AddressEditActivity.class, change.intent);
        assertEquals(edit.getString(R.string.edit_address), text(edit.findViewById(R.id.nav_title)));
        // The edit screen opens with the saved area text already in the field.
        assertEquals("东城区 东四街道", text(edit.findViewById(R.id.address_edit_area)));
        type(edit, R.id.address_edit_name, "赵七");
        // Only the name changes, so the saved row must still carry the old area and detail, as
        // checked below.
        save(list, edit, change.intent);
        waitFor("the edited address", () -> shown(list, "赵七"));
        assertTrue(shown(list, "东城区 东四街道 东四五号"));

        addressRow(list, "赵七").findViewById(R.id.address_delete).performClick();
        // Deleting the only address brings the empty text back.
        waitFor("the empty list", () -> list.findViewById(R.id.address_empty_text).isShown());
    }

    @Test
    public void saveNeedsEveryFieldAndAPickedArea() {
        signUp();
        AddressEditActivity edit = launch(AddressEditActivity.class);
        // Each refusal clicks save and reads the latest toast, so these steps follow the order of
        // the screen's checks: name, phone, area, then detail.
        refused(edit, R.string.enter_address_name);
        type(edit, R.id.address_edit_name, "赵六");
        refused(edit, R.string.enter_address_phone);
        type(edit, R.id.address_edit_phone, "13900000001");
        refused(edit, R.string.enter_address_area);
        // a typed area has no area id
        type(edit, R.id.address_edit_area, "东城区 东四街道");
        // Text typed straight into the area field is refused like an empty field; only an area
        // picked from the list counts.
        refused(edit, R.string.enter_address_area);
        pickArea(edit, "东城区 和平里街道");
        refused(edit, R.string.enter_address_detail);
        // Even after the last refusal the screen is still open.
        assertTrue(!edit.isFinishing());
        // Asks the server directly whether any refused save left an address behind: the new user's
        // address list must have length 0.
        assertEquals(0, call("act=member_address&op=address_list", "key=" + DataHelper.getToken())
                .optJSONObject("datas").optJSONArray("address_list").length());
    }

    /**
     * Clicks save and requires the latest toast to equal the given message string exactly.
     */
    private static void refused(Activity edit, int message) {
        edit.findViewById(R.id.adress_edit_btn).performClick();
        assertEquals(edit.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Picks the area through the area list and hands the result back to the edit screen. */
    private static void pickArea(AddressEditActivity edit, String areaInfo) {
        edit.findViewById(R.id.address_edit_area).performClick();
        ShadowActivity.IntentForResult request = started(edit, AreaListActivity.class, 302);
        final AreaListActivity areas = launch(AreaListActivity.class, request.intent);
        final ListView listView = areas.findViewById(R.id.area_listview);
        waitFor("the areas", () -> findText(listView, areaInfo) != null);
        int position = 0;
        // findText only proves that a shown row contains the text. This loop finds the adapter
        // position of the AreaBean whose area_info matches exactly.
        while (!areaInfo.equals(((AreaBean) listView.getAdapter().getItem(position)).area_info)) {
            position++;
        }
        // The position is also passed as the item id.
        listView.performItemClick(listView.getChildAt(position), position, position);
        // A pick closes the area list with RESULT_OK. Its result intent is then delivered to the
        // edit screen under the request that started the list, and the area field must show the
        // picked text.
        assertTrue(areas.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(areas).getResultCode());
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals(areaInfo, text(edit.findViewById(R.id.address_edit_area)));
    }

    /** Saves on the edit screen and hands its result back to the list. */
    private static void save(AddressActivity list, final AddressEditActivity edit, Intent request) {
        edit.findViewById(R.id.adress_edit_btn).performClick();
        // Saving waits on the server, so the test waits for the edit screen to finish instead of
        // checking at once.
        waitFor("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    /**
     * Takes the next activity the given screen started for a result and checks its class and
     * request code. It fails if nothing was started.
     */
    private static ShadowActivity.IntentForResult started(Activity from, Class<?> cls, int requestCode) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return request;
    }
}
