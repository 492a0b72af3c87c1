package app.timers;

import android.os.CountDownTimer;

import listeners.ChatLifecycleListener;

/**
 * A list row's countdown: tells its listener when it starts and stops, and calls markAsRead when
 * the time has run out.
 */
public class AdapterHolder {

    private final long millis;
    private long millisLeft;
    private ChatLifecycleListener listener;
    private final CountDownTimer timer;

    public AdapterHolder(long millis, long interval) {
        this.millis = millis;
        this.millisLeft = millis;
        timer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Updated only on ticks, so cancel reports the time left at the last tick.
                millisLeft = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    // Reports 0 left, then marks the row read; with no listener the timer just
                    // ends.
                    listener.onTimerStop(0);
                    listener.markAsRead();
                }
            }
        };
    }

    public void setTickListener(ChatLifecycleListener listener) {
        this.listener = listener;
    }

    public void start() {
        timer.start();
        if (listener != null) {
            // The listener hears of the start after the timer has begun, with the full duration.
            listener.onTimerStart(millis);
        }
    }

    /**
     * Stops counting down before the end.
     */
    public void cancel() {
        timer.cancel();
        if (listener != null) {
            listener.onTimerStop(millisLeft);
        }
    }
}
