package app.chat.tabs;

/**
 * The home screen's tabs.
 */
public class ChatTabs {
    public enum Tab {
        /**
         * Declaration order sets the ordinals: Conversations is 0, Articles is 1.
         */
        Conversations, Articles
    }
}
