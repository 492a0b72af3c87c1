/*
 * Builds the form from the bot message JSON passed in the arguments and fills in the coordinates
 * from the card. On Done it checks the coordinates, packs them as JSON, hands a display text and
 * the form data to the FormResultCallback, and then leaves. Checking stops at the first bad field,
 * which gets its own hint as the error. The arguments must carry "data", since onCreateView reads
 * it without a check.
 */
package app.chat.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.json.JsonParser;
import listeners.FormResultCallback;

/**
 * Location form of a "location" bot card (args "data" = the bot message): the place's name and
 * its latitude and longitude, starting from the card's "lat" and "lng". Done hands the location
 * to the listener and closes the form.
 */
public class ChatFormFragment extends Fragment {

    private FormResultCallback listener;
    private BotMessage.InputCard card;
    private EditText address;
    private EditText latitude;
    private EditText longitude;

    public void setResultListener(FormResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_location_form, container, false);
        // Parses the message JSON into a BotMessage and keeps only its input card, whose type and
        // coordinates later drive submit.
        card = new BotMessage((Hashtable) JsonParser.parse(getArguments().getString("data"))).getInputCard();

        TextView title = root.findViewById(IdRes.form_title);
        title.setTypeface(AppPrefs.getMediumTypeface());
        if (card.getLabel() != null) {
            title.setText(card.getLabel());
        } else {
            title.setText(StringRes.defaultActionLabel);
        }
        address = root.findViewById(IdRes.location_address);
        address.setHint(card.getPlaceholder());
        latitude = root.findViewById(IdRes.location_lat);
        latitude.setText(card.getLat());
        longitude = root.findViewById(IdRes.location_lng);
        longitude.setText(card.getLng());

        Button done = root.findViewById(IdRes.form_done);
        done.setText(StringRes.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return root;
    }

    private void submit() {
        String lat = latitude.getText().toString().trim();
        String lng = longitude.getText().toString().trim();
        // Latitude is checked before longitude, so when both are wrong only the latitude shows an
        // error.
        if (!isCoordinate(lat, 90)) {
            latitude.setError(latitude.getHint());
            return;
        }
        if (!isCoordinate(lng, 180)) {
            longitude.setError(longitude.getHint());
            return;
        }
        String place = address.getText().toString().trim();
        Hashtable value = new Hashtable();
        value.put("lat", lat);
        value.put("lng", lng);
        // An empty name is left out of the JSON rather than sent as an empty string.
        if (place.length() > 0) {
            value.put("address", place);
        }
        Hashtable form = new Hashtable();
        form.put("type", card.getType());
        // The value is a JSON string nested in the form, with lat and lng kept as the typed text
        // rather than as numbers.
        form.put("value", JsonParser.toJson(value));
        if (listener != null) {
            // The shown text is the place name, or "12.5, -8" for latitude 12.5 and longitude -8
            // when no name was typed.
            listener.onResult(place.length() > 0 ? place : lat + ", " + lng, form);
        }
        ChatUtils.hideKeyboard(getView());
        // Closes the form by popping the top back stack entry, after the result has been handed
        // over and the keyboard hidden.
        getParentFragmentManager().popBackStack();
    }

    /**
     * True when the text parses and its absolute value is within the limit. With a limit of 90,
     * "-91.5" fails and "90" passes. "NaN" fails because any comparison with NaN is false, and
     * text that is not a number fails through the caught exception.
     */
    private static boolean isCoordinate(String text, double limit) {
        try {
            return Math.abs(Double.parseDouble(text)) <= limit;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
