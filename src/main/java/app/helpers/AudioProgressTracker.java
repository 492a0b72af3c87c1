package app.helpers;

import java.util.HashMap;

/**
 * Keeps the playback position of each audio message (by its URL) and the listener of the row
 * that shows it; AudioPlayer reports progress here.
 */
public class AudioProgressTracker {

    /**
     * Only put is ever called on these maps, so a URL keeps its last position and listener until
     * the process ends.
     */
    private static final HashMap<String, Integer> positions = new HashMap<>();
    private static final HashMap<String, ProgressListener> listeners = new HashMap<>();

    public interface ProgressListener {
        void onProgress(int posMs, boolean isPlaying);
    }

    /**
     * 0 when nothing is saved for the URL.
     */
    public static int getProgress(String url) {
        Integer pos = positions.get(url);
        return pos != null ? pos : 0;
    }

    public static void setProgress(String url, int posMs) {
        positions.put(url, posMs);
    }

    /**
     * One listener per URL; a later row bound to the same URL replaces the earlier one.
     */
    public static void register(String url, ProgressListener listener) {
        listeners.put(url, listener);
    }

    public static ProgressListener getListener(String url) {
        return listeners.get(url);
    }

    /**
     * The position is saved before the listener is called, so a row bound later still reads it
     * from getProgress even when no listener was registered.
     */
    static void report(String url, int posMs, boolean isPlaying) {
        setProgress(url, posMs);
        ProgressListener listener = getListener(url);
        if (listener != null) {
            listener.onProgress(posMs, isPlaying);
        }
    }
}
