package app.helpers;

import android.content.Context;

import java.util.Hashtable;
import java.util.Locale;

import app.chat.MessageMeta2;

/**
 * Sentences for the chat's info rows, built from the message meta.
 */
public final class MessageTemplates {

    private MessageTemplates() {
    }

    public static final class TemplateRenderer {

        private TemplateRenderer() {
        }

        /**
         * The event ("mode", e.g. JOINED or CHAT_TRANSFERRED) in words, after the operator who
         * caused it and before whom it went to, e.g. "Anna Lee chat transferred Ravi Kumar";
         * null when the meta names no event.
         */
        public static String render(Context context, MessageMeta2 meta) {
            // With no mode there is no event to describe.
            if (meta.getMode() == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            String who = name(meta.getOpRuser());
            if (who != null) {
                text.append(who).append(' ');
            }
            // e.g. "CHAT_TRANSFERRED" becomes "chat transferred".
            text.append(meta.getMode().toLowerCase(Locale.US).replace('_', ' '));
            String to = name(meta.getTransferDetails());
            if (to != null) {
                text.append(' ').append(to);
            }
            // Capitalises the first letter, which is the operator's name or, without one, the
            // event.
            text.setCharAt(0, Character.toUpperCase(text.charAt(0)));
            return text.toString();
        }

        private static String name(Hashtable user) {
            if (user == null) {
                return null;
            }
            // The display name wins over the name; a user with neither gives null and is left out.
            Object name = user.get("dname") != null ? user.get("dname") : user.get("name");
            return name != null ? name.toString() : null;
        }
    }
}
