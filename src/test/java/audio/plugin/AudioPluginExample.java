/*
 * Runs the audio plug-in end to end under Robolectric and prints everything it reports. It writes
 * a half-second WAV tone to the app cache, tells the shadowed MediaPlayer that file's duration,
 * and attaches the plug-in to a FlutterEngine. It then drives the plug-in over the method channel
 * with load, play, seek and dispose, while a sink on the event channel named after the loaded id
 * prints player events. Main-looper time is advanced by hand, because callbacks queued there run
 * only when the test lets them.
 */
package audio.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The README's audio example (not part of the test run): does the Flutter engine's part under
 * Robolectric. It attaches the plug-in to the stand-in engine, loads and plays a half-second WAV
 * that it writes, prints the answers and the events, then detaches.
 * mvn -B -q test -Dtest=AudioPluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPluginExample {
    /**
     * 8000 samples per second; at 8-bit mono each sample is one byte, so the byte rate is also
     * 8000.
     */
    private static final int RATE = 8000;
    /**
     * Half a second of samples, 4000, which the media info reports as 4000 * 1000 / 8000 = 500 ms.
     */
    private static final int SAMPLES = RATE / 2;

    @Test
    public void run() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File wav = writeTone(new File(app.getCacheDir(), "tone.wav"));
        // Robolectric's MediaPlayer decodes nothing: it is told the file's length, as a decoder
        // would read it from the header.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(wav.getPath()))
                ? new ShadowMediaPlayer.MediaInfo(SAMPLES * 1000 / RATE, 0) : null);

        // Channels built on this engine's dart messenger reach the handlers the plug-in sets up
        // when it is added, so the plug-in must be added before the first call.
        FlutterEngine engine = new FlutterEngine(app);
        AudioPlugin plugin = new AudioPlugin();
        engine.addPlugin(plugin);
        System.out.println("attached");
        MethodChannel calls = new MethodChannel(engine.getDartMessenger(), "com.ryanheise.just_audio.methods");
        // The load arguments name the player id tone and the WAV path; every later call uses the
        // same id.
        call(calls, "load", Map.of("id", "tone", "path", wav.getPath()));
        // The event channel's name ends with the id given to load, so the sink hears only that
        // player.
        new EventChannel(engine.getDartMessenger(), "com.ryanheise.just_audio.events.tone").listen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("event " + event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("error event " + errorCode + ": " + errorMessage);
            }

            @Override
            public void endOfStream() {
                System.out.println("end of events");
            }
        });
        call(calls, "play", Map.of("id", "tone"));
        // Seeks to 250, which falls halfway through the 500 reported as the tone's duration.
        call(calls, "seek", Map.of("id", "tone", "position", 250));
        // The main looper runs nothing on its own under Robolectric; advancing it one second lets
        // queued player callbacks and channel events fire before dispose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Dispose releases the player before the plug-in is removed and the engine destroyed.
        call(calls, "dispose", Map.of("id", "tone"));
        engine.removePlugin(plugin);
        engine.destroy();
        System.out.println("detached");
    }

    /**
     * Prints the outcome of one method call, prefixed by the method name: the result, an error
     * code with its message, or not implemented.
     */
    private static void call(MethodChannel calls, String method, Map<String, Object> args) {
        calls.invokeMethod(method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(method + " -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(method + " -> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
    }

    /** A 440 Hz tone, 8-bit mono PCM. */
    private static File writeTone(File file) throws IOException {
        // A canonical WAV file is a 44-byte header followed by the sample bytes, with every
        // multi-byte field little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + SAMPLES).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus 4000 data
        // bytes. The fmt chunk is 16 bytes: format 1 for PCM, one channel, 8000 samples per
        // second, byte rate 8000, block align 1 and 8 bits per sample. The data chunk then gives
        // its length, 4000.
        wav.put("RIFF".getBytes()).putInt(36 + SAMPLES).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(SAMPLES);
        for (int i = 0; i < SAMPLES; i++) {
            // 8-bit PCM samples are unsigned, so silence sits at 128 and the sine swings 60 either
            // side, within 68 to 188; sample i lies at i/8000 s.
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        // The buffer's whole backing array is written, header and samples, exactly 4044 bytes.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }
}
