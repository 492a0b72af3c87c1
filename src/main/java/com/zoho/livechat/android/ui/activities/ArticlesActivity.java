/*
 * Shows one help article from the local store and lets the visitor like or dislike it. onCreate
 * wires the views and registers for "receivearticles" broadcasts. It then starts the stylesheet
 * fetch when needed, the viewed mark and vote, and a fresh load of the article. Each broadcast
 * about this article reruns showArticle, which rereads the stored article and redraws the title,
 * body, counts and button state.
 */
package com.zoho.livechat.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.Article;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat4.AppPrefs;
import app.config.ApiConfig;
import app.helpers.ArticleCssFetcher;
import app.helpers.ArticleInfoFetcher;
import app.helpers.ArticleVoteTask;
import app.helpers.ChatUtils;

/**
 * One help article (extra "article_id"): its title, and its text in the help centre's stylesheet
 * (pref "article_css", loaded from the channel's "article_css" address when missing), with like
 * and dislike counts. Opening it marks it viewed, on this device and on the server; its text is
 * loaded again from the server. A vote goes through ArticleVoteTask; the stored article is shown
 * again when the text or a vote comes back ("receivearticles").
 */
public class ArticlesActivity extends AppCompatActivity {

    public String articleId;
    public Article article;
    public TextView titleView, likeCount, dislikeCount;
    public View likeButton, dislikeButton;
    public WebView contentView;

    public BroadcastReceiver articleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // The two broadcasts carry the article id under different extra keys, "article_id" and
            // "articleId"; only news about this article redraws the screen.
            if (("articles".equals(message) && articleId.equals(intent.getStringExtra("article_id")))
                    || ("articles_vote".equals(message) && articleId.equals(intent.getStringExtra("articleId")))) {
                showArticle();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityArticle);
        articleId = getIntent().getStringExtra("article_id");
        titleView = findViewById(IdRes.articleTitle);
        contentView = findViewById(IdRes.articleContent);
        likeButton = findViewById(IdRes.likeButton);
        likeCount = findViewById(IdRes.likeLabel);
        dislikeButton = findViewById(IdRes.dislikeButton);
        dislikeCount = findViewById(IdRes.dislikeLabel);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // article is non-null here, because showArticle enables the buttons only when it
                // found the article; the current count is sent along with the vote.
                vote("liked", article.getLikes());
            }
        });
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote("disliked", article.getDislikes());
            }
        });
        // The receiver is registered before the fetches below start, so their answers cannot
        // arrive unheard.
        LocalBroadcastManager.getInstance(this).registerReceiver(articleReceiver, new IntentFilter("receivearticles"));
        String cssPath = ChatUtils.asString(ChatUtils.getChannel().get("article_css"));
        // The stylesheet is fetched only when none is stored yet and the channel gives an address
        // for it.
        if (AppPrefs.getPreferences().getString("article_css", null) == null && cssPath != null) {
            new ArticleCssFetcher(ApiConfig.buildUrl(cssPath, false)).start();
        }
        // Runs before the viewed vote so that article is loaded and its current view count, or 0
        // when it is not stored yet, can go with the vote.
        showArticle();
        ChatUtils.markArticleViewed(articleId);
        new ArticleVoteTask(articleId, "viewed", article != null ? article.getVisitorsViewed() : 0).start();
        new ArticleInfoFetcher(articleId).start();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(articleReceiver);
        super.onDestroy();
    }

    private void vote(String action, int count) {
        // Both buttons stay disabled until a broadcast reruns showArticle, so a vote cannot be
        // sent twice in the meantime.
        likeButton.setEnabled(false);
        dislikeButton.setEnabled(false);
        new ArticleVoteTask(articleId, action, count).start();
    }

    /**
     * Shows the stored article; the votes are open until this visitor has liked (3) or disliked
     * (4) it.
     */
    public void showArticle() {
        article = ChatUtils.getArticle(articleId);
        boolean found = article != null;
        if (found) {
            titleView.setText(ChatUtils.decodeText(article.getMessage()));
            String css = AppPrefs.getPreferences().getString("article_css", "");
            // A missing body shows as an empty page rather than as the text "null".
            String content = article.getContent() != null ? article.getContent() : "";
            // The stylesheet goes in a style block in the head. The base URL lets relative links
            // and images in the article resolve against the server.
            contentView.loadDataWithBaseURL(ApiConfig.getBaseUrl(), "<html><head><style>" + css + "</style></head><body>"
                    + content + "</body></html>", "text/html", "UTF-8", null);
            likeCount.setText(String.valueOf(article.getLikes()));
            dislikeCount.setText(String.valueOf(article.getDislikes()));
        }
        // A rated type of 0, the column default, leaves both buttons on. A rated type of 3 or 4
        // turns both off, and so does a missing article.
        boolean rated = found && (article.getRatedType() == 3 || article.getRatedType() == 4);
        likeButton.setEnabled(found && !rated);
        dislikeButton.setEnabled(found && !rated);
    }
}
