package app.callbacks;

import android.content.ContentValues;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;

import app.chat2.AppContext;

/**
 * The notifier held by ChatHelper (setNotifier). Made with a session id and missed = true, it
 * marks that session's conversations that still wait (states 1 and 5) as missed (3), as when
 * the visitor's waiting time runs out, and has the conversation list shown again.
 */
public class Callback {
    private final String sessionId;
    private final boolean missed;

    public Callback(String sessionId, boolean missed) {
        this.sessionId = sessionId;
        this.missed = missed;
    }

    public void execute() {
        // Does nothing unless made with missed = true and a session id.
        if (!missed || sessionId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ConversationsTable.STATUS, 3);
        // Only this session's rows still in state 1 or 5 change. Connected, closed and other rows
        // keep their state.
        AppContext.getInstance().getContext().getContentResolver().update(ConversationsTable.CONTENT_URI, values,
                ConversationsTable.SESSION_ID + "=? AND (" + ConversationsTable.STATUS + "=1 OR " + ConversationsTable.STATUS + "=5)",
                new String[]{sessionId});
        // Receivers such as ConversationsFragment reload their list on this message.
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchatlist");
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
    }
}
