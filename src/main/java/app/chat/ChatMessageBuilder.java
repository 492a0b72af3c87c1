/*
 * Collects the fields for a ChatMessage2 step by step and then creates it. The constructor takes
 * the values every message needs. The with methods set optional values and return the same builder
 * so calls can be chained. build passes all fields to the ChatMessage2 value constructor.
 */
package app.chat;

import java.util.Hashtable;

public class ChatMessageBuilder {
    public String convId;
    public String chatId;
    public String sender;
    public long sendTime;
    public long createTime;
    public int status;
    public boolean isBot;
    public String text;
    public int type;
    public MessageMeta2 meta;
    public BotMessage msgMeta;
    public String senderName;
    public String msgId;
    public Hashtable responded;

    public ChatMessageBuilder(String convId, String chatId, int type, String sender, long sendTime, long createTime, int status) {
        this.convId = convId;
        this.chatId = chatId;
        this.type = type;
        this.sender = sender;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.status = status;
    }

    /**
     * Can be called more than once; each call makes a new message, but all results share the same
     * meta, msgMeta and responded instances. Fields never set stay null or false, and rowId on the
     * result is -1.
     */
    public ChatMessage2 build() {
        return new ChatMessage2(convId, chatId, sender, senderName, msgId, sendTime, createTime, type, text, status, isBot, responded, meta, msgMeta);
    }

    public ChatMessageBuilder withMeta(MessageMeta2 meta) {
        this.meta = meta;
        return this;
    }

    public ChatMessageBuilder withSenderName(String senderName) {
        this.senderName = senderName;
        return this;
    }

    public ChatMessageBuilder withBot(boolean isBot){
        this.isBot = isBot;
        return this;
    }

    public ChatMessageBuilder withMsgMeta(BotMessage msgMeta) {
        this.msgMeta = msgMeta;
        return this;
    }

    public ChatMessageBuilder withMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public ChatMessageBuilder withResponded(Hashtable responded) {
        this.responded = responded;
        return this;
    }

    public ChatMessageBuilder withText(String text) {
        this.text = text;
        return this;
    }
}
