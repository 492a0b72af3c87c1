/*
 * Drives the chat activity under Robolectric against a local server that is started before each
 * test and stopped after it. Each test writes message rows for one new chat straight into the
 * messages table with row(), then opens ChatActivity on that chat id. It lays out the activity's
 * RecyclerView at a fixed size so each row has a bound holder, then checks holder classes, their
 * views, or the messages the server received. Positions count from the newest row at 0. Sending,
 * uploading and downloading finish outside the test's flow, so each is awaited with
 * LocalServer.await on a condition.
 */
package com.zoho.livechat.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Hashtable;

import app.LocalServer;
import app.R;
import app.chat.ChatMessage2;
import app.chat.ui.ActionRowHolder;
import app.chat.ui.ActionViewHolder2;
import app.chat.ui.ActionViewHolder3;
import app.chat.ui.ArticleCardHolder;
import app.chat.ui.AttachmentViewHolder;
import app.chat.ui.AttachmentViewHolder2;
import app.chat.ui.AudioMessageViewHolder;
import app.chat.ui.BotCardsTest;
import app.chat.ui.ButtonsViewHolder;
import app.chat.ui.ChatActionCard;
import app.chat.ui.FeedbackViewHolder;
import app.chat.ui.InfoViewHolder;
import app.chat.ui.LinkPreviewViewHolder;
import app.chat.ui.MapViewHolder;
import app.chat.ui.SuggestionCardHolder;
import app.chat.ui.TextMessageHolder;
import app.chat.ui.TypingIndicatorHolder;
import app.chat.ui2.SlotPickerFragment;
import app.chat2.AppContext;
import app.chat2.IdRes;
import app.chat3.PexConnectionManager;
import app.helpers.AudioPlayer;
import app.helpers.ChatUtils;
import app.helpers.FileStorage;
import app.helpers.ImageLoader;
import app.helpers.UploadManager;
import chatserver.ChatServer;
import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;

/** The chat screen against the replacement server, as a visitor uses it. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * The server's record of the chat created in setUp; its chid and convid go into every stored
     * row.
     */
    private Hashtable chat;
    private String chid;
    /**
     * Send-time counter. Each row() call bumps it by one, so rows get increasing times and
     * distinct ids m1001, m1002 and so on.
     */
    private long time = 1000;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        chat = LocalServer.newChat("av1", "Sam", "", "", 2);
        chid = (String) chat.get("chid");
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.stop();
    }

    /** Stores a message of the chat; meta and msgMeta are JSON or null. */
    private String row(int type, String sender, String text, int status, String meta, String msgMeta) {
        // The pre-increment runs before both the id and STIME use the value, so the two always
        // agree.
        String msgId = "m" + (++time);
        ContentValues v = new ContentValues();
        v.put(MessagesTable.CHATID, chid);
        v.put(MessagesTable.CONVID, (String) chat.get("convid"));
        v.put(MessagesTable.SENDER, sender);
        v.put(MessagesTable.DNAME, "Anna");
        v.put(MessagesTable.MSGID, msgId);
        v.put(MessagesTable.TEXT, text);
        v.put(MessagesTable.STIME, time);
        v.put(MessagesTable.TYPE, type);
        v.put(MessagesTable.STATUS, status);
        v.put(MessagesTable.META, meta);
        v.put(MessagesTable.MSGMETA, msgMeta);
        // The row is written straight through the provider, so the activity must load or refresh
        // to show it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessagesTable.CONTENT_URI, v);
        return msgId;
    }

    private ChatActivity open() {
        // The chat id arrives as the chid extra. setup() takes the activity through create, start
        // and resume, and the idle lets posted work run before the list is laid out.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chid", chid)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        layout(activity);
        return activity;
    }

    /** Lays the list out tall enough to hold every row. */
    private static RecyclerView layout(ChatActivity activity) {
        RecyclerView list = activity.findViewById(IdRes.chatList);
        // Without a measure and layout pass RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60000);
        return list;
    }

    /** The holder of the row at position (0 is the newest). */
    private static RecyclerView.ViewHolder holder(ChatActivity activity, int position) {
        // Lays out again first, so rows added by a refresh are bound before the lookup.
        return layout(activity).findViewHolderForAdapterPosition(position);
    }

    private static JSONArray serverMessages() {
        try {
            // The server's first conversation. Its messages array has an entry at index 0 before
            // anything a test sends, so the tests read their own messages from index 1 on.
            return ChatServer.conversations().getJSONObject(0).getJSONArray("messages");
        } catch (Exception e) {
            // Checked JSON exceptions become unchecked, so the method can be called inside await
            // conditions, which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void eachMessageTypeShowsWithItsHolder() throws Exception {
        // Each entry is the message type, sender, text, meta JSON, message-meta JSON and the
        // holder class expected for it.
        Object[][] rows = {
                {1, "visitor1", "Hi", null, null, TextMessageHolder.class},
                {2, "op1", "Hello Sam", null, null, TextMessageHolder.class},
                {5, "op1", null, "{\"mode\":\"JOINED\",\"opruser\":{\"dname\":\"Anna\"}}", null, InfoViewHolder.class},
                {3, "op1", null, "{\"fName\":\"p.png\",\"size\":10,\"content\":\"image/png\",\"url\":\"f1\"}", null, AttachmentViewHolder2.class},
                {4, "op1", null, "{\"fName\":\"doc.pdf\",\"size\":10,\"content\":\"application/pdf\",\"url\":\"f2\"}", null, AttachmentViewHolder.class},
                {7, "op1", null, "{\"fName\":\"a.m4a\",\"size\":10,\"content\":\"audio/mp4\",\"url\":\"f3\"}", null, AudioMessageViewHolder.class},
                {24, "op1", "Main street", null, "{\"card_data\":{\"type\":\"location\",\"value\":{\"lat\":\"1\",\"lng\":\"2\",\"image\":\"x\"}}}", MapViewHolder.class},
                {25, "op1", null, "{\"rating\":3}", null, ActionViewHolder2.class},
                {26, "op1", "Ended", null, null, ActionRowHolder.class},
                {31, "op1", "Chat again?", null, null, ActionViewHolder3.class},
                {37, "$bot", "", null, "{\"resource_type\":\"article\",\"id\":\"a1\",\"title\":\"How to pay\",\"creator\":{\"id\":\"op1\",\"name\":\"Anna\"}}", ArticleCardHolder.class},
                {8, "$bot", "Look", null, "{\"display_card\":{\"type\":\"images\",\"image\":\"x\"}}", LinkPreviewViewHolder.class},
                {22, "$bot", "Maybe", null, "{\"display_card\":{\"type\":\"articles\",\"description\":\"These help\",\"articles\":[{\"id\":\"a1\",\"title\":\"How to pay\"}]}}", SuggestionCardHolder.class},
                {12, "$bot", "Helpful?", null, "{\"input_card\":{\"type\":\"like\"}}", FeedbackViewHolder.class},
                {11, "$bot", "Happy?", null, "{\"input_card\":{\"type\":\"happiness-rating\"}}", ButtonsViewHolder.class},
        };
        for (Object[] r : rows) {
            row((Integer) r[0], (String) r[1], (String) r[2], MessageStatus.SENT.getCode(), (String) r[3], (String) r[4]);
        }
        ChatActivity activity = open();
        for (int i = 0; i < rows.length; i++) {
            // Row i is the i-th inserted, so with the newest at position 0 it sits at rows.length
            // - 1 - i; the first row, type 1, is at 14.
            assertEquals(rows[i][5], holder(activity, rows.length - 1 - i).getClass());
        }
        assertEquals("Hi", ((TextView) holder(activity, rows.length - 1).itemView.findViewById(IdRes.messageBody)).getText().toString());
        // The JOINED info row is the third inserted, so it sits at rows.length - 3 = 12 and reads
        // the operator's dname followed by joined.
        assertEquals("Anna joined", ((InfoViewHolder) holder(activity, rows.length - 3)).label.getText().toString());

        // the typing dots pulse until the row is recycled (the looper is not run while they do)
        row(23, "op1", null, MessageStatus.SENT.getCode(), null, null);
        // refresh reloads the rows, putting the type 23 row at position 0 as the newest.
        activity.refresh();
        TypingIndicatorHolder typing = (TypingIndicatorHolder) holder(activity, 0);
        assertTrue(typing.animatorSet.isStarted());
        // Stops the running animation, as recycling the row would, before the test ends.
        typing.release();
    }

    @Test
    public void productCardSurvivesRefreshesAndKeepsItsContent() throws Exception {
        // A single-product card with a title, two elements and one URL action.
        row(32, "$bot", "Red shoes", MessageStatus.SENT.getCode(), null, "{\"display_card\":{\"type\":\"single-product\",\"title\":\"Size 42\","
                + "\"elements\":[{\"id\":\"e1\",\"image\":\"x1\"},{\"id\":\"e2\",\"image\":\"x2\"}],"
                + "\"actions\":[{\"label\":\"Buy\",\"type\":\"url\",\"link\":\"http://127.0.0.1/buy\"}]}}");
        ChatActivity activity = open();
        for (int i = 0; i < 3; i++) {
            // A local broadcast with action receivelivechat and message refreshchat for this chid
            // makes the activity reload. It is sent three times, each followed by idle and layout,
            // and the card must still show the same content afterwards.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chid));
            shadowOf(Looper.getMainLooper()).idle();
            layout(activity);
        }
        ChatActionCard card = (ChatActionCard) holder(activity, 0);
        assertEquals("Red shoes", card.titleView.getText().toString());
        assertEquals("Size 42", card.subtitleView.getText().toString());
        assertEquals(2, card.imageList.getAdapter().getItemCount());
        // The action list's first holder shows the Buy label.
        assertEquals("Buy", ((ChatActionCard.ActionAdapter.ActionViewHolder) card.actionList.findViewHolderForAdapterPosition(0)).textView.getText().toString());
    }

    @Test
    public void typedTextReachesTheServerAndTheRowBecomesSent() throws Exception {
        ChatActivity activity = open();
        ((EditText) activity.findViewById(IdRes.chatInput)).setText("Where is my order?");
        // The click stores the message and sends it. await polls until the newest row's status
        // turns SENT.
        activity.findViewById(IdRes.chatSend).performClick();
        LocalServer.await(() -> ChatUtils.getMessage(lastMessageId()).getStatus() == MessageStatus.SENT.getCode());
        // The typed text is the server's message at index 1.
        assertEquals("Where is my order?", serverMessages().getJSONObject(1).getString("msg"));
        TextMessageHolder row = (TextMessageHolder) holder(activity, 0);
        assertEquals("Where is my order?", row.bodyText.getText().toString());
        // Once the row is sent, its status text is shown.
        assertEquals(View.VISIBLE, row.statusText.getVisibility());
    }

    @Test
    public void firstMessageStartsANewChatAndTheOperatorsReplyShowsOnItsSide() throws Exception {
        // TEMP_CHID opens the screen with no chat yet; the socket connection must be up before the
        // first send.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chid", ChatActivity.TEMP_CHID)).setup().get();
        try {
            LocalServer.await(() -> PexConnectionManager.getConnectionState() == PexConnectionManager.ConnectionState.CONNECTED);
            ((EditText) activity.findViewById(IdRes.chatInput)).setText("Where is my order?");
            activity.findViewById(IdRes.chatSend).performClick();
            // Once the server has created the chat, the activity replaces TEMP_CHID with its real
            // id, and the first message becomes that chat's question.
            LocalServer.await(() -> !ChatActivity.TEMP_CHID.equals(activity.getChatId()));
            String started = activity.getChatId();
            assertEquals("Where is my order?", ChatUtils.getChat(started).getQuestion());

            // The push succeeds for the new chat id. The reply comes over the socket, so await
            // waits until the newest row is a text holder showing it.
            assertTrue(ChatServer.pushOperatorMessage(started, "It ships today"));
            LocalServer.await(() -> holder(activity, 0) instanceof TextMessageHolder
                    && "It ships today".equals(((TextMessageHolder) holder(activity, 0)).bodyText.getText().toString()));
            TextMessageHolder reply = (TextMessageHolder) holder(activity, 0);
            assertEquals("It ships today", reply.bodyText.getText().toString());
            assertTrue(reply.isOutgoing());
        } finally {
            // The connection manager is static, so it is disconnected here even when an assertion
            // fails, and later tests do not start connected.
            PexConnectionManager.disconnect();
        }
    }

    private static String lastMessageId() {
        // Reads the MSGID of the row with the largest STIME; the table must not be empty.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MessagesTable.CONTENT_URI, null, null, null, MessagesTable.STIME + " DESC")) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(MessagesTable.MSGID));
        }
    }

    @Test
    public void likeAndHappinessRepliesGoOutWithTheirPayload() throws Exception {
        row(12, "$bot", "Helpful?", MessageStatus.SENT.getCode(), null, "{\"input_card\":{\"type\":\"like\"}}");
        ChatActivity activity = open();
        ((FeedbackViewHolder) holder(activity, 0)).likeButton.performClick();
        // Waits for a second server message; the like goes out as the text :thumbsup: with meta
        // value true.
        LocalServer.await(() -> serverMessages().length() > 1);
        JSONObject like = serverMessages().getJSONObject(1);
        assertEquals(":thumbsup:", like.getString("msg"));
        assertEquals("true", like.getJSONObject("meta").getString("value"));

        // The counter jumps past the current clock, so the happiness row's send time exceeds any
        // stamp taken from the clock and it sorts as newest, at position 0.
        time = System.currentTimeMillis() + 1000;
        row(11, "$bot", "Happy?", MessageStatus.SENT.getCode(), null, "{\"input_card\":{\"type\":\"happiness-rating\"}}");
        activity.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping buttonHappy sends meta type happiness-rating with value happy as the third
        // server message.
        holder(activity, 0).itemView.findViewById(IdRes.buttonHappy).performClick();
        LocalServer.await(() -> serverMessages().length() > 2);
        JSONObject happy = serverMessages().getJSONObject(2);
        assertEquals("happiness-rating", happy.getJSONObject("meta").getString("type"));
        assertEquals("happy", happy.getJSONObject("meta").getString("value"));
    }

    /** An upload of this file as a message of the chat; answers the server's message. */
    private JSONObject uploadedFile(File file) throws Exception {
        // The row is a SENDING type 4 upload from the visitor, with a meta url that is the local
        // path.
        String msgId = row(4, "visitor1", null, MessageStatus.SENDING.getCode(),
                "{\"fName\":\"" + file.getName() + "\",\"size\":" + file.length() + ",\"url\":\"" + file.getPath() + "\"}", null);
        UploadManager.getInstance().startUpload(ChatUtils.getChat(chid), file.getPath(), ChatUtils.getMessage(msgId), false);
        // Uploads are tracked by file path, so polling isUploading with the same path tells when
        // this one has ended.
        LocalServer.await(() -> !UploadManager.getInstance().isUploading(file.getPath()));
        // The last server message's msg object describes the upload, including the url the server
        // assigned.
        return serverMessages().getJSONObject(serverMessages().length() - 1).getJSONObject("msg");
    }

    @Test
    public void attachmentDownloadsAndOpens() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        // 5000 zero bytes give a known length to check the download against.
        Files.write(source.toPath(), new byte[5000]);
        JSONObject sent = uploadedFile(source);
        // Clearing every message row leaves only the operator's copy pointing at the server url,
        // so the file has to be fetched back.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MessagesTable.CONTENT_URI, null, null);
        row(4, "op1", null, MessageStatus.SENT.getCode(), "{\"fName\":\"report.pdf\",\"size\":5000,\"url\":\"" + sent.getString("url") + "\"}", null);
        ChatActivity activity = open();

        AttachmentViewHolder card = (AttachmentViewHolder) holder(activity, 0);
        card.downloadLayout.performClick();
        ChatMessage2 message = ChatUtils.getMessage(lastMessageId());
        // The local path is built from the file name and the message's send time. The wait ends
        // once it holds all 5000 bytes and the image loader has nothing pending for the holder's
        // download URL.
        File local = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.getFilePath("report.pdf", message.getSendTime()));
        LocalServer.await(() -> local.length() == 5000 && ImageLoader.getInstance().isNotPending(card.buildDownloadUrl(ChatUtils.getChat(chid), message.getMeta())));
        // refresh rebinds the row, so the open layout of a downloaded file can show.
        activity.refresh();
        AttachmentViewHolder row = (AttachmentViewHolder) holder(activity, 0);
        assertEquals(View.VISIBLE, row.openLayout.getVisibility());
        row.cardLayout.performClick();
        // Tapping the card of a downloaded file starts an ACTION_VIEW intent whose data path ends
        // in the file name.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getData().getPath().endsWith("report.pdf"));
    }

    @Test
    public void failedUploadIsRetried() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes());
        // The row starts as FAILURE with meta pointing at a local file, so its action icon uploads
        // that file again.
        String msgId = row(4, "visitor1", null, MessageStatus.FAILURE.getCode(),
                "{\"fName\":\"note.txt\",\"size\":5,\"url\":\"" + file.getPath() + "\"}", null);
        ChatActivity activity = open();
        ((AttachmentViewHolder) holder(activity, 0)).actionIcon.performClick();
        LocalServer.await(() -> ChatUtils.getMessage(msgId).getStatus() == MessageStatus.SENT.getCode());
        assertEquals("note.txt", serverMessages().getJSONObject(1).getJSONObject("msg").getString("fName"));
    }

    @Test
    public void failedTextIsSentAgainFromItsStatusIcon() throws Exception {
        // A FAILURE text row shows its status icon, and tapping it sends the text again until the
        // row becomes SENT.
        String msgId = row(1, "visitor1", "Are you there?", MessageStatus.FAILURE.getCode(), null, null);
        ChatActivity activity = open();
        TextMessageHolder row = (TextMessageHolder) holder(activity, 0);
        assertEquals(View.VISIBLE, row.statusIcon.getVisibility());
        row.statusIcon.performClick();
        LocalServer.await(() -> ChatUtils.getMessage(msgId).getStatus() == MessageStatus.SENT.getCode());
        assertEquals("Are you there?", serverMessages().getJSONObject(1).getString("msg"));
    }

    /** The operator side's rows are the activity's views: its picker card opens and sends, its audio plays, reports and pauses. */
    @Test
    public void operatorSideCardAndAudioWork() throws Exception {
        // A type 7 audio row from the operator. Its file is written at the path built from its
        // name and send time, and the shadow player is told it lasts 3000 ms.
        String msgId = row(7, "op1", null, MessageStatus.SENT.getCode(), "{\"fName\":\"voice.m4a\",\"size\":4,\"url\":\"f9\"}", null);
        File file = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.getFilePath("voice.m4a", ChatUtils.getMessage(msgId).getSendTime()));
        Files.write(file.toPath(), new byte[4]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(17, "op1", "When?", MessageStatus.SENT.getCode(), null, "{\"input_card\":{\"type\":\"timeslots\",\"slots\":[\"10:00 AM\",\"2:00 PM\"]}}");
        ChatActivity activity = open();

        // The timeslot card was inserted later, so it is at 0 and the audio row at 1.
        AudioMessageViewHolder audio = (AudioMessageViewHolder) holder(activity, 1);
        audio.playLayout.performClick();
        // 1300 ms of looper time moves playback past one second, shown as 0:01; the second tap
        // pauses, so isPlaying is false for the current url.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("0:01", audio.durationText.getText().toString());
        audio.playLayout.performClick();
        assertFalse(AudioPlayer.isPlaying(AudioPlayer.getCurrentUrl()));

        // The input button opens the slot picker as the activity's first fragment; picking 2:00 PM
        // and the done item sends it as the message text.
        holder(activity, 0).itemView.findViewById(IdRes.inputButton).performClick();
        BotCardsTest.idle();
        SlotPickerFragment picker = (SlotPickerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        BotCardsTest.tap(picker.getView(), "2:00 PM");
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        LocalServer.await(() -> serverMessages().length() > 1);
        assertEquals("2:00 PM", serverMessages().getJSONObject(1).getString("msg"));
    }

    /** A file and an image sent after a retry: a tap on their icon downloads them, it does not send them again. */
    @Test
    public void retriedFileAndImageDownloadFromTheirIconOnceSent() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes());
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png");
        Files.write(image.toPath(), new byte[8]);
        String fileId = row(4, "visitor1", null, MessageStatus.FAILURE.getCode(), "{\"fName\":\"note.txt\",\"size\":5,\"url\":\"" + file.getPath() + "\"}", null);
        String imageId = row(3, "visitor1", null, MessageStatus.FAILURE.getCode(), "{\"fName\":\"p.png\",\"size\":8,\"content\":\"image/png\",\"url\":\"" + image.getPath() + "\"}", null);
        ChatActivity activity = open();
        // The image row is newer, so it sits at 0 and the file row at 1, and their action icons
        // carry different ids.
        int[] icons = {IdRes.attachmentActionIcon, IdRes.attachment_action_icon};
        for (int position = 0; position < 2; position++) {
            holder(activity, position).itemView.findViewById(icons[position]).performClick();
        }
        // Both uploads are over once neither path is still uploading; the first wait also needs
        // both rows SENT.
        java.util.function.BooleanSupplier done = () -> !UploadManager.getInstance().isUploading(file.getPath())
                && !UploadManager.getInstance().isUploading(image.getPath());
        LocalServer.await(() -> done.getAsBoolean() && ChatUtils.getMessage(fileId).getStatus() == MessageStatus.SENT.getCode()
                && ChatUtils.getMessage(imageId).getStatus() == MessageStatus.SENT.getCode());
        // Rebinds both rows in their SENT state before they are tapped.
        activity.refresh();
        // the operator ends the chat, so a file sent again would come back failed
        ChatServer.closeChat(chid);
        // Each icon is tapped with touch events sent to its row at the icon's centre in row
        // coordinates: the icon's window position minus the row's, plus half its size.
        // performClick is not used, so the row's own touch handling decides what the tap does.
        for (int position = 0; position < 2; position++) {
            View row = holder(activity, position).itemView;
            View icon = row.findViewById(icons[position]);
            int[] at = new int[2];
            int[] from = new int[2];
            icon.getLocationInWindow(at);
            row.getLocationInWindow(from);
            float x = at[0] - from[0] + icon.getWidth() / 2f;
            float y = at[1] - from[1] + icon.getHeight() / 2f;
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the chat is closed, a tap that uploaded again would leave the row failed, so both
        // rows still SENT shows the taps did not send again.
        LocalServer.await(done);
        assertEquals(MessageStatus.SENT.getCode(), ChatUtils.getMessage(fileId).getStatus());
        assertEquals(MessageStatus.SENT.getCode(), ChatUtils.getMessage(imageId).getStatus());
    }
}
