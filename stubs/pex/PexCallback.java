// Stand-in for the socket client library's request callback (see PexClient).
package pex;

public interface PexCallback {
    void onComplete(PexResponse response, boolean complete);

    void onPartialResponse(PexResponse response);

    void onNotSent(PexMessage message);

    void onFailure(PexError error);

    void onTimeout(PexMessage message);

    void onAck(PexResponse response);
}
