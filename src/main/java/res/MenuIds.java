package res;

import app.R;

/** Option menus of the time-slot and time-zone pickers (res/menu). */
public final class MenuIds {
    /**
     * These are plain aliases of the R.menu ids; the menu XML defines the items.
     */
    public static final int menu_search = R.menu.menu_search;
    public static final int menu_slot_picker = R.menu.menu_slot_picker;
}
