/*
 * Background thread that downloads the article list for one category, or for every category when
 * the id is null or empty. It replaces the stored articles for that category with the response and
 * reports the stored result to an optional FAQListener. It then records the category filter and
 * broadcasts "receivearticles". Error bodies are checked for two invalid-category shapes, which
 * are passed to the listener as failure 608. run rewrites categoryId in place, so the field reads
 * null afterwards if it started empty.
 */
package app.helpers;

import android.content.Intent;

import app.chat.Article;
import app.chat2.AppContext;
import app.config.ApiConfig;
import app.io.StreamUtils;
import app.json.JsonParser;

import com.zoho.livechat.android.listeners.FAQListener;
import com.zoho.livechat.android.provider.ChatStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fetches articles
 */
public class ArticlesFetcher extends Thread {

    /**
     * Null or empty selects every category.
     */
    public String categoryId;
    /**
     * Zero leaves the limit parameter out of the request.
     */
    public int limit;
    /**
     * Optional. When it is null, results are only stored and broadcast.
     */
    public FAQListener listener = null;

    public ArticlesFetcher(String categoryId, int limit) {
        this.categoryId = categoryId;
        this.limit = limit;
    }

    public ArticlesFetcher(String categoryId, int limit, FAQListener listener){
        this.categoryId = categoryId;
        this.limit = limit;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Without a screen name no URL can be built, and the listener gets no callback.
        if (ChatUtils.getScreenName() == null) {

            return;
        }
        // An empty id means every category, as null does.
        if (categoryId != null && categoryId.length() == 0) {
            categoryId = null;
        }
        try {

            String apiUrl = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/articles",ChatUtils.getScreenName());
            // app_id is always the first query parameter, which lets the optional parameters below
            // be appended with "&".
            apiUrl = apiUrl+"?app_id="+ChatUtils.getAppId();

            // For example, category "7" and limit 10 give
            // "...articles?app_id=X&category_id=7&limit=10", where X is the app id.
            if(categoryId!=null && categoryId.length()>0){
                apiUrl = apiUrl + "&category_id=" + categoryId;
            }
            if (limit != 0) {
                apiUrl = apiUrl + "&limit=" + (limit);
            }
            ChatUtils.log("Get articles | url: "+ apiUrl);
            URL url = new URL(apiUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn = ChatUtils.prepareConnection(httpConn);
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(30000);
            httpConn.setInstanceFollowRedirects(true);
            int status = httpConn.getResponseCode();
            ChatUtils.log("Get articles | status code: "+ status);
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = httpConn.getInputStream();
                String response = StreamUtils.readString(in);
                Hashtable<?, ?> map = (Hashtable<?, ?>) JsonParser.parse(response);
                String type = ChatUtils.asString(map.get("object"));
                ChatUtils.log("Get articles | object type: "+ type);
                // Only a "list" object replaces stored data and reaches the listener. Any other
                // type skips both, but the filter is still recorded and the broadcast still sent
                // below.
                if ("list".equalsIgnoreCase(type)) {
                    // This runs before the inserts, so the deletion cannot remove the articles
                    // stored just after it.
                    ChatUtils.deleteArticles(categoryId);
                    ChatUtils.log("Deleting previous articles | category_id : "+ categoryId);
                    ArrayList<?> data = (ArrayList<?>) map.get("data");
                    // A list without "data" still counts as success, with nothing inserted.
                    if (data != null) {
                        ChatUtils.log("Get articles | total_count : "+ data.size());
                        for(int i=0 ; i < data.size() ; i++) {
                            Hashtable<?, ?> h = (Hashtable<?, ?>) data.get(i);
                            Article article = new Article(h);
                            ChatStore.INSTANCE.insertArticle(AppContext.getInstance().getContext().getContentResolver(), article);
                        }
                    }
                    // Results handed to the listener are read back from the store rather than from
                    // the response. A null category reports all articles. Otherwise hasCategory
                    // decides between success and failure 608, even after a 200 reply.
                    if (listener != null) {
                        if(categoryId == null){
                            listener.onSuccess(ChatUtils.getArticles(null));
                        } else if(!ChatUtils.hasCategory(categoryId)){
                            listener.onFailure(608, "invalid category id");
                        } else {
                            listener.onSuccess(ChatUtils.getArticles(categoryId));
                        }
                    }
                }
                // This is reached for every 200 response, whether or not the object was a list.
                SdkState.addFilter(categoryId);
                Intent broadcast = new Intent("receivearticles");
                broadcast.putExtra("message", "articles");
                LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(broadcast);

            } else {
                // Any exception while reading or parsing the error body ends in the catch below,
                // with no listener callback.
                InputStream errorStream = httpConn.getErrorStream();
                Hashtable<?, ?> hashtable = (Hashtable<?, ?>) JsonParser.parse(StreamUtils.readString(errorStream));
                if(hashtable.containsKey("error")) {
                    Hashtable<?,?> errorData = (Hashtable<?, ?>) hashtable.get("error");
                    if(errorData.containsKey("code")) {
                        // Two shapes become failure 608. The first is code 17001 with the message
                        // "Invalid Category Id", compared ignoring case. The second is code 1007
                        // whose "param" is "category_id". Other codes give no callback.
                        if (17001 == ChatUtils.asInt(errorData.get("code"))) {
                            if (errorData.containsKey("message") && "Invalid Category Id".equalsIgnoreCase(ChatUtils.asString(errorData.get("message")))) {
                                if(listener!=null) {
                                    listener.onFailure(608, "invalid category id");
                                }
                            }
                        }else if (1007 == ChatUtils.asInt(errorData.get("code")) && "category_id".equalsIgnoreCase(ChatUtils.asString(errorData.get("param"))) ){
                                    if(listener != null){
                                        listener.onFailure(608, "invalid category id");
                                    }
                                }
                    }
                }
            }
        } catch (Exception e) {
            // The listener is not told about exceptions, so a network failure produces no callback
            // at all.
            ChatUtils.logException(e);
        }
    }
}
