/*
 * Sends a visitor's offline "leave message" request on its own thread and acts on the server's
 * answer. run() collects visitor details (name, email, phone, avuid, cvuid and page title) into a
 * nested "visitor" map, adds the message, department and ack key, and PUTs it as JSON. A 200
 * answer is parsed and passed, with the ack key, to the sync thread. A 400 with error code 1420
 * moves the conversation's rows to "temp_chid" and sends an add-visit request again. Every other
 * failure, thrown exceptions included, broadcasts "onInvalidOperation" on "receivelivechat" and
 * clears the syncing flag.
 */
package app.callbacks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import app.chat.Chat;
import app.chat2.AppContext;
import app.chat3.AddVisitHandler;
import app.chat4.ChatHelper;
import app.helpers.ChatUtils;
import app.helpers.SdkState;

import app.json.JsonParser;
import com.zoho.livechat.android.provider.ChatContract;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import sf.tracking.PageTitleProvider;
import app.io.StreamUtils;
import app.config.ApiConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;

public class LeaveMessageTask extends Thread {

    /**
     * Raw body of the last answer, from the input stream on 200 or the error stream otherwise; it
     * stays empty if an exception occurs before any read.
     */
    public String lastResponse = "";
    /**
     * ackKey is sent in the body, matched against CONVID in the 1420 updates and passed to
     * processResponse.
     */
    public String userId, message, departmentId, ackKey;

    public LeaveMessageTask(String userId, String message, String departmentId, String ackKey) {
        this.userId = userId;
        this.message = message;
        this.departmentId = departmentId;
        this.ackKey = ackKey;
    }

    @Override
    public void run() {
        try {
            int responseCode;
            // The screen name fills the %1$s slot, giving base + "/visitor/v2/<screen
            // name>/conversations/leavemessage".
            String apiUrl = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/leavemessage", ChatUtils.getScreenName());
            URL url = new URL(apiUrl);
            HttpURLConnection conn = ChatUtils.prepareConnection((HttpURLConnection) url.openConnection());
            // A connect or read taking longer than 30 seconds throws and ends in the catch block.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // Hashtable rejects null values, so each optional field is checked before put; a null
            // userId would throw here and end in the catch block.
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("user_id", this.userId);
            // A guest-style visitor name is left out of the request.
            if (ChatUtils.getVisitorName() != null && !ChatUtils.isGuestName(ChatUtils.getVisitorName())) {
                params.put("name", ChatUtils.getVisitorName());
            }
            if (AppContext.VisitorInfo.getEmail() != null) {
                params.put("email", AppContext.VisitorInfo.getEmail());
            }
            if (AppContext.VisitorInfo.getPhone() != null) {
                params.put("phone", AppContext.VisitorInfo.getPhone());
            }
            if (ChatUtils.getAvuid() != null) {
                params.put("avuid", ChatUtils.getAvuid());
            }
            if (ChatUtils.getCvuid() != null) {
                params.put("cvuid", ChatUtils.getCvuid());
            }
            String pageTitle = PageTitleProvider.getPageTitle(AppContext.getInstance().getCurrentActivity());
            if (pageTitle != null) {
                params.put("page_title", pageTitle);
            }
            params.put("platform", "Android");
            // Unlike the visitor map, this HashMap accepts null, so a null message, department or
            // ack key is still put into the body.
            HashMap<String, Object> body = new HashMap<>();
            body.put("visitor", params);
            body.put("app_id", ChatUtils.getAppId());
            body.put("message", this.message);
            body.put("department_id", this.departmentId);
            body.put("ack_key", this.ackKey);
            // The body is written before getResponseCode, which sends the request and waits for
            // the status.
            StreamUtils.writeJson(conn.getOutputStream(), body);
            responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                this.lastResponse = StreamUtils.readString(conn.getInputStream());
                Hashtable<String, Object> ht = (Hashtable<String, Object>) JsonParser.parse(this.lastResponse);
                // The success path leaves the syncing flag to processResponse; it is not cleared
                // here.
                ChatHelper.getSyncThread().processResponse(ht, this.ackKey);
            } else if (responseCode == 400) {
                this.lastResponse = StreamUtils.readString(conn.getErrorStream());
                Hashtable<String, Object> errorResponse = (Hashtable<String, Object>) JsonParser.parse(this.lastResponse);
                // A 400 body is expected to carry an "error" object; if it does not, the exception
                // is caught below and ends the request as a failure.
                Hashtable<String, Object> ht = (Hashtable<String, Object>) errorResponse.get("error");
                // With no "code" key the value stays 0, so the request falls through to the
                // invalid-operation broadcast below.
                int errCode = 0;
                if (ht.containsKey("code")) {
                    errCode = ChatUtils.asInt(ht.get("code"));
                }
                if (errCode == 1420) {
                    // Move the conversation and its messages to a temporary chat and send the add-visit request again
                    ContentValues values = new ContentValues();
                    ContentResolver resolver = AppContext.getInstance().getApplication().getContentResolver();
                    // The same value is written to both tables, so the conversation and all of its
                    // messages with CONVID equal to ackKey end up under the shared "temp_chid" id.
                    values.put("CHATID", "temp_chid");
                    resolver.update(ChatContract.ConversationsTable.CONTENT_URI, values, "CONVID=?",
                            new String[]{this.ackKey});
                    values = new ContentValues();
                    values.put("CHATID", "temp_chid");
                    resolver.update(ChatContract.MessagesTable.CONTENT_URI, values, "CONVID=?",
                            new String[]{this.ackKey});
                    // The chat is read back by the temporary id just written, and its first
                    // matching message is looked up for the add-visit request.
                    Chat chat = ChatUtils.getChat("temp_chid");
                    AddVisitHandler addVisit = new AddVisitHandler(chat, ChatUtils.findMessage(chat.getChatId()), false, false);
                    addVisit.sendAddVisit();

                } else {
                    // Any other 400 error code is reported to local listeners and ends syncing.
                    Intent intent = new Intent("receivelivechat");
                    intent.putExtra("message", "onInvalidOperation");
                    LocalBroadcastManager.getInstance(AppContext.getInstance().getApplication()).sendBroadcast(intent);
                    SdkState.setSyncing(false);
                }
            } else {
                // Covers every status other than 200 and 400, such as 500; the error body is kept
                // only for the log line below.
                this.lastResponse = StreamUtils.readString(conn.getErrorStream());
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "onInvalidOperation");
                LocalBroadcastManager.getInstance(AppContext.getInstance().getApplication()).sendBroadcast(intent);
                SdkState.setSyncing(false);
            }
            // Only reached when no exception was thrown, so failed requests show up through
            // logException instead.
            ChatUtils.log("ChatSdk LeaveMessage API - Code = " + responseCode + " Response = " + this.lastResponse);
        } catch (Exception e) {
            ChatUtils.logException(e);
            // A timeout or an unreadable answer ends the syncing state like any other failure.
            Intent intent = new Intent("receivelivechat");
            intent.putExtra("message", "onInvalidOperation");
            LocalBroadcastManager.getInstance(AppContext.getInstance().getApplication()).sendBroadcast(intent);
            SdkState.setSyncing(false);
        }
    }
}
