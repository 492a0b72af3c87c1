package com.zoho.livechat.android.listeners;

import app.chat2.ChatMessage;

/**
 * Called by an action's countdown: each tick, and when the wait for the action's result is over.
 */
public interface LoaderTimerListener {
    /**
     * Called once per tick with the seconds still left in the wait.
     */
    void onTick(int secondsLeft);

    void onFinish(ChatMessage action);
}
