package com.zoho.livechat.android.listeners;

/**
 * Told whether an article could be opened.
 */
public interface OpenArticleListener {
    void onSuccess();

    /**
     * code and message say why the article could not be opened.
     */
    void onFailure(int code, String message);
}
