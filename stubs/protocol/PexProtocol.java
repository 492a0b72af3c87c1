// Stand-in for the socket client library's protocol constants (see pex.PexClient).
package protocol;

public final class PexProtocol {
    /** Marks a message as a request that the server answers once. */
    public static final int REQUEST_TYPE = 1;

    private PexProtocol() {
    }
}
