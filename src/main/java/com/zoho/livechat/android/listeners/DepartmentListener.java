package com.zoho.livechat.android.listeners;

import java.util.ArrayList;

import app.chat2.DepartmentModel;

/**
 * Gets the app's departments with whether each can take a chat now (app.callbacks.DepartmentStatusFetcher).
 */
public interface DepartmentListener {
    /**
     * Called with the fetched departments; each model carries whether it can take a chat.
     */
    void onSuccess(ArrayList<DepartmentModel> departments);
}
