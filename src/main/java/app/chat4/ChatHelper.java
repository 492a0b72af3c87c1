/*
 * Holds the chat layer's shared state in static fields, so every caller in the process sees the
 * same objects. Setters store components such as the session info, config, tracker and operation,
 * and getters return them, or null until a setter has run. It also keeps one view group per
 * activity, one sync worker and one message queue. Its helpers start or resume that worker, mark a
 * chat's pending messages as failed and broadcast a refresh, and compute a time adjusted by a
 * stored offset.
 */
package app.chat4;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;

import app.helpers.SyncWorker;
import app.helpers.ChatUtils;
import app.helpers.SdkState;

import app.chat2.VisitorChat;
import app.chat2.AppContext;

import app.callbacks.ChatTaskFetch;
import app.callbacks.ChatConfig;
import app.callbacks.Callback;

import app.chat3.AddVisitHandler;

import app.chat.MessageMeta2;

import com.zoho.livechat.android.operation.ChatOperation;
import com.zoho.livechat.android.provider.ChatContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ChatHelper {
    public static ChatOperation operation;
    public static AddVisitHandler sessionInfo;
    public static ChatConfig config;
    public static ChatTaskFetch eventHandler;
    public static Callback notifier;
    public static MessageMeta2 tracker;
    /**
     * Keyed by the activity's hashCode, so each activity instance maps to at most one group and
     * registering again replaces the earlier one.
     */
    public static HashMap<Integer, ViewGroup> viewGroups = new HashMap<Integer, ViewGroup>();
    public static SyncWorker syncThread = new SyncWorker();
    public static VisitorChat messageQueue = new VisitorChat();
    public static boolean active = false;

    /**
     * A null activity is ignored, so nothing is stored for it.
     */
    public static void registerViewGroup(Activity activity, ViewGroup group) {
        if (activity != null) {
            viewGroups.put(activity.hashCode(), group);
        }
    }

    public static void removeViewGroup(Activity activity) {
        if (activity != null) {
            viewGroups.remove(activity.hashCode());
        }
    }

    /**
     * Returns null both for a null activity and for an activity that has no registered group.
     */
    public static ViewGroup getViewGroup(Activity activity) {
        if (activity == null) {
            return null;
        }
        return viewGroups.get(activity.hashCode());
    }

    public static void setSessionInfo(AddVisitHandler info) {
        ChatHelper.sessionInfo = info;
    }

    public static void setEventHandler(ChatTaskFetch info) {
        ChatHelper.eventHandler = info;
    }

    public static void setTracker(MessageMeta2 info) {
        ChatHelper.tracker = info;
    }

    public static void setConfig(ChatConfig info) {
        ChatHelper.config = info;
    }

    public static void setNotifier(Callback info) {
        ChatHelper.notifier = info;
    }

    public static void setOperation(ChatOperation info) {
        ChatHelper.operation = info;
    }

    public static void setActive(boolean info) {
        ChatHelper.active = info;
    }

    /**
     * Runs only when all three checks pass, resuming the worker if it is alive and starting it
     * otherwise; any exception from the checks or the thread call is logged, not thrown.
     */
    public static void startSync() {
        try {
            if (SdkState.isEnabled() && SdkState.isConnected() && ChatUtils.isReady()) {
                if (ChatHelper.syncThread.isAlive()) ChatHelper.syncThread.resume();
                else ChatHelper.syncThread.start();
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }

    // Marks the chat's unsent messages as failed and asks the chat screen to refresh.
    public static void refreshChat(String chid) {
        try {
            ContentValues cValue = new ContentValues();
            // Rows whose STATUS code is at most the SENT code and whose TYPE is one of the four
            // listed values are set to the FAILURE code.
            cValue.put("STATUS", ChatContract.MessageStatus.FAILURE.getCode());
            AppContext.getInstance().getContext().getContentResolver().update(ChatContract.MessagesTable.CONTENT_URI
                    , cValue, "CHATID =? AND  STATUS<=? and ( TYPE=? or TYPE=? or TYPE=? or TYPE=?)"
                    , new String[]{chid, String.valueOf(ChatContract.MessageStatus.SENT.getCode()), String.valueOf(3), String.valueOf(38), String.valueOf(4), String.valueOf(7)});
            // The broadcast is sent only after the update succeeds, because an exception from the
            // update skips straight to the catch block.
            Intent intent = new Intent("receivelivechat");
            intent.putExtra("message", "refreshchat");
            intent.putExtra("chid", chid);
            LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(AppPrefs.getLogTag(), e.toString());
        }
    }

    public static AddVisitHandler getSessionInfo() {
        return sessionInfo;
    }

    public static MessageMeta2 getTracker() {
        return tracker;
    }

    public static ChatConfig getConfig() {
        return config;
    }

    public static ChatOperation getOperation() {
        return operation;
    }

    public static SyncWorker getSyncThread() {
        return syncThread;
    }

    /**
     * Subtracts the offset stored under "stime" from the current time, so with no stored value it
     * is the plain current time; for example, a stored "1500" at 1,000,000 ms gives 998,500. A
     * non-numeric stored value makes Long.valueOf throw NumberFormatException.
     */
    public static Long getServerTime() {
        String serverTimeOffset = AppPrefs.getPreferences().getString("stime", String.valueOf(0));
        return System.currentTimeMillis() - Long.valueOf(serverTimeOffset);
    }

    public static boolean isActive() {
        return active;
    }
}
