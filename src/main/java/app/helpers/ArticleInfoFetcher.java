/*
 * Background thread that fetches one article by id from the visitor API under the current screen
 * name. It parses the JSON "data" object into an Article and stores it through ChatStore. It then
 * sends a local "receivearticles" broadcast that carries the id. A non-200 status ends the run
 * with nothing stored and no broadcast. Any exception is logged and has the same result.
 */
package app.helpers;

import android.content.Intent;

import app.chat.Article;
import app.chat2.AppContext;
import app.config.ApiConfig;
import app.io.StreamUtils;
import app.json.JsonParser;

import com.zoho.livechat.android.provider.ChatStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * Fetches FAQ details
 */
public class ArticleInfoFetcher extends Thread {

    public final String articleId;

    public ArticleInfoFetcher(String id) {
        articleId = id;
    }

    @Override
    public void run() {
        // Both path segments are required, so without a screen name or an id no request is made.
        if (ChatUtils.getScreenName() == null || articleId == null) return;
        HttpURLConnection httpConn = null;
        try {
            // For example, screen name "acme" and id "42" give the base URL followed by
            // "/visitor/v2/acme/articles/42".
            String apiUrl = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/articles/%2$s",ChatUtils.getScreenName(), articleId);
            URL url = new URL(apiUrl);
            ChatUtils.log("Get article info | url: "+ apiUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn = ChatUtils.prepareConnection(httpConn);
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(30000);
            httpConn.setInstanceFollowRedirects(true);
            int status = httpConn.getResponseCode();
            ChatUtils.log("Get article info | status code: "+ status);
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = httpConn.getInputStream();
                String response = StreamUtils.readString(in);
                ChatUtils.log("Get article info | response: "+ response);
                // A failed parse or a non-map value throws into the catch. A response without
                // "data" gives the Article constructor null.
                Hashtable<?, ?> map = (Hashtable<?, ?>) JsonParser.parse(response);
                Hashtable<?, ?> data = (Hashtable<?, ?>) map.get("data");
                Article article = new Article(data);
                // The article is stored before the broadcast, so receivers that read the store see
                // the new row.
                ChatStore.INSTANCE.insertArticle(AppContext.getInstance().getContext().getContentResolver(), article);

                Intent broadcast = new Intent("receivearticles");
                broadcast.putExtra("message", "articles");
                // The list fetcher sends the same action without "article_id", so this extra lets
                // receivers tell a single-article refresh apart from a list refresh.
                broadcast.putExtra("article_id",articleId);
                LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(broadcast);
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }

}
