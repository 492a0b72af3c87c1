package app.config;

import android.content.SharedPreferences;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.chat4.AppPrefs;
import app.helpers.ChatUtils;

/**
 * The chat server's address and the URLs built on it. The address is the setting
 * {@link #PREF_SERVER_URL} ("scheme://host[:port]", no trailing '/'), given to the start-up call
 * or written to the SDK preferences; nothing in the code names a server.
 */
public final class ApiConfig {

    public static final String PREF_SERVER_URL = "server_url";

    private ApiConfig() {
    }

    /**
     * The server's base URL without a trailing '/', or null before it is set.
     */
    public static String getBaseUrl() {
        SharedPreferences prefs = AppPrefs.getPreferences();
        String url = prefs != null ? prefs.getString(PREF_SERVER_URL, null) : null;
        while (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * host[:port] of the base URL, for the Host header.
     */
    public static String getHost() {
        String base = getBaseUrl();
        return base != null ? Uri.parse(base).getEncodedAuthority() : null;
    }

    /**
     * The avatar image of a bot or an operator, by id.
     */
    public static String getAvatarUrl(String id, boolean isBot) {
        return getBaseUrl() + String.format("/visitor/v2/%1$s/%2$s/%3$s/avatar", ChatUtils.getScreenName(),
                isBot ? "bots" : "operators", encode(id));
    }

    /**
     * An avatar given as a full URL stays as it is; a server path (with or without a leading '/')
     * is put on the base URL.
     */
    public static String buildUrl(String avatarUrlOrPath, boolean isBot) {
        if (avatarUrlOrPath.startsWith("http://") || avatarUrlOrPath.startsWith("https://")) {
            return avatarUrlOrPath;
        }
        return getBaseUrl() + (avatarUrlOrPath.startsWith("/") ? "" : "/") + avatarUrlOrPath;
    }

    /**
     * The help-centre search for query.
     */
    public static String getSearchUrl(String query) {
        return getBaseUrl() + String.format("/visitor/v2/%1$s/articles/search?query=%2$s", ChatUtils.getScreenName(), encode(query));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
