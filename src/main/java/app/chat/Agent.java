/*
 * Builds an agent snapshot from a parsed JSON map, converting each value with the ChatUtils
 * helpers, and decides whether the agent can accept another chat. canTakeChat combines three
 * things: the availability flag, the engaged flag, and, only when queueing is switched on through
 * isQueueEnabled, whether the current queue count is below the queue size.
 */
package app.chat;

import java.util.Hashtable;

import static app.helpers.ChatUtils.asBoolean;
import static app.helpers.ChatUtils.asInt;
import static app.helpers.ChatUtils.asString;
import static app.helpers.ChatUtils.isQueueEnabled;

public class Agent {
    public final int queueSize;
    public final int currentQueueSize;
    public String id;
    public String name;
    public boolean engaged;
    public boolean available;

    public Agent(Hashtable jSONObject) {
        this.id = asString(jSONObject.get("id"));
        this.name = asString(jSONObject.get("name"));
        // A status text of "available" or "true", in any letter case, makes the agent available.
        // Any other value, including "false", leaves it unavailable.
        this.available = asString(jSONObject.get("status")).equalsIgnoreCase("available") || asString(jSONObject.get("status")).equalsIgnoreCase("true");
        this.engaged = asBoolean(jSONObject.get("is_engaged"));
        this.queueSize = asInt(jSONObject.get("queue_size"));
        this.currentQueueSize = asInt(jSONObject.get("current_queue_size"));
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Free and available, or queueing is enabled and the queue still has room.
     */
    public boolean canTakeChat() {
        // Example: an engaged agent with queue_size 3 and current_queue_size 2 can still take a
        // chat while queueing is enabled, because 2 < 3. With queueing disabled, only the first
        // clause counts.
        return (!this.isEngaged() && this.isAvailable()) || (isQueueEnabled() && this.hasQueueCapacity());
    }

    public final boolean isEngaged() {
        return this.engaged;
    }

    public final boolean hasQueueCapacity() {
        // The check is strictly less than, so equal counts mean the queue is full.
        return this.currentQueueSize < this.queueSize;
    }

    public final boolean isAvailable() {
        return this.available;
    }
}
