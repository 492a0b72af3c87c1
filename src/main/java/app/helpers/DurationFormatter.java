package app.helpers;

import java.util.Locale;

/**
 * Counts and durations as the conversation list shows them.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /**
     * A badge count: the number, or "99+" above 99.
     */
    public static String formatCount(int count) {
        // e.g. 100 gives "99+" and 99 gives "99".
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * ms as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(long millis) {
        // Rounds down to whole seconds, e.g. 65000 ms gives "1:05" and 3725000 ms gives "1:02:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
