// Stand-in for the socket client library that the SDK imports (pex.*, connect.ConnectParams,
// wms.WmsException, protocol.PexProtocol), written from the SDK's calls; it hands the socket on to
// Java-WebSocket and speaks to the replacement chat server (chatserver.ChatServer).
// Frames are JSON text. Server to client: {"mtype":n,"msg":...} for data, {"reply":id,"content":{}}
// or {"reply":id,"error":"..."} for the answer to a request. Client to server:
// {"request":id,"type":n,"path":"...","method":"...","headers":{},"params":{}}.
// The replacement server speaks plain WebSocket on 127.0.0.1, so a "wss://" address is opened as
// "ws://". Connect sends the ConnectParams as query parameters; reconnect and resume send sid, xa
// and mode=reconnect|resume, which the server answers with mtype -4 or -3 (or a new session, 0).
package pex;

import connect.ConnectParams;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PexClient {
    /** A request without a reply after this long is reported through onTimeout. */
    static final long REQUEST_TIMEOUT_MS = 30000;
    private static PexClient instance;

    private final Map<Integer, PexRequest> pending = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Timer timer = new Timer("pex-timeouts", true);
    private PexListener listener;
    private int keepAliveSeconds = 60;
    private String url;
    private Map<String, String> headers = new HashMap<>();
    private Socket socket;
    private volatile boolean onHold;
    private String sid, xa;

    public static synchronized PexClient getInstance() {
        if (instance == null) {
            instance = new PexClient();
        }
        return instance;
    }

    public void setListener(PexListener listener) {
        this.listener = listener;
    }

    public void setKeepAliveInterval(int seconds) {
        keepAliveSeconds = seconds;
    }

    public void connect(String url, ConnectParams params, HashMap<String, String> headers) throws PexException {
        this.url = url;
        this.headers = headers == null ? new HashMap<>() : headers;
        open(params.toMap());
    }

    public void reconnect(String sid, String xa) throws PexException {
        open(session("reconnect", sid, xa));
    }

    /** Closes the socket without telling the listener; the server keeps the session for resume(). */
    public void hold() {
        onHold = true;
        close();
    }

    public boolean isOnHold() {
        return onHold;
    }

    public void resume() throws PexException {
        onHold = false;
        open(session("resume", sid, xa));
    }

    public void disconnect() {
        onHold = false;
        Socket s = socket;
        if (s != null) {
            s.shut();
        }
    }

    public void send(PexMessage message) throws PexException {
        if (!(message instanceof PexRequest)) {
            throw new PexException("only requests can be sent");
        }
        final PexRequest request = (PexRequest) message;
        WebSocketClient s = socket;
        if (s == null || !s.isOpen()) {
            if (request.callback != null) {
                request.callback.onNotSent(request);
            }
            return;
        }
        final int id = ids.incrementAndGet();
        JSONObject frame = new JSONObject();
        try {
            frame.put("request", id).put("type", request.type).put("path", request.path)
                    .put("method", request.method).put("headers", new JSONObject(request.headers))
                    .put("params", new JSONObject(request.params == null ? new Hashtable() : request.params));
        } catch (JSONException e) {
            throw new PexException(e.getMessage());
        }
        pending.put(id, request);
        s.send(frame.toString());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pending.remove(id) != null && request.callback != null) {
                    request.callback.onTimeout(request);
                }
            }
        }, REQUEST_TIMEOUT_MS);
    }

    private Map<String, String> session(String mode, String sid, String xa) throws PexException {
        if (url == null || sid == null) {
            throw new PexException("no session to " + mode);
        }
        Map<String, String> q = new LinkedHashMap<>();
        q.put("sid", sid);
        q.put("xa", xa);
        q.put("mode", mode);
        return q;
    }

    private synchronized void open(Map<String, String> query) throws PexException {
        close();
        StringBuilder address = new StringBuilder(url.replaceFirst("^wss://", "ws://"));
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (e.getValue() != null) {
                address.append(sep).append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
                sep = '&';
            }
        }
        try {
            socket = new Socket(new URI(address.toString()), headers);
        } catch (Exception e) {
            throw new PexException(e.getMessage());
        }
        socket.setConnectionLostTimeout(keepAliveSeconds);
        socket.connect();
    }

    private synchronized void close() {
        if (socket != null) {
            Socket old = socket;
            socket = null;
            old.shut();
        }
    }

    /** One socket; a replaced or held socket reports nothing more to the listener. */
    private class Socket extends WebSocketClient {
        /** Set once the socket is to close; one still connecting (where close() does nothing) closes on opening. */
        private volatile boolean shut;

        Socket(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        void shut() {
            shut = true;
            close();
        }

        private boolean current() {
            return socket == this && listener != null && !shut;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (shut) {
                close();
            } else if (current()) {
                listener.onConnect();
            }
        }

        @Override
        public void onMessage(String text) {
            try {
                Hashtable frame = (Hashtable) toTable(new JSONObject(text));
                if (frame.containsKey("reply")) {
                    PexRequest request = pending.remove(((Number) frame.get("reply")).intValue());
                    if (request != null && request.callback != null) {
                        if (frame.containsKey("error")) {
                            request.callback.onFailure(new PexError(String.valueOf(frame.get("error"))));
                        } else {
                            request.callback.onComplete(new PexResponse((Hashtable) frame.get("content")), true);
                        }
                    }
                } else if (current()) {
                    if ("0".equals(String.valueOf(frame.get("mtype"))) && frame.get("msg") instanceof Hashtable) {
                        Hashtable msg = (Hashtable) frame.get("msg");
                        sid = (String) msg.get("sid");
                        xa = (String) msg.get("xa");
                    }
                    listener.onData(frame);
                }
            } catch (JSONException e) {
                System.err.println("pex: unreadable frame " + text);
            }
        }

        @Override
        public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
            super.onWebsocketPong(conn, f);
            if (current()) {
                listener.onPing();
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            synchronized (PexClient.this) {
                if (socket != this) {
                    return;
                }
                socket = null;
            }
            if (listener != null) {
                listener.onDisconnect();
            }
        }

        @Override
        public void onError(Exception e) {
            System.err.println("pex: " + e);
        }
    }

    /** JSON objects become Hashtables and arrays ArrayLists; JSON null values are dropped. */
    static Object toTable(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Hashtable<String, Object> t = new Hashtable<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                Object v = toTable(o.get(k));
                if (v != null) {
                    t.put(k, v);
                }
            }
            return t;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(toTable(a.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
