package app.callbacks;

/**
 * Held by ChatHelper (setConfig / getConfig) for the host app; the SDK calls nothing on it.
 */
public class ChatConfig {
}
