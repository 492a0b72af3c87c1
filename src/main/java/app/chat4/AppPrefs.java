package app.chat4;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;

import java.util.UUID;

import app.chat2.AppContext;
import app.helpers.ChatUtils;

/**
 * The SDK's preferences and the device and display values the screens and requests use.
 */
public final class AppPrefs {

    /**
     * Renaming this orphans everything stored under the old name: keys, anonymous and device ids,
     * server URL and settings.
     */
    public static final String PREFS_NAME = "chat_sdk_prefs";
    private static final String LOG_TAG = "ChatSDK";

    private AppPrefs() {
    }

    // ---- preferences

    /**
     * The SDK's preferences, or null before the start-up call.
     */
    public static SharedPreferences getPreferences() {
        AppContext app = AppContext.getInstance();
        return app != null ? app.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    /**
     * Whether a visitor may open a chat while no operator is online, to leave a message (channel
     * setting "offline_chat").
     */
    public static boolean isVisitorAllowed() {
        return ChatUtils.asBoolean(ChatUtils.getChannel().get("offline_chat"));
    }

    // ---- display

    /**
     * dp to whole pixels on this screen.
     */
    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5, which gives 28
        // px.
        return Math.round(dp * displayResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return displayResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return displayResources().getDisplayMetrics().heightPixels;
    }

    private static Resources displayResources() {
        AppContext app = AppContext.getInstance();
        // Before the start-up call the system resources are used, which carry the default display
        // metrics rather than the app's own configuration.
        return app != null ? app.getContext().getResources() : Resources.getSystem();
    }

    /**
     * The SDK's body text face.
     */
    public static Typeface getRegularTypeface() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /**
     * The face of titles, labels and buttons, one weight above the body.
     */
    public static Typeface getMediumTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getBoldTypeface() {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    // ---- device and request identity

    public static String getDeviceName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * An id made once for this install and kept in the preferences; null before the start-up
     * call.
     */
    public static String getDeviceId() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return null;
        }
        // Made on the first call and kept afterwards. Clearing the app's data gives a new id.
        String id = prefs.getString("deviceid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceid", id).apply();
        }
        return id;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * The X-Pex-Agent header: platform, SDK version, OS version and device.
     */
    public static String getPexAgent() {
        // For example, platform P, SDK version V, OS 14 and device "Maker Model" give "P/V (14;
        // Maker Model)".
        return ChatUtils.getPlatform() + "/" + ChatUtils.getSdkVersionName() + " (" + getOsVersion() + "; " + getDeviceName() + ")";
    }
}
