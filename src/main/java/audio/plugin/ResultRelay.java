/*
 * Creates an event channel on the given messenger and name and acts as its sink. The stream
 * handler stores the sink Flutter supplies on listen and clears it on cancel. Each of the three
 * event methods forwards to that stored sink. Events raised between a cancel and the next listen
 * are silently dropped.
 */
package audio.plugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

// Forwards events to the sink of the current listener, if one is attached.
public class ResultRelay implements EventChannel.EventSink {
    /**
     * Null before any listener subscribes and again after it cancels; a new listen replaces it.
     */
    public EventChannel.EventSink delegate;

    public ResultRelay(BinaryMessenger messenger, final String channelName) {
        final EventChannel channel = new EventChannel(messenger, channelName);
        channel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink callback) {
                delegate = callback;
            }

            @Override
            public void onCancel(Object arguments) {
                delegate = null;
            }
        });
    }

    @Override
    public void success(final Object result) {
        if (delegate == null)
            return;

        delegate.success(result);
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
        if (delegate == null)
            return;

        delegate.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void endOfStream() {
        if(delegate == null)
            return;

        delegate.endOfStream();
    }
}
