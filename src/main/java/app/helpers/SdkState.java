/*
 * Holds process-wide chat SDK state in static fields with plain getters and setters. It covers
 * connection, loading, sync and upload flags; the current chat, operator and session id; launcher
 * visibility; feature filters; article search results; fetched ids; pending messages; and message
 * listeners. Nothing is per instance, so every caller shares the same values until something sets
 * or resets them.
 */
package app.helpers;

import android.content.SharedPreferences;
import android.net.Uri;

import app.chat.Article;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.VisitorChat;
import app.chat2.AppContext;
import app.chat4.AppPrefs;

import java.util.ArrayList;
import java.util.Hashtable;

public class SdkState {

    public static boolean isRefreshing = false;
    public static boolean isUploading = false;
    public static boolean isConnected = false;

    public static ArrayList<String> filters = new ArrayList<String>();
    public static boolean enabled = false;
    public static boolean isShowing = false;
    /**
     * Used as a set: only key presence matters, and markFetched always stores true.
     */
    public static Hashtable<String, Boolean> fetched = new Hashtable<String, Boolean>();

    /**
     * Results keyed by query through putArticles. These are separate from mSearchArticles, which
     * setArticles replaces as a whole list.
     */
    public static Hashtable<String, ArrayList<Article>> articles = new Hashtable<String, ArrayList<Article>>();
    public static ArrayList<Article> mSearchArticles = new ArrayList<Article>();
    public static boolean isSyncing = false;
    public static boolean isPaused = false;

    public static Uri pendingUri = null;
    public static boolean isAutoRefresh = true;
    public static boolean showLauncher = false;

    public static boolean debugMode = false;

    public static ChatMessage currentChat = null;
    public static VisitorChat currentOperator = null;
    public static boolean isLoading = false;

    public static boolean isStarted = false;
    public static boolean isTransferRequested = false;
    public static String currentSessionId = null;
    public static Boolean lastOperatorStatus = null;
    /**
     * Final lists shared across threads; only the contents change, never the reference. The
     * listeners change only through the synchronized add, remove and clear below.
     */
    public static final ArrayList<Hashtable> pendingMessages = new ArrayList<Hashtable>();
    public static final ArrayList<ChatMessage2> listeners = new ArrayList<ChatMessage2>();

    public static String pendingAckKey = null;
    /**
     * Tri-state: null means no operator status has been reported, and resetSession restores that
     * state.
     */
    public static Boolean getLastOperatorStatus() {
        return lastOperatorStatus;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    public static boolean isConnected() {
        return isConnected;
    }

    public static boolean isPaused() {
        return isPaused;
    }

    public static boolean isLoading() {
        return isLoading;
    }

    public static void removeFetchedKey(String uniqueId) {
        fetched.remove(uniqueId);
    }

    public static synchronized void removeListener(ChatMessage2 messageListener){
        listeners.remove(messageListener);
    }
    public static synchronized void clearListeners(){
        listeners.clear();
    }

    /**
     * Hashtable equality compares contents, so this removes the first queued map with equal
     * entries, not necessarily the same object.
     */
    public static void removePendingMessage(Hashtable pendingMessage){
        pendingMessages.remove(pendingMessage);
    }

    public static void stopStarted() {
        isStarted = false;
    }

    public static void setSyncing(boolean isSyncing) {
        SdkState.isSyncing = isSyncing;
    }

    public static void setRefreshing(boolean isRefreshing) {
        SdkState.isRefreshing = isRefreshing;
    }

    public static void setUploading(boolean isUploading) {
        SdkState.isUploading = isUploading;
    }

    /**
     * A null feature is recorded as all, which is what hasFilter(null) looks for, so
     * addFilter(null) makes hasFilter(null) true.
     */
    public static void addFilter(String feature) {
        if(feature == null)
            filters.add("all");
        else
            filters.add(feature);
    }

    /**
     * stopStarted later clears isStarted but leaves isTransferRequested as it was last set here.
     */
    public static void startSession(boolean isTransferRequested) {
        SdkState.isStarted = true;
        SdkState.isTransferRequested = isTransferRequested;
    }

    public static void setCurrentChat(ChatMessage chat) {
        currentChat = chat;
    }

    public static void setLastOperatorStatus(Boolean online) {
        lastOperatorStatus = online;
    }

    /**
     * Does nothing, not even updating the in-memory flag, when AppPrefs has no preferences. Only a
     * user choice is written to preferences, under the key showLaucher exactly as spelled, which
     * readers must match. The launcher refresh is posted to the AppContext handler only when an
     * AppContext exists.
     */
    public static void setShowLauncher(boolean b, boolean isUserChoice) {
        if (AppPrefs.getPreferences() != null) {
            showLauncher = b;
            if(isUserChoice) {
                SharedPreferences.Editor edit = AppPrefs.getPreferences().edit();
                edit.putBoolean("showLaucher", b);
                edit.apply();
            }
            if(AppContext.getInstance() != null)
                AppContext.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.getInstance().refreshLauncher();
                    }
                });
        }
    }

    public static void setCurrentOperator(VisitorChat operator) {
        currentOperator = operator;
    }

    public static void setConnected(boolean b) {
        isConnected = b;
    }

    public static void setLoading(boolean b) {
        isLoading = b;
    }

    public static void setPendingAckKey(String ackKey) {
        pendingAckKey = ackKey;
    }

    public static void setSessionId(String sessionId) {
        currentSessionId = sessionId;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Replaces any earlier results stored for the same query.
     */
    public static void putArticles(String query, ArrayList<Article> results) {
        articles.put(query, results);
    }

    public static synchronized void addListener(ChatMessage2 messageListener){
        listeners.add(messageListener);
    }

    public static void addPendingMessage(Hashtable pendingMessage){
        pendingMessages.add(pendingMessage);
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getArticles.
     */
    public static void setArticles(ArrayList<Article> articles) {
        SdkState.mSearchArticles = articles;
    }

    public static void markFetched(String uniqueId) {
        fetched.put(uniqueId, true);
    }

    public static boolean isAutoRefresh() {
        return isAutoRefresh;
    }

    public static boolean hasFilter(String feature) {
        if(feature == null)
            return filters.contains("all");
        return filters.contains(feature);
    }

    public static boolean isShowing() {
        return isShowing;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Clears only the refreshing and uploading flags; the syncing, loading and connection flags
     * keep their values.
     */
    public static void resetStatusFlags() {
        SdkState.isRefreshing = false;
        SdkState.isUploading = false;
    }

    /**
     * Clears the operator status and session id, then hands the rest to
     * ChatUtils.clearSessionData. This method itself does not change isStarted or currentChat.
     */
    public static void resetSession(){
        lastOperatorStatus = null;
        currentSessionId = null;
        ChatUtils.clearSessionData();
    }

    public static void clearPendingAckKey() {
        pendingAckKey = null;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isRefreshing() {
        return isRefreshing;
    }

    public static boolean isUploading() {
        return isUploading;
    }

    public static boolean isFetched(String uniqueId) {
        return fetched.containsKey(uniqueId);
    }

    public static ChatMessage getCurrentChat() {
        return currentChat;
    }

    public static ArrayList<Article> getArticles() {
        return mSearchArticles;
    }

    public static boolean isSyncing() {
        return isSyncing;
    }

    public static boolean isTransferRequested() {
        return isTransferRequested;
    }

    public static String getSessionId() {
        return currentSessionId;
    }

    public static boolean isShowLauncher() {
        return showLauncher;
    }

    public static VisitorChat getCurrentOperator() {
        return currentOperator;
    }

    public static String getPendingAckKey() {
        return pendingAckKey;
    }

    /**
     * Returns the shared list itself, not a copy, so callers see and can change the queue
     * directly.
     */
    public static ArrayList<Hashtable> getPendingMessages(){
        return pendingMessages;
    }

    /**
     * Returns the shared list itself; callers that iterate it can hold the SdkState class lock to
     * stay in step with the synchronized add, remove and clear.
     */
    public static ArrayList<ChatMessage2> getListeners(){
        return listeners;
    }
}
