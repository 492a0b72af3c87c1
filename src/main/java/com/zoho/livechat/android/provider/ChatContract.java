package com.zoho.livechat.android.provider;

import android.net.Uri;

/**
 * Names of the local store that ChatStore serves: its authority, and for each table the content
 * URI, the columns and the selections that the SDK uses, plus the message status codes kept in
 * the messages table's STATUS column.
 */
public final class ChatContract {
    /**
     * This must match the authority that the manifest gives ChatStore; otherwise these URIs
     * resolve to no provider.
     */
    public static final String AUTHORITY = "app.sdk.provider";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private ChatContract() {
    }

    /** One row per chat message, keyed by MSGID; read back through ChatMessage2(Cursor). */
    public static final class MessagesTable {
        public static final String TABLE = "messages";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);

        /**
         * _id is the SQLite row id that insert appends to its returned URI. Messages are looked up
         * by MSGID instead.
         */
        public static final String ID = "_id";
        public static final String CHATID = "CHATID";
        public static final String CONVID = "CONVID";
        public static final String SENDER = "SENDER";
        public static final String DNAME = "DNAME";
        public static final String MSGID = "MSGID";
        public static final String TEXT = "TEXT";
        public static final String STIME = "STIME";
        public static final String CTIME = "CTIME";
        public static final String TYPE = "TYPE";
        public static final String STATUS = "STATUS";
        public static final String IS_BOT = "IS_BOT";
        /**
         * RESPONDED_VALUE, META and MSGMETA hold JSON text, or null when the message has none.
         */
        public static final String RESPONDED_VALUE = "RESPONDED_VALUE";
        public static final String META = "META";
        public static final String MSGMETA = "MSGMETA";

        /**
         * Each ? takes its value from the selection args, so ids are never placed into the SQL
         * text.
         */
        public static final String BY_MSGID = "MSGID=?";
        public static final String BY_CONVID = "CONVID=?";
        public static final String BY_CHATID = "CHATID=?";
        /** Args: chat id, SENT's code, then the four upload types 3, 38, 4 and 7. */
        public static final String UNSENT_UPLOADS = "CHATID =? AND  STATUS<=? and ( TYPE=? or TYPE=? or TYPE=? or TYPE=?)";

        private MessagesTable() {
        }
    }

    /** One row per conversation, keyed by CHATID; read back through app.chat.Chat(Cursor). */
    public static final class ConversationsTable {
        public static final String TABLE = "conversations";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);

        public static final String ID = "_id";
        /**
         * For a chat that its first message started and the server has not yet named, this holds
         * "temp_chid" (ChatActivity.TEMP_CHID).
         */
        public static final String CHATID = "CHATID";
        /** Holds the add-visit ack key until the server's conversation id replaces it. */
        public static final String CONVID = "CONVID";
        public static final String VISITORID = "VISITORID";
        public static final String QUESTION = "QUESTION";
        public static final String DEPTID = "DEPTID";
        public static final String ATTENDER = "ATTENDER";
        public static final String ATTENDER_EMAIL = "ATTENDER_EMAIL";
        /** Chat state: 1 waiting, 2 connected, 3 missed, 4 closed, 5 waiting (proactive), 6 triggered, 7 proactive. */
        public static final String STATUS = "STATUS";
        public static final String TYPE = "TYPE";
        public static final String SUBJECT = "SUBJECT";
        public static final String VISITOR_NAME = "VISITOR_NAME";
        public static final String LMSG_JSON = "LMSG_JSON";
        public static final String LAST_TEXT = "LAST_TEXT";
        public static final String UNREAD_COUNT = "UNREAD_COUNT";
        public static final String QUEUE_POSITION = "QUEUE_POSITION";
        public static final String START_TIME = "START_TIME";
        public static final String CHAT_NUMBER = "CHAT_NUMBER";
        public static final String WAIT_TIME = "WAIT_TIME";
        public static final String ATTENDER_IMAGE = "ATTENDER_IMAGE";
        public static final String AVATAR_URL = "AVATAR_URL";
        public static final String IS_BOT = "IS_BOT";
        public static final String SESSION_ID = "SESSION_ID";
        public static final String READ_TIME = "READ_TIME";
        public static final String DRAFT = "DRAFT";

        public static final String BY_CHATID = "CHATID=?";
        public static final String BY_CONVID = "CONVID=?";

        private ConversationsTable() {
        }
    }

    /** One row per help article, keyed by ARTICLE_ID; read back through Article(Cursor). */
    public static final class ArticlesTable {
        public static final String TABLE = "articles";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);
        /**
         * Articles grouped by category: each row has CATEGORY_ID, CATEGORY_NAME and COUNT, as
         * CategorySummary(Cursor) reads them; a selection filters the articles before grouping.
         */
        public static final Uri CATEGORIES_URI = Uri.withAppendedPath(CONTENT_URI, "categories");

        public static final String ID = "_id";
        /**
         * This column is UNIQUE in the schema, so a second insert of the same id fails; saves
         * update first.
         */
        public static final String ARTICLE_ID = "ARTICLE_ID";
        public static final String CATEGORY_ID = "CATEGORY_ID";
        public static final String CATEGORY_NAME = "CATEGORY_NAME";
        public static final String VISITORS_VIEWED = "VISITORS_VIEWED";
        public static final String LIKES = "LIKES";
        public static final String DISLIKES = "DISLIKES";
        public static final String DEPT_ID = "DEPT_ID";
        public static final String CTIME = "CTIME";
        public static final String MTIME = "MTIME";
        public static final String ARTICLE_MESSAGE = "ARTICLE_MESSAGE";
        public static final String ARTICLE_INFO = "ARTICLE_INFO";
        public static final String LATEST_AUTHOR = "LATEST_AUTHOR";
        /**
         * This is 0 by default, 3 once this visitor liked the article and 4 once they disliked it.
         * Votes stay open until it reaches 3 or 4.
         */
        public static final String RATED_TYPE = "RATED_TYPE";
        /** When this device last opened the article (ms), 0 if never: the recent-articles list. */
        public static final String VIEWED_TIME = "VIEWED_TIME";
        /** Only on CATEGORIES_URI rows: the number of articles in the category. */
        public static final String COUNT = "COUNT";

        public static final String BY_ARTICLE_ID = "ARTICLE_ID =? ";
        public static final String BY_CATEGORY_ID = "CATEGORY_ID=?";

        private ArticlesTable() {
        }
    }

    /**
     * Delivery state of a message. Every state before the server has it is at or below SENT,
     * and DELIVERED comes after SENT.
     */
    public enum MessageStatus {
        /**
         * The codes are stored in STATUS, so their order matters. UNSENT_UPLOADS passes SENT (3)
         * to STATUS<=?, which matches codes 0 to 3 and so includes SENT itself.
         */
        SENDING(0), ONPROGRESS(1), NOTSENT(2), SENT(3), DELIVERED(4), FAILURE(5);

        private final int code;

        MessageStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
