/*
 * Maps one row of the conversations table to public fields and back. The Cursor constructor reads
 * each column by name, and toContentValues writes the same names, so a Chat that is read, changed
 * and written back keeps every column it read. The state codes 1 and 5 that isWaiting tests are
 * the ones Callback turns into 3 when a waiting session is marked missed. Most fields are public,
 * so callers can set them directly as well as through the two setters.
 */
package app.chat;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One conversation as the local store's conversations table holds it. It is read from a Cursor
 * row and written back with ChatStore.updateConversation, which matches the row by CHATID.
 */
public class Chat {
    /**
     * Key of the row. ConversationsFragment passes it to the chat screen as the "chid" extra when
     * a row is tapped.
     */
    public String chatId;
    /** The add-visit ack key until the server's conversation id replaces it. */
    public String convId;
    public String visitorId;
    public String question;
    public String deptId;
    public String attenderName;
    public String attenderEmail;
    /** 1 waiting, 2 connected, 3 missed, 4 closed, 5 waiting (proactive), 6 triggered, 7 proactive. */
    public int state;
    public int type;
    public String subject;
    public String visitorName;
    /**
     * Stored in the LMSG_JSON column, apart from the plain lastText.
     */
    public String msgJson;
    public String lastText;
    public int unreadCount;
    /**
     * Read from and written to the QUEUE_POSITION column, not a column named after the field.
     */
    public int waitCount;
    public long startTime;
    public String chatNumber;
    public long waitTime;
    /**
     * Stored in ATTENDER_IMAGE. avatarUrl has its own AVATAR_URL column.
     */
    public String image;
    public String avatarUrl;
    public boolean isBot;
    /**
     * The key Callback uses to mark every conversation of this session that is still waiting as
     * missed.
     */
    public String sessionId;
    public long readTime;
    public String draft;

    /**
     * The Cursor must already sit on a row that holds every column of the table.
     */
    public Chat(Cursor data) {
        chatId = data.getString(data.getColumnIndex("CHATID"));
        convId = data.getString(data.getColumnIndex("CONVID"));
        visitorId = data.getString(data.getColumnIndex("VISITORID"));
        question = data.getString(data.getColumnIndex("QUESTION"));
        deptId = data.getString(data.getColumnIndex("DEPTID"));
        attenderName = data.getString(data.getColumnIndex("ATTENDER"));
        attenderEmail = data.getString(data.getColumnIndex("ATTENDER_EMAIL"));
        state = data.getInt(data.getColumnIndex("STATUS"));
        type = data.getInt(data.getColumnIndex("TYPE"));
        subject = data.getString(data.getColumnIndex("SUBJECT"));
        visitorName = data.getString(data.getColumnIndex("VISITOR_NAME"));
        msgJson = data.getString(data.getColumnIndex("LMSG_JSON"));
        lastText = data.getString(data.getColumnIndex("LAST_TEXT"));
        unreadCount = data.getInt(data.getColumnIndex("UNREAD_COUNT"));
        waitCount = data.getInt(data.getColumnIndex("QUEUE_POSITION"));
        startTime = data.getLong(data.getColumnIndex("START_TIME"));
        chatNumber = data.getString(data.getColumnIndex("CHAT_NUMBER"));
        waitTime = data.getLong(data.getColumnIndex("WAIT_TIME"));
        image = data.getString(data.getColumnIndex("ATTENDER_IMAGE"));
        avatarUrl = data.getString(data.getColumnIndex("AVATAR_URL"));
        // Only a stored 1 counts as a bot. A 0 or any other number reads as false.
        isBot = data.getInt(data.getColumnIndex("IS_BOT")) == 1;
        sessionId = data.getString(data.getColumnIndex("SESSION_ID"));
        readTime = data.getLong(data.getColumnIndex("READ_TIME"));
        draft = data.getString(data.getColumnIndex("DRAFT"));
    }

    /**
     * Builds the full column set from the fields, under the same names the constructor reads.
     * Passing it to an update therefore rewrites every column of the matched row, not just the
     * changed ones. isBot goes back as 1 or 0, so a row that held some other number comes back as
     * 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("CHATID", chatId);
        values.put("CONVID", convId);
        values.put("VISITORID", visitorId);
        values.put("QUESTION", question);
        values.put("DEPTID", deptId);
        values.put("ATTENDER", attenderName);
        values.put("ATTENDER_EMAIL", attenderEmail);
        values.put("STATUS", state);
        values.put("TYPE", type);
        values.put("SUBJECT", subject);
        values.put("VISITOR_NAME", visitorName);
        values.put("LMSG_JSON", msgJson);
        values.put("LAST_TEXT", lastText);
        values.put("UNREAD_COUNT", unreadCount);
        values.put("QUEUE_POSITION", waitCount);
        values.put("START_TIME", startTime);
        values.put("CHAT_NUMBER", chatNumber);
        values.put("WAIT_TIME", waitTime);
        values.put("ATTENDER_IMAGE", image);
        values.put("AVATAR_URL", avatarUrl);
        values.put("IS_BOT", isBot ? 1 : 0);
        values.put("SESSION_ID", sessionId);
        values.put("READ_TIME", readTime);
        values.put("DRAFT", draft);
        return values;
    }

    public String getChatId() {
        return chatId;
    }

    public String getConversationId() {
        return convId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getQuestion() {
        return question;
    }

    public String getDepartmentId() {
        return deptId;
    }

    public String getAttenderName() {
        return attenderName;
    }

    public String getAttenderEmail() {
        return attenderEmail;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public String getMsgJson() {
        return msgJson;
    }

    public String getLastText() {
        return lastText;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** True while the chat waits for an operator (states 1 and 5). */
    public boolean isWaiting() {
        return state == 1 || state == 5;
    }

    public int getWaitCount() {
        return waitCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getChatNumber() {
        return chatNumber;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public String getImage() {
        return image;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isBot() {
        return isBot;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The Long is unboxed into the long field, so a null argument throws NullPointerException. The
     * new value reaches the store only once toContentValues is written back.
     */
    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    /**
     * Changes only this object. Nothing is saved until the values are written back through
     * toContentValues.
     */
    public void setDraft(String draft) {
        this.draft = draft;
    }
}
