/*
 * Background thread that downloads a stylesheet from the given URL and saves it under the
 * "article_css" preference key. The text is saved only when the server answers 200 with a body
 * that is not blank. Any failure is logged and the stored value is left as it was.
 */
package app.helpers;

import android.content.SharedPreferences;

import app.chat4.AppPrefs;
import app.io.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the CSS for the articles
 */
public class ArticleCssFetcher extends Thread {

    public final String cssUrl;

    public ArticleCssFetcher(String cssUrl) {
        this.cssUrl = cssUrl;
    }

    @Override
    public void run() {
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(cssUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            // The returned connection replaces the opened one, and the timeouts below are set on
            // that returned object.
            httpConn = ChatUtils.prepareConnection(httpConn);
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(30000);
            httpConn.setInstanceFollowRedirects(true);
            int status = httpConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = httpConn.getInputStream();
                String css = StreamUtils.readString(in);
                // A body of only whitespace is not saved, so any earlier stored stylesheet is
                // kept.
                if (css.trim().length() > 0) {
                    // When preferences are not yet available, the download is discarded.
                    if(AppPrefs.getPreferences() != null){
                        SharedPreferences.Editor editor = AppPrefs.getPreferences().edit();
                        editor.putString("article_css", css.trim());
                        editor.apply();
                    }
                }
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }
}
