/*
 * Tests the picker fragments on their own inside a bare AppCompatActivity. show wraps the card
 * JSON under "input_card" in the "data" argument and adds the fragment over android.R.id.content.
 * Each fragment reports through FormResultCallback, which appends the shown text and then the form
 * table to results, so index 0 holds the display text, index 1 the form, and an empty list means
 * nothing was submitted.
 */
package app.chat.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.R;
import app.chat2.IdRes;
import app.helpers.TimeZoneUtils;
import app.json.JsonParser;
import listeners.FormResultCallback;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private AppCompatActivity activity;
    /**
     * Filled in pairs by the callback: shown text first, then the form table.
     */
    private final ArrayList<Object> results = new ArrayList<>();
    private final FormResultCallback callback = new FormResultCallback() {
        @Override
        public void onResult(String shownText, Hashtable form) {
            results.add(shownText);
            results.add(form);
        }
    };

    @Before
    public void openActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so onCreate runs under a no-action-bar AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
    }

    private void show(Fragment fragment, String inputCardJson) {
        Bundle args = new Bundle();
        args.putString("data", "{\"input_card\":" + inputCardJson + "}");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        // The commit runs asynchronously; idling the main looper applies it so getView is ready.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(RecyclerView list, String text) {
        // Measures and lays out the list 480 px wide and up to 4000 px tall so its rows exist as
        // children; only laid-out children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is either itself a TextView or holds one under title_text.
            TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(IdRes.title_text);
            // startsWith lets a row that has more text after the name still match.
            if (label.getText().toString().startsWith(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void slotPickerReturnsTheSlotInTheChosenZone() {
        SlotPickerFragment picker = new SlotPickerFragment();
        picker.setCallback(callback);
        show(picker, "{\"type\":\"date-timeslots\",\"tz\":true,\"slots\":{\"05/03/2030\":[\"10:00am\",\"11:00am\"]}}");

        // Clicking the zone row opens TimeZonePickerFragment over content, which is then looked up
        // by container id.
        picker.timezoneContainer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimeZonePickerFragment zones = (TimeZonePickerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        MenuItem search = ((Toolbar) zones.getView().findViewById(IdRes.toolbar)).getMenu().findItem(IdRes.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(" Kolkata ", false);
        assertEquals(1, zones.zones.size());
        clickRow(zones.zoneList, "Kolkata");
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen zone's label shown by the slot picker ends with the city name.
        assertTrue(picker.timezoneValue.getText().toString().endsWith(" Kolkata"));

        clickRow(picker.slotList, "11:00am");
        // clickMenuItem dispatches the done item through the activity to the picker's menu
        // handling.
        shadowOf(activity).clickMenuItem(IdRes.action_done);
        // The shown slot is upper-cased to 11:00AM and followed by a comma and the zone, while the
        // value keeps the original 11:00am.
        assertTrue(((String) results.get(0)).startsWith("05/03/2030 11:00AM, "));
        Hashtable form = (Hashtable) results.get(1);
        assertEquals("date-timeslots", form.get("type"));
        Hashtable value = (Hashtable) JsonParser.parse((String) form.get("value"));
        assertEquals("05/03/2030 11:00am", value.get("slot"));
        // tz holds the zone's "gmt" field, looked up here through TimeZoneUtils by the lower-case
        // name.
        assertEquals(TimeZoneUtils.getTimeZones("kolkata").get(0).get("gmt"), value.get("tz"));
    }

    @Test
    public void calendarFormReturnsTheRangeInOrder() {
        FormFragment form = new FormFragment();
        form.setFormResultCallback(callback);
        show(form, "{\"type\":\"range-calendar\",\"from\":\"01/01/2030\",\"to\":\"31/12/2030\"}");
        View root = form.getView();
        ((DatePicker) root.findViewById(IdRes.form_date)).updateDate(2030, 5, 20);
        ((DatePicker) root.findViewById(IdRes.form_end_date)).updateDate(2030, 5, 2);
        root.findViewById(IdRes.form_done).performClick();

        assertEquals("02/06/2030 - 20/06/2030", results.get(0));
        assertEquals("[\"02/06/2030\",\"20/06/2030\"]", ((Hashtable) results.get(1)).get("value"));
    }

    @Test
    public void locationFormReturnsThePlace() {
        ChatFormFragment form = new ChatFormFragment();
        form.setResultListener(callback);
        show(form, "{\"type\":\"location\",\"lat\":\"12.97\",\"lng\":\"x\"}");
        View root = form.getView();
        // A longitude of "x" is not a number, so this first done sends nothing.
        root.findViewById(IdRes.form_done).performClick();
        assertTrue(results.isEmpty());

        ((EditText) root.findViewById(IdRes.location_lng)).setText("77.59");
        ((EditText) root.findViewById(IdRes.location_address)).setText("MG Road");
        root.findViewById(IdRes.form_done).performClick();
        // With a numeric longitude and an address, the shown text is the address and the value is
        // JSON with lat and lng as strings.
        assertEquals("MG Road", results.get(0));
        Hashtable value = (Hashtable) JsonParser.parse((String) ((Hashtable) results.get(1)).get("value"));
        assertEquals("12.97", value.get("lat"));
        assertEquals("77.59", value.get("lng"));
    }
}
