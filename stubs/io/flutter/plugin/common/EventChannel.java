package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Flutter embedding's EventChannel: a stream of events from the platform end of
 * a BinaryMessenger to a listener on the other end. Listening is a "listen" call on the channel;
 * each event travels as [event], an error as [code, message, details], the end as null.
 */
public class EventChannel {

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Platform end: the handler gets a sink that sends to the listener once it listens. */
    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            // Every call counts as listen here: unlike the real channel, cancel never reaches
            // onCancel and a second listen doesn't cancel the first.
            handler.onListen(((MethodCall) message).arguments, new EventSink() {
                @Override
                public void success(Object event) {
                    messenger.send(name, Collections.singletonList(event), null);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails), null);
                }

                @Override
                public void endOfStream() {
                    messenger.send(name, null, null);
                }
            });
            reply.reply(Collections.singletonList(null));
        });
    }

    /** Listening end (the Dart app's part): asks the platform end to stream its events to sink. */
    public void listen(Object arguments, final EventSink sink) {
        messenger.setMessageHandler(name, (message, reply) -> {
            List<?> event = (List<?>) message;
            if (event == null) {
                sink.endOfStream();
            } else if (event.size() == 1) {
                sink.success(event.get(0));
            } else {
                sink.error((String) event.get(0), (String) event.get(1), event.get(2));
            }
        });
        messenger.send(name, new MethodCall("listen", arguments), null);
    }
}
