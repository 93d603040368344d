/*
 * Exercises the address screens against the server. The tests cover a create, edit and delete
 * cycle for a freshly registered mobile, picker mode for the fixed account, and the map screen's
 * list of nearby places. Each screen is built from the intent the previous one started, and
 * results come back through the shadow's result code and intent, with waitFor running the looper
 * until server replies land. pickOnMap never builds the map screen: it hands the editor a place
 * and a POI built by hand, through its activity result.
 */
package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressEditActivity2;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.activity.AddressMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class AddressTest {

    @Test
    public void anAddressPickedOnTheMapIsCreatedAsDefaultEditedAndDeleted() {
        // A fresh mobile makes the list start empty, and registerNew leaves that user signed in.
        AccountTests.registerNew("13900139101");
        AddressManageActivity list = openList(null);
        // An empty list is also what shows before the reply arrives, so the test waits for loading
        // to end before counting.
        waitFor(() -> !list.isLoading());
        assertEquals(0, rows(list).getCount());

        // add: name, phone, area from the map, detail address prefilled from the place, default on
        list.findViewById(R.id.address_manage_layout).performClick();
        // Tapping the add layout starts the editor, and that intent is then used to build it.
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddressEditActivity2.class.getName(), add.getComponent().getClassName());
        AddressEditActivity2 edit = Robolectric.buildActivity(AddressEditActivity2.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.address_manage_people_text)).setText("李四");
        ((EditText) edit.findViewById(R.id.address_manage_phone_text)).setText("13900139101");
        // A new address has no coordinates yet, so the map request must carry no "ll" extra.
        pickOnMap(edit, null);
        // The detail field is filled from the picked POI's address.
        assertEquals("文一西路969号", ((EditText) edit.findViewById(R.id.address_manage_address)).getText().toString());
        edit.findViewById(R.id.default_address_layout).performClick();
        edit.findViewById(R.id.save).performClick();
        // The editor finishes only after the server accepts the save, so the test waits on
        // isFinishing.
        waitFor(edit::isFinishing);
        ShadowActivity shadowEdit = shadowOf(edit);
        assertEquals(Activity.RESULT_OK, shadowEdit.getResultCode());
        // The returned consignee carries the uid the server assigned, which the edit step later
        // compares.
        MKConsignee created = (MKConsignee) shadowEdit.getResultIntent().getSerializableExtra("consignee");
        assertNotNull(created.getConsignee_uid());

        AddressManageActivity again = openList(null);
        waitFor(() -> rows(again).getCount() == 1);
        // A null convertView makes the adapter inflate a fresh row for the index.
        View row = rows(again).getAdapter().getView(0, null, rows(again));
        assertEquals("李四  13900139101", text(row, R.id.address_manage_name_phone));
        // The city line joins province, city, district, street and detail, so the street comes
        // twice: "文一西路" followed by "文一西路969号".
        assertEquals("浙江省杭州市余杭区文一西路文一西路969号", text(row, R.id.address_manage_city));
        assertEquals(View.VISIBLE, row.findViewById(R.id.address_default).getVisibility());

        // edit: the row opens the editor with the address; a changed name is saved
        shadowOf(rows(again)).performItemClick(0);
        Intent open = shadowOf(again).getNextStartedActivity();
        MKConsignee opened = (MKConsignee) open.getSerializableExtra("consignee");
        assertEquals(created.getConsignee_uid(), opened.getConsignee_uid());
        AddressEditActivity2 change = Robolectric.buildActivity(AddressEditActivity2.class, open).setup().get();
        // The editor shows the three area parts joined by "-".
        assertEquals("浙江省-杭州市-余杭区", ((TextView) change.findViewById(R.id.address_manage_province_text)).getText().toString());
        ((EditText) change.findViewById(R.id.address_manage_people_text)).setText("李四四");
        change.findViewById(R.id.save).performClick();
        waitFor(change::isFinishing);
        AddressManageActivity edited = openList(null);
        // The test checks both the count and the name, so it keeps the looper running until the
        // reloaded row carries the new name.
        waitFor(() -> rows(edited).getCount() == 1 && "李四四  13900139101".equals(
                text(rows(edited).getAdapter().getView(0, null, rows(edited)), R.id.address_manage_name_phone)));

        // delete: the title's right slot asks, the confirmation deletes
        AddressEditActivity2 delete = Robolectric.buildActivity(AddressEditActivity2.class, open).setup().get();
        delete.findViewById(R.id.title_bar_right).performClick();
        // method_two is the dialog button that confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        waitFor(delete::isFinishing);
        AddressManageActivity emptied = openList(null);
        waitFor(() -> !emptied.isLoading());
        assertEquals(0, rows(emptied).getCount());
    }

    @Test
    public void asAPickerTheListMarksTheCurrentAddressAndReturnsTheTappedOne() {
        // The fixed account's server data must list an address with uid A10001 as its first row.
        MallTestApplication.logIn(AccountTests.MOBILE);
        MKConsignee current = new MKConsignee();
        // Only the uid is set; the picker marks the current row by uid alone.
        current.setConsignee_uid("A10001");
        AddressManageActivity picker = openList(current);
        waitFor(() -> rows(picker).getCount() > 0);
        View row = rows(picker).getAdapter().getView(0, null, rows(picker));
        assertEquals(View.VISIBLE, row.findViewById(R.id.address_manage_select).getVisibility());

        shadowOf(rows(picker)).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        MKConsignee picked = (MKConsignee) shadowOf(picker).getResultIntent().getSerializableExtra("consignee");
        assertEquals("A10001", picked.getConsignee_uid());
        // In picker mode a tap only sets the result and starts no editor.
        assertNull(shadowOf(picker).getNextStartedActivity());
        // The returned consignee is the full server record, not the one passed in with only its
        // uid.
        assertFalse(picked.getAddress().isEmpty());
    }

    private static AddressManageActivity openList(MKConsignee current) {
        Intent intent = new Intent().setClassName("com.jalmeza.mall", AddressManageActivity.class.getName());
        if (current != null) {
            // With a current consignee the list opens as a picker; without one it opens as the
            // manager.
            intent.putExtra("consignee", current);
        }
        ActivityController<AddressManageActivity> controller = Robolectric.buildActivity(AddressManageActivity.class, intent);
        return controller.setup().get();
    }

    private static ListView rows(AddressManageActivity list) {
        return (ListView) list.findViewById(R.id.address_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the area, and answers the map screen as a user's pick of a place would. */
    private static void pickOnMap(AddressEditActivity2 edit, LatLng expected) {
        edit.findViewById(R.id.address_manage_province_text).performClick();
        // The recorded intent keeps its request code, so passing it back to receiveResult routes
        // the answer to the editor's matching request.
        ShadowActivity.IntentForResult map = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AddressMapActivity.class.getName(), map.intent.getComponent().getClassName());
        // getParcelableExtra returns null when the extra is absent, so a null expected value
        // asserts that no start point was sent.
        assertEquals(expected, map.intent.getParcelableExtra("ll"));
        ReverseGeoCodeResult.AddressComponent place = new ReverseGeoCodeResult.AddressComponent();
        place.province = "浙江省";
        place.city = "杭州市";
        place.district = "余杭区";
        place.street = "文一西路";
        PoiInfo poi = new PoiInfo();
        poi.location = new LatLng(30.2741, 120.0216);
        poi.address = "文一西路969号";
        // The shadow calls the editor's onActivityResult directly with these extras, as the map
        // screen's result would.
        shadowOf(edit).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("address", place).putExtra("poi", poi));
    }

    @Test
    public void theMapScreenListsPlacesNearThePointAndReturnsTheTappedOneWithItsAddress() {
        Intent intent = new Intent().setClassName("com.jalmeza.mall", AddressMapActivity.class.getName())
                .putExtra("ll", new LatLng(30.27, 120.02));
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, intent).setup().get();
        ListView places = (ListView) map.findViewById(R.id.listView);
        // The test expects the server's search near this point to return exactly five places.
        waitFor(() -> places.getAdapter().getCount() == 5);
        View second = places.getAdapter().getView(1, null, places);
        // The row's texts are read before the tap so they can be compared with the POI the screen
        // returns.
        String name = text(second, R.id.name);

        shadowOf(places).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent picked = shadowOf(map).getResultIntent();
        PoiInfo poi = picked.getParcelableExtra("poi");
        assertEquals(name, poi.name);
        assertEquals(text(second, R.id.address), poi.address);
        // Only the province is checked, as proof that the returned address component was filled
        // in.
        assertNotNull(((ReverseGeoCodeResult.AddressComponent) picked.getParcelableExtra("address")).province);
    }
}
