package app.api;

/**
 * Conversation states that the chat server reports as an error code ({"error":{"code":n}}).
 */
public enum ConversationStatus {
    /**
     * Matched against the error code in the server's reply.
     */
    CONVERSATION_ALREADY_ENDED(1409);

    public final int errorCode;

    ConversationStatus(int errorCode) {
        this.errorCode = errorCode;
    }
}
