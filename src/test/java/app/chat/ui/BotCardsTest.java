package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.provider.ChatContract.MessagesTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;

import app.R;
import app.chat.Agent;
import app.chat.list.MessageCursorAdapter;
import app.chat2.ActionRequest;
import app.chat2.AppContext;
import app.chat.ui2.SlotPickerFragment;
import listeners.ActionListener;

/**
 * The bot's cards as the message list shows them: each reply goes to the ActionListener with
 * its payload, and a value the card rejects shows the card's error instead.
 */
@RunWith(RobolectricTestRunner.class)
public class BotCardsTest {

    private final ArrayList<String> texts = new ArrayList<>();
    private final ArrayList<Hashtable> payloads = new ArrayList<>();
    private AppCompatActivity activity;

    private final ActionListener replies = new ActionListener() {
        public void sendMessage(String text, Hashtable payload) {
            texts.add(text);
            payloads.add(payload);
        }

        public void onOptionSelected(String value, boolean isFirst) {
        }

        public void onCardClicked() {
        }

        public void onAgentSelected(Agent agent) {
        }
    };

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication(), "k", "a", null);
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(R.style.ChatTheme_NoActionBar);
        activity = screen.setup().get();
    }

    /** Stores one bot message of this type and card, and returns its row as the list shows it. */
    static View show(AppCompatActivity activity, ActionListener replies, int type, String msgMeta) {
        ContentValues row = new ContentValues();
        row.put("CHATID", "c" + type);
        row.put("SENDER", "$bot");
        row.put("MSGID", "m" + type);
        row.put("TEXT", "Question");
        row.put("STIME", 1000L);
        row.put("TYPE", type);
        row.put("IS_BOT", 1);
        row.put("MSGMETA", msgMeta);
        activity.getContentResolver().insert(MessagesTable.CONTENT_URI, row);
        Cursor cursor = activity.getContentResolver().query(MessagesTable.CONTENT_URI, null, MessagesTable.BY_CHATID, new String[]{"c" + type}, null);
        MessageCursorAdapter adapter = new MessageCursorAdapter(cursor, null, true, null);
        adapter.setListener(replies);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
        return list.getChildAt(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void tap(View row, String text) {
        View view = withText(row, text);
        (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
        idle();
    }

    /** The first view under root that shows this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the field and presses the send view; returns the error line. */
    private TextView submit(View row, int field, int send, int error, String text) {
        ((EditText) row.findViewById(field)).setText(text);
        row.findViewById(send).performClick();
        return row.findViewById(error);
    }

    private void assertSent(String text, String type, String value) {
        assertEquals(text, texts.get(texts.size() - 1));
        Hashtable payload = payloads.get(payloads.size() - 1);
        assertEquals(type, payload.get("type"));
        assertEquals(value, String.valueOf(payload.get("value")));
    }

    private void assertError(TextView error, int text) {
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(text), error.getText().toString());
    }

    @Test
    public void nameIsSentTrimmedAndBlankShowsTheError() {
        View row = show(activity, replies, 27, "{\"input_card\":{\"type\":\"name\"}}");
        assertError(submit(row, R.id.nameInput, R.id.sendButton, R.id.inputError, "   "), R.string.error_invalid_name);
        submit(row, R.id.nameInput, R.id.sendButton, R.id.inputError, " Ann ");
        assertSent("Ann", "name", "Ann");
    }

    @Test
    public void emailIsSentAndAnInvalidOneShowsTheCardsError() {
        View row = show(activity, replies, 28, "{\"input_card\":{\"type\":\"email\",\"error\":[\"Bad address\"]}}");
        TextView error = submit(row, R.id.emailInput, R.id.sendButton, R.id.inputError, "ann@");
        assertEquals("Bad address", error.getText().toString());
        submit(row, R.id.emailInput, R.id.sendButton, R.id.inputError, "ann@example.com");
        assertSent("ann@example.com", "email", "ann@example.com");
    }

    @Test
    public void urlIsSentAsUrlAndTextThatIsNoAddressShowsTheError() {
        View row = show(activity, replies, 30, "{\"input_card\":{\"type\":\"url\"}}");
        assertError(submit(row, R.id.emailInput, R.id.submitLayout, R.id.errorText, "not an address"), R.string.error_invalid_url);
        submit(row, R.id.emailInput, R.id.submitLayout, R.id.errorText, "https://example.com/a");
        assertSent("https://example.com/a", "url", "https://example.com/a");
    }

    @Test
    public void phoneIsSentWithTheDialCodeAndTooFewDigitsShowTheError() {
        View row = show(activity, replies, 29, "{\"input_card\":{\"type\":\"tel\"}}");
        String code = ((TextView) row.findViewById(R.id.countryCodeText)).getText().toString();
        assertError(submit(row, R.id.phoneInput, R.id.submitLayout, R.id.errorText, "12"), R.string.error_invalid_phone);
        submit(row, R.id.phoneInput, R.id.submitLayout, R.id.errorText, "5551234567");
        assertSent(code + "5551234567", "tel", code + "5551234567");
    }

    @Test
    public void passwordIsSentMaskedAndEmptyShowsTheError() {
        View row = show(activity, replies, 36, "{\"input_card\":{\"type\":\"password\"}}");
        assertError(submit(row, R.id.passwordInput, R.id.passwordSubmitButton, R.id.inputError, ""), R.string.error_empty_password);
        submit(row, R.id.passwordInput, R.id.passwordSubmitButton, R.id.inputError, "s3cret");
        assertSent("********", "name", "s3cret");
    }

    @Test
    public void choosingAnOptionSendsIt() {
        View row = show(activity, replies, 9, "{\"input_card\":{\"type\":\"select\",\"options\":[\"Red\",\"Blue\"]}}");
        tap(row, "Blue");
        assertSent("Blue", "select", "Blue");
    }

    @Test
    public void tappingTheFourthStarSendsFour() {
        View row = show(activity, replies, 15, "{\"input_card\":{\"type\":\"star-rating\",\"level\":5}}");
        row.findViewById(R.id.ratingStar4).performClick();
        idle();
        assertSent("4", "star-rating", "4");
    }

    @Test
    public void sliderSendsTheValueItWasMovedTo() {
        View row = show(activity, replies, 20, "{\"input_card\":{\"type\":\"slider\",\"options\":[\"1\",\"2\",\"3\"]}}");
        View bar = row.findViewById(R.id.rangeSeekBar);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth(), 10, 0));
        }
        row.findViewById(R.id.inputButton).performClick();
        assertSent("3", "slider", "3");
    }

    @Test
    public void dropDownSendsTheCheckedLabels() {
        View row = show(activity, replies, 34, "{\"input_card\":{\"type\":\"drop-down\",\"label\":\"Colour\",\"select_label\":\"Done\","
                + "\"options\":[{\"label\":\"Red\",\"value\":0},{\"label\":\"Blue\",\"value\":1}]}}");
        row.findViewById(R.id.dropdownRow).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        idle();
        tap(dialog, "Blue");
        dialog.findViewById(R.id.dialogTitle).performClick();
        assertSent("Blue", "drop-down", "[\"Blue\"]");
    }

    @Test
    public void pickedTimeSlotIsSentWhenDone() {
        View row = show(activity, replies, 17, "{\"input_card\":{\"type\":\"timeslots\",\"slots\":[\"10:00\",\"11:00\"]}}");
        row.findViewById(R.id.inputButton).performClick();
        idle();
        SlotPickerFragment picker = (SlotPickerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        tap(picker.getView(), "11:00");
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertSent("11:00", "timeslots", "{\"slot\":\"11:00\"}");
    }

    @Test
    public void pickedDateIsSentWhenDone() {
        View row = show(activity, replies, 14, "{\"input_card\":{\"type\":\"calendar\"}}");
        row.findViewById(R.id.formButton).performClick();
        idle();
        ((DatePicker) activity.findViewById(R.id.form_date)).updateDate(2026, 0, 15);
        activity.findViewById(R.id.form_done).performClick();
        assertSent("15/01/2026", "calendar", "15/01/2026");
    }

    @Test
    public void cardActionReachesTheRegisteredHandler() {
        final ArrayList<ActionRequest> requests = new ArrayList<>();
        AppContext.ActionRegistry.registerAction("track_order");
        AppContext.ActionRegistry.setActionHandler((request, listener) -> requests.add(request));
        View row = show(activity, replies, 10, "{\"display_card\":{\"type\":\"links\",\"actions\":[{\"type\":\"client_action\","
                + "\"label\":\"Track\",\"name\":\"track\",\"clientaction_name\":\"track_order\"}]}}");
        tap(row, "Track");
        assertEquals(1, requests.size());
        assertEquals("track", requests.get(0).name);
        assertEquals("track_order", requests.get(0).clientActionName);
        AppContext.ActionRegistry.setActionHandler(null);
    }
}
