/*
 * Shows a booking picker built from a bot message's input card and reports the chosen slot back
 * through a FormResultCallback. onCreateView binds the toolbar, timezone row and slot list.
 * onActivityCreated runs after it, parses the "data" argument, fills the list and sets up the
 * timezone row, so the views must already exist by then. Tapping the timezone row opens
 * TimeZonePickerFragment, whose listener writes into the shared timezoneInfo map. On Done,
 * onOptionsItemSelected reads the adapter selection into date and slot, builds the form and closes
 * the screen.
 */
package app.chat.ui2;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.BotMessage;
import app.chat.LabeledList;
import app.chat.list.FilterSectionAdapter;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import res.MenuIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import app.helpers.TimeZoneUtils;
import app.helpers.CustomTypefaceSpan;
import app.json.JsonParser;
import listeners.FormResultCallback;
import listeners.ZoneSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class SlotPickerFragment extends DialogFragment {
    public Toolbar toolbar;
    public FormResultCallback callback;
    /**
     * Input card parsed from the "data" argument in onActivityCreated; it stays null when the
     * fragment has no arguments.
     */
    public BotMessage.InputCard booking;
    public RecyclerView slotList;
    public RelativeLayout timezoneContainer;
    public FilterSectionAdapter adapter;
    public TextView timezoneLabel;
    public TextView timezoneValue;
    /**
     * Zone description read through its "gmt", "name" and "tz_name" entries. It starts as the
     * device default and is replaced by whatever map the zone picker reports.
     */
    public Map<String, Object> timezoneInfo;

    /**
     * For a "timeslots" card, date is set at setup to today's date as dd/MM/yyyy, and slot is only
     * set on Done. For other card types, both come from the selected row.
     */
    public String slot;
    public String date;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window title so the layout's own toolbar acts as the header.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument is a JSON string, and the parsed result is cast to a Hashtable, so the
            // cast throws unless the parser returns one.
            Hashtable data = (Hashtable) JsonParser.parse(bundle.getString("data"));
            BotMessage botMessage = new BotMessage(data);
            booking = botMessage.getInputCard();

            String label = booking.getLabel();
            if (label == null) {
                toolbar.setTitle(StringRes.slot_picker_title);
            } else {
                toolbar.setTitle(label);
            }
            // Takes the toolbar's first child as its title view; the cast throws if that child is
            // not a TextView.
            TextView tv = (TextView) toolbar.getChildAt(0);
            tv.setTypeface(AppPrefs.getRegularTypeface());

            ArrayList list = new ArrayList<>();
            // A "timeslots" card yields a single section labeled with today's date. Any other type
            // yields one section per key of the slots map, in the map's iteration order, each
            // labeled with the key's string value.
            if (booking.getType().equalsIgnoreCase("timeslots")) {
                date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                list.add(new LabeledList(date, booking.getSlots()));
            } else {
                for (Object key : booking.getSlotsMap().keySet()) {
                    list.add(new LabeledList(String.valueOf(key), (ArrayList) booking.getSlotsMap().get(key)));
                }
            }

            adapter = new FilterSectionAdapter(list);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            slotList.setLayoutManager(llm);
            slotList.setAdapter(adapter);


            if (booking.isTz()) {
                timezoneContainer.setVisibility(View.VISIBLE);
                timezoneLabel.setText(StringRes.timezone);
                // Starts from the device zone; the row text is the GMT part, then a space, then
                // the name.
                timezoneInfo = TimeZoneUtils.getDefaultTimeZone();
                String valueStr = ChatUtils.asString(timezoneInfo.get("gmt")) + " " + ChatUtils.asString(timezoneInfo.get("name"));
                timezoneValue.setText(valueStr);
                timezoneContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        TimeZonePickerFragment zonePicker = new TimeZonePickerFragment();
                        zonePicker.setListener(new ZoneSelectListener() {
                            @Override
                            public void onZoneSelected(Map<String, Object> info) {
                                timezoneInfo = info;
                                String valueStr = ChatUtils.asString(timezoneInfo.get("gmt")) + " " + ChatUtils.asString(timezoneInfo.get("name"));
                                timezoneValue.setText(valueStr);
                            }
                        });
                        // Adds the zone picker over the activity content and onto the back stack,
                        // so the back press it issues after a selection returns to this screen.
                        fragmentManager.beginTransaction().add(android.R.id.content, zonePicker).addToBackStack(null).commit();
                    }
                });

            } else {
                timezoneContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setCallback(FormResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from the activity or other fragments out, so getItem(0) below
        // is the first item of menu_slot_picker.
        menu.clear();
        getActivity().getMenuInflater().inflate(MenuIds.menu_slot_picker, menu);
        Typeface typeface = AppPrefs.getRegularTypeface();
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
        // The Done title gets the regular typeface through a span covering the whole text; this
        // step is skipped when the fragment has no context.
        if (getContext() != null) {
            SpannableString s = new SpannableString(getContext().getString(StringRes.done));
            s.setSpan(typefaceSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.getItem(0).setTitle(s);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_slot_picker, container, false);
        this.toolbar = root.findViewById(IdRes.toolbar);
        // setElevation exists only from Lollipop onward, so older devices keep a flat toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(AppPrefs.dpToPx(7f));
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            String theme = ThemeUtils.getThemeMode(toolbar.getContext());
            // A "LIGHT" theme mode, compared ignoring case, gets ic_back_light; any other mode
            // gets ic_back_dark.
            int icon = "LIGHT".equalsIgnoreCase(theme) ? DrawableIds.ic_back_light : DrawableIds.ic_back_dark;
            actionBar.setHomeAsUpIndicator(icon);
        }
        timezoneContainer = root.findViewById(IdRes.timezone_container);
        timezoneLabel = root.findViewById(IdRes.title_text);
        timezoneLabel.setTypeface(AppPrefs.getMediumTypeface());
        timezoneValue = root.findViewById(IdRes.value_text);
        timezoneValue.setTypeface(AppPrefs.getRegularTypeface());
        slotList = root.findViewById(IdRes.slot_list);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdRes.action_done) {
            // Proceeds when both date and slot are set or the adapter has a non-empty selection.
            // For a "timeslots" card, slot is still null before the first Done, so the selection
            // is what enables that submit. When neither holds, control falls through to the home
            // check and then to super.
            if ((date != null && slot != null) || (adapter != null && adapter.getSelected().length() > 0)) {
                Hashtable form = new Hashtable();
                form.put("type", booking.getType());
                Hashtable value = new Hashtable();
                if (booking.isTz()) {
                    value.put("tz", ChatUtils.asString(timezoneInfo.get("gmt")));
                }
                // For a card that is not "timeslots", a selection "Monday 2:00 pm" gives date
                // "Monday" and slot "2:00 pm". For "timeslots", only the part after the first
                // space is kept and date stays today's.
                if (adapter != null && adapter.getSelected().length() > 0) {
                    // the selection holds the date and the slot separated by the first space; the
                    // slot may hold spaces of its own ("2:00 PM")
                    String tmp[] = adapter.getSelected().split(" ", 2);
                    if (booking.getType().equalsIgnoreCase("timeslots")) {
                        slot = tmp[1];
                    } else {
                        this.date = tmp[0];
                        this.slot = tmp[1];
                    }
                }
                // valueStr is the text shown to the user, with the slot uppercased, while value
                // keeps the raw slot. For the example above, value's "slot" is "Monday 2:00 pm"
                // and valueStr is "Monday 2:00 PM".
                String valueStr;
                if (booking.getType().equalsIgnoreCase("timeslots")) {
                    value.put("slot", slot);
                    valueStr = slot.toUpperCase();
                } else {
                    value.put("slot", date + " " + slot);
                    valueStr = date + " " + slot.toUpperCase();
                }
                // The inner map is stored as a JSON string under "value", next to the card type
                // under "type".
                form.put("value", JsonParser.toJson(value));

                if (booking.isTz()) {
                    // The display text gains the zone's "tz_name", while the form only carries the
                    // zone's "gmt" value, under "tz".
                    valueStr = valueStr + ", " + ChatUtils.asString(timezoneInfo.get("tz_name"));
                }
                // Reports the result first, then backs out of this screen.
                callback.onResult(valueStr, form);
                getActivity().onBackPressed();
                return true;
            }
        }
        // The toolbar's up arrow backs out without reporting anything.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
