package app.views;

import android.util.TypedValue;
import android.view.View;

/**
 * Backgrounds taken from the theme.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * Sets the view's background from a theme attribute: a drawable or colour resource, or a
     * plain colour.
     */
    public static void setBackgroundFromAttr(View view, int attr) {
        // Passing true follows attribute references, so tv holds the final value rather than
        // another attribute.
        TypedValue tv = new TypedValue();
        view.getContext().getTheme().resolveAttribute(attr, tv, true);
        // A colour value arrives as an int in data with no resource id, so it has to be set as a
        // colour and not as a resource.
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(tv.data);
        } else {
            view.setBackgroundResource(tv.resourceId);
        }
    }
}
