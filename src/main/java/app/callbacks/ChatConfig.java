package app.callbacks;

/**
 * Held by ChatHelper (setConfig / getConfig); the start-up call sets it, and tasks that need the
 * SDK started (ArticleSearchTask) check for it. The SDK calls nothing on it.
 */
public class ChatConfig {
}
