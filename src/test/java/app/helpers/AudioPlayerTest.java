/*
 * Drives AudioPlayer on Robolectric's ShadowMediaPlayer, which is told that the file lasts 3000
 * ms. Each progress report for key "u1" is recorded as "position:playing". The third argument of
 * play works as a position: 0 starts playback, -1 stops the clip that is playing, and 2500 seeks
 * there and plays. Idling the main looper advances the shadow player so progress and completion
 * callbacks fire.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void playPauseSeekAndFinishReachTheListener() {
        File file = new File("/tmp/voice.m4a");
        // MediaInfo takes a 3000 ms duration and a 0 ms preparation delay, so playback starts
        // without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final ArrayList<String> events = new ArrayList<>();
        AudioProgressTracker.register("u1", new AudioProgressTracker.ProgressListener() {
            @Override
            public void onProgress(int posMs, boolean isPlaying) {
                events.add(posMs + ":" + isPlaying);
            }
        });

        AudioPlayer.play("u1", Uri.fromFile(file), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(AudioPlayer.isPlaying("u1"));
        assertEquals("u1", AudioPlayer.getCurrentUrl());
        int pos = AudioProgressTracker.getProgress("u1");
        assertTrue(pos > 0 && events.contains(pos + ":true"));

        // Calling play again for the playing url with -1 leaves it stopped, and the last report
        // carries false.
        AudioPlayer.play("u1", Uri.fromFile(file), -1);
        assertFalse(AudioPlayer.isPlaying("u1"));
        assertTrue(events.get(events.size() - 1).endsWith(":false"));

        AudioPlayer.play("u1", Uri.fromFile(file), 2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2500:true", events.get(events.size() - 1));
        // From 2500 ms, 1000 ms of idling passes the 3000 ms end. Completion then reports position
        // 0 and not playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("0:false", events.get(events.size() - 1));
        assertFalse(AudioPlayer.isPlaying("u1"));
    }
}
