// Stand-in for the socket client library's request (see PexClient): a path, a method, headers and
// params, answered once through its callback.
package pex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PexRequest extends PexMessage {
    final int type;
    final String path;
    final Hashtable params;
    final Map<String, String> headers = new HashMap<>();
    String method = "GET";
    PexCallback callback;

    public PexRequest(int type, String path, Hashtable params) throws PexException {
        if (path == null || path.isEmpty()) {
            throw new PexException("request without a path");
        }
        this.type = type;
        this.path = path;
        this.params = params;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setCallback(PexCallback callback) {
        this.callback = callback;
    }
}
