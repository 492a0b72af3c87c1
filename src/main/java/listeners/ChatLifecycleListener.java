package listeners;

/**
 * Told by a row's countdown (app.timers.AdapterHolder) when it starts and stops, with the time
 * left in ms; when it runs out it calls markAsRead.
 */
public interface ChatLifecycleListener extends ChatMenuListener {
    /**
     * Both calls give the time left in milliseconds, not seconds.
     */
    void onTimerStart(long millisLeft);

    void onTimerStop(long millisLeft);
}
