package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat2.AppContext;
import app.chat4.AppPrefs;
import app.helpers.SdkState;
import app.io.StreamUtils;
import app.json.JsonParser;
import chatserver.ChatServer;
import com.zoho.livechat.android.provider.ChatContract;

/**
 * Test fixture: the replacement chat server on 127.0.0.1, the SDK started against it, and the
 * conversations and broadcasts that the tests look at.
 */
public final class LocalServer {
    /** Every local broadcast "receivelivechat" since start(). */
    public static final List<Intent> broadcasts = new ArrayList<>();

    private LocalServer() {
    }

    public static void start() throws Exception {
        // Cleared first so the await below waits for this start's init, not an earlier test's.
        SdkState.setEnabled(false);
        // ChatServer.baseUrl then gives the address that both the SDK and newChat use.
        ChatServer.start(0);
        AppContext.init(RuntimeEnvironment.getApplication(), "app-key", "access-key", ChatServer.baseUrl());
        // init finishes in the background; after 15 s the start goes on even if it never enabled.
        await(SdkState::isEnabled);
        // Stored after the SDK is enabled, so every test starts with session id session-1.
        AppPrefs.getPreferences().edit().putString("sid", "session-1").commit();
        // Cleared before registering, so a test sees only the broadcasts of its own run.
        broadcasts.clear();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("receivelivechat"));
    }

    /**
     * A new conversation on the server (a left message to the offline department 3), also stored
     * locally with the given state; answers the server's conversation (chid, convid, visitorid).
     */
    public static Hashtable newChat(String avuid, String name, String email, String phone, int state) throws Exception {
        // The request goes straight to the server, not through the SDK, so the conversation exists
        // on the server only.
        HttpURLConnection conn = (HttpURLConnection) new URL(ChatServer.baseUrl() + "/visitor/v2/demoportal/conversations/leavemessage").openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        Hashtable<String, Object> visitor = new Hashtable<>();
        visitor.put("user_id", "user-1");
        visitor.put("avuid", avuid);
        visitor.put("name", name);
        visitor.put("email", email);
        visitor.put("phone", phone);
        Hashtable<String, Object> body = new Hashtable<>();
        body.put("visitor", visitor);
        // Department 3 is the offline department the left message goes to.
        body.put("department_id", "3");
        body.put("message", "Hello");
        StreamUtils.writeJson(conn.getOutputStream(), body);
        // The server wraps the conversation in data.
        Hashtable chat = (Hashtable) ((Hashtable) JsonParser.parse(StreamUtils.readString(conn.getInputStream()))).get("data");
        ContentValues row = new ContentValues();
        row.put("CHATID", (String) chat.get("chid"));
        row.put("CONVID", (String) chat.get("convid"));
        row.put("VISITORID", (String) chat.get("visitorid"));
        // The caller picks the local status, whatever the server thinks of the chat.
        row.put("STATUS", state);
        // Inserted through the content resolver, so the SDK's reads find the chat.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ChatContract.ConversationsTable.CONTENT_URI, row);
        return chat;
    }

    /** Waits (at most 15 s) until done holds, then runs what was posted to the main thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Background work announces itself on the main looper, so it runs between the checks.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                break;
            }
            // 300 tries of 50 ms give the 15 s limit.
            Thread.sleep(50);
        }
        // A last idle runs what was posted after the check held, or after time ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void stop() throws Exception {
        ChatServer.stop();
        // Disabled again so the next start waits for its own init.
        SdkState.setEnabled(false);
    }
}
