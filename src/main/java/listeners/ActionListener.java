package listeners;

import java.util.Hashtable;

import app.chat.Agent;

/**
 * What the chat screen does with the visitor's answers to the rows: each answer goes out as a
 * message.
 */
public interface ActionListener {
    /**
     * Sends text, with payload ({type, value[, id]}, or null) as the message's meta.
     */
    void sendMessage(String text, Hashtable payload);

    /**
     * An option of an operator selection; isFirst for the first option of the list.
     */
    void onOptionSelected(String value, boolean isFirst);

    /**
     * The skip card of an operator selection.
     */
    void onCardClicked();

    /**
     * Told of the agent the visitor picked from the rows.
     */
    void onAgentSelected(Agent agent);
}
