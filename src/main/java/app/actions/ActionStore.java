package app.actions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * In-memory state of the custom actions of the open chat: a list of {message id: action record}
 * entries. The records keep their running timers, so the list is kept as is, never copied.
 */
public class ActionStore {

    private static ArrayList<Hashtable> actions = new ArrayList<>();

    public static ArrayList<Hashtable> getActions() {
        return actions;
    }

    public static void saveActions(ArrayList<Hashtable> list) {
        // A null list is replaced by an empty one, so getActions never returns null.
        actions = list != null ? list : new ArrayList<Hashtable>();
    }
}
