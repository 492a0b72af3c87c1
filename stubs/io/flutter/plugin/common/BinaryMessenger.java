package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter embedding's BinaryMessenger (the engine can't be had here): one end of
 * the message link between the platform and the Dart app. Messages are plain Java objects instead
 * of encoded bytes; each goes to the handler that the other end registered for its channel.
 */
public class BinaryMessenger {

    /** Receives a message from the other end; the answer goes back through reply. */
    public interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** The answer to a message; null when no handler took it. */
    public interface BinaryReply {
        void reply(Object reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private BinaryMessenger peer;

    /** Joins two ends so that what one sends reaches the handlers of the other. */
    public static void link(BinaryMessenger a, BinaryMessenger b) {
        a.peer = b;
        b.peer = a;
    }

    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = peer == null ? null : peer.handlers.get(channel);
        BinaryReply reply = callback != null ? callback : answer -> { };
        if (handler == null) {
            reply.reply(null);
        } else {
            // The handler runs at once on the sender's thread; real delivery goes through the
            // engine asynchronously.
            handler.onMessage(message, reply);
        }
    }
}
