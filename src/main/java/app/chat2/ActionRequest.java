package app.chat2;

/**
 * A custom action the user started from a bot card, as handed to the app's handler.
 */
public class ActionRequest {
    /**
     * Stored exactly as given; nothing here checks any of the four values for null.
     */
    public final String id;
    public final String name;
    public final String label;
    public final String clientActionName;

    public ActionRequest(String id, String name, String label, String clientActionName) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.clientActionName = clientActionName;
    }
}
