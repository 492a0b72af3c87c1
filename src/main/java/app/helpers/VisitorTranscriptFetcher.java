/*
 * Fetches a visitor's chat transcript on a background thread: it builds a query URL from the
 * constructor's fields, sends the request with 30-second connect and read timeouts, and parses the
 * JSON body. A parsed list goes to the shared sync thread, which appends it to the chat named by
 * chatId, or to the chat found by key. A null parse result reports zero to the callback. Any
 * exception is only logged.
 */
package app.helpers;

import app.callbacks.TranscriptCallback;
import app.chat.Chat;
import app.chat4.AppPrefs;
import app.chat4.ChatHelper;
import app.config.ApiConfig;
import app.io.StreamUtils;
import app.json.JsonParser;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class VisitorTranscriptFetcher extends Thread {

    public String chatId;
    public String key;
    public String visitorId;
    public boolean conversationOnly;
    public long fromTime;
    public String uvId;
    public TranscriptCallback callback;

    public VisitorTranscriptFetcher(String chatId, String key, String visitorId, String uvId, long fromTime, boolean conversationOnly, TranscriptCallback callback) {
        this.chatId = chatId;
        this.key = key;
        this.visitorId = visitorId;
        this.uvId = uvId;
        this.fromTime = fromTime;
        this.conversationOnly = conversationOnly;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // If no id is stored, string concatenation writes the literal text "null" as the uid.
            String anonid = AppPrefs.getPreferences().getString("annonid", null);

            String url = "";
            url += ApiConfig.getBaseUrl();
            url += "/" + ChatUtils.getAppId() + "/getvisitortranscript.ls?tzoffset=330&uid=" + anonid;
            // Conversation mode sends conversation=true and also asks for JSON through the Accept
            // header below; otherwise the request sends type=mobile.
            if (!conversationOnly)
                url += "&type=mobile";
            else
                url += "&conversation=true";

            if (visitorId != null)
                url += "&visitorid=" + visitorId;

            if (uvId != null) {
                url += "&uvid=" + uvId;
            }

            // Zero means no start time, so ftime is left out.
            if (fromTime != 0) {
                url += "&ftime=" + fromTime;
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setInstanceFollowRedirects(true);
            if (conversationOnly)
                connection.setRequestProperty("Accept", "application/json");
            // This call sends the request and blocks, up to the timeouts set above.
            int responseCode = connection.getResponseCode();

            ChatUtils.log("Visitor Transcript | code : " + responseCode);
            if (responseCode == 200) {

                String response = StreamUtils.readString(connection.getInputStream());
                ChatUtils.log("Visitor Transcript | response : " + response);

                // The cast expects a JSON array at the top level; any other shape throws
                // ClassCastException, which the catch below logs.
                ArrayList messageList = (ArrayList) JsonParser.parse(response);
                if (messageList != null) {
                    if (chatId != null) {
                        ChatHelper.getSyncThread().appendTranscript(chatId, key, messageList, false);
                    } else {
                        // Without a chatId, the key resolves the chat; a null result here throws
                        // when getChatId is called, and the catch logs it.
                        Chat chat = ChatUtils.getChat(key);
                        ChatHelper.getSyncThread().appendTranscript(chat.getChatId(), key, messageList, false);
                    }
                } else {
                    if (callback != null)
                        callback.onResult(key, 0);
                }

            } else {
                // A non-200 body is only logged, and the callback is not called.
                String message = StreamUtils.readString(connection.getErrorStream());
                ChatUtils.log("Visitor Transcript | response " + message);
            }

        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }
}
