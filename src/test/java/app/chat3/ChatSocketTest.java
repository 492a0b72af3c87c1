/*
 * Runs the chat socket flow end to end against ChatServer under Robolectric. Before each test,
 * start launches the server and initializes AppContext with its base URL. It then waits for the
 * SDK to report itself enabled, installs an event handler that records connection events, and
 * connects until a "session" event arrives. Tests drive PexConnectionManager, AddVisitHandler,
 * LeaveMessageTask and JoinChatTask, then check the local conversation and message tables,
 * ChatServer's recorded conversations, and captured broadcasts. Shared lists are read through
 * await, which also drains the main looper so posted callbacks run.
 */
package app.chat3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chatserver.ChatServer;

import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;
import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callbacks.LeaveMessageTask;
import app.chat.Chat;
import app.chat2.AppContext;
import app.chat4.AppPrefs;
import app.config.ApiConfig;
import app.helpers.ChatUtils;
import app.helpers.SdkState;

/** The socket jobs against the replacement server: session, add-visit, operator message, leave message, join. */
@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest {
    /**
     * Connection event names in arrival order, appended by the handler installed in start. Tests
     * clear it before waiting for a repeated event such as "disconnected", so the await sees the
     * new one and not an earlier one.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each captured "receivelivechat" broadcast as its message extra, a colon and its chid extra.
     * A missing chid shows as "null", as in "refreshchatlist:null" and "onInvalidOperation:null".
     */
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();
    /**
     * Resolver of the AppContext context, used for every direct insert, update and query on the
     * conversation and message tables.
     */
    private ContentResolver resolver;

    @Before
    public void start() throws Exception {
        // Started before AppContext.init because init receives ChatServer.baseUrl() as the server
        // address.
        ChatServer.start(0);
        // Turning the flag off first means the await on SdkState.isEnabled below passes only once
        // something sets it true again after this point.
        SdkState.setEnabled(false);
        // The access key given here is what the session test later reads back as the embed user
        // name.
        AppContext.init(RuntimeEnvironment.getApplication(), "app-key", "access-key", ChatServer.baseUrl());
        resolver = AppContext.getInstance().getContext().getContentResolver();
        await(SdkState::isEnabled);
        // Each override calls super before recording, so once a name shows up in events, the
        // handler's own work for that event has already run.
        PexConnectionManager.eventHandler = new ChatEventHandler() {
            @Override public void onSessionStarted() { super.onSessionStarted(); events.add("session"); }
            @Override public void onResumed() { super.onResumed(); events.add("resumed"); }
            @Override public void onReconnected() { super.onReconnected(); events.add("reconnected"); }
            @Override public void onDisconnected() { super.onDisconnected(); events.add("disconnected"); }
        };
        // Registered before connect so broadcasts sent while the session starts are captured too.
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("message") + ":" + intent.getStringExtra("chid"));
            }
        }, new IntentFilter("receivelivechat"));
        PexConnectionManager.connect();
        await(() -> events.contains("session"));
    }

    @After
    public void stop() throws Exception {
        PexConnectionManager.disconnect();
        Thread.sleep(200);
        ChatServer.stop();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep each, so about 10 s plus idling time, and idles the
     * main looper every round so work posted to it runs. The final assert makes a timeout fail the
     * test instead of returning quietly.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the loop lets work posted by the last callback run before the
        // condition is checked for the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** A chat the visitor starts on the device: conversation and first message keyed by the ack key. */
    private Chat newChat(String ackKey, String deptId, String msgId) {
        // Both rows use the fixed chat id "temp_chid" and carry the ack key in CONVID. Once the
        // server answers, tests find the chat under the server's chid, and the "temp_chid" row is
        // gone.
        ContentValues chat = new ContentValues();
        chat.put("CHATID", "temp_chid");
        chat.put("CONVID", ackKey);
        chat.put("DEPTID", deptId);
        chat.put("QUESTION", "Where is my order?");
        chat.put("STATUS", 1);
        resolver.insert(ConversationsTable.CONTENT_URI, chat);
        ContentValues msg = new ContentValues();
        msg.put("CHATID", "temp_chid");
        msg.put("CONVID", ackKey);
        msg.put("MSGID", msgId);
        msg.put("TEXT", "Where is my order?");
        msg.put("TYPE", 1);
        // The first message starts as SENDING; the tests watch it become SENT, FAILURE or NOTSENT
        // depending on the server's answer or the socket state.
        msg.put("STATUS", MessageStatus.SENDING.getCode());
        resolver.insert(MessagesTable.CONTENT_URI, msg);
        return ChatUtils.getChat("temp_chid");
    }

    private Chat storedByConvId(String convId) {
        try (android.database.Cursor c = resolver.query(ConversationsTable.CONTENT_URI, null, "CONVID=?", new String[]{convId}, null)) {
            return c.moveToFirst() ? new Chat(c) : null;
        }
    }

    /**
     * Linear search of ChatServer's conversations for the entry whose "ack_key" equals the given
     * key. It returns null until the server has handled the request, which is why awaits test for
     * null before reading "chid".
     */
    private static JSONObject serverChat(String ackKey) {
        for (int i = 0; i < ChatServer.conversations().length(); i++) {
            JSONObject c = ChatServer.conversations().optJSONObject(i);
            if (ackKey.equals(c.optString("ack_key"))) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void sessionIsStoredAndSurvivesHoldDropAndDisconnect() throws Exception {
        SharedPreferences prefs = AppPrefs.getPreferences();
        assertEquals(PexConnectionManager.ConnectionState.CONNECTED, PexConnectionManager.getConnectionState());
        assertNotNull(PexConnectionManager.getSessionId());
        assertEquals(PexConnectionManager.getSessionId(), ChatUtils.getSessionId());
        assertEquals("demoportal", ChatUtils.getScreenName());
        assertEquals("access-key", ChatUtils.getEmbedUserName());
        assertNotNull(prefs.getString("wmsid", null));
        // A missing stime fails here, because the "x" default cannot be parsed as a long. A
        // present one must lie within 60000 of zero in either direction.
        assertTrue(Math.abs(Long.parseLong(prefs.getString("stime", "x"))) < 60000);
        assertTrue(SdkState.isConnected());

        // hold marks the connection as on hold. connect followed by resumeConnection brings it
        // back, which is confirmed by a "resumed" event rather than a new "session".
        PexConnectionManager.hold();
        assertTrue(PexConnectionManager.isOnHold());
        PexConnectionManager.connect();
        PexConnectionManager.resumeConnection();
        await(() -> events.contains("resumed"));
        assertFalse(PexConnectionManager.isOnHold());

        // The socket drops: the first retry comes after the first back-off delay, 5 s.
        long dropped = System.currentTimeMillis();
        // The client is closed directly, unlike PexConnectionManager.disconnect() at the end of
        // this test. This path is expected to pass through RECONNECT and end in a "reconnected"
        // event.
        PexConnectionManager.getPexClient().disconnect();
        await(() -> events.contains("disconnected"));
        // The listener hears of the drop before the state moves on to RECONNECT.
        await(() -> PexConnectionManager.getConnectionState() == PexConnectionManager.ConnectionState.RECONNECT);
        assertFalse(SdkState.isConnected());
        await(() -> events.contains("reconnected"));
        // The 4900 ms bound leaves 100 ms of tolerance below the 5 s first back-off delay.
        assertTrue(System.currentTimeMillis() - dropped >= 4900);
        assertEquals(PexConnectionManager.ConnectionState.CONNECTED, PexConnectionManager.getConnectionState());
        // A successful reconnect resets the attempt counter to zero.
        assertEquals(0, PexConnectionManager.getReconnectAttempts());

        // Cleared so the await below matches the "disconnected" caused by this call, not the one
        // left from the socket drop.
        events.clear();
        PexConnectionManager.disconnect();
        await(() -> events.contains("disconnected"));
        // The 300 ms pause leaves room for any later state change. The state must still be
        // DISCONNECTED afterwards, with no reconnect under way.
        Thread.sleep(300);
        assertEquals(PexConnectionManager.ConnectionState.DISCONNECTED, PexConnectionManager.getConnectionState());
        assertFalse(PexConnectionManager.isReconnecting());
    }

    @Test
    public void chatTakesTheServersIdAndStoresOperatorMessages() throws Exception {
        new AddVisitHandler(newChat("ack-1", "1", "m1"), ChatUtils.getMessage("m1"), false, false).sendAddVisit();
        // Waits for both the server's record and the "refreshchat" broadcast for its chid.
        // serverChat is null-checked first because the entry exists only after the server has
        // handled the visit.
        await(() -> serverChat("ack-1") != null && broadcasts.contains("refreshchat:" + serverChat("ack-1").optString("chid")));
        String chid = serverChat("ack-1").getString("chid");
        // The local chat is now found under the server's chid. Its conversation and visitor ids
        // come from the server record, and message m1 has moved to that chid.
        Chat chat = ChatUtils.getChat(chid);
        assertEquals(serverChat("ack-1").getString("convid"), chat.getConversationId());
        assertEquals(serverChat("ack-1").getString("visitorid"), chat.getVisitorId());
        // The state is 1 here and becomes 2 once the operator message below arrives.
        assertEquals(1, chat.getState());
        assertEquals(chid, ChatUtils.getMessage("m1").getChatId());
        assertEquals(MessageStatus.SENT.getCode(), ChatUtils.getMessage("m1").getStatus());
        assertEquals("m1", serverChat("ack-1").getJSONArray("messages").getJSONObject(0).getString("msgid"));
        assertFalse(SdkState.isSyncing());

        broadcasts.clear();
        // Asserted true so that a push the server rejects fails here, rather than as a timeout in
        // the await below.
        assertTrue(ChatServer.pushOperatorMessage(chid, "It ships today"));
        await(() -> broadcasts.contains("refreshchat:" + chid));
        try (android.database.Cursor c = resolver.query(MessagesTable.CONTENT_URI, null, "CHATID=? AND TEXT=?",
                new String[]{chid, "It ships today"}, null)) {
            assertTrue(c.moveToFirst());
            // Operator messages are stored with TYPE 2, while the visitor's first message from
            // newChat has TYPE 1.
            assertEquals(2, c.getInt(c.getColumnIndex("TYPE")));
            assertEquals("op1", c.getString(c.getColumnIndex("SENDER")));
        }
        chat = ChatUtils.getChat(chid);
        assertEquals(2, chat.getState());
        assertEquals("Anna Lee", chat.getAttenderName());
        // The operator message also updates the chat summary, setting an unread count of 1 and the
        // last text. It sends a chat-list refresh broadcast that carries no chid.
        assertEquals(1, chat.getUnreadCount());
        assertEquals("It ships today", chat.getLastText());
        assertTrue(broadcasts.contains("refreshchatlist:null"));
    }

    @Test
    public void offlineDepartmentLeavesAMessageThatCanBeJoined() throws Exception {
        new AddVisitHandler(newChat("ack-2", "3", "m2"), ChatUtils.getMessage("m2"), false, false).sendAddVisit();
        // The "temp_chid" row disappearing shows that the local chat has been rekeyed to the
        // server's chid.
        await(() -> ChatUtils.getChat("temp_chid") == null);
        JSONObject left = serverChat("ack-2");
        // Status 3 on the server matches state 3 on the local chat for this left message. No "sid"
        // is recorded until the join below.
        assertEquals(3, left.getInt("status"));
        assertEquals(ChatUtils.getAnnonId(), left.getString("annonid"));
        assertEquals("Where is my order?", left.getJSONArray("messages").getJSONObject(0).getString("msg"));
        String chid = left.getString("chid");
        assertEquals(3, ChatUtils.getChat(chid).getState());
        assertEquals(chid, ChatUtils.getMessage("m2").getChatId());
        assertFalse(left.has("sid"));

        // run() is called directly and checked with no await, so the join must reach the server
        // before it returns. The server then records the current session id as the chat's sid.
        new JoinChatTask(PexConnectionManager.getSessionId(), chid, left.getString("visitorid"),
                AppPrefs.getPreferences().getString("wmsid", null)).run();
        assertEquals(PexConnectionManager.getSessionId(), serverChat("ack-2").getString("sid"));
    }

    @Test
    public void leaveMessageToAnOnlineDepartmentStartsAChatInstead() throws Exception {
        newChat("ack-3", "1", "m3");
        // Leaving a message for department "1" makes the server start a chat instead, with status
        // 1. The local chat is rekeyed to that chat's chid, as with an add-visit.
        new LeaveMessageTask(ChatUtils.getAnnonId(), "Where is my order?", "1", "ack-3").run();
        await(() -> serverChat("ack-3") != null && ChatUtils.getChat(serverChat("ack-3").optString("chid")) != null);
        JSONObject started = serverChat("ack-3");
        assertEquals(1, started.getInt("status"));
        assertEquals(started.getString("chid"), ChatUtils.getMessage("m3").getChatId());
        assertNull(ChatUtils.getChat("temp_chid"));
    }

    @Test
    public void failedAddVisitsMarkTheMessage() throws Exception {
        // The server's "exception" answer (no such department).
        new AddVisitHandler(newChat("ack-4", "99", "m4"), ChatUtils.getMessage("m4"), false, false).sendAddVisit();
        // A server error ends with the message at FAILURE and an onInvalidOperation broadcast
        // without a chid.
        await(() -> ChatUtils.getMessage("m4").getStatus() == MessageStatus.FAILURE.getCode());
        await(() -> broadcasts.contains("onInvalidOperation:null"));
        assertFalse(SdkState.isSyncing());

        // No answer in time.
        broadcasts.clear();
        // m4 is reset to SENDING so the timeout path below has something to turn back into
        // FAILURE.
        ContentValues sending = new ContentValues();
        sending.put("STATUS", MessageStatus.SENDING.getCode());
        resolver.update(MessagesTable.CONTENT_URI, sending, "MSGID=?", new String[]{"m4"});
        // Even with a null message argument, m4 becomes FAILURE, and the check runs with no await.
        // So onTimeout finds the chat's message itself and updates it before returning.
        new AddVisitHandler(ChatUtils.getChat("temp_chid"), null, false, false).onTimeout(null);
        assertEquals(MessageStatus.FAILURE.getCode(), ChatUtils.getMessage("m4").getStatus());
        await(() -> broadcasts.contains("onInvalidOperation:null"));

        // The socket is gone (held) while the state still says connected.
        PexConnectionManager.hold();
        new AddVisitHandler(ChatUtils.getChat("temp_chid"), ChatUtils.getMessage("m4"), false, false).sendAddVisit();
        // NOTSENT, not FAILURE, is the outcome when the socket is unavailable, unlike the
        // server-error and timeout cases above.
        await(() -> ChatUtils.getMessage("m4").getStatus() == MessageStatus.NOTSENT.getCode());
    }

    @Test
    public void connectThatThrowsCanBeTriedAgain() throws Exception {
        events.clear();
        PexConnectionManager.disconnect();
        await(() -> events.contains("disconnected"));
        SharedPreferences prefs = AppPrefs.getPreferences();
        String address = prefs.getString("wms_server_url", null);
        // An address whose port cannot be parsed makes connect fail. Right after, the state must
        // still be DISCONNECTED, so the connect after restoring the saved address is not blocked.
        prefs.edit().putString("wms_server_url", "127.0.0.1:not a port").commit();
        PexConnectionManager.connect();
        assertEquals(PexConnectionManager.ConnectionState.DISCONNECTED, PexConnectionManager.getConnectionState());
        prefs.edit().putString("wms_server_url", address).commit();
        PexConnectionManager.connect();
        await(() -> events.contains("session"));
    }

    @Test
    public void failedVisitsAndLeftMessagesEndTheSyncAndANotSentVisitGoesAgain() throws Exception {
        // An error answer other than the offline one (a busy department).
        ChatServer.setDepartmentStatus("1", "busy");
        new AddVisitHandler(newChat("ack-5", "1", "m5"), ChatUtils.getMessage("m5"), false, false).sendAddVisit();
        await(() -> ChatUtils.getMessage("m5").getStatus() == MessageStatus.FAILURE.getCode());
        await(() -> broadcasts.contains("onInvalidOperation:null"));
        assertFalse(SdkState.isSyncing());

        // No answer in time for a chat that has no message.
        broadcasts.clear();
        // Syncing is forced on so the timeout below can be seen switching it off.
        SdkState.setSyncing(true);
        ContentValues empty = new ContentValues();
        // A conversation row with only a chat id and no message rows, so the timeout has no
        // message to mark.
        empty.put("CHATID", "chat-6");
        resolver.insert(ConversationsTable.CONTENT_URI, empty);
        new AddVisitHandler(ChatUtils.getChat("chat-6"), null, false, false).onTimeout(null);
        await(() -> broadcasts.contains("onInvalidOperation:null"));
        assertFalse(SdkState.isSyncing());

        // Not sent while the socket is held, then sent again once it is back.
        ChatServer.setDepartmentStatus("1", "available");
        PexConnectionManager.hold();
        AddVisitHandler visit = new AddVisitHandler(ChatUtils.getChat("temp_chid"), ChatUtils.getMessage("m5"), false, false);
        visit.sendAddVisit();
        await(() -> ChatUtils.getMessage("m5").getStatus() == MessageStatus.NOTSENT.getCode());
        // The same AddVisitHandler is sent again after the resume. Its retry must now reach the
        // server, where the earlier attempt was NOTSENT.
        PexConnectionManager.resumeConnection();
        await(() -> events.contains("resumed"));
        visit.sendAddVisit();
        await(() -> serverChat("ack-5") != null);

        // A left message that gets no answer.
        broadcasts.clear();
        SdkState.setSyncing(true);
        // Pointing the server URL at port 1 on loopback makes the leave-message request fail.
        // LeaveMessageTask must still broadcast onInvalidOperation and turn syncing off.
        AppPrefs.getPreferences().edit().putString(ApiConfig.PREF_SERVER_URL, "http://127.0.0.1:1").commit();
        new LeaveMessageTask(ChatUtils.getAnnonId(), "Where is my order?", "3", "ack-7").run();
        await(() -> broadcasts.contains("onInvalidOperation:null"));
        assertFalse(SdkState.isSyncing());
    }
}
