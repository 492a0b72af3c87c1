package app.actions;

import android.os.CountDownTimer;

import com.zoho.livechat.android.listeners.LoaderTimerListener;

import app.chat2.ChatMessage;

/**
 * Counts down the wait for a custom action's result and then hands the same action record to its
 * listener.
 */
public class ActionTimer extends CountDownTimer {

    private final ChatMessage action;
    private LoaderTimerListener listener;

    public ActionTimer(long millisInFuture, long interval, ChatMessage action) {
        super(millisInFuture, interval);
        this.action = action;
        // The record points back to this timer, so code that holds only the record can still reach
        // its timer.
        action.owner = this;
    }

    public void setListener(LoaderTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            // Whole seconds left, rounded down: 4999 ms shows as 4.
            listener.onTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        // Without a listener, ticks and the finish pass with no effect.
        if (listener != null) {
            listener.onFinish(action);
        }
    }
}
