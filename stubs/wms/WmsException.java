// Stand-in for the socket client library's server-side error type (see pex.PexClient). Unchecked:
// the stand-in client never raises it, and it is not a PexException.
package wms;

public class WmsException extends RuntimeException {
    public WmsException(String message) {
        super(message);
    }
}
