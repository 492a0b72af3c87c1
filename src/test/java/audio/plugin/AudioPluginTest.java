/*
 * Tests the audio plug-in through a FlutterEngine under Robolectric, using only its method and
 * event channels. Before each test the shadowed MediaPlayer is given one shared 1000 ms media
 * description for every source, and every player it creates is recorded. call() runs a method and
 * turns its outcome into a string; listen() collects the events of one player id. Main-looper time
 * is advanced explicitly, because callbacks queued there run only when idle() is called.
 */
package audio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPluginTest {
    /**
     * Players in creation order, so created.get(0) is the one made by the first load.
     */
    private final List<MediaPlayer> created = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * The provider lambda answers this field for every source, so a test may schedule errors on it
     * before calling load.
     */
    private ShadowMediaPlayer.MediaInfo media;
    private FlutterEngine engine;
    private AudioPlugin plugin;
    private MethodChannel calls;

    @Before
    public void attach() {
        media = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        plugin = new AudioPlugin();
        engine.addPlugin(plugin);
        // The method channel name must match the one the plug-in listens on, or every call would
        // answer not implemented.
        calls = new MethodChannel(engine.getDartMessenger(), "com.ryanheise.just_audio.methods");
    }

    /**
     * Arguments come as alternating keys and values; an odd count reads past the array's end and
     * throws ArrayIndexOutOfBoundsException.
     */
    private String call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        StringBuilder answer = new StringBuilder();
        calls.invokeMethod(method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer.append("success ").append(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.append("error ").append(errorCode);
            }

            @Override
            public void notImplemented() {
                answer.append("not implemented");
            }
        });
        // The builder is read right after invokeMethod returns, so the assertions depend on the
        // answer arriving before that; an answer delivered later would leave an empty string.
        return answer.toString();
    }

    private void listen(String id) {
        // The channel name is AudioHandler.EVENTS followed by the player id; events are stored as
        // strings, errors by their code, and stream end as end.
        new EventChannel(engine.getDartMessenger(), AudioHandler.EVENTS + id).listen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(String.valueOf(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add(errorCode);
            }

            @Override
            public void endOfStream() {
                events.add("end");
            }
        });
    }

    /**
     * Advances the main looper's clock by ms, running everything due within that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadAnswersTheDurationAndPlayStartsThePlayer() throws IOException {
        File file = File.createTempFile("clip", ".wav");
        // load answers the duration from the shadow's media info, 1000.
        assertEquals("success 1000", call("load", "id", "a", "path", file.getPath()));
        assertEquals("success null", call("play", "id", "a"));
        assertTrue(created.get(0).isPlaying());
        // An unknown id on play answers the play_failed error rather than not implemented.
        assertEquals("error play_failed", call("play", "id", "missing"));
    }

    @Test
    public void eventsReachTheSinkOnlyOnceItListens() {
        // The first seek comes before any listener and nothing is buffered for later: after 10 ms
        // no event has arrived, and the final list holds exactly one seekCompleted, from the
        // second seek.
        call("load", "id", "b", "bytes", new byte[] {1, 2, 3});
        call("seek", "id", "b", "position", 100);
        idle(10);
        assertTrue(events.isEmpty());
        listen("b");
        call("seek", "id", "b", "position", 200);
        call("play", "id", "b");
        // One second covers the 1000 ms clip, so completed arrives; dispose then closes the
        // stream, which gives end.
        idle(1000);
        call("dispose", "id", "b");
        assertEquals(List.of("{event=seekCompleted}", "{event=completed}", "end"), events);
    }

    @Test
    public void playerErrorsReachTheSinkAsErrors() {
        // The error fires 300 ms into playback, inside the second the looper is run, and reaches
        // the sink as an error with code player_error, with no completed after it.
        media.scheduleErrorAtOffset(300, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        call("load", "id", "c", "bytes", new byte[] {1});
        listen("c");
        call("play", "id", "c");
        idle(1000);
        assertEquals(List.of("player_error"), events);
    }

    @Test
    public void unreadableFileAnswersAnError() {
        // A data-source exception registered with the shadow makes load answer load_failed.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/nowhere.wav"), new IOException("unreadable"));
        assertEquals("error load_failed", call("load", "id", "d", "path", "/nowhere.wav"));
    }

    @Test
    public void unknownMethodAnswersNotImplemented() {
        assertEquals("not implemented", call("shuffle", "id", "a"));
    }

    @Test
    public void detachThenEngineTeardownDoesNotThrow() {
        call("load", "id", "e", "bytes", new byte[] {1});
        engine.removePlugin(plugin);
        engine.destroy();
        // After the plug-in is removed and the engine destroyed, no handler is left on the
        // channel, so play answers not implemented.
        assertEquals("not implemented", call("play", "id", "e"));
    }
}
