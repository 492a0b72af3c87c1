package app.chat3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import app.chat4.ChatHelper;
import app.helpers.ChatUtils;
import app.helpers.SdkState;

/**
 * What the socket delivers, from PexConnectionManager: the session's state goes to SdkState, and
 * chat messages are stored and announced through SyncWorker.
 */
public class ChatEventHandler {

    /** True while the socket is open. */
    public boolean connected;

    /**
     * Session start, resume and reconnect all mark SdkState connected; only onDisconnected clears
     * it.
     */
    public void onSessionStarted() {
        SdkState.setConnected(true);
    }

    public void onResumed() {
        SdkState.setConnected(true);
    }

    public void onReconnected() {
        SdkState.setConnected(true);
    }

    public void onDisconnected() {
        connected = false;
        SdkState.setConnected(false);
    }

    /**
     * A message of a chat: {chid, convid, msgid, sender, dname, mtype, msg, time}.
     */
    public void onChatMessage(Hashtable msg) {
        // Stored under the message's chid, wrapped in a one-element ArrayList because that is the
        // form appendTranscript takes.
        ChatHelper.getSyncThread().appendTranscript(ChatUtils.asString(msg.get("chid")), null,
                new ArrayList<Object>(Collections.singletonList(msg)), true);
    }

    /** A text. */
    public void onMessageType12(Hashtable msg) {
        onChatMessage(msg);
    }

    /** A file; its msg holds the file's details. */
    public void onMessageType20(Hashtable msg) {
        onChatMessage(msg);
    }

    public void onMessageType104(Hashtable msg) {
        onOtherMessage(104, msg);
    }

    public void onMessageType105(Hashtable msg) {
        onOtherMessage(105, msg);
    }

    public void onMessageType110(Hashtable msg) {
        onOtherMessage(110, msg);
    }

    /**
     * Kinds that nothing in the SDK shows: logged only.
     */
    public void onOtherMessage(int mType, Hashtable msg) {
        // The whole message goes into the log.
        ChatUtils.log("PEX | mtype " + mType + " not handled: " + msg);
    }
}
