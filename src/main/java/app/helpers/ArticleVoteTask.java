/*
 * Posts a visitor's vote or view action for one help article on a background thread, then records
 * the server's verdict locally. run builds the vote URL from the screen name and article id and
 * sends a JSON body holding the action. On a 200 reply it parses the rated type and the echoed
 * article id. When the id matches and the type is not 2, the article's row gets the new rating and
 * count. Unless the action is viewed, a local receivearticles broadcast then reports whether the
 * vote took.
 */
package app.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat2.AppContext;
import com.zoho.livechat.android.provider.ChatContract;
import app.config.ApiConfig;
import app.io.StreamUtils;
import app.json.JsonParser;

public class ArticleVoteTask extends Thread {

    public String articleId;
    public String action;
    /**
     * Like or dislike count before this vote; the stored count becomes this value plus one.
     */
    public int currentCount;

    public ArticleVoteTask(String articleId, String action, int currentCount) {
        this.articleId = articleId;
        this.action = action;
        this.currentCount = currentCount;
    }

    @Override
    public void run() {
        // Without a screen name the URL cannot be built, so nothing is sent and no broadcast goes
        // out.
        if(ChatUtils.getScreenName() == null) return;
        try {
            URL url = new URL(ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/articles/%2$s/vote", ChatUtils.getScreenName(), articleId));
            ChatUtils.log("Articles vote | url: " + url);

            HttpURLConnection urlConnection = ChatUtils.prepareConnection((HttpURLConnection) url.openConnection());
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(30 * 1000);

            JSONObject object = new JSONObject();
            object.put("action", action);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(object.toString());
            writer.flush();
            int statusCode = urlConnection.getResponseCode();
            ChatUtils.log("Articles vote | status code: " + statusCode);

            // Stays false for any non-200 status, an empty body or a parse failure, and the
            // broadcast below still reports that false result.
            boolean voteStatus = false;
            if (statusCode == 200) {
                try {
                    String response = StreamUtils.readString(urlConnection.getInputStream());
                    if(!response.isEmpty()) {
                        ChatUtils.log("Articles vote | response: " + response);
                        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) JsonParser.parse(response);
                        if (hashtable != null) {
                            ArrayList articleIds = null;
                            int ratedType = 0;
                            // type is read as a list whose first element is the rated type. When
                            // it is absent, ratedType stays 0, so only RATED_TYPE 0 is written and
                            // neither count changes.
                            if(hashtable.get("type") != null) {
                                articleIds = (ArrayList) hashtable.get("type");
                                ratedType = ChatUtils.asInt(articleIds.get(0));
                            }

                            // id arrives as a string holding a JSON array and is parsed a second
                            // time; only its first element is compared with articleId.
                            articleIds = (ArrayList) JsonParser.parse(ChatUtils.asString(hashtable.get("id")));
                            if (articleIds != null) {
                                String id = String.valueOf(articleIds.get(0));
                                if (id.equals(articleId) && ratedType != 2) {
                                    voteStatus = true;
                                    ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
                                    ContentValues values = new ContentValues();
                                    values.put("RATED_TYPE", ratedType);
                                    // Type 3 writes LIKES and type 4 writes DISLIKES; for example
                                    // ratedType 3 with currentCount 10 stores LIKES 11. Other
                                    // types leave both counts untouched.
                                    if (ratedType == 3) {
                                        values.put("LIKES", currentCount + 1);
                                    } else if (ratedType == 4) {
                                        values.put("DISLIKES", currentCount + 1);
                                    }
                                    resolver.update(ChatContract.ArticlesTable.CONTENT_URI, values, "ARTICLE_ID =? ", new String[] { articleId });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ChatUtils.logException(e);
                }
            }
            // Views are recorded without telling the screen; an exception caught by the outer try
            // also skips this broadcast.
            if(!action.equalsIgnoreCase("viewed")) {
                Intent intent = new Intent("receivearticles");
                intent.putExtra("message", "articles_vote");
                intent.putExtra("articleId", articleId);
                intent.putExtra("action", action);
                intent.putExtra("status", voteStatus);
                LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }
}
