package app.helpers;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.AppContext;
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
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString());
    }

    /**
     * A whole or decimal number, optionally negative, with nothing around it.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Server text ready for display: HTML entities and line breaks decoded; null stays null.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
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
                sb.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
            }
        } catch (UnsupportedEncodingException e) {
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
        Hashtable channel = json != null ? (Hashtable) JsonParser.parse(json) : null;
        return channel != null ? channel : new Hashtable();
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
            prefs.edit().remove("sid").remove("stime").remove("wmsid").apply();
        }
    }

    // ---- HTTP

    /**
     * Adds the headers every SDK request carries and returns the same connection.
     */
    public static HttpURLConnection prepareConnection(HttpURLConnection conn) {
        conn.setRequestProperty("X-Pex-Agent", AppPrefs.getPexAgent());
        if (getAppKey() != null) {
            conn.setRequestProperty("X-appkey", getAppKey());
        }
        if (getAccessKey() != null) {
            conn.setRequestProperty("X-accesskey", getAccessKey());
        }
        if (AppContext.getInstance() != null) {
            conn.setRequestProperty("X-bundleid", AppContext.getInstance().getContext().getPackageName());
        }
        conn.setRequestProperty("X-SDK-Version", String.valueOf(getSdkVersionCode()));
        conn.setRequestProperty("X-SDK-Version-Name", getSdkVersionName());
        conn.setRequestProperty("X-SDK-Platform", getPlatform());
        conn.setRequestProperty("X-SDK-Channel", "android");
        return conn;
    }

    // ---- the local store

    /**
     * The stored conversation with this chat id, or null.
     */
    public static Chat getChat(String chatId) {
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

    private static Cursor query(Uri uri, String selection, String arg) {
        return AppContext.getInstance().getContext().getContentResolver().query(uri, null, selection, new String[]{arg}, null);
    }
}
