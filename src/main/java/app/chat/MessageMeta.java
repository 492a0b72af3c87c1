/*
 * Per-message metadata, parsed from a JSON map and written back by toHashtable: format, field
 * name, a skippable flag, a raw suggestions list and an optional InputCard describing the expected
 * input. Values are read with direct casts, so each key must already hold the matching Java type.
 * InputCard is an inner, non-static class, so each card belongs to a MessageMeta instance.
 */
package app.chat;

import java.util.ArrayList;
import java.util.Hashtable;

import app.json.JsonParser;

/**
 * Represents the meta for each message
 */
public class MessageMeta {
    /**
     * The format of the message.
     */
    public String format;
    /**
     * The input card
     */
    public InputCard inputCard;
    /**
     * The field name for the message
     */
    public String fieldName;
    /**
     * The flag indicating if the message is skippable
     */
    public boolean skippable;
    /**
     * The suggestions provided for the message
     */
    public ArrayList suggestions;

    public MessageMeta(Hashtable jsonObject) {
        if (jsonObject.containsKey("input_card")) {
            this.inputCard = new InputCard((Hashtable) jsonObject.get("input_card"));
        }
        // Keeps the same list object taken from the input map, with untyped elements. toHashtable
        // puts that same reference back.
        this.suggestions = (ArrayList) jsonObject.get("suggestions");
        this.format = (String) jsonObject.get("format");
        this.fieldName = (String) jsonObject.get("field_name");

        if (jsonObject.containsKey("skippable")) {
            // This is an unboxing cast, so the value must be a Boolean. When the key is absent,
            // skippable stays false.
            this.skippable = (Boolean) jsonObject.get("skippable");
        }
    }

    /**
     * The field name for the message
     */
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * The input card
     */
    public InputCard getInputCard() {
        return this.inputCard;
    }

    /**
     * The suggestions provided for the message
     */
    public ArrayList getSuggestions() {
        return this.suggestions;
    }

    /**
     * The flag indicating if the message is skippable
     */
    public boolean isSkippable() {
        return this.skippable;
    }

    public Hashtable toHashtable() {
        final Hashtable jSONObject = new Hashtable();
        if (this.format != null) {
            jSONObject.put("format", this.format);
        }
        // Written even when false, unlike the nullable fields, so a map parsed without "skippable"
        // comes back with an explicit false.
        jSONObject.put("skippable", this.skippable);
        if (this.fieldName != null) {
            jSONObject.put("field_name", this.fieldName);
        }
        if (this.inputCard != null) {
            jSONObject.put("input_card", this.inputCard.toHashtable());
        }
        if (this.suggestions != null) {
            jSONObject.put("suggestions", this.suggestions);
        }

        return jSONObject;
    }

    @Override
    public String toString() {
        return JsonParser.toJson(this.toHashtable());
    }

    /**
     * The input card for the message
     */
    public class InputCard {
        public String visibility;
        public int maxLength;
        public ArrayList options;
        public String placeholder;
        public String type;

        /**
         * When "maxlength" is present it must be an Integer; any other number type throws
         * ClassCastException. When it is absent, maxLength stays 0.
         */
        public InputCard(Hashtable jsonObject) {
            this.visibility = (String) jsonObject.get("visibility");

            if (jsonObject.containsKey("maxlength")) {
                this.maxLength = (Integer) jsonObject.get("maxlength");
            }

            this.options = (ArrayList) jsonObject.get("options");
            this.placeholder = (String) jsonObject.get("placeholder");
            this.type = (String) jsonObject.get("type");
        }

        public int getMaxLength() {
            return this.maxLength;
        }

        public String getType() {
            return this.type;
        }

        public Hashtable toHashtable() {
            final Hashtable jSONObject = new Hashtable();
            if (this.visibility != null) {
                jSONObject.put("visibility", this.visibility);
            }
            // Always written, so a card parsed without a limit serializes with maxlength 0.
            // Parsing that map back gives the same 0.
            jSONObject.put("maxlength", this.maxLength);
            if (this.options != null) {
                jSONObject.put("options", this.options);
            }
            if (this.placeholder != null) {
                jSONObject.put("placeholder", this.placeholder);
            }
            if (this.type != null) {
                jSONObject.put("type", this.type);
            }

            return jSONObject;
        }

        public String toString() {
            return JsonParser.toJson(this.toHashtable());
        }
    }
}
