package utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import app.chat2.AppContext;
import app.chat4.AppPrefs;
import app.config.ApiConfig;
import app.helpers.ChatUtils;
import app.helpers.SdkState;
import app.io.StreamUtils;
import app.json.JsonParser;

/**
 * Loads the help centre's categories with their article counts:
 * GET /visitor/v2/{screen name}/categories?app_id= answers {"data":[{"categoryid",
 * "categoryname", "count"}]}. The list is kept under pref "article_categories", the categories
 * count as known from then on (SdkState.setUploading(true)), and the help screens are told
 * ("receivearticles", message "articles").
 */
public class ChatSyncTask extends Thread {

    @Override
    public void run() {
        // Without a screen name the path would have no segment, so nothing is fetched.
        if (ChatUtils.getScreenName() == null) {
            return;
        }
        try {
            // For example, screen name demoportal gives /visitor/v2/demoportal/categories?app_id=
            // followed by the app id.
            String apiUrl = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/categories", ChatUtils.getScreenName())
                    + "?app_id=" + ChatUtils.getAppId();
            ChatUtils.log("Get categories | url: " + apiUrl);
            HttpURLConnection conn = ChatUtils.prepareConnection((HttpURLConnection) new URL(apiUrl).openConnection());
            // Each timeout is 30 s; running out of time throws, and the catch below logs it.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status but 200 leaves the stored list, the state and the screens untouched.
            int status = conn.getResponseCode();
            ChatUtils.log("Get categories | status code: " + status);
            if (status == HttpURLConnection.HTTP_OK) {
                Hashtable map = (Hashtable) JsonParser.parse(StreamUtils.readString(conn.getInputStream()));
                // commit writes synchronously, so the pref holds the list before the broadcast
                // goes out.
                AppPrefs.getPreferences().edit().putString("article_categories", JsonParser.toJson(map.get("data"))).commit();
                SdkState.setUploading(true);
                Intent broadcast = new Intent("receivearticles");
                broadcast.putExtra("message", "articles");
                LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(broadcast);
            }
        } catch (Exception e) {
            // Network and parse failures are only logged; no broadcast is sent then.
            ChatUtils.logException(e);
        }
    }
}
