package com.zoho.livechat.android.listeners;

/**
 * Handed to the app's custom-action handler; the app reports the outcome of the action through
 * it, with an optional text to show.
 */
public interface SalesIQCustomActionListener {
    /**
     * Each outcome comes in two forms: one without a text and one with a text to show.
     */
    void onSuccess();

    void onSuccess(String text);

    void onFailure();

    void onFailure(String text);
}
