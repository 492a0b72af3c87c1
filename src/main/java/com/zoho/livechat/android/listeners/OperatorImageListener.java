package com.zoho.livechat.android.listeners;

import android.graphics.drawable.Drawable;

/**
 * Gets an operator's image, or the fallback (null when there is none).
 */
public interface OperatorImageListener {
    /**
     * image is null when there is neither an operator image nor a fallback.
     */
    void onSuccess(Drawable image);
}
