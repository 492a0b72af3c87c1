/*
 * Plain data holder for one chat message: display strings, a timestamp and an ActionTimer owner,
 * all in public mutable fields the constructor fills directly.
 */
package app.chat2;

import app.actions.ActionTimer;

public class ChatMessage {

    public String name, title, subtitle, avatarUrl, tag, label, body;
    public long timestamp;
    public ActionTimer owner;
    public Boolean enabled;

    /**
     * Argument order differs from the field list (body before enabled, label before tag); adjacent
     * String arguments that are swapped still compile, so callers must follow this order.
     */
    public ChatMessage(String name, String title, String subtitle, String avatarUrl, String body,
        boolean enabled, String label, String tag, long timestamp, ActionTimer owner) {
        super();
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.avatarUrl = avatarUrl;
        this.body = body;
        this.enabled = enabled;
        this.tag = tag;
        this.label = label;
        this.timestamp = timestamp;
        this.owner = owner;
    }

}
