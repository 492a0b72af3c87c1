// Stand-in for the socket client library's connect parameters (see pex.PexClient): the values the
// client sends with its connect request, written from the SDK's calls.
package connect;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectParams {
    private final Map<String, String> values = new LinkedHashMap<>();

    public ConnectParams(String accessKey) {
        values.put("accesskey", accessKey);
    }

    public void setBundleId(String bundleId) {
        values.put("bundleid", bundleId);
    }

    public void setDeviceId(String deviceId) {
        values.put("deviceid", deviceId);
    }

    public void setAnnonId(String annonId) {
        values.put("annonid", annonId);
    }

    public void setName(String name) {
        values.put("name", name);
    }

    /** The query parameters of the connect request; null values are left out. */
    public Map<String, String> toMap() {
        return values;
    }
}
