package app.helpers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.chat.Agent;

/**
 * The app's departments as the stored channel settings ("android_channel") list them.
 */
public final class ChatRepository {

    private ChatRepository() {
    }

    /**
     * The stored departments; with onlyAvailable only those that can take a chat now, and with
     * ids (one id or a list of them) only those departments.
     */
    public static ArrayList<Agent> getDepartments(boolean onlyAvailable, Object ids) {
        ArrayList<Agent> departments = new ArrayList<>();
        Object list = ChatUtils.getChannel().get("departments");
        // When the channel has no "departments" list, the result is empty, never null.
        if (list instanceof List) {
            for (Object item : (List) list) {
                Agent department = new Agent((Hashtable) item);
                // ids is either one id, compared with equals, or a List of ids. Null keeps every
                // department.
                if ((!onlyAvailable || department.canTakeChat()) && (ids == null || ids.equals(department.getId())
                        || ids instanceof List && ((List) ids).contains(department.getId()))) {
                    departments.add(department);
                }
            }
        }
        return departments;
    }
}
