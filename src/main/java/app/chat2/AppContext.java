package app.chat2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

import app.callbacks.ChatConfig;
import app.callbacks.DepartmentStatusFetcher;
import app.chat4.AppPrefs;
import app.chat4.ChatHelper;
import app.config.ApiConfig;
import app.helpers.ChatUtils;
import app.helpers.SdkState;
import app.io.StreamUtils;
import app.json.JsonParser;

/**
 * The SDK's running state: the application, a main-thread handler and the activity in front. The
 * host app creates it with the start-up call {@link #init}.
 */
public class AppContext {

    /**
     * Volatile so the settings thread, which reads it through getInstance(), sees the instance
     * that init sets.
     */
    private static volatile AppContext instance;

    private final Application application;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak so a finished activity is not held in memory. It stays empty until the first resume
     * after init.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private AppContext(Application application) {
        this.application = application;
    }

    /**
     * Starts the SDK: keeps the app's keys, makes the visitor's anonymous id on first start, sets
     * the SDK's config ({@link ChatHelper#getConfig}) and loads the app's chat settings from the
     * server in the background. serverUrl
     * ("scheme://host[:port]") sets {@link ApiConfig#PREF_SERVER_URL}; null keeps the stored one.
     */
    public static void init(Application application, String appKey, String accessKey, String serverUrl) {
        AppContext app = new AppContext(application);
        application.registerActivityLifecycleCallbacks(app.new ActivityTracker());
        // This must come before the preference calls below. AppPrefs.getPreferences() reads this
        // instance and gives null until it is set.
        instance = app;
        SharedPreferences prefs = AppPrefs.getPreferences();
        SharedPreferences.Editor edit = prefs.edit()
                .putString(ChatUtils.PREF_APP_KEY, appKey)
                .putString(ChatUtils.PREF_ACCESS_KEY, accessKey);
        if (serverUrl != null) {
            edit.putString(ApiConfig.PREF_SERVER_URL, serverUrl);
        }
        // The anonymous id is made only on the first start; later starts keep the stored one.
        if (!prefs.contains("annonid")) {
            edit.putString("annonid", UUID.randomUUID().toString());
        }
        // apply() updates the in-memory preferences at once and writes to disk later.
        edit.apply();
        ChatHelper.setConfig(new ChatConfig());
        // A new thread on each init call keeps network work off the caller's thread. init returns
        // before the settings arrive.
        new Thread(AppContext::loadSettings, "chat-settings").start();
    }

    /**
     * GET /visitor/v2/app/settings (the app and access keys go in the common headers) answers
     * {"data":{"screen_name", "app_id", "wms_server_url", "departments":[...], other channel
     * settings}}. The screen name, app id and socket address are kept under "screenname", "app_id"
     * and "wms_server_url", the whole object as the channel
     * settings ("android_channel"); the departments' presence is then fetched ("embedstatus"),
     * the SDK enabled and the screens refreshed.
     */
    static void loadSettings() {
        try {
            HttpURLConnection conn = ChatUtils.prepareConnection(
                    (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + "/visitor/v2/app/settings").openConnection());
            // 30 s to connect and 30 s to read. A stalled server ends in an exception that is only
            // logged.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // On any status other than 200, the settings stored earlier stay untouched and the SDK
            // is not enabled.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ChatUtils.log("App settings | status code: " + conn.getResponseCode());
                return;
            }
            // A body whose top level is not an object fails this cast and ends in the catch below.
            Hashtable data = (Hashtable) ((Hashtable) JsonParser.parse(StreamUtils.readString(conn.getInputStream()))).get("data");
            SharedPreferences.Editor edit = AppPrefs.getPreferences().edit()
                    .putString("android_channel", JsonParser.toJson(data));
            // A key missing from the answer leaves the value stored for it earlier in place.
            if (data.containsKey("screen_name")) {
                edit.putString("screenname", ChatUtils.asString(data.get("screen_name")));
            }
            if (data.containsKey("wms_server_url")) {
                edit.putString("wms_server_url", ChatUtils.asString(data.get("wms_server_url")));
            }
            if (data.containsKey("app_id")) {
                edit.putString(ChatUtils.PREF_APP_ID, ChatUtils.asString(data.get("app_id")));
            }
            // commit() writes synchronously on this background thread, before the SDK is enabled.
            edit.commit();
            // run() is called directly, so the fetch happens on this thread after the app id above
            // is stored.
            new DepartmentStatusFetcher(ChatUtils.getAppId()).run();
            SdkState.setEnabled(true);
            // Posted so that the broadcast is sent from the main thread.
            getInstance().handler.post(getInstance()::refreshLauncher);
        } catch (Exception e) {
            // Any failure is only logged, and the SDK's enabled state is left as it was.
            ChatUtils.logException(e);
        }
    }

    /**
     * Null until the start-up call.
     */
    public static AppContext getInstance() {
        return instance;
    }

    /**
     * The application context.
     */
    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * A handler on the main thread.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * The resumed activity of the host app, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Tells the open screens that the app's status changed, so they show it again.
     */
    public void refreshLauncher() {
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "appstatus");
        // A local broadcast, so it never leaves this process.
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume replaces the tracked activity.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only when the paused activity is the tracked one, so a late pause cannot
            // wipe a newer resumed activity.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * What the host app tells about the visitor. Email and phone are kept in the preferences
     * ("livechatemail", "livechatphone"), where the chat form's answers go too.
     */
    public static class VisitorInfo {
        /**
         * Held only in memory. Unlike email and phone, location and custom info are gone when the
         * process ends.
         */
        private static LocationInfo location;
        /**
         * A Hashtable rejects null keys and values, so addInfo with a null throws
         * NullPointerException.
         */
        private static final Hashtable<String, String> customInfo = new Hashtable<>();

        public static String getEmail() {
            return pref("livechatemail");
        }

        public static void setEmail(String email) {
            // Before the start-up call this does nothing, because setPref skips the write when
            // there are no preferences.
            setPref("livechatemail", email);
        }

        public static String getPhone() {
            return pref("livechatphone");
        }

        public static void setPhone(String phone) {
            setPref("livechatphone", phone);
        }

        public static LocationInfo getLocation() {
            return location;
        }

        public static void setLocation(LocationInfo locationInfo) {
            location = locationInfo;
        }

        /**
         * Extra key/value details sent with a new chat; never null.
         */
        public static Hashtable<String, String> getCustomInfo() {
            // The live table, not a copy.
            return customInfo;
        }

        public static void addInfo(String key, String value) {
            customInfo.put(key, value);
        }
    }

    /**
     * The operator the host app wants new chats to go to.
     */
    public static class AgentInfo {
        private static String email;

        public static String getEmail() {
            return email;
        }

        public static void setEmail(String agentEmail) {
            email = agentEmail;
        }
    }

    /**
     * The custom actions the host app handles, by name, and the handler it runs them with.
     */
    public static class ActionRegistry {
        /**
         * Kept in registration order without duplicates. getActionNames returns this list itself,
         * so callers can change it.
         */
        private static final ArrayList<String> actionNames = new ArrayList<>();
        private static ActionHandler actionHandler;

        /**
         * Runs a custom action for the app and reports its outcome through the listener.
         */
        public interface ActionHandler {
            void handleCustomAction(ActionRequest request, SalesIQCustomActionListener listener);
        }

        /**
         * Null until the host app sets one.
         */
        public static ActionHandler getActionHandler() {
            return actionHandler;
        }

        public static void setActionHandler(ActionHandler handler) {
            actionHandler = handler;
        }

        public static ArrayList<String> getActionNames() {
            return actionNames;
        }

        public static void registerAction(String name) {
            // Registering the same name twice keeps one entry.
            if (!actionNames.contains(name)) {
                actionNames.add(name);
            }
        }
    }

    private static String pref(String key) {
        SharedPreferences prefs = AppPrefs.getPreferences();
        // Null both before the start-up call and when the key was never set.
        return prefs != null ? prefs.getString(key, null) : null;
    }

    private static void setPref(String key, String value) {
        SharedPreferences prefs = AppPrefs.getPreferences();
        if (prefs != null) {
            // apply() queues the disk write; readers in this process see the new value at once.
            prefs.edit().putString(key, value).apply();
        }
    }
}
