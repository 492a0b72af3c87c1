/*
 * Pairs a label with a list of items; both are stored as given and returned unchanged by the
 * getters.
 */
package app.chat;

import java.util.ArrayList;

public class LabeledList {
    public String label;
    public ArrayList items;

    public LabeledList(String label, ArrayList items) {
        this.label = label;
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList getItems() {
        return items;
    }
}
