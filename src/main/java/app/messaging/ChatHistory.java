package app.messaging;

import java.util.Hashtable;

import app.chat.Chat;
import app.chat2.AppContext;
import app.chat3.AddVisitHandler;
import app.helpers.ChatUtils;
import app.helpers.SdkState;

/**
 * Chats started while there was no socket session: SdkState's pending messages, each
 * {"chid": the stored chat}, are sent once the session exists.
 */
public final class ChatHistory {

    private ChatHistory() {
    }

    /**
     * Sends the chat's add-visit with its first message. The caller walks the pending list, so
     * the request leaves the list later, on the main thread.
     */
    public static void sendPendingMessage(final Hashtable request) {
        Chat chat = ChatUtils.getChat(ChatUtils.asString(request.get("chid")));
        // A chat that is no longer stored is not sent, but its request still leaves the list.
        if (chat != null) {
            new AddVisitHandler(chat, ChatUtils.findMessage(chat.getChatId()), false, false).sendAddVisit();
        }
        // The removal is posted rather than done here, so the list does not change while the
        // caller walks it.
        AppContext.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                SdkState.removePendingMessage(request);
            }
        });
    }
}
