package app.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;
import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.Chat;
import app.chat2.AppContext;
import app.json.JsonParser;

/**
 * Brings the server's answers into the local store and tells the screens ("receivelivechat"
 * broadcasts "refreshchat" with the chat id, and "refreshchatlist"). A conversation started on
 * the device is keyed by its add-visit ack key (CONVID) until the server's chat takes it.
 */
public class SyncWorker extends Thread {

    /**
     * The add-visit answer: reply is {"objString": the server's chat}.
     */
    public void onVisitAdded(Hashtable reply, String ackKey, boolean autoTrigger) {
        // ackKey is the CONVID the local rows carry until the server's chat arrives.
        takeChat((Hashtable) reply.get("objString"), ackKey);
    }

    /**
     * The leave-message answer: response is {"data": the server's chat}.
     */
    public void processResponse(Hashtable response, String ackKey) {
        takeChat((Hashtable) response.get("data"), ackKey);
    }

    /**
     * Stores the server's messages ({chid, convid, msgid, sender, dname, mtype, msg, time}) in the
     * chat, a row per msgid. Live ones are new to the visitor: an operator's text counts as unread,
     * becomes the chat's last text, and connects a waiting chat to that operator.
     */
    public void appendTranscript(String chatId, String key, ArrayList messages, boolean live) {
        ContentResolver resolver = resolver();
        Chat chat = ChatUtils.getChat(chatId);
        for (Object item : messages) {
            Hashtable m = (Hashtable) item;
            // A message without mtype counts as type 12, the only type treated below as a new
            // operator text.
            int mType = m.containsKey("mtype") ? ChatUtils.asInt(m.get("mtype")) : 12;
            String sender = ChatUtils.asString(m.get("sender"));
            // With no stored chat, no sender counts as the visitor.
            boolean fromVisitor = chat != null && sender != null && sender.equals(chat.getVisitorId());
            Object msg = m.get("msg");
            ContentValues row = new ContentValues();
            row.put("CHATID", chatId);
            row.put("CONVID", ChatUtils.asString(m.get("convid")));
            row.put("MSGID", ChatUtils.asString(m.get("msgid")));
            row.put("SENDER", sender);
            row.put("DNAME", ChatUtils.asString(m.get("dname")));
            row.put("STIME", ChatUtils.asLong(m.get("time")));
            row.put("CTIME", ChatUtils.asLong(m.get("time")));
            row.put("STATUS", MessageStatus.DELIVERED.getCode());
            if (msg instanceof Hashtable) {
                // A file: its details are the message's META, its name the text.
                Hashtable file = (Hashtable) msg;
                String mime = String.valueOf(file.get("content"));
                // The type comes from the MIME type in "content": image 3, video 38, audio 7,
                // anything else 4. A missing content reads as "null" and so gets 4.
                row.put("TYPE", mime.startsWith("image/") ? 3 : mime.startsWith("video/") ? 38 : mime.startsWith("audio/") ? 7 : 4);
                row.put("META", JsonParser.toJson(file));
                row.put("TEXT", ChatUtils.asString(file.get("fName")));
            } else {
                // 1 for the visitor's own text, 2 for anyone else's.
                row.put("TYPE", fromVisitor ? 1 : 2);
                row.put("TEXT", ChatUtils.asString(msg));
            }
            // Updates by msgid and inserts only when no row matched, so a message received twice
            // stays one row.
            if (resolver.update(MessagesTable.CONTENT_URI, row, MessagesTable.BY_MSGID, new String[]{row.getAsString("MSGID")}) == 0) {
                resolver.insert(MessagesTable.CONTENT_URI, row);
            }
            if (live && chat != null && !fromVisitor && mType == 12) {
                ContentValues values = new ContentValues();
                values.put("LAST_TEXT", row.getAsString("TEXT"));
                // The in-memory count goes up too, so several live messages in one batch each add
                // one.
                values.put("UNREAD_COUNT", ++chat.unreadCount);
                // A waiting chat becomes status 2, with this message's display name as the
                // attender.
                if (chat.isWaiting()) {
                    values.put("STATUS", 2);
                    values.put("ATTENDER", row.getAsString("DNAME"));
                }
                resolver.update(ConversationsTable.CONTENT_URI, values, ConversationsTable.BY_CHATID, new String[]{chatId});
            }
        }
        // One broadcast pair per batch, sent after every row is written.
        announce(chatId);
    }

    /**
     * The rows keyed by ackKey take the server's chat id and conversation id; its messages count
     * as sent, and the conversation takes the chat's visitor, state, queue position and start.
     */
    private void takeChat(Hashtable chat, String ackKey) {
        ContentResolver resolver = resolver();
        String chatId = ChatUtils.asString(chat.get("chid"));
        String[] byAck = {ackKey};
        ContentValues sent = new ContentValues();
        sent.put("STATUS", MessageStatus.SENT.getCode());
        // Only messages below SENT are raised, so one already further along keeps its status. This
        // has to run before the CONVID changes, because it finds the rows by ackKey.
        resolver.update(MessagesTable.CONTENT_URI, sent, "CONVID=? AND STATUS<?",
                new String[]{ackKey, String.valueOf(MessageStatus.SENT.getCode())});
        ContentValues ids = new ContentValues();
        ids.put("CHATID", chatId);
        ids.put("CONVID", ChatUtils.asString(chat.get("convid")));
        // The messages take only CHATID and CONVID; the conversation fields are added to ids after
        // this update.
        resolver.update(MessagesTable.CONTENT_URI, ids, MessagesTable.BY_CONVID, byAck);
        ids.put("VISITORID", ChatUtils.asString(chat.get("visitorid")));
        ids.put("STATUS", ChatUtils.asInt(chat.get("status")));
        ids.put("QUEUE_POSITION", ChatUtils.asInt(chat.get("queue_position")));
        ids.put("START_TIME", ChatUtils.asLong(chat.get("stime")));
        // The conversation is still found by its ackKey CONVID, which this update replaces.
        resolver.update(ConversationsTable.CONTENT_URI, ids, ConversationsTable.BY_CONVID, byAck);
        SdkState.setSyncing(false);
        announce(chatId);
    }

    /**
     * "refreshchat" for this chat first, then "refreshchatlist" for the list.
     */
    private static void announce(String chatId) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(AppContext.getInstance().getContext());
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        intent.putExtra("chid", chatId);
        broadcasts.sendBroadcast(intent);
        broadcasts.sendBroadcast(new Intent("receivelivechat").putExtra("message", "refreshchatlist"));
    }

    private static ContentResolver resolver() {
        return AppContext.getInstance().getContext().getContentResolver();
    }
}
