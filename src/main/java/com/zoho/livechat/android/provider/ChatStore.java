/*
 * Stores chat messages, conversations and help articles in a SQLite database behind a
 * ContentProvider. Incoming URIs are mapped by MATCHER and table() to one table, and query,
 * insert, update and delete run against it. Each write then notifies observers of that URI, and
 * query registers its cursor for those notifications so lists reload. The articles categories URI
 * is answered with a grouped count over the articles table. The save methods on INSTANCE go
 * through a ContentResolver: an update by key, then an insert when no row matched. They are
 * therefore answered by the provider the system created from the manifest.
 */
package com.zoho.livechat.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zoho.livechat.android.provider.ChatContract.ArticlesTable;
import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;

import app.chat.Article;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.json.JsonParser;

/**
 * The SDK's local store: a ContentProvider over one SQLite database with the messages,
 * conversations and articles tables that ChatContract names. INSTANCE holds the save steps that
 * the SDK runs through a ContentResolver; the provider that answers them is the one that the
 * system creates from the manifest.
 */
public class ChatStore extends ContentProvider {
    /**
     * A plain instance without a database of its own: its save methods only use the
     * ContentResolver they are handed.
     */
    public static final ChatStore INSTANCE = new ChatStore();

    private static final int MESSAGES = 1;
    private static final int CONVERSATIONS = 2;
    private static final int ARTICLES = 3;
    private static final int CATEGORIES = 4;
    /**
     * Only the bare table paths and the categories path are registered. A row URI such as the
     * …/messages/12 that insert returns matches none of them.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ChatContract.AUTHORITY, MessagesTable.TABLE, MESSAGES);
        MATCHER.addURI(ChatContract.AUTHORITY, ConversationsTable.TABLE, CONVERSATIONS);
        MATCHER.addURI(ChatContract.AUTHORITY, ArticlesTable.TABLE, ARTICLES);
        MATCHER.addURI(ChatContract.AUTHORITY, ArticlesTable.TABLE + "/categories", CATEGORIES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens or creates chatstore.db on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        helper = new Database(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        if (MATCHER.match(uri) == CATEGORIES) {
            // The caller's projection is ignored here. Rows are grouped by CATEGORY_ID, and each
            // carries the category's name and its article count. The selection is applied as
            // WHERE, before the grouping.
            String[] columns = {ArticlesTable.CATEGORY_ID, ArticlesTable.CATEGORY_NAME, "COUNT(*) AS " + ArticlesTable.COUNT};
            cursor = db.query(ArticlesTable.TABLE, columns, selection, selectionArgs, ArticlesTable.CATEGORY_ID, null, sortOrder);
        } else {
            cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        // Pairs with changed(): a notifyChange on this URI tells the cursor's observers that its
        // data is stale.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Reports a directory type per table, e.g.
        // vnd.android.cursor.dir/app.sdk.provider.messages; the categories URI reports the
        // articles table.
        return "vnd.android.cursor.dir/" + ChatContract.AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be added, for example a second row
        // with an existing ARTICLE_ID in the UNIQUE column. Then null is returned and no observer
        // is notified.
        if (id < 0) {
            return null;
        }
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Observers are only notified when at least one row actually changed.
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    /** Saves every column of the message's row (matched by MSGID), adding it when it is new. */
    public void updateMessage(ContentResolver resolver, ChatMessage2 message) {
        // Column names are written as literals here, so they must stay equal to the MessagesTable
        // constants and the CREATE TABLE statement below.
        ContentValues values = new ContentValues();
        values.put("CHATID", message.chatId);
        values.put("CONVID", message.convId);
        values.put("SENDER", message.sender);
        values.put("DNAME", message.senderName);
        values.put("MSGID", message.msgId);
        values.put("TEXT", message.text);
        values.put("STIME", message.sendTime);
        values.put("CTIME", message.createTime);
        values.put("TYPE", message.type);
        values.put("STATUS", message.status);
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        values.put("IS_BOT", message.isBot ? 1 : 0);
        // Nested values are stored as JSON text, or as null when the message has none.
        values.put("RESPONDED_VALUE", message.responded == null ? null : JsonParser.toJson(message.responded));
        values.put("META", message.meta == null ? null : JsonParser.toJson(message.meta.toMap()));
        values.put("MSGMETA", message.msgMeta == null ? null : JsonParser.toJson(message.msgMeta.toHashtable()));
        upsert(resolver, MessagesTable.CONTENT_URI, values, MessagesTable.BY_MSGID, message.msgId);
    }

    /** Saves the article (matched by ARTICLE_ID), keeping its stored rating and viewed time. */
    public void insertArticle(ContentResolver resolver, Article article) {
        upsert(resolver, ArticlesTable.CONTENT_URI, article.toContentValues(), ArticlesTable.BY_ARTICLE_ID, article.getArticleId());
    }

    /** Saves the conversation row of this chat (matched by CHATID), adding it when it is new. */
    public void updateConversation(ContentResolver resolver, Chat chat) {
        upsert(resolver, ConversationsTable.CONTENT_URI, chat.toContentValues(), ConversationsTable.BY_CHATID, chat.getChatId());
    }

    private static void upsert(ContentResolver resolver, Uri uri, ContentValues values, String selection, String key) {
        // The update runs first; when no row has the key it returns 0, and the same values are
        // then inserted as a new row.
        if (resolver.update(uri, values, selection, new String[]{key}) == 0) {
            resolver.insert(uri, values);
        }
    }

    private void changed(Uri uri) {
        // A null observer means every observer registered for this URI is told, including cursors
        // returned by query.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MESSAGES:
                return MessagesTable.TABLE;
            case CONVERSATIONS:
                return ConversationsTable.TABLE;
            case ARTICLES:
            case CATEGORIES:
                return ArticlesTable.TABLE;
            default:
                // Any other URI, including a row URI carrying an id, is rejected with
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    private static final class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // Version 1 of chatstore.db; onCreate builds the three tables only when the database
            // does not exist yet.
            super(context, "chatstore.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + MessagesTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "CHATID TEXT, CONVID TEXT, SENDER TEXT, DNAME TEXT, MSGID TEXT, TEXT TEXT, "
                    + "STIME INTEGER, CTIME INTEGER, TYPE INTEGER, STATUS INTEGER, IS_BOT INTEGER, "
                    + "RESPONDED_VALUE TEXT, META TEXT, MSGMETA TEXT)");
            db.execSQL("CREATE TABLE " + ConversationsTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "CHATID TEXT, CONVID TEXT, VISITORID TEXT, QUESTION TEXT, DEPTID TEXT, ATTENDER TEXT, "
                    + "ATTENDER_EMAIL TEXT, STATUS INTEGER, TYPE INTEGER, SUBJECT TEXT, VISITOR_NAME TEXT, "
                    + "LMSG_JSON TEXT, LAST_TEXT TEXT, UNREAD_COUNT INTEGER, QUEUE_POSITION INTEGER, "
                    + "START_TIME INTEGER, CHAT_NUMBER TEXT, WAIT_TIME INTEGER, ATTENDER_IMAGE TEXT, "
                    + "AVATAR_URL TEXT, IS_BOT INTEGER, SESSION_ID TEXT, READ_TIME INTEGER, DRAFT TEXT)");
            // ARTICLE_ID is UNIQUE, so each article has one row. RATED_TYPE and VIEWED_TIME
            // default to 0 when an insert leaves them out.
            db.execSQL("CREATE TABLE " + ArticlesTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ARTICLE_ID TEXT UNIQUE, CATEGORY_ID TEXT, CATEGORY_NAME TEXT, VISITORS_VIEWED INTEGER, "
                    + "LIKES INTEGER, DISLIKES INTEGER, DEPT_ID TEXT, CTIME INTEGER, MTIME INTEGER, "
                    + "ARTICLE_MESSAGE TEXT, ARTICLE_INFO TEXT, LATEST_AUTHOR TEXT, "
                    + "RATED_TYPE INTEGER DEFAULT 0, VIEWED_TIME INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
