package app.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentValues;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.provider.ChatContract.ArticlesTable;
import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;
import com.zoho.livechat.android.listeners.OpenArticleListener;


import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import app.chat.Article;
import app.chat.BotMessage;
import app.chat.CategorySummary;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.AppContext;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.json.JsonParser;

/**
 * Shared helpers of the SDK, all static, by section: logging, value conversion, identity and
 * settings read from the preferences, HTTP, the local store.
 */
public final class ChatUtils {

    /** Preference keys that the start-up call writes. */
    public static final String PREF_APP_KEY = "appkey";
    public static final String PREF_ACCESS_KEY = "accesskey";
    public static final String PREF_APP_ID = "app_id";

    /**
     * Sent on every request as X-SDK-Version and X-SDK-Version-Name.
     */
    public static final int SDK_VERSION_CODE = 1;
    public static final String SDK_VERSION_NAME = "1.0.0";

    private ChatUtils() {
    }

    // ---- logging

    /**
     * Debug log, written only in debug mode.
     */
    public static void log(String message) {
        if (SdkState.isDebugMode()) {
            Log.d(AppPrefs.getLogTag(), message);
        }
    }

    public static void logException(Throwable e) {
        // String.valueOf turns a null message into "null". Unlike log, this writes in every mode.
        Log.e(AppPrefs.getLogTag(), String.valueOf(e.getMessage()), e);
    }

    // ---- value conversion (parsed JSON values: String, Integer, Long, Double, Boolean or null)

    /**
     * The value as text; null stays null.
     */
    public static String asString(Object value) {
        return value != null ? value.toString() : null;
    }

    /**
     * A number, or text holding one, as int; anything else gives 0.
     */
    public static int asInt(Object value) {
        // Keeps the low 32 bits of the long, so 4294967297 becomes 1.
        return (int) asLong(value);
    }

    /**
     * A number, or text holding one, as long; anything else gives 0.
     */
    public static long asLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    // This is the fallback for decimal text: "12.9" gives 12, "-1.5" gives -1 and
                    // "1e3" gives 1000, since the cast drops the fraction. Text beyond long's
                    // range gives Long.MAX_VALUE or Long.MIN_VALUE.
                    return (long) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * True for Boolean.TRUE and for the text "true" in any case.
     */
    public static boolean asBoolean(Object value) {
        // "TRUE" gives true, while "1", "yes" and null give false.
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString());
    }

    /**
     * Null, or nothing but white space.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * A whole or decimal number, optionally negative, with nothing around it.
     */
    public static boolean isNumeric(String text) {
        // Rejects "1.", ".5", "+1" and "1e3".
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    // ---- views

    /**
     * Opens the soft keyboard for the focused field of this screen.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This toggles: when the keyboard is already shown, the call hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * The theme's touch ripple as the view's background.
     */
    public static void applyRippleBackground(View view) {
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        view.setBackgroundResource(value.resourceId);
    }

    /**
     * Server text ready for display: HTML entities and line breaks decoded; null stays null.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        // "&amp;" is decoded last, so "&amp;lt;" becomes the text "&lt;" and not "<". Decoding it
        // earlier would decode such text twice.
        return text.replaceAll("(?i)<br\\s*/?>", "\n")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&#x27;", "'")
                .replace("&amp;", "&");
    }

    /**
     * The url-encoded form of params (UTF-8); a null value is sent empty.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value is sent as "key=" with nothing after it. URLEncoder writes a space
                // as "+".
                sb.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    // ---- identity and settings, from the SDK preferences

    private static String pref(String key) {
        SharedPreferences prefs = AppPrefs.getPreferences();
        return prefs != null ? prefs.getString(key, null) : null;
    }

    /**
     * The app's name on the server, the first part of every visitor URL.
     */
    public static String getScreenName() {
        return pref("screenname");
    }

    public static String getAppId() {
        return pref(PREF_APP_ID);
    }

    public static String getAppKey() {
        return pref(PREF_APP_KEY);
    }

    public static String getAccessKey() {
        return pref(PREF_ACCESS_KEY);
    }

    /**
     * The socket session's id, null when there is none.
     */
    public static String getSessionId() {
        return pref("sid");
    }

    public static String getEmbedUserName() {
        return pref("embeduname");
    }

    /**
     * The visitor's anonymous id, made by the start-up call.
     */
    public static String getAnnonId() {
        return pref("annonid");
    }

    public static String getVisitorName() {
        return pref("livechatname");
    }

    /**
     * A placeholder name ("Guest", "Visitor 12"), not one the visitor gave.
     */
    public static boolean isGuestName(String name) {
        // Matches "Guest", "visitor_12", "Visitor 12" and "guest7" in any case. "Guest User" is
        // not a placeholder.
        return name != null && name.trim().matches("(?i)(guest|visitor)[ _-]?\\d*");
    }

    /**
     * The visitor ids the host app's web tracking gave, sent with a new chat; null when unset.
     */
    public static String getUvid() {
        return pref("uvid");
    }

    public static String getLsid() {
        return pref("lsid");
    }

    public static String getAvuid() {
        return pref("avuid");
    }

    public static String getCvuid() {
        return pref("cvuid");
    }

    public static String getZldp() {
        return pref("_zldp");
    }

    public static String getPlatform() {
        return "Android";
    }

    public static int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    public static String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    /**
     * The app's chat settings (pref "android_channel"), empty before they are loaded.
     */
    public static Hashtable getChannel() {
        String json = pref("android_channel");
        // Each call parses the stored JSON again and returns a new table, so writing to it changes
        // nothing that is stored.
        Hashtable channel = json != null ? (Hashtable) JsonParser.parse(json) : null;
        return channel != null ? channel : new Hashtable();
    }

    /**
     * Whether the app's settings have been loaded from the server.
     */
    public static boolean isReady() {
        // The screen name is taken as the sign that settings were loaded.
        return getScreenName() != null;
    }

    /**
     * Whether visitors may wait in a queue for a busy operator.
     */
    public static boolean isQueueEnabled() {
        return asBoolean(getChannel().get("queue_enabled"));
    }

    /**
     * Forgets the socket session, so the next connection starts a new one.
     */
    public static void clearSessionData() {
        SharedPreferences prefs = AppPrefs.getPreferences();
        if (prefs != null) {
            // apply changes memory at once and writes to disk later, so the next read already sees
            // no session.
            prefs.edit().remove("sid").remove("stime").remove("wmsid").apply();
        }
    }

    /**
     * A channel setting that is true or "true".
     */
    private static boolean channelFlag(String key) {
        return asBoolean(getChannel().get(key));
    }

    // ---- help centre: settings of the channel ("android_channel")

    /**
     * Whether the help section opens on the list of categories (else on all articles).
     */
    public static boolean isHomeEnabled() {
        return channelFlag("home_enabled");
    }

    public static String getChatTitle() {
        return asString(getChannel().get("chat_title"));
    }

    /**
     * Whether the app has a help centre to fetch.
     */
    public static boolean canFetchArticles() {
        return channelFlag("articles_enabled") && getScreenName() != null;
    }

    /**
     * Whether the help screens may offer a chat when they have nothing to show.
     */
    public static boolean isChatPromptEnabled() {
        return channelFlag("chat_prompt_enabled");
    }

    /**
     * Whether chats are taken at all at this time.
     */
    public static boolean isPromptAllowed() {
        return channelFlag("chat_enabled");
    }

    /**
     * Whether some operator is online (pref "embedstatus").
     */
    public static boolean isAgentOnline() {
        SharedPreferences prefs = AppPrefs.getPreferences();
        // Returns false when the flag was never written or there are no preferences.
        return prefs != null && prefs.getBoolean("embedstatus", false);
    }

    /**
     * Whether the app shows a message to visitors while no one is online.
     */
    public static boolean hasOfflineMessage() {
        String text = asString(getChannel().get("offline_message"));
        // An empty text counts as no message, but text of spaces counts as one.
        return text != null && !text.isEmpty();
    }

    public static boolean showFooterAlways() {
        return channelFlag("show_footer_always");
    }

    public static CharSequence getFooterText(Context context) {
        String text = asString(getChannel().get("footer_text"));
        // A missing setting gives the empty text, never null.
        return text != null ? text : "";
    }

    // ---- help centre: the stored categories and articles

    /**
     * The categories with their article counts, as the last sync kept them (pref
     * "article_categories"); empty before it.
     */
    public static ArrayList<CategorySummary> getCategorySummaries() {
        ArrayList<CategorySummary> list = new ArrayList<>();
        String json = pref("article_categories");
        Object data = json != null ? JsonParser.parse(json) : null;
        // Anything but a JSON array, including nothing stored, gives an empty list.
        if (data instanceof ArrayList) {
            for (Object item : (ArrayList) data) {
                list.add(new CategorySummary((Hashtable) item));
            }
        }
        return list;
    }

    private static ContentResolver resolver() {
        return AppContext.getInstance().getContext().getContentResolver();
    }

    /**
     * The stored articles of a category, or of all categories for null, in the order received.
     */
    public static ArrayList<Article> getArticles(String categoryId) {
        ArrayList<Article> list = new ArrayList<>();
        Cursor cursor = resolver().query(ArticlesTable.CONTENT_URI, null, categoryId != null ? ArticlesTable.BY_CATEGORY_ID : null,
                categoryId != null ? new String[]{categoryId} : null, ArticlesTable.ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Article(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * One stored article, or null.
     */
    public static Article getArticle(String articleId) {
        Article article = null;
        Cursor cursor = resolver().query(ArticlesTable.CONTENT_URI, null, ArticlesTable.BY_ARTICLE_ID, new String[]{articleId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                article = new Article(cursor);
            }
            cursor.close();
        }
        return article;
    }

    /**
     * Removes the stored articles of a category, or all of them for null.
     */
    public static void deleteArticles(String categoryId) {
        resolver().delete(ArticlesTable.CONTENT_URI, categoryId != null ? ArticlesTable.BY_CATEGORY_ID : null,
                categoryId != null ? new String[]{categoryId} : null);
    }

    /**
     * Whether some stored article is in this category.
     */
    public static boolean hasCategory(String categoryId) {
        // With null, this is true when any article at all is stored.
        return !getArticles(categoryId).isEmpty();
    }

    /**
     * The ids of the articles opened on this device, newest first (pref "recent_articles").
     */
    private static ArrayList<Object> recentArticleIds() {
        String json = pref("recent_articles");
        Object ids = json != null ? JsonParser.parse(json) : null;
        return ids instanceof ArrayList ? (ArrayList<Object>) ids : new ArrayList<>();
    }

    /**
     * Puts the article first in the recently viewed list, which keeps the last five.
     */
    public static void markArticleViewed(String articleId) {
        ArrayList<Object> ids = recentArticleIds();
        // Removing first keeps each id once. With [a, b, c, d, e], viewing c gives [c, a, b, d, e]
        // and viewing f gives [f, a, b, c, d].
        ids.remove(articleId);
        ids.add(0, articleId);
        while (ids.size() > 5) {
            ids.remove(ids.size() - 1);
        }
        AppPrefs.getPreferences().edit().putString("recent_articles", JsonParser.toJson(ids)).apply();
    }

    /**
     * The recently viewed articles that are stored, newest first; never null.
     */
    public static ArrayList<Article> getRecentArticles() {
        ArrayList<Article> list = new ArrayList<>();
        // Ids whose article is no longer stored are skipped here but stay in the saved list.
        for (Object id : recentArticleIds()) {
            Article article = getArticle(asString(id));
            if (article != null) {
                list.add(article);
            }
        }
        return list;
    }

    // ---- conversations

    private static Chat queryChat(String selection, String[] args) {
        Chat chat = null;
        // Sorted by highest ID first, so the first row is the most recently inserted conversation.
        Cursor cursor = resolver().query(ConversationsTable.CONTENT_URI, null, selection, args, ConversationsTable.ID + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                chat = new Chat(cursor);
            }
            cursor.close();
        }
        return chat;
    }

    /**
     * The visitor's latest conversation, or null when there is none.
     */
    public static Chat getCurrentChat() {
        return queryChat(null, null);
    }

    /**
     * Whether the latest conversation was closed (state 4).
     */
    public static boolean isChatEnded() {
        Chat chat = getCurrentChat();
        return chat != null && chat.getState() == 4;
    }

    /**
     * Whether a chat can be opened: the given one is still going, or an operator is online.
     */
    public static boolean isChatAvailable(Chat chat) {
        // States 3 and 4 count as over. For a null or finished chat, only isAgentOnline decides.
        return (chat != null && chat.getState() != 3 && chat.getState() != 4) || isAgentOnline();
    }

    /**
     * The unread messages of a conversation, as stored.
     */
    public static int getUnreadCountFor(String chatId) {
        Chat chat = getChat(chatId);
        return chat != null ? chat.getUnreadCount() : 0;
    }

    /**
     * How long (s) a waiting chat waits for an operator before it is reported; 0 for no limit.
     */
    public static long getProactiveTimeout() {
        return asLong(getChannel().get("proactive_timeout"));
    }

    /**
     * Whether a proactive chat (pref "proactive_chid") is waiting under a time limit.
     */
    public static boolean isProactiveActive() {
        // A proactive chat without a time limit does not count as active.
        return pref("proactive_chid") != null && getProactiveTimeout() > 0;
    }

    /**
     * Seconds left of timeoutSeconds since startTime (ms), never below 0.
     */
    public static int calculateRemainingSeconds(long startTime, int timeoutSeconds) {
        // Elapsed time counts in whole seconds, rounded down, so 59.9 s counts as 59. With
        // startTime 70 s ago and a 60 s timeout, left is -10 and 0 is returned.
        long left = timeoutSeconds - (System.currentTimeMillis() - startTime) / 1000;
        return (int) Math.max(0, left);
    }

    // ---- display

    /**
     * A copy of the drawable, tinted with color.
     */
    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, drawableId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Tells the host app of an SDK event (such as "OPERATOR_ONLINE"): a local broadcast
     * "chatevent" with the extra "event", and "data" and "extra" as text when given.
     */
    public static void triggerEvent(String event, Object data, Object extra) {
        Intent intent = new Intent("chatevent").putExtra("event", event);
        if (data != null) {
            intent.putExtra("data", data.toString());
        }
        if (extra != null) {
            intent.putExtra("extra", extra.toString());
        }
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
    }

    // ---- HTTP

    /**
     * Adds the headers every SDK request carries and returns the same connection.
     */
    public static HttpURLConnection prepareConnection(HttpURLConnection conn) {
        conn.setRequestProperty("X-Pex-Agent", AppPrefs.getPexAgent());
        // These keys are sent only once the start-up call has stored them.
        if (getAppKey() != null) {
            conn.setRequestProperty("X-appkey", getAppKey());
        }
        if (getAccessKey() != null) {
            conn.setRequestProperty("X-accesskey", getAccessKey());
        }
        // The bundle id header is left out when AppContext has no instance yet.
        if (AppContext.getInstance() != null) {
            conn.setRequestProperty("X-bundleid", AppContext.getInstance().getContext().getPackageName());
        }
        conn.setRequestProperty("X-SDK-Version", String.valueOf(getSdkVersionCode()));
        conn.setRequestProperty("X-SDK-Version-Name", getSdkVersionName());
        conn.setRequestProperty("X-SDK-Platform", getPlatform());
        conn.setRequestProperty("X-SDK-Channel", "android");
        return conn;
    }

    // ---- views

    /**
     * Closes the soft keyboard of the window that shows the view.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- the local store

    /**
     * The stored conversation with this chat id, or null.
     */
    public static Chat getChat(String chatId) {
        // A null cursor is allowed here, because try-with-resources skips close for a null
        // resource.
        try (Cursor c = query(ConversationsTable.CONTENT_URI, ConversationsTable.BY_CHATID, chatId)) {
            return c != null && c.moveToFirst() ? new Chat(c) : null;
        }
    }

    /**
     * The stored message with this message id, or null.
     */
    public static ChatMessage2 getMessage(String msgId) {
        try (Cursor c = query(MessagesTable.CONTENT_URI, MessagesTable.BY_MSGID, msgId)) {
            return c != null && c.moveToFirst() ? new ChatMessage2(c) : null;
        }
    }

    /**
     * The visitor id that the server gave this chat, or null.
     */
    public static String getVisitorId(String chatId) {
        Chat chat = getChat(chatId);
        return chat != null ? chat.getVisitorId() : null;
    }

    /**
     * Whether a stored chat is waiting for an operator or talking with one.
     */
    public static boolean isConversationActive() {
        try (Cursor c = resolver().query(ConversationsTable.CONTENT_URI, null, "STATUS=? OR STATUS=?", new String[]{"1", "2"}, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    /**
     * Stores the row of a message that is still being typed: who sends it and when (msgTime is
     * also its message id), without its text, which the full message brings later (matched by
     * MSGID).
     */
    public static void addMessage(String convId, String chatId, long msgTime, String sender, String senderName, BotMessage meta, boolean isBot) {
        ContentValues values = new ContentValues();
        values.put(MessagesTable.CONVID, convId);
        values.put(MessagesTable.CHATID, chatId);
        // The message id is msgTime as text, so the full message finds this row by it. Two rows
        // stored with the same msgTime get the same MSGID.
        values.put(MessagesTable.MSGID, String.valueOf(msgTime));
        values.put(MessagesTable.SENDER, sender);
        values.put(MessagesTable.DNAME, senderName);
        values.put(MessagesTable.STIME, msgTime);
        values.put(MessagesTable.CTIME, msgTime);
        values.put(MessagesTable.IS_BOT, isBot ? 1 : 0);
        if (meta != null) {
            values.put(MessagesTable.MSGMETA, JsonParser.toJson(meta.toHashtable()));
        }
        resolver().insert(MessagesTable.CONTENT_URI, values);
    }

    /**
     * Gives the stored conversation its latest message text and that message's time.
     */
    public static void syncConversation(String chatId) {
        // Rows with no TEXT, such as those addMessage stores while a message is typed, are
        // skipped. The newest row by STIME wins.
        try (Cursor c = resolver().query(MessagesTable.CONTENT_URI, null, "CHATID=? AND TEXT IS NOT NULL", new String[]{chatId}, "STIME DESC")) {
            if (c != null && c.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(ConversationsTable.LAST_TEXT, c.getString(c.getColumnIndex(MessagesTable.TEXT)));
                values.put(ConversationsTable.WAIT_TIME, c.getLong(c.getColumnIndex(MessagesTable.STIME)));
                resolver().update(ConversationsTable.CONTENT_URI, values, ConversationsTable.BY_CHATID, new String[]{chatId});
            }
        }
    }

    /**
     * The first stored message of the chat (the question that opens it), or null.
     */
    public static ChatMessage2 findMessage(String chatId) {
        // Sorted by lowest ID first, so this is the earliest inserted message of the chat.
        try (Cursor c = resolver().query(MessagesTable.CONTENT_URI, null, MessagesTable.BY_CHATID, new String[]{chatId}, MessagesTable.ID + " ASC")) {
            return c != null && c.moveToFirst() ? new ChatMessage2(c) : null;
        }
    }

    private static Cursor query(Uri uri, String selection, String arg) {
        return AppContext.getInstance().getContext().getContentResolver().query(uri, null, selection, new String[]{arg}, null);
    }

    // ---- the chat screen's rows

    /**
     * Never null; for a missing entry, the empty text.
     */
    public static String toStringOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The sender id as rows compare it (null compares as empty).
     */
    public static String normalizeSender(String sender) {
        return sender == null ? "" : sender;
    }

    /**
     * Whether operator rows keep a column for their avatar (channel setting "show_avatar").
     */
    public static boolean isAvatarShown() {
        return asBoolean(getChannel().get("show_avatar"));
    }

    /**
     * Whether rows show the sender's name (false when the channel setting "hide_sender_name" is
     * on).
     */
    public static boolean canShowMessages() {
        return !asBoolean(getChannel().get("hide_sender_name"));
    }

    /**
     * The day of a row: the "today" label for today, else day/month/year.
     */
    public static String getDateLabel(Context context, long time) {
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String label = day.format(new Date(time));
        // Compares formatted days in the device's time zone, so "today" changes at local midnight.
        return label.equals(day.format(new Date())) ? context.getString(StringRes.today) : label;
    }

    public static String getTimeLabel(long time) {
        // Uses a twelve-hour clock with a marker, so 14:05 reads "02:05 PM" in English.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    /**
     * The text of a message status code that the server gave without its own text.
     */
    public static String getStatusLabel(Context context, int statusCode) {
        return String.valueOf(statusCode);
    }

    /**
     * The chat's rating (1 to 3) as a line for its row.
     */
    public static CharSequence getActionText(Context context, int rating) {
        String[] names = {"sad", "neutral", "happy"};
        // Rating 2 fills in "neutral". A rating outside 1 to 3 is shown as its number.
        return context.getString(StringRes.ratingGiven, rating >= 1 && rating <= 3 ? names[rating - 1] : String.valueOf(rating));
    }

    public static CharSequence getRatingText(Chat chat, Context context) {
        return context.getString(StringRes.ratingThanks);
    }

    public static CharSequence getDefaultText(Chat chat, Context context) {
        return context.getString(StringRes.ratingPrompt);
    }

    /**
     * A byte count as text, e.g. "12.5 KB".
     */
    public static String formatFileSize(String bytes) {
        // "12800" gives "12.5 KB" and "1023" gives "1023 B". Text that is not a number counts as
        // 0. Units stop at GB, so 2 TB reads "2048.0 GB". A decimal count below 1024 loses its
        // fraction: "1.5" gives "1 B".
        double size = bytes == null || !isNumeric(bytes) ? 0 : Double.parseDouble(bytes);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * A media file's length as m:ss.
     */
    public static String getMediaDuration(File file) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // "125400" ms gives 125 s, shown as "2:05". A missing duration shows "0:00", and a
            // duration that is not a number throws to the caller.
            long seconds = (ms == null ? 0 : Long.parseLong(ms)) / 1000;
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } finally {
            // Released on every path, including when the file cannot be read.
            retriever.release();
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openUrl(String url) {
        openUrl(AppContext.getInstance().getContext(), url);
    }

    /**
     * Writes to an email address, or dials a phone number.
     */
    public static void openContact(String address) {
        // Any text containing "@" is taken as an email address, and everything else is dialled.
        Intent intent = address.contains("@") ? new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                : new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + address));
        startActivity(AppContext.getInstance().getContext(), intent);
    }

    /**
     * Opens the chat screen on this chat.
     */
    public static void openChat(Context context, Chat chat) {
        Intent intent = new Intent().setClassName(context, "com.zoho.livechat.android.ui.activities.ChatActivity");
        // With no chat, the screen is opened on "temp_chid".
        startActivity(context, intent.putExtra("chid", chat != null ? chat.getChatId() : "temp_chid"));
    }

    /**
     * Opens the article screen on this article and tells the listener.
     */
    public static void openArticle(Context context, String id, String title, long created, long modified, OpenArticleListener listener) {
        Intent intent = new Intent().setClassName(context, "com.zoho.livechat.android.ui.activities.ArticlesActivity");
        startActivity(context, intent.putExtra("article_id", id));
        // onSuccess runs once the intent is handed on, even when no activity took it.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity throws unless the intent
        // asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app handles the intent, nothing happens, and no ActivityNotFoundException is
        // raised.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
