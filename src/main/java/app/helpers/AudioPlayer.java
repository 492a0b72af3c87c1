package app.helpers;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one downloaded audio message at a time and reports its position through
 * AudioProgressTracker while it plays.
 */
public class AudioPlayer {

    private static final int TICK_MS = 200;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MediaPlayer player;
    private static String currentUrl;

    /**
     * Reports every 200 ms while playing and stops rescheduling itself once playback pauses or
     * ends.
     */
    private static final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                AudioProgressTracker.report(currentUrl, player.getCurrentPosition(), true);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public static boolean isPlaying(String url) {
        return url != null && url.equals(currentUrl) && player != null && player.isPlaying();
    }

    public static String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Plays the file of url from posMs. posMs -1 on the URL that is playing pauses it; a position
     * while it plays seeks there. Another URL stops the one that was playing.
     */
    public static void play(final String url, Uri file, int posMs) {
        // Removed first so that repeated calls never leave two ticker chains running.
        handler.removeCallbacks(ticker);
        // posMs -1 on a URL that is not playing resumes the current player where it stopped. For a
        // new URL it starts from the beginning.
        if (posMs == -1 && isPlaying(url)) {
            player.pause();
            AudioProgressTracker.report(url, player.getCurrentPosition(), false);
            return;
        }
        try {
            // The same URL reuses the prepared player, so file is only read when the URL changes.
            if (player == null || !url.equals(currentUrl)) {
                release();
                player = new MediaPlayer();
                player.setDataSource(file.getPath());
                // prepare() is synchronous and blocks the calling thread until the file is ready.
                player.prepare();
                // Set only after prepare() succeeds; on a failure release() below clears it.
                currentUrl = url;
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        handler.removeCallbacks(ticker);
                        // The end of playback is reported as position 0 and not playing.
                        AudioProgressTracker.report(url, 0, false);
                    }
                });
            }
            if (posMs >= 0) {
                player.seekTo(posMs);
            }
            player.start();
            handler.post(ticker);
        } catch (Exception e) {
            ChatUtils.logException(e);
            // After a failure there is no player and no current URL.
            release();
        }
    }

    private static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentUrl = null;
    }
}
