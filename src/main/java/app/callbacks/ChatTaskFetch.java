package app.callbacks;

/**
 * Held by ChatHelper (setEventHandler) for the host app; the SDK calls nothing on it.
 */
public class ChatTaskFetch {
}
