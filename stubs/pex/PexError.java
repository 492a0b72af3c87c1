// Stand-in for the socket client library's failure report (see PexClient): the server's reason.
package pex;

public class PexError {
    private final String reason;

    PexError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
