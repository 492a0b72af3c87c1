package audio.plugin;

import android.content.Context;

import app.audio.LocalSourcePlayer;

import com.google.flutter.plugins.audiofileplayer.AudiofileplayerPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the plug-in's method calls. Each player is named by the "id" argument: "load" makes it
 * from a file "path" or from "bytes" and answers its duration in ms; "play", "pause",
 * "seek" ("position" in ms) and "dispose" act on it. Its events (completed, seekCompleted and
 * errors) go to Dart on the event channel {@link #EVENTS} + id, once Dart listens there.
 */
public class AudioHandler implements MethodChannel.MethodCallHandler, AudiofileplayerPlugin {
    /**
     * A player's event channel is named by this prefix followed by its id.
     */
    public static final String EVENTS = "com.ryanheise.just_audio.events.";

    private final Context applicationContext;
    private final BinaryMessenger messenger;
    private final Map<String, LocalSourcePlayer> players = new HashMap<>();
    private final Map<String, ResultRelay> relays = new HashMap<>();

    public AudioHandler(Context applicationContext, BinaryMessenger messenger) {
        this.applicationContext = applicationContext;
        this.messenger = messenger;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String id = call.argument("id");
        try {
            switch (call.method) {
                case "load":
                    // load answers with the duration itself, so it returns here and skips the
                    // shared success(null) below.
                    result.success(load(id, call.argument("path"), call.argument("bytes")));
                    return;
                case "play":
                    player(id).play();
                    break;
                case "pause":
                    player(id).pause();
                    break;
                case "seek":
                    // The position is taken as a Number so that it works whether the codec
                    // delivers an Integer or a Long.
                    player(id).seekTo(call.<Number>argument("position").intValue());
                    break;
                case "dispose":
                    player(id).release();
                    players.remove(id);
                    // player(id) has already thrown for an unknown id, and load puts the relay in
                    // before the player, so remove finds a relay here.
                    relays.remove(id).endOfStream();
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            result.success(null);
        } catch (IOException | RuntimeException e) {
            result.error(call.method + "_failed", e.getMessage(), null);
        }
    }

    private int load(String id, String path, byte[] bytes) throws IOException {
        // On a reload the old player is released first. If making the new one throws, the id is
        // left with no player but keeps its relay.
        LocalSourcePlayer old = players.remove(id);
        if (old != null) {
            old.release();
        }
        // The relay outlives a reload, so a listener stays attached.
        if (!relays.containsKey(id)) {
            relays.put(id, new ResultRelay(messenger, EVENTS + id));
        }
        // When both a path and bytes are given, the path is used.
        LocalSourcePlayer player = path != null
                ? new LocalSourcePlayer(id, path, this, false, false)
                : new LocalSourcePlayer(id, bytes, this, false, false, applicationContext);
        players.put(id, player);
        return player.getDuration();
    }

    private LocalSourcePlayer player(String id) {
        LocalSourcePlayer player = players.get(id);
        if (player == null) {
            // This is a RuntimeException, so onMethodCall reports it as an error result.
            throw new IllegalArgumentException("no player " + id);
        }
        return player;
    }

    /** Releases every player and drops the relays; a second call finds nothing left. */
    public void dispose() {
        for (LocalSourcePlayer player : players.values()) {
            player.release();
        }
        players.clear();
        relays.clear();
    }

    @Override
    public void onCompletion(String playerId) {
        send(playerId, "completed");
    }

    @Override
    public void onSeekComplete(String playerId) {
        send(playerId, "seekCompleted");
    }

    @Override
    public void onError(String playerId, String message) {
        // Events for an id that has no relay, such as after dispose, are dropped.
        ResultRelay relay = relays.get(playerId);
        if (relay != null) {
            relay.error("player_error", message, null);
        }
    }

    private void send(String playerId, String event) {
        ResultRelay relay = relays.get(playerId);
        if (relay != null) {
            relay.success(Collections.singletonMap("event", event));
        }
    }
}
