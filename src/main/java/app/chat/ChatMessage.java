/*
 * Chat message carried as a JSON-style map. The constructor reads the text from "msg", the sender
 * from "dname" and an optional nested "meta" map. toHashtable writes the same keys back, leaving
 * out null fields, so its output can be passed to the constructor again. The read flag is neither
 * parsed nor serialized.
 */
package app.chat;

import java.util.Hashtable;

import app.json.JsonParser;

/**
 * The message of a chat
 */
public class ChatMessage {
    /**
     * The message
     */
    public String message;
    /**
     * The sender's name
     */
    public String senderName;
    /**
     * The message meta
     */
    public MessageMeta meta;
    /**
     * Starts false, and nothing in this class sets it.
     */
    public boolean read = false;

    public ChatMessage(Hashtable jsonObject) {
        // These are direct casts, so a non-string "msg" or "dname" value throws ClassCastException
        // instead of being converted. An absent key gives null.
        this.message = (String) jsonObject.get("msg");
        this.senderName = (String) jsonObject.get("dname");

        if (jsonObject.containsKey("meta")) {
            this.meta = new MessageMeta((Hashtable) jsonObject.get("meta"));
        }
    }

    /**
     * The sender's name
     */
    public String getSenderName() {
        return this.senderName;
    }

    /**
     * The message meta
     */
    public MessageMeta getMeta() {
        return this.meta;
    }

    /**
     * The message
     */
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Hashtable toHashtable() {
        final Hashtable jSONObject = new Hashtable();
        if (this.message != null) {
            jSONObject.put("msg", this.message);
        }
        if (this.senderName != null) {
            jSONObject.put("dname", this.senderName);
        }
        if (this.meta != null) {
            jSONObject.put("meta", this.meta.toHashtable());
        }

        return jSONObject;
    }

    @Override
    public String toString() {
        return JsonParser.toJson(this.toHashtable());
    }
}
