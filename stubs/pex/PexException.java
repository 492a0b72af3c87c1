// Stand-in for the socket client library's error type (see PexClient).
package pex;

public class PexException extends Exception {
    public PexException(String message) {
        super(message);
    }
}
