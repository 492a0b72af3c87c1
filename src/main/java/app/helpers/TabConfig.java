package app.helpers;

import java.util.ArrayList;

import app.chat.tabs.ChatTabs;

/**
 * The home screen's tabs in page order: the conversations, then the help centre when the app has
 * one.
 */
public class TabConfig {

    public static ArrayList<ChatTabs.Tab> getTabs() {
        ArrayList<ChatTabs.Tab> tabs = new ArrayList<>();
        tabs.add(ChatTabs.Tab.Conversations);
        // The Articles tab exists only when articles can be fetched, so tab positions depend on
        // it.
        if (ChatUtils.canFetchArticles()) {
            tabs.add(ChatTabs.Tab.Articles);
        }
        return tabs;
    }
}
