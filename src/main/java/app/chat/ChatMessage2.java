/*
 * Holds one chat message and fills it in one of two ways: from explicit values, usually through
 * ChatMessageBuilder, or from a database Cursor row. The Cursor path reads the plain columns
 * directly and parses three JSON text columns. RESPONDED_VALUE becomes a raw Hashtable, META
 * becomes a MessageMeta2 and MSGMETA becomes a BotMessage. Fields are public and also exposed
 * through getters, and setters let callers change status, type, id, time and metadata after
 * creation.
 */
package app.chat;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Hashtable;

import app.helpers.ChatUtils;
import app.json.JsonParser;

public class ChatMessage2 {
    /**
     * Stays -1 unless the message is read from a Cursor, because the value constructor never sets
     * it.
     */
    public int rowId = -1;
    public String convId;
    public String chatId;
    public String sender;
    public String senderName;
    public String msgId;
    public long sendTime;
    public long createTime;
    public int type;
    public String text;
    public int status;
    public boolean isBot;
    public Hashtable responded;
    public MessageMeta2 meta;
    public BotMessage msgMeta;

    /**
     * Stores every argument as given, with no checks, so nulls are kept and the Hashtable and
     * metadata objects are the same instances the caller passed.
     */
    public ChatMessage2(String convId, String chatId, String sender, String senderName , String msgId, long sendTime, long createTime, int type, String text, int status, boolean isBot, Hashtable responded, MessageMeta2 meta, BotMessage msgMeta) {
        this.convId = convId;
        this.chatId = chatId;
        this.sender = sender;
        this.senderName = senderName;
        this.msgId = msgId;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.type = type;
        this.text = text;
        this.status = status;
        this.isBot = isBot;
        this.responded = responded;
        this.meta = meta;
        this.msgMeta = msgMeta;
    }

    public MessageMeta2 getMeta() {
        return meta;
    }

    public String getChatId() {
        return chatId;
    }

    public String getConvId() {
        return convId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getRowId() {
        return rowId;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must move the cursor onto a
     * row first. IS_BOT counts as true only when the column holds exactly 1.
     */
    public ChatMessage2(Cursor data) {
        rowId = data.getInt(data.getColumnIndex("_id"));
        chatId = data.getString(data.getColumnIndex("CHATID"));
        convId = data.getString(data.getColumnIndex("CONVID"));
        sender = data.getString(data.getColumnIndex("SENDER"));
        senderName = data.getString(data.getColumnIndex("DNAME"));
        msgId = data.getString(data.getColumnIndex("MSGID"));
        sendTime = data.getLong(data.getColumnIndex("STIME"));
        createTime = data.getLong(data.getColumnIndex("CTIME"));
        type = data.getInt(data.getColumnIndex("TYPE"));
        status = data.getInt(data.getColumnIndex("STATUS"));
        text = data.getString(data.getColumnIndex("TEXT"));
        isBot = data.getInt(data.getColumnIndex("IS_BOT")) == 1;
        String res = data.getString(data.getColumnIndex("RESPONDED_VALUE"));
        // Each JSON column is parsed in its own try block. Bad JSON, or a value that cannot be
        // cast, only logs the exception and leaves that one field null while the other columns
        // still load.
        try {
            // A null or empty column skips parsing, so responded stays null.
            if (!TextUtils.isEmpty(res)) {
                responded = (Hashtable) JsonParser.parse(res);
            }
        } catch (Exception e2) {
            ChatUtils.logException(e2);
        }
        String metaString = data.getString(data.getColumnIndex("META"));
        try {
            if (!TextUtils.isEmpty(metaString)) {
                Hashtable mMeta = (Hashtable) JsonParser.parse(metaString);
                if (mMeta != null) {
                    meta = new MessageMeta2(mMeta);
                }
            }
        } catch (Exception e2) {
            ChatUtils.logException(e2);
        }

        String msgMetaString = data.getString(data.getColumnIndex("MSGMETA"));
        try {
            if (!TextUtils.isEmpty(msgMetaString)) {
                Hashtable mMeta = (Hashtable) JsonParser.parse(msgMetaString);
                if (mMeta != null) {
                    msgMeta = new BotMessage(mMeta);
                }
            }
        } catch (Exception e2) {
            ChatUtils.logException(e2);
        }
    }

    public BotMessage getMsgMeta() {
        return msgMeta;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getType() {
        return type;
    }

    public Hashtable getResponded() {
        return responded;
    }

    public String getSender() {
        return sender;
    }

    public int getStatus() {
        return status;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getText() {
        return text;
    }

    public boolean isBot() {
        return isBot;
    }

    /**
     * True only when bot metadata exists, is a form message and carries a suggestions list; a form
     * message without suggestions counts as incomplete.
     */
    public boolean hasCompleteMsgMeta() {
        BotMessage botMessage = getMsgMeta();
        return botMessage != null && (botMessage.isFormMsg() && botMessage.getSuggestions() != null);
    }

    /**
     * Checks the isBot flag first, so a non-bot message returns false even when its bot metadata
     * has an input card with options.
     */
    public boolean isBotWithMeta() {
        if (this.isBot()) {
            BotMessage botMessage = this.getMsgMeta();
            return botMessage != null && (botMessage.getInputCard() != null && botMessage.getInputCard().getOptions() != null);
        }
        return false;
    }

    /**
     * These setters only replace the reference or value; nothing is re-serialized or written back
     * to storage here.
     */
    public void setMeta(MessageMeta2 meta) {
        this.meta = meta;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMsgMeta(BotMessage msgMeta) {
        this.msgMeta = msgMeta;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setResponded(Hashtable responded) {
        this.responded = responded;
    }


    public void setStatus(int status) {
        this.status = status;
    }

}
