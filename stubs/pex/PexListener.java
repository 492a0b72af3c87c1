// Stand-in for the socket client library's connection listener (see PexClient).
package pex;

import java.util.Hashtable;

public interface PexListener {
    void onConnect();

    void onPing();

    /** One server frame: "mtype" and "msg", as Hashtables and ArrayLists. */
    void onData(Hashtable data);

    void onDisconnect();
}
