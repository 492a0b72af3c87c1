/*
 * Sends one chat message on a background thread to the server's conversation messages endpoint and
 * keeps its stored status in step with the outcome. The message is marked in progress, posted as
 * JSON, then marked sent or failed. Each status change is written to the messages table and
 * followed by a local "refreshchat" broadcast for the chat. If the server rejects the message
 * because the conversation has already ended, a chat reload is started.
 */
package app.callbacks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;

import app.api.ConversationStatus;
import app.chat.ChatMessage2;
import app.chat2.AppContext;
import app.config.ApiConfig;
import app.helpers.ChatLoader;
import app.helpers.ChatUtils;
import app.io.StreamUtils;
import app.json.JsonParser;
import com.zoho.livechat.android.provider.ChatContract;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SendMessageTask extends Thread {
    public ChatMessage2 message;
    public String chatId, conversationId;
    /**
     * Optional extra data, serialized to JSON and sent under the "meta" key only when non-null.
     */
    public Hashtable meta;

    public SendMessageTask(String chatId, ChatMessage2 message, Hashtable meta, String conversationId) {
        this.chatId = chatId;
        this.message = message;
        this.meta = meta;
        this.conversationId = conversationId;
    }

    // Completion callback handed to the chat reload
    public static ChatLoader.Callback getCallback() {
        return ChatLoader.REFRESH_CHAT;
    }

    /**
     * Updates the STATUS column of the row whose MSGID matches, so no row changes if the id is
     * unknown. It then broadcasts "refreshchat" with the chat id so listeners re-read the stored
     * status.
     */
    public final void updateStatus(String messageId, ChatContract.MessageStatus status) {
        ContentResolver contentResolver = AppContext.getInstance().getContext().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status.getCode());
        contentResolver.update(ChatContract.MessagesTable.CONTENT_URI, cv, "MSGID=?", new String[]{messageId});
        Intent mIntent = new Intent("receivelivechat");
        mIntent.putExtra("message", "refreshchat");
        mIntent.putExtra("chid", chatId);
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(mIntent);
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection;

        try {
            String apiUrl;
            // Only a non-null conversation id leads to a request; with null the thread ends
            // without changing the message status.
            if(conversationId != null) {
                apiUrl = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/messages", ChatUtils.getScreenName(), conversationId);
                ChatUtils.log("Conversation SendMessage | API call");
                URL url = new URL(apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.addRequestProperty("X-SIQ-Channel", "android");
                urlConnection.addRequestProperty("Content-Type", "application/json");
                urlConnection.addRequestProperty("X-Mobilisten-Version", "" + ChatUtils.getSdkVersionCode());
                urlConnection.setRequestProperty("X-Mobilisten-Version-Name", ChatUtils.getSdkVersionName());
                urlConnection.setRequestProperty("X-Mobilisten-Platform", ChatUtils.getPlatform());
                // The message is marked in progress before the body is written, so the pending
                // state shows while the request is under way. The outcome later overwrites it.
                updateStatus(message.getMsgId(), ChatContract.MessageStatus.ONPROGRESS);

                HashMap<String, String> params = new HashMap<>();
                params.put("text", message.getText());
                params.put("client_message_id", message.getMsgId());
                // The session id key is left out entirely, not sent empty, when there is no
                // session.
                if(ChatUtils.getSessionId() != null) {
                    params.put("session_id", ChatUtils.getSessionId());
                }
                if (meta != null) {
                    params.put("meta", JsonParser.toJson(meta));
                }

                StreamUtils.writeParams(urlConnection.getOutputStream(), params);
                // Asking for the response code sends the written body and waits for the server's
                // reply.
                int statusCode = urlConnection.getResponseCode();
                ChatUtils.log("Conversation SendMessage | status code: " + statusCode);
                // Only 204 counts as success, so any other code, even 200, marks the message as
                // failed.
                if (statusCode == 204) {
                    updateStatus(message.getMsgId(), ChatContract.MessageStatus.SENT);
                } else {
                    updateStatus(message.getMsgId(), ChatContract.MessageStatus.FAILURE);
                    String errorStream = StreamUtils.readString(urlConnection.getErrorStream());
                    // The error body is parsed for a numeric error code, which decides whether the
                    // chat must be reloaded.
                    int errorCode = ResponseParser.getErrorCode(errorStream);
                    // The conversation has already ended on the server, so reload the chat
                    if(errorCode == ConversationStatus.CONVERSATION_ALREADY_ENDED.errorCode) {
                        // Builds a loader for the current chat that reports through the refresh
                        // callback, and starts it as a separate task.
                        ChatLoader chatLoader = new ChatLoader(ChatUtils.getAppId(), ChatUtils.getScreenName(), getCallback());
                        chatLoader.setChat(ChatUtils.getChat(chatId));
                        chatLoader.start();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, whether from the URL, the connection or parsing, leaves the message
            // marked failed.
            updateStatus(message.getMsgId(), ChatContract.MessageStatus.FAILURE);
            ChatUtils.logException(e);
        }
    }
}
