package listeners;

/**
 * What a conversation row does for its chat: report a wait that ran out, save its read time.
 */
public interface ChatMenuListener {
    /**
     * Comes from the row's countdown once it has run out (see ChatLifecycleListener).
     */
    void markAsRead();

    void persistState();
}
