package sf.tracking;

import android.app.Activity;

/**
 * The page the visitor is on, as the server's visitor details name it.
 */
public final class PageTitleProvider {

    /**
     * Only static use, so there are no instances.
     */
    private PageTitleProvider() {
    }

    /**
     * The activity's title, or null when there is no activity or it has no title.
     */
    public static String getPageTitle(Activity activity) {
        if (activity == null || activity.getTitle() == null) {
            return null;
        }
        // getTitle gives a CharSequence, so it is turned into a plain String here.
        return activity.getTitle().toString();
    }
}
