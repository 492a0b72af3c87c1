// Stand-in for the socket client library's reply to a request (see PexClient).
package pex;

import java.util.Hashtable;

public class PexResponse {
    private final Hashtable content;

    PexResponse(Hashtable content) {
        this.content = content;
    }

    /** The reply's body as a Hashtable (nested objects are Hashtables, arrays ArrayLists). */
    public Object getContent() {
        return content;
    }

    @Override
    public String toString() {
        return String.valueOf(content);
    }
}
