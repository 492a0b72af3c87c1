package listeners;

import java.util.Hashtable;

/**
 * Receives what a picker or form returns: the text shown for the choice and the reply meta
 * ({type, value}).
 */
public interface FormResultCallback {
    /**
     * form is a raw Hashtable, so callers cast the type and value entries themselves.
     */
    void onResult(String shownText, Hashtable form);
}
