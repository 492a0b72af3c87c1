package com.zoho.livechat.android.listeners;

import java.util.ArrayList;

import app.chat.Article;

/**
 * Result of a public article fetch (app.helpers.ArticlesFetcher with a listener).
 */
public interface FAQListener {
    /**
     * Called once with the articles of a fetch that succeeded.
     */
    void onSuccess(ArrayList<Article> articles);

    /**
     * code 608: the category id is not known to the server.
     */
    void onFailure(int code, String message);
}
