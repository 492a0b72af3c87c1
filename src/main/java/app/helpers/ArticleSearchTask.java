/*
 * Runs one article search on its own thread. It builds a search URL from the query, fetches it
 * over HTTP and parses the JSON body into a list of maps. Each article row is stored through
 * ChatStore, and then a local broadcast tells receivers that the search for this query has ended.
 * Nothing runs unless ChatHelper.getConfig() is non-null and the query is non-empty.
 */
package app.helpers;

import android.content.ContentResolver;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.ApiConfig;
import app.chat.Article;
import app.chat2.AppContext;
import app.chat4.ChatHelper;
import app.io.StreamUtils;
import app.json.JsonParser;

import com.zoho.livechat.android.provider.ChatStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class ArticleSearchTask extends Thread {

    public String query;

    public ArticleSearchTask(String query) {
        super();
        this.query = query;
    }

    @Override
    public void run() {
        // Both checks must pass; with a null or empty query no request is made and no broadcast is
        // sent.
        if (ChatHelper.getConfig() != null && !TextUtils.isEmpty(query)) {
            try {
                String url = ApiConfig.getSearchUrl(query);
                HttpURLConnection connection = (HttpURLConnection) new URL(url)
                        .openConnection();
                // The connection returned by ChatUtils replaces the local one, so the timeouts and
                // redirect setting below apply to it.
                connection = ChatUtils.prepareConnection(connection);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                // Only a 200 response is parsed and stored; any other code skips storage but still
                // reaches the broadcast.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String data = StreamUtils.readString(connection.getInputStream());
                    ArrayList<Hashtable> articleList = (ArrayList<Hashtable>) JsonParser.parse(data);
                    for (int i = 0; articleList != null && i < articleList.size(); i++) {
                        Hashtable articleData = articleList.get(i);
                        // Entries that carry a res_count key are skipped rather than stored as
                        // articles.
                        if (!articleData.containsKey("res_count")) {
                            Article article = new Article(articleData);
                            ContentResolver cr = AppContext.getInstance().getContext()
                                    .getContentResolver();
                            ChatStore.INSTANCE.insertArticle(cr, article);
                        }
                    }
                }
                // Sent after every request that does not throw, including a non-200 one; an
                // exception anywhere above skips it.
                Intent intent = new Intent("receivearticles");
                intent.putExtra("message", "search_articles");
                intent.putExtra("search_query", query);
                LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
            } catch (Exception e) {

            }
        }
    }
}
