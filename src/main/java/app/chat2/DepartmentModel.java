package app.chat2;

/**
 * A department as the host app sees it: its id, name and whether it can take a chat now.
 */
public class DepartmentModel {
    public final String id;
    public final String name;
    public final boolean available;

    /**
     * A snapshot: available does not change after construction.
     */
    public DepartmentModel(String id, String name, boolean available) {
        this.id = id;
        this.name = name;
        this.available = available;
    }
}
