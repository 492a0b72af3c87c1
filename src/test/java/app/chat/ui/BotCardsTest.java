/*
 * Drives the chat screen under Robolectric against a local chat server. Each test stores one bot
 * message carrying a JSON card in the messages table, opens ChatActivity on that chat, acts on the
 * rendered row, then reads the server's conversation to check the reply text and its meta type and
 * value. The helpers share the chat and activity fields, so show must run before submit,
 * openDropDown, assertError or rebind. The recycling tests store an older message first, then bind
 * the newest row's holder to it and check that views left from the newer card are cleared. Client
 * actions go through AppContext.ActionRegistry, and tearDown resets its handler.
 */
package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;
import com.zoho.livechat.android.ui.activities.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;

import app.LocalServer;
import app.R;
import app.chat.ui2.SlotPickerFragment;
import app.chat2.ActionRequest;
import app.chat2.AppContext;
import app.chat2.IdRes;
import app.helpers.ChatUtils;
import chatserver.ChatServer;

/**
 * The bot's cards in the chat screen against the replacement server: each reply reaches the server
 * with its payload, and a value the card rejects shows the card's error instead.
 */
@RunWith(RobolectricTestRunner.class)
public class BotCardsTest {

    /**
     * Chat record returned by LocalServer.newChat; its "chid" and "convid" entries key every
     * stored message and the activity's intent.
     */
    private Hashtable chat;
    /**
     * Set by show (or directly in cardsWithoutMetaAndTwelveStarsBind); assertError and rebind read
     * from it, so they only work after a screen has been opened.
     */
    private ChatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running before newChat, which creates the chat on it; each test gets
        // a fresh server and chat.
        LocalServer.start();
        // A new chat per test keeps messages(), which reads the first conversation, pointed at
        // this test's chat.
        chat = LocalServer.newChat("av1", "Sam", "", "", 2);
    }

    @After
    public void tearDown() throws Exception {
        // Clears whatever handler a test set, so a later test's handler list cannot receive its
        // requests.
        AppContext.ActionRegistry.setActionHandler(null);
        LocalServer.stop();
    }

    /** Stores one bot message of this type and card, opens the chat screen and returns its row. */
    private View show(int type, String msgMeta) {
        // Uses the fixed id "m1" and send time 1000, later than older()'s 500, so this message is
        // the newest and sits at adapter position 0.
        ContentValues row = new ContentValues();
        row.put(MessagesTable.CHATID, (String) chat.get("chid"));
        row.put(MessagesTable.CONVID, (String) chat.get("convid"));
        row.put(MessagesTable.SENDER, "$bot");
        row.put(MessagesTable.MSGID, "m1");
        row.put(MessagesTable.TEXT, "Question");
        row.put(MessagesTable.STIME, 1000L);
        row.put(MessagesTable.TYPE, type);
        row.put(MessagesTable.STATUS, MessageStatus.SENT.getCode());
        row.put(MessagesTable.MSGMETA, msgMeta);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessagesTable.CONTENT_URI, row);
        // The activity is built only after the insert, so its first load already holds the
        // message; the chat is chosen through the "chid" extra.
        activity = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chid", (String) chat.get("chid"))).setup().get();
        // Lets posted layout and bind work run before the list is read; without it the holder at
        // position 0 may not exist yet.
        idle();
        RecyclerView list = activity.findViewById(IdRes.chatList);
        // Returns the whole row view, which the other helpers search by id or by text.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    public static void idle() {
        // Advances the main looper clock by 300 ms and runs whatever falls due in that window;
        // longer delays need their own idleFor, as in
        // clientActionResultStaysAfterRebindAndTimeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static void tap(View row, String text) {
        // If no view shows this exact text, withText returns null and the next line throws a
        // NullPointerException.
        View view = withText(row, text);
        (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
        // Clicks the matched view if it has its own listener, otherwise its direct parent, which
        // covers labels inside a clickable container.
        idle();
    }

    /** The first view under root that shows this text. */
    static View withText(View root, String text) {
        // Depth-first walk in child order, checking a view before its children; the text must
        // match exactly, spaces included.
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
        // Null when nothing matches; some callers assert on that, while others dereference it.
        return null;
    }

    /** Types the text into the field and presses the send view; returns the error line. */
    private TextView submit(View row, int field, int send, int error, String text) {
        ((EditText) row.findViewById(field)).setText(text);
        // The tests read the error line right after this click with no idle, so they rely on the
        // card setting it during the click itself.
        row.findViewById(send).performClick();
        // Returned on every call; callers that pass valid text ignore it.
        return row.findViewById(error);
    }

    /** The server got the reply as the chat's newest message, with its payload as the meta. */
    private void assertSent(String text, String type, String value) throws Exception {
        // More than one message is needed because the conversation already holds one before any
        // reply, as suggestionWithoutTextSendsNothing asserts a length of 1.
        LocalServer.await(() -> messages().length() > 1);
        // Only the last message is checked; messages() reads the server's state again on each
        // call.
        JSONObject sent = messages().getJSONObject(messages().length() - 1);
        assertEquals(text, sent.getString("msg"));
        // Text and meta value are checked separately because they can differ: the password card
        // sends eight asterisks as text and the plain entry as value.
        assertEquals(type, sent.getJSONObject("meta").getString("type"));
        assertEquals(value, sent.getJSONObject("meta").getString("value"));
    }

    private static JSONArray messages() {
        // optJSONObject(0) is null when the server has no conversation, which then surfaces here
        // as a NullPointerException.
        return ChatServer.conversations().optJSONObject(0).optJSONArray("messages");
    }

    /** Opens a drop-down card's option dialog and lets it lay out its options. */
    private View openDropDown(View row) {
        // Clicking the row opens a dialog; getLatestDialog takes the most recently shown one, and
        // the idle that follows lets its options lay out.
        row.findViewById(R.id.dropdownRow).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        idle();
        return dialog;
    }

    private void assertError(TextView error, int text) {
        // Both visibility and the exact localised string are checked, so a hidden error with the
        // right text still fails.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(text), error.getText().toString());
    }

    @Test
    public void nameIsSentTrimmedAndBlankShowsTheError() throws Exception {
        View row = show(27, "{\"input_card\":{\"type\":\"name\"}}");
        // Three spaces are rejected with the name error; the padded entry is then sent trimmed in
        // both text and value.
        assertError(submit(row, R.id.nameInput, R.id.sendButton, R.id.inputError, "   "), R.string.error_invalid_name);
        submit(row, R.id.nameInput, R.id.sendButton, R.id.inputError, " Ann ");
        assertSent("Ann", "name", "Ann");
    }

    @Test
    public void emailIsSentAndAnInvalidOneShowsTheCardsError() throws Exception {
        View row = show(28, "{\"input_card\":{\"type\":\"email\",\"error\":[\"Bad address\"]}}");
        // The card's own "error" array overrides the default message, so the check is against that
        // literal text, not a string resource.
        TextView error = submit(row, R.id.emailInput, R.id.sendButton, R.id.inputError, "ann@");
        assertEquals("Bad address", error.getText().toString());
        submit(row, R.id.emailInput, R.id.sendButton, R.id.inputError, "ann@example.com");
        assertSent("ann@example.com", "email", "ann@example.com");
    }

    @Test
    public void urlIsSentAsUrlAndTextThatIsNoAddressShowsTheError() throws Exception {
        View row = show(30, "{\"input_card\":{\"type\":\"url\"}}");
        // The url card shares the email input id but uses submitLayout and errorText for send and
        // error, unlike the name and email cards.
        assertError(submit(row, R.id.emailInput, R.id.submitLayout, R.id.errorText, "not an address"), R.string.error_invalid_url);
        submit(row, R.id.emailInput, R.id.submitLayout, R.id.errorText, "https://example.com/a");
        assertSent("https://example.com/a", "url", "https://example.com/a");
    }

    @Test
    public void phoneIsSentWithTheDialCodeAndTooFewDigitsShowTheError() throws Exception {
        View row = show(29, "{\"input_card\":{\"type\":\"tel\"}}");
        // Read before submitting because the card shows the dial code and prefixes it to the
        // number, e.g. code C with "5551234567" is sent as C + "5551234567".
        String code = ((TextView) row.findViewById(R.id.countryCodeText)).getText().toString();
        // Two digits are rejected with the phone error.
        assertError(submit(row, R.id.phoneInput, R.id.submitLayout, R.id.errorText, "12"), R.string.error_invalid_phone);
        submit(row, R.id.phoneInput, R.id.submitLayout, R.id.errorText, "5551234567");
        assertSent(code + "5551234567", "tel", code + "5551234567");
    }

    @Test
    public void passwordIsSentMaskedAndEmptyShowsTheError() throws Exception {
        View row = show(36, "{\"input_card\":{\"type\":\"password\"}}");
        assertError(submit(row, R.id.passwordInput, R.id.passwordSubmitButton, R.id.inputError, ""), R.string.error_empty_password);
        submit(row, R.id.passwordInput, R.id.passwordSubmitButton, R.id.inputError, "s3cret");
        // The text is eight asterisks for a six-character entry, while the meta keeps the plain
        // value under type "name", not "password".
        assertSent("********", "name", "s3cret");
    }

    @Test
    public void choosingAnOptionSendsIt() throws Exception {
        View row = show(9, "{\"input_card\":{\"type\":\"select\",\"options\":[\"Red\",\"Blue\"]}}");
        // The option label may lack its own listener, in which case tap clicks its parent.
        tap(row, "Blue");
        assertSent("Blue", "select", "Blue");
    }

    @Test
    public void tappingTheFourthStarSendsFour() throws Exception {
        View row = show(15, "{\"input_card\":{\"type\":\"star-rating\",\"level\":5}}");
        // The star sends on the click; the idle lets the send run before the server is polled.
        row.findViewById(R.id.ratingStar4).performClick();
        idle();
        assertSent("4", "star-rating", "4");
    }

    @Test
    public void sliderSendsTheValueItWasMovedTo() throws Exception {
        View row = show(20, "{\"input_card\":{\"type\":\"slider\",\"options\":[\"1\",\"2\",\"3\"]}}");
        View bar = row.findViewById(R.id.rangeSeekBar);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down then up at x equal to the bar width and y 10 moves the thumb to the right
            // end, which with options 1 to 3 is "3"; obtain's arguments are down time, event time,
            // action, x, y and meta state.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth(), 10, 0));
        }
        // Releasing the slider does not send; the input button submits its current value.
        row.findViewById(R.id.inputButton).performClick();
        assertSent("3", "slider", "3");
    }

    @Test
    public void dropDownSendsTheCheckedLabels() throws Exception {
        View row = show(34, "{\"input_card\":{\"type\":\"drop-down\",\"label\":\"Colour\",\"select_label\":\"Done\","
                + "\"options\":[{\"label\":\"Red\",\"value\":0},{\"label\":\"Blue\",\"value\":1}]}}");
        View dialog = openDropDown(row);
        tap(dialog, "Blue");
        // Clicking the dialog title confirms the picks; the meta value is a JSON array of labels,
        // not of the options' numeric values.
        dialog.findViewById(R.id.dialogTitle).performClick();
        assertSent("Blue", "drop-down", "[\"Blue\"]");
    }

    @Test
    public void pickedTimeSlotIsSentWhenDone() throws Exception {
        View row = show(17, "{\"input_card\":{\"type\":\"timeslots\",\"slots\":[\"10:00 AM\",\"2:00 PM\"]}}");
        // The input button opens SlotPickerFragment; it is then taken as the first fragment in the
        // activity's manager.
        row.findViewById(R.id.inputButton).performClick();
        idle();
        SlotPickerFragment picker = (SlotPickerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        tap(picker.getView(), "2:00 PM");
        // Done is reached by calling onOptionsItemSelected directly with a RoboMenuItem carrying
        // the done id, not through a toolbar.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The meta value is a JSON object holding the pick under "slot".
        assertSent("2:00 PM", "timeslots", "{\"slot\":\"2:00 PM\"}");
    }

    @Test
    public void pickedDateIsSentWhenDone() throws Exception {
        View row = show(14, "{\"input_card\":{\"type\":\"calendar\"}}");
        row.findViewById(R.id.formButton).performClick();
        idle();
        ((DatePicker) activity.findViewById(R.id.form_date)).updateDate(2026, 0, 15);
        activity.findViewById(R.id.form_done).performClick();
        assertSent("15/01/2026", "calendar", "15/01/2026");
    }

    @Test
    public void cardActionReachesTheRegisteredHandler() throws Exception {
        final ArrayList<ActionRequest> requests = new ArrayList<>();
        AppContext.ActionRegistry.registerAction("track_order");
        // The handler only records each request and never answers its listener.
        AppContext.ActionRegistry.setActionHandler((request, listener) -> requests.add(request));
        View row = show(10, "{\"display_card\":{\"type\":\"links\",\"actions\":[{\"type\":\"client_action\","
                + "\"label\":\"Track\",\"name\":\"track\",\"clientaction_name\":\"track_order\"}]}}");
        tap(row, "Track");
        // One tap gives exactly one request, carrying the action's "name" and its
        // "clientaction_name" from the card JSON.
        assertEquals(1, requests.size());
        assertEquals("track", requests.get(0).name);
        assertEquals("track_order", requests.get(0).clientActionName);
    }

    /** Stores an older message of this chat (before show's), for a holder to be bound to again. */
    private void older(String msgId, int type, String msgMeta) {
        // Unlike show, no CONVID is put; send time 500 places this message before show's 1000.
        ContentValues row = new ContentValues();
        row.put(MessagesTable.CHATID, (String) chat.get("chid"));
        row.put(MessagesTable.SENDER, "$bot");
        row.put(MessagesTable.MSGID, msgId);
        row.put(MessagesTable.TEXT, "Earlier");
        row.put(MessagesTable.STIME, 500L);
        row.put(MessagesTable.TYPE, type);
        row.put(MessagesTable.STATUS, MessageStatus.SENT.getCode());
        row.put(MessagesTable.MSGMETA, msgMeta);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessagesTable.CONTENT_URI, row);
    }

    /** Binds the newest row's holder, as a recycled one, to the given message as the newest. */
    private MessageViewHolder rebind(String msgId) {
        MessageViewHolder holder = (MessageViewHolder) ((RecyclerView) activity.findViewById(IdRes.chatList)).findViewHolderForAdapterPosition(0);
        // Calls bind directly, outside the adapter, so the holder still carries views from the
        // newer card and any leftover state becomes visible.
        holder.bind(ChatUtils.getChat((String) chat.get("chid")), ChatUtils.getMessage(msgId), true);
        return holder;
    }

    @Test
    public void dropDownValuesFromOneAndAPickReplacesThePreselection() throws Exception {
        // With multiple false and Red preselected, picking Blue must replace Red, so the value
        // holds only Blue; option values here start at 2, not 0.
        View row = show(34, "{\"input_card\":{\"type\":\"drop-down\",\"multiple\":false,\"options\":["
                + "{\"label\":\"Blue\",\"value\":2},{\"label\":\"Red\",\"value\":1,\"selected\":true}]}}");
        View dialog = openDropDown(row);
        tap(dialog, "Blue");
        dialog.findViewById(R.id.dialogTitle).performClick();
        assertSent("Blue", "drop-down", "[\"Blue\"]");
    }

    @Test
    public void removingThePreselectedChipUnselectsIt() throws Exception {
        View row = show(34, "{\"input_card\":{\"type\":\"drop-down\",\"multiple\":true,\"options\":["
                + "{\"label\":\"Red\",\"value\":0,\"selected\":true},{\"label\":\"Blue\",\"value\":1}]}}");
        View dialog = openDropDown(row);
        ((ViewGroup) dialog.findViewById(R.id.chipContainer)).getChildAt(0).findViewById(R.id.chipRemove).performClick();
        idle();
        tap(dialog, "Blue");
        dialog.findViewById(R.id.dialogTitle).performClick();
        assertSent("Blue", "drop-down", "[\"Blue\"]");
    }

    @Test
    public void urlWithATrailingSpaceIsSentTrimmed() throws Exception {
        View row = show(30, "{\"input_card\":{\"type\":\"url\"}}");
        submit(row, R.id.emailInput, R.id.submitLayout, R.id.errorText, "https://example.com/a ");
        // Text and value are both expected without the trailing space.
        assertSent("https://example.com/a", "url", "https://example.com/a");
    }

    @Test
    public void cardsWithoutMetaAndTwelveStarsBind() throws Exception {
        // newest rows of the form, slot, rating, location and slider types without a meta
        for (int type : new int[]{14, 17, 15, 19, 20}) {
            // Each pass stores a card with no meta, opens a fresh activity so it binds, and
            // deletes it so the next type is bound alone; a bind that throws fails the test here.
            older("n" + type, type, null);
            activity = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chid", (String) chat.get("chid"))).setup().get();
            idle();
            RuntimeEnvironment.getApplication().getContentResolver().delete(MessagesTable.CONTENT_URI, MessagesTable.MSGID + "=?", new String[]{"n" + type});
        }
        // A level of 12 gives more stars than the five-star case; clicking the tenth star sends
        // "10".
        View row = show(15, "{\"input_card\":{\"type\":\"star-rating\",\"level\":12}}");
        row.findViewById(R.id.ratingStar10).performClick();
        idle();
        assertSent("10", "star-rating", "10");
    }

    @Test
    public void recycledOptionsSubmitThePlainPicks() throws Exception {
        // The older card has plain string options and the shown one has objects with text and id,
        // so after the rebind the picks come from the plain list.
        older("m0", 13, "{\"input_card\":{\"type\":\"multiple-select\",\"options\":[\"Red\",\"Blue\"]}}");
        show(13, "{\"input_card\":{\"type\":\"multiple-select\",\"options\":[{\"text\":\"Tea\",\"id\":\"1\"}]}}");
        OptionsViewHolder holder = (OptionsViewHolder) rebind("m0");
        tap(holder.itemView, "Blue");
        // submitContainer sends the checked picks as a JSON array.
        holder.submitContainer.performClick();
        assertSent("Blue", "multiple-select", "[\"Blue\"]");
    }

    @Test
    public void suggestionWithoutTextSendsNothingAndARecycledRowDropsItsButtons() throws Exception {
        older("m0", 35, null);
        View row = show(35, "{\"display_card\":{\"type\":\"suggestions\",\"phrases\":[{\"value\":\"x\"}]}}");
        ((ViewGroup) row.findViewById(R.id.rvButtons)).getChildAt(0).findViewById(R.id.container).performClick();
        idle();
        assertEquals(1, messages().length());
        // Rebinding to the meta-less older message must leave the options layout with no children.
        assertEquals(0, ((DropDownMessageViewHolder) rebind("m0")).optionsLayout.getChildCount());
    }

    /** An older message of this type under the one shown; the shown row is then bound to it, as a recycled row is. */
    private View recycled(int type, String shownMeta, String olderMeta) {
        // Deletes all messages, including those from earlier calls in the same test, so the older
        // and shown messages are the only rows.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MessagesTable.CONTENT_URI, null, null);
        older("m0", type, olderMeta);
        View view = show(type, shownMeta);
        RecyclerView list = activity.findViewById(IdRes.chatList);
        ((app.chat.list.MessageCursorAdapter) list.getAdapter()).onBindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        idle();
        return view;
    }

    /**
     * Shared action JSON: a link action and a client action whose client action name, track_order,
     * is the one the tests register.
     */
    private static final String OPEN = "{\"type\":\"url\",\"label\":\"Open\",\"link\":\"https://example.com/a\"}";
    private static final String TRACK = "{\"type\":\"client_action\",\"label\":\"Track\",\"name\":\"track\",\"clientaction_name\":\"track_order\"}";

    @Test
    public void recycledCardsDropTheActionsImagesAndVideoOfTheCardBefore() {
        // In each case the shown card has actions, images or a video and the older one has none,
        // so after the rebind those views must be hidden or unset.
        View row = recycled(10, "{\"display_card\":{\"actions\":[" + OPEN + "]}}", "{\"display_card\":{}}");
        assertEquals(View.GONE, row.findViewById(IdRes.actionsContainer).getVisibility());
        row = recycled(32, "{\"display_card\":{\"type\":\"single-product\",\"elements\":[{\"id\":\"e1\",\"image\":\"x\"}],\"actions\":[" + OPEN + "]}}",
                "{\"display_card\":{\"type\":\"single-product\",\"title\":\"Shoe\"}}");
        assertEquals(null, withText(row, "Open"));
        // The image list must lose its adapter rather than keep the shown card's images.
        assertEquals(null, ((RecyclerView) row.findViewById(IdRes.imageList)).getAdapter());
        row = recycled(8, "{\"display_card\":{\"type\":\"video\",\"url\":\"https://example.com/v\",\"link_info\":{\"title\":\"Clip\"}}}",
                "{\"display_card\":{\"url\":\"https://example.com/b\"}}");
        // Both the video overlay and the link title must be hidden for the older card.
        assertEquals(View.GONE, row.findViewById(IdRes.video_overlay).getVisibility());
        assertEquals(View.GONE, row.findViewById(IdRes.title_layout).getVisibility());
    }

    @Test
    public void everyProductCardShowsItsOwnActionsOnly() {
        // Adds a %s placeholder so each product's label becomes "Open A" or "Open B".
        String open = OPEN.replace("Open", "Open %s");
        View row = show(33, "{\"display_card\":{\"type\":\"multiple-product\",\"elements\":[{\"id\":\"1\",\"title\":\"A\",\"actions\":["
                + String.format(open, "A") + "]},{\"id\":\"2\",\"title\":\"B\",\"actions\":[" + String.format(open, "B") + "]},{\"id\":\"3\",\"title\":\"C\"}]}}");
        RecyclerView cards = row.findViewById(IdRes.cardList);
        // Scrolls to the second product so its action is laid out and shown.
        cards.scrollToPosition(1);
        idle();
        assertEquals(true, withText(row, "Open B").isShown());
        // the card list binds the first card's view to the third card, which has no actions
        ActionCardHolder.CardAdapter adapter = (ActionCardHolder.CardAdapter) cards.getAdapter();
        // The fresh holder is bound first to card 0, which has actions, then to card 2; the
        // actions list adapter must be cleared, not kept from card 0.
        ActionCardHolder.CardAdapter.CardHolder card = adapter.onCreateViewHolder(cards, 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 2);
        assertEquals(null, card.actionsList.getAdapter());
    }

    @Test
    public void productCardWithoutImagesStillShowsAndRunsItsActions() {
        final ArrayList<ActionRequest> requests = new ArrayList<>();
        AppContext.ActionRegistry.registerAction("track_order");
        AppContext.ActionRegistry.setActionHandler((request, listener) -> requests.add(request));
        // Saving null actions before and after keeps the stored actions from carrying across
        // tests.
        app.actions.ActionStore.saveActions(null);
        // A product card with only a title and two actions, no elements or images.
        View row = show(32, "{\"display_card\":{\"type\":\"single-product\",\"title\":\"Shoe\",\"actions\":[" + OPEN + "," + TRACK + "]}}");
        assertEquals(true, withText(row, "Open").isShown());
        tap(row, "Track");
        assertEquals("track_order", requests.get(0).clientActionName);
        app.actions.ActionStore.saveActions(null);
    }

    @Test
    public void clientActionResultStaysAfterRebindAndTimeout() {
        AppContext.ActionRegistry.registerAction("track_order");
        final ArrayList<com.zoho.livechat.android.listeners.SalesIQCustomActionListener> pending = new ArrayList<>();
        // The handler keeps each listener unanswered; the loop answers it with onSuccess("Done").
        AppContext.ActionRegistry.setActionHandler((request, listener) -> pending.add(listener));
        String actions = "\"actions\":[" + TRACK + "]";
        String[] metas = {"{\"display_card\":{" + actions + "}}", "{\"display_card\":{" + actions + "}}",
                "{\"display_card\":{\"type\":\"single-product\",\"elements\":[{\"id\":\"e1\"}]," + actions + "}}",
                "{\"display_card\":{\"type\":\"multiple-product\",\"elements\":[{\"id\":\"e1\"," + actions + "}]}}",
                "{\"display_card\":{" + actions + "}}"};
        // Paired by index with metas; types 10, 22 and 8 share the plain actions card.
        int[] types = {10, 22, 32, 33, 8};
        for (int i = 0; i < types.length; i++) {
            RuntimeEnvironment.getApplication().getContentResolver().delete(MessagesTable.CONTENT_URI, null, null);
            app.actions.ActionStore.saveActions(null);
            pending.clear();
            View row = show(types[i], metas[i]);
            tap(row, "Track");
            // Answering the pending listener turns the Track button into the "Done" result.
            pending.get(0).onSuccess("Done");
            idle();
            RecyclerView list = activity.findViewById(IdRes.chatList);
            list.getAdapter().notifyDataSetChanged();
            // After the rebind the clock runs 31 s, so a timer up to that length would have fired,
            // and the row must still show Done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("type " + types[i], true, withText(row, "Done") != null);
            tap(row, "Done");
            // Tapping Done must not start a new request, so exactly one listener is pending.
            assertEquals("type " + types[i], 1, pending.size());
        }
        app.actions.ActionStore.saveActions(null);
    }
}
