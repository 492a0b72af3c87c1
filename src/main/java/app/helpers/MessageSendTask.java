/*
 * Shows a visitor or bot message in a chat after a short delay and then persists it. The
 * constructor builds the message as DELIVERED, using the message id as its msgid, and registers it
 * with SdkState. run inserts the message, refreshes the chat list, waits, syncs the conversation,
 * stores the built message and drops the listener. When the message answered a form field, the
 * saved visitor name, email or phone becomes the conversation draft before the chat is refreshed.
 */
package app.helpers;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.ContentResolver;
import android.content.Intent;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.ChatMessageBuilder;
import app.chat2.AppContext;
import app.chat4.AppPrefs;
import com.zoho.livechat.android.provider.ChatContract;
import com.zoho.livechat.android.provider.ChatStore;

public class MessageSendTask implements Runnable {
    public String convId;
    public String chatId;
    public long messageId;
    public int type;
    public String senderName;
    public BotMessage metadata;
    public Intent intent;
    public ChatMessage2 message;
    public String draftKey;
    public boolean isBot;
    public String sender;

    public MessageSendTask(String text, long messageId, String convId, String chatId, String senderName, BotMessage metadata, int type, String draftKey, boolean isBot, String sender) {
        this.messageId = messageId;
        this.convId = convId;
        this.chatId = chatId;
        this.senderName = senderName;
        this.metadata = metadata;
        this.type = type;
        this.draftKey = draftKey;
        this.isBot = isBot;
        this.sender = sender;
        // messageId is passed in two positions and again as the msgid string, so one number
        // identifies the message throughout.
        message = new ChatMessageBuilder(convId, chatId, type, sender, messageId, messageId, ChatContract.MessageStatus.DELIVERED.getCode())
                .withText(text).withSenderName(senderName).withBot(isBot).withMsgId(String.valueOf(messageId))
                .withMsgMeta(metadata).build();
        // Registered here and removed in run after the sleep, or when the sleep is interrupted.
        SdkState.addListener(message);
    }

    @Override
    public void run() {
        // Inserts the message row first so the list refresh below can show it.
        ChatUtils.addMessage(convId, chatId, messageId, sender, senderName, metadata, isBot);

        intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchatlist");
        intent.putExtra("chid", chatId);
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);

        // Delay in milliseconds before each follow-up; both sleeps block the thread that runs this
        // task.
        final int ANIMATION_DELAY = 1500;
        try {
                Thread.sleep(ANIMATION_DELAY);
                ChatUtils.syncConversation(chatId);
                ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
                // Overwrites the stored row with the built message, which carries DELIVERED
                // status.
                ChatStore.INSTANCE.updateMessage(resolver,message);
                SdkState.removeListener(message);
                if (draftKey != null) {
                    String syncValue = null;
                    // Each key reads one saved preference; an unknown key leaves syncValue null
                    // and the draft untouched. Only the name is checked for blank text.
                    if (draftKey.equalsIgnoreCase("visitor_name")) {
                        syncValue = AppPrefs.getPreferences().getString("livechatname", null);
                        if (ChatUtils.isBlank(syncValue)) syncValue = null;
                    } else if (draftKey.equalsIgnoreCase("visitor_email")) {
                        syncValue = AppPrefs.getPreferences().getString("livechatemail", null);
                    } else if (draftKey.equalsIgnoreCase("visitor_phone")) {
                        syncValue = AppPrefs.getPreferences().getString("livechatphone", null);
                    }
                    if (syncValue != null) {
                        final Chat conversation = ChatUtils.getChat(chatId);
                        if (conversation != null) {
                            conversation.setDraft(syncValue);
                            ChatStore.INSTANCE.updateConversation(resolver, conversation);
                            ChatUtils.log("Form Draft | Updated draft in Runnable");
                        }
                    }
                }
                intent = new Intent("receivelivechat");
                intent.putExtra("message", "refreshchat");
                intent.putExtra("chid", chatId);
                LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
        } catch (InterruptedException ex1) {
            ChatUtils.logException(ex1);
            SdkState.removeListener(message);
        }

        // Keeps this task running another 1.5 seconds after the refresh; an interrupt here is only
        // logged.
        try {
            Thread.sleep(ANIMATION_DELAY);
        } catch (InterruptedException e) {
            ChatUtils.logException(e);
        }
    }
}
