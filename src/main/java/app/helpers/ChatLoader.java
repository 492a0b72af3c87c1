/*
 * Refreshes one stored conversation's status, operator and queue position from the server on a
 * background thread. A caller builds it with the app id, screen name and a callback, sets the chat
 * with setChat, then starts it. run copies the server's values into that same Chat object, updates
 * its stored row, and only then posts the callback. REFRESH_CHAT is a ready-made callback for the
 * open chat screen.
 */
package app.helpers;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import app.chat.Chat;
import app.chat2.AppContext;
import app.config.ApiConfig;
import app.io.StreamUtils;
import app.json.JsonParser;
import com.zoho.livechat.android.provider.ChatStore;

/**
 * Reloads one conversation from the server on its own thread: GET
 * /visitor/v2/{screen}/conversations/{convId}?app_id= answers {"data":{status, attender,
 * attender_email, queue_position, ...}}; the stored row takes the new values and the callback
 * gets the chat on the main thread.
 */
public class ChatLoader extends Thread {

    /**
     * What runs once a chat has been reloaded.
     */
    public interface Callback {
        void onLoaded(Chat chat);
    }

    /**
     * Tells the open chat screen to show the reloaded chat.
     */
    public static final Callback REFRESH_CHAT = chat -> {
        // Receivers of "receivelivechat" read the "message" extra to choose the action; "chid"
        // names the chat to refresh.
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        intent.putExtra("chid", chat.getChatId());
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
    };

    public final String appId;
    public final String screenName;
    public final Callback callback;
    /**
     * Must be set before start; run reads its conversation id and writes the new values into this
     * object.
     */
    public Chat chat;

    public ChatLoader(String appId, String screenName, Callback callback) {
        this.appId = appId;
        this.screenName = screenName;
        this.callback = callback;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        try {
            String url = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s?app_id=%3$s",
                    screenName, chat.getConversationId(), appId);
            // prepareConnection adds the app key, access key and SDK headers that every request
            // carries.
            HttpURLConnection conn = ChatUtils.prepareConnection((HttpURLConnection) new URL(url).openConnection());
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            ChatUtils.log("Chat reload | status code: " + code);
            // On any non-200 answer the stored row stays as it was and the callback is not called.
            if (code != HttpURLConnection.HTTP_OK) {
                return;
            }
            Hashtable data = (Hashtable) ((Hashtable) JsonParser.parse(StreamUtils.readString(conn.getInputStream()))).get("data");
            // A missing or non-numeric field becomes 0 through asInt, and a missing text field
            // becomes null.
            chat.state = ChatUtils.asInt(data.get("status"));
            chat.attenderName = ChatUtils.asString(data.get("attender"));
            chat.attenderEmail = ChatUtils.asString(data.get("attender_email"));
            chat.waitCount = ChatUtils.asInt(data.get("queue_position"));
            ChatStore.INSTANCE.updateConversation(AppContext.getInstance().getContext().getContentResolver(), chat);
            if (callback != null) {
                AppContext.getInstance().getHandler().post(() -> callback.onLoaded(chat));
            }
        } catch (Exception e) {
            // Any failure, including a body without "data", is logged, and the callback is
            // skipped.
            ChatUtils.logException(e);
        }
    }
}
