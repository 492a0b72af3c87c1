/*
 * Reads the bot card from the arguments and sets up one or two date pickers and an optional time
 * picker, bounded by the card's dates. On Done it formats the chosen dates and passes a display
 * text and the form data to the FormResultCallback. One SimpleDateFormat rule, built by
 * dateFormat, both reads the card's bounds and writes the result, so the bounds must be given in
 * the card's date format. For a range, the two dates are put in order before sending, whichever
 * picker holds the earlier one.
 */
package app.chat.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import app.chat.BotMessage;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.json.JsonParser;
import listeners.FormResultCallback;

/**
 * Calendar form of a "calendar" or "range-calendar" bot card (args "data" = the bot message):
 * one date, or a start and an end date, between the card's "from" and "to", with the time when
 * the card asks for it. Done hands the choice to the callback and closes the form.
 */
public class FormFragment extends Fragment {

    private FormResultCallback callback;
    private BotMessage.InputCard card;
    private DatePicker datePicker;
    private DatePicker endDatePicker;
    private TimePicker timePicker;

    public void setFormResultCallback(FormResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_calendar_form, container, false);
        card = new BotMessage((Hashtable) JsonParser.parse(getArguments().getString("data"))).getInputCard();
        // The card type selects range mode, ignoring case; any other type gives a single date.
        final boolean range = "range-calendar".equalsIgnoreCase(card.getType());

        TextView title = root.findViewById(IdRes.form_title);
        title.setTypeface(AppPrefs.getMediumTypeface());
        if (card.getLabel() != null) {
            title.setText(card.getLabel());
        } else {
            title.setText(StringRes.formDefaultButton);
        }
        datePicker = root.findViewById(IdRes.form_date);
        endDatePicker = root.findViewById(IdRes.form_end_date);
        endDatePicker.setVisibility(range ? View.VISIBLE : View.GONE);
        timePicker = root.findViewById(IdRes.form_time);
        // format always reads the time picker, but its hour and minute show in the result only
        // when the card asks for the time.
        timePicker.setVisibility(card.isTime() ? View.VISIBLE : View.GONE);
        // A missing or unparsable bound comes back null and leaves that picker limit unset.
        Date from = parse(card.getFrom());
        Date to = parse(card.getTo());
        // Both pickers get the same bounds, including the hidden end picker in single-date mode.
        for (DatePicker picker : new DatePicker[]{datePicker, endDatePicker}) {
            if (from != null) {
                picker.setMinDate(from.getTime());
            }
            if (to != null) {
                picker.setMaxDate(to.getTime());
            }
        }

        Button done = root.findViewById(IdRes.form_done);
        done.setText(StringRes.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(range);
            }
        });
        return root;
    }

    /**
     * The card's "format" when it is a date pattern, else dd/MM/yyyy; with the time, the card's
     * "timeformat" or hh:mm a follows it.
     */
    private SimpleDateFormat dateFormat(boolean withTime) {
        String pattern = card.getFormat() != null ? card.getFormat() : "dd/MM/yyyy";
        if (withTime) {
            pattern += " " + (card.getTimeFormat() != null ? card.getTimeFormat() : "hh:mm a");
        }
        // If SimpleDateFormat rejects the combined pattern, both parts fall back to the defaults.
        // This also happens when a good date format is joined with a bad time format.
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return new SimpleDateFormat(withTime ? "dd/MM/yyyy hh:mm a" : "dd/MM/yyyy", Locale.getDefault());
        }
    }

    private Date parse(String date) {
        try {
            // Bounds are read without the time part, so the card's "from" and "to" must match the
            // date pattern alone.
            return date != null ? dateFormat(false).parse(date) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private String format(DatePicker picker) {
        // Starts from the current moment and overwrites the year, month, day, hour and minute. The
        // seconds keep their current value, but neither default pattern prints them.
        Calendar day = Calendar.getInstance();
        day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
        return dateFormat(card.isTime()).format(day.getTime());
    }

    private void submit(boolean range) {
        Hashtable form = new Hashtable();
        form.put("type", card.getType());
        String shown;
        if (range) {
            ArrayList<String> dates = new ArrayList<>();
            // Equal dates count as in order, so the start picker's date stays first.
            boolean inOrder = compare(datePicker, endDatePicker) <= 0;
            dates.add(format(inOrder ? datePicker : endDatePicker));
            dates.add(format(inOrder ? endDatePicker : datePicker));
            // If the start picker holds a later day than the end picker, the end picker's date is
            // formatted first. The range is shown as "earlier - later" and sent as a JSON array of
            // those two strings.
            shown = dates.get(0) + " - " + dates.get(1);
            form.put("value", JsonParser.toJson(dates));
        } else {
            shown = format(datePicker);
            // A single date is sent as the same text that is shown, not as JSON.
            form.put("value", shown);
        }
        if (callback != null) {
            callback.onResult(shown, form);
        }
        getParentFragmentManager().popBackStack();
    }

    /**
     * Orders dates by a single number in which the month counts 40 and the year 500. This keeps
     * the order because month (0 to 11) times 40 plus a day of at most 31 stays below 500. For
     * year y, month index 2 and day 5, the key is y*500 + 80 + 5.
     */
    private static int compare(DatePicker a, DatePicker b) {
        return Integer.compare(a.getYear() * 500 + a.getMonth() * 40 + a.getDayOfMonth(),
                b.getYear() * 500 + b.getMonth() * 40 + b.getDayOfMonth());
    }
}
