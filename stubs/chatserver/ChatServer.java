/*
 * Stand-in for the chat service that the SDK talks to (it can't be had here): one small program
 * that keeps departments, help categories, articles, votes, conversations and messages in memory,
 * loaded from server-data.json beside this file and from what clients send, and answers each
 * request from that state. HTTP (JDK HttpServer) and the socket (Java-WebSocket) listen on
 * 127.0.0.1, on two ports: point the SDK's HTTP base URL at baseUrl() and the preference
 * "wms_server_url" at socketAddress().
 *
 * HTTP ({p} = portal, screen name or visitor key: any value is taken; errors are
 * {"error":{"code":n,"message":...,"param":...}}):
 *   GET  /visitor/v2/app/settings                               {"data":{settings of the data file,
 *        screen_name, departments, wms_server_url}}
 *   GET  /visitor/v2/{p}/apps/{appId}/presence                  departments with status and queues
 *   POST /visitor/v2/{p}/conversations/{convId}/mail            form to_address=[a@b.c, ...]: 204
 *   PUT  /visitor/v2/{p}/conversations/leavemessage             JSON; 200 {"data":{conversation}},
 *                                                               400 code 1420 if the department is online
 *   POST /visitor/v2/{p}/conversations/{convId}/messages        url-encoded form (whatever its
 *        Content-Type) or multipart with a file: 204; 400 code 1409 once the chat has ended
 *   GET  /visitor/v2/{p}/conversations/{convId}/download?url=   the bytes of an uploaded file
 *   GET  /visitor/v2/{p}/operators/{id}/avatar                  a plain square PNG in the operator's colour
 *   GET  /visitor/v2/{p}/conversations/{convId}                 {"data":{conversation}}
 *   GET  /visitor/v2/{p}/articles?app_id=&category_id=&limit=   {"object":"list","data":[article]}
 *   GET  /visitor/v2/{p}/articles/search?query=                 [{"res_count":n}, article...]
 *   GET  /visitor/v2/{p}/articles/{id}                          {"data":article with content}
 *   POST /visitor/v2/{p}/articles/{id}/vote                     {"action":liked|disliked|viewed}
 *   GET  /visitor/v2/{p}/categories                             {"object":"list","data":[{categoryid,categoryname,count}]}
 *   GET  /{p}/article.css                                       the article stylesheet
 *   GET  /{p}/fetchvisitorconfigurations.ls?avuid=&lsid=[&clear_context=true]  the pre-chat form,
 *        less the fields this visitor (avuid) already gave
 *   POST /{p}/joinchat.ls                                       form sid, chid, visitorid, wmsid
 *   GET  /{appId}/getvisitortranscript.ls?uid=&visitorid=&ftime= the visitor's messages (null if unknown)
 *   any  /admin/push?chid=&text=, /admin/close?chid=, /admin/department?id=&status=  (test hooks;
 *        also removeCategory(id))
 * Socket ws://127.0.0.1:{port}/pconnect (frames as in pex.PexClient): a new connection gets
 * mtype 0 {sid, xa, t, zuid, accesskey, screenname}; mode=resume|reconnect with a known sid and
 * xa gets mtype -3|-4. Request "{portal}/addvist.wms" answers {"d":[{"objString":{...}}]} with
 * CU_ID and the conversation, {"ERROR":"EMBEDOFFLINE"} ("EMBEDBUSY" if the department's status is
 * neither available nor offline) or {"exception":...}. An operator message
 * goes to the visitor's sockets as mtype 12 {chid, convid, msgid, sender, dname, mtype, msg, time}.
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ChatServer {
    public static final int INVALID_PARAM = 1007, CONVERSATION_ENDED = 1409, DEPARTMENT_ONLINE = 1420,
            INVALID_CATEGORY = 17001;
    /** Chat states, as the SDK numbers them: waiting, connected, missed (left message), closed. */
    static final int WAITING = 1, CONNECTED = 2, MISSED = 3, CLOSED = 4;

    private static final Object LOCK = new Object();
    private static HttpServer http;
    private static Sockets sockets;
    private static String portal, stylesheet;
    private static JSONObject form, settings;
    private static final Map<String, JSONObject> departments = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            articles = new LinkedHashMap<>(), chats = new LinkedHashMap<>(), visitors = new HashMap<>();
    private static final Map<String, String> visitorIds = new HashMap<>();
    private static final Map<String, Raw> files = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static int counter;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("HTTP base URL:  " + baseUrl());
        System.out.println("wms_server_url: " + socketAddress());
    }

    /** Starts HTTP on httpPort (0: any free port) and the socket on a free port; returns the HTTP port. */
    public static synchronized int start(int httpPort) throws Exception {
        stop();
        load();
        sockets = new Sockets();
        sockets.start();
        if (!sockets.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("socket server did not start");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", ChatServer::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() throws InterruptedException {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (sockets != null) {
            sockets.stop(1000);
            sockets = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The value for the "wms_server_url" preference (host:port, no scheme). */
    public static String socketAddress() {
        return "127.0.0.1:" + sockets.getPort();
    }

    /** Sends an operator's text to the visitor of chatId; true when a socket of the visitor got it. */
    public static boolean pushOperatorMessage(String chatId, String text) {
        synchronized (LOCK) {
            JSONObject chat = chat(chatId);
            if (chat.optInt("status") == CLOSED || chat.optInt("status") == MISSED) {
                throw new Fail(400, CONVERSATION_ENDED, "Conversation already ended", "chid");
            }
            JSONObject op = departments.get(chat.optString("deptid")).optJSONObject("operator");
            if (chat.optInt("status") == WAITING) {
                put(chat, "status", CONNECTED, "attender", op.optString("name"), "attender_id", op.optString("id"),
                        "attender_email", op.optString("email"));
            }
            JSONObject msg = addMessage(chat, null, op.optString("id"), op.optString("name"), 12, text);
            String frame = obj("mtype", 12, "msg", msg).toString();
            boolean sent = false;
            for (Session s : sessions.values()) {
                if (s.conn != null && s.conn.isOpen() && (eq(s.annonid, chat.optString("annonid")) || eq(s.sid, chat.optString("sid")))) {
                    s.conn.send(frame);
                    sent = true;
                }
            }
            return sent;
        }
    }

    /** The operator ends the chat; later visitor messages get error 1409. */
    public static void closeChat(String chatId) {
        synchronized (LOCK) {
            put(chat(chatId), "status", CLOSED);
        }
    }

    public static void setDepartmentStatus(String id, String status) {
        synchronized (LOCK) {
            JSONObject dept = departments.get(id);
            if (dept == null) {
                throw new Fail(404, INVALID_PARAM, "Invalid department", "id");
            }
            put(dept, "status", status);
        }
    }

    /** The help centre drops a category and its articles. */
    public static void removeCategory(String id) {
        synchronized (LOCK) {
            categories.remove(id);
            articles.values().removeIf(a -> id.equals(a.optString("category_id")));
        }
    }

    /** A copy of every conversation with its messages and sent mails. */
    public static JSONArray conversations() {
        synchronized (LOCK) {
            JSONArray all = new JSONArray();
            for (JSONObject c : chats.values()) {
                all.put(copy(c));
            }
            return all;
        }
    }

    private static void load() throws Exception {
        JSONObject data;
        try (InputStream in = ChatServer.class.getResourceAsStream("server-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
        synchronized (LOCK) {
            for (Map<String, JSONObject> m : java.util.List.of(departments, categories, articles, chats, visitors)) {
                m.clear();
            }
            visitorIds.clear();
            files.clear();
            sessions.clear();
            portal = data.getString("portal");
            stylesheet = data.getString("stylesheet");
            form = data.getJSONObject("form");
            settings = data.getJSONObject("settings");
            index(data.getJSONArray("departments"), departments);
            index(data.getJSONArray("categories"), categories);
            index(data.getJSONArray("articles"), articles);
        }
    }

    private static void index(JSONArray list, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            into.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) {
        int status = 200;
        Object out;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            URI uri = ex.getRequestURI();
            synchronized (LOCK) {
                out = route(ex.getRequestMethod() + " " + uri.getPath(), params(uri.getRawQuery()), in,
                        ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error(500, String.valueOf(e), null);
        }
        try {
            if (out == null) {
                ex.sendResponseHeaders(204, -1);
            } else {
                Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json; charset=utf-8", String.valueOf(out).getBytes(UTF_8));
                ex.getResponseHeaders().set("Content-Type", raw.type);
                ex.sendResponseHeaders(status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
                ex.getResponseBody().write(raw.bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }

    private static Object route(String r, Map<String, String> q, byte[] in, String type) throws Exception {
        String[] m;
        if (match(r, "GET /visitor/v2/app/settings") != null) {
            return obj("data", put(copy(settings), "screen_name", portal, "departments", departments(),
                    "wms_server_url", socketAddress()));
        } else if (match(r, "GET /visitor/v2/[^/]+/apps/[^/]+/presence") != null) {
            return obj("data", obj("departments", departments()));
        } else if ((m = match(r, "POST /visitor/v2/[^/]+/conversations/([^/]+)/mail")) != null) {
            return mail(conversation(m[1]), params(new String(in, UTF_8)));
        } else if (match(r, "PUT /visitor/v2/[^/]+/conversations/leavemessage") != null) {
            return leaveMessage(json(in));
        } else if ((m = match(r, "POST /visitor/v2/[^/]+/conversations/([^/]+)/messages")) != null) {
            return postMessage(conversation(m[1]), type, in);
        } else if ((m = match(r, "GET /visitor/v2/[^/]+/conversations/([^/]+)/download")) != null) {
            Raw file = files.get(conversation(m[1]).getString("convid") + "/" + q.get("url"));
            if (file == null) {
                throw new Fail(404, INVALID_PARAM, "No such file", "url");
            }
            return file;
        } else if ((m = match(r, "GET /visitor/v2/[^/]+/operators/([^/]+)/avatar")) != null) {
            return avatar(m[1]);
        } else if ((m = match(r, "GET /visitor/v2/[^/]+/conversations/([^/]+)")) != null) {
            return obj("data", summary(conversation(m[1])));
        } else if (match(r, "GET /visitor/v2/[^/]+/articles") != null) {
            return articleList(q);
        } else if (match(r, "GET /visitor/v2/[^/]+/articles/search") != null) {
            return search(q.get("query"));
        } else if ((m = match(r, "GET /visitor/v2/[^/]+/articles/([^/]+)")) != null) {
            return obj("data", article(article(m[1]), true));
        } else if ((m = match(r, "POST /visitor/v2/[^/]+/articles/([^/]+)/vote")) != null) {
            return vote(article(m[1]), json(in).optString("action"));
        } else if (match(r, "GET /visitor/v2/[^/]+/categories") != null) {
            return categoryList();
        } else if (match(r, "GET /[^/]+/article\\.css") != null) {
            return new Raw("text/css; charset=utf-8", stylesheet.getBytes(UTF_8));
        } else if (match(r, "GET /[^/]+/fetchvisitorconfigurations\\.ls") != null) {
            return visitorForm(q);
        } else if (match(r, "POST /[^/]+/joinchat\\.ls") != null) {
            return joinChat(params(new String(in, UTF_8)));
        } else if (match(r, "GET /[^/]+/getvisitortranscript\\.ls") != null) {
            return transcript(q);
        } else if (match(r, "[A-Z]+ /admin/push") != null) {
            return obj("delivered", pushOperatorMessage(q.get("chid"), q.get("text")));
        } else if (match(r, "[A-Z]+ /admin/close") != null) {
            closeChat(q.get("chid"));
            return null;
        } else if (match(r, "[A-Z]+ /admin/department") != null) {
            setDepartmentStatus(q.get("id"), q.get("status"));
            return null;
        }
        throw new Fail(404, INVALID_PARAM, "Unknown endpoint " + r, null);
    }

    private static JSONArray departments() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject d : departments.values()) {
            int waiting = 0;
            for (JSONObject c : chats.values()) {
                if (c.optInt("status") == WAITING && eq(c.optString("deptid"), d.getString("id"))) {
                    waiting++;
                }
            }
            list.put(obj("id", d.getString("id"), "name", d.optString("name"), "status", d.optString("status"),
                    "current_queue_size", waiting, "queue_size", d.optInt("queue_size")));
        }
        return list;
    }

    private static Object mail(JSONObject chat, Map<String, String> form) throws JSONException {
        JSONArray to = new JSONArray();
        for (String address : form.getOrDefault("to_address", "").replaceAll("^\\[|\\]$", "").split(",")) {
            if (!address.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(400, INVALID_PARAM, "Invalid email address", "to_address");
            }
            to.put(address.trim());
        }
        chat.getJSONArray("mails").put(obj("to", to, "data", form.get("data"), "time", System.currentTimeMillis()));
        return null;
    }

    private static JSONObject leaveMessage(JSONObject body) throws JSONException {
        JSONObject visitor = body.optJSONObject("visitor");
        JSONObject dept = departments.get(body.optString("department_id"));
        String text = body.optString("message").trim();
        if (visitor == null || visitor.optString("user_id").isEmpty()) {
            throw new Fail(400, INVALID_PARAM, "Visitor is required", "visitor");
        } else if (dept == null) {
            throw new Fail(400, INVALID_PARAM, "Invalid department", "department_id");
        } else if (text.isEmpty()) {
            throw new Fail(400, INVALID_PARAM, "Message is required", "message");
        } else if (online(dept)) {
            throw new Fail(400, DEPARTMENT_ONLINE, "Operators are online: start a chat", "department_id");
        }
        String name = visitor.optString("name");
        remember(visitor.optString("avuid"), name, visitor.optString("email"), visitor.optString("phone"));
        JSONObject chat = newChat(visitor.optString("user_id"), dept, text, body.optString("ack_key"), "", name, MISSED);
        addMessage(chat, null, chat.getString("visitorid"), name, 12, text);
        return obj("data", summary(chat));
    }

    private static Object postMessage(JSONObject chat, String type, byte[] in) throws JSONException {
        Map<String, String> form = new HashMap<>();
        Raw file = null;
        String fileName = null;
        if (type != null && type.startsWith("multipart/")) {
            String body = new String(in, ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=", "")))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                String head = part.substring(0, split);
                String value = part.substring(split + 4).replaceFirst("\r\n$", "");
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (fn.find()) {
                    Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    fileName = new String(fn.group(1).getBytes(ISO_8859_1), UTF_8);
                    file = new Raw(ct.find() ? ct.group(1).trim() : "application/octet-stream", value.getBytes(ISO_8859_1));
                } else {
                    form.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
                }
            }
        } else {
            form = params(new String(in, UTF_8));
        }
        String id = form.get("client_message_id");
        if (id == null || id.isEmpty()) {
            throw new Fail(400, INVALID_PARAM, "client_message_id is required", "client_message_id");
        } else if (chat.optInt("status") == CLOSED) {
            throw new Fail(400, CONVERSATION_ENDED, "Conversation already ended", null);
        }
        JSONArray messages = chat.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            if (id.equals(messages.getJSONObject(i).optString("msgid"))) {
                return null;
            }
        }
        String dname = form.containsKey("dname") ? form.get("dname") : chat.optString("visitor_name");
        if (file != null) {
            String fileId = "file" + (++counter);
            files.put(chat.getString("convid") + "/" + fileId, file);
            addMessage(chat, id, chat.getString("visitorid"), dname, 20, obj("fName", fileName, "size", file.bytes.length,
                    "content", file.type, "url", fileId, "fileId", fileId));
        } else if (form.getOrDefault("text", "").trim().isEmpty()) {
            throw new Fail(400, INVALID_PARAM, "text is required", "text");
        } else {
            JSONObject msg = addMessage(chat, id, chat.getString("visitorid"), dname, 12, form.get("text"));
            if (form.get("meta") != null) {
                msg.put("meta", new JSONObject(form.get("meta")));
            }
        }
        return null;
    }

    private static Raw avatar(String operatorId) throws Exception {
        for (JSONObject d : departments.values()) {
            if (eq(operatorId, d.getJSONObject("operator").optString("id"))) {
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(Color.HSBtoRGB((operatorId.hashCode() & 0xff) / 255f, 0.5f, 0.7f)));
                g.fillRect(0, 0, 48, 48);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return new Raw("image/png", png.toByteArray());
            }
        }
        throw new Fail(404, INVALID_PARAM, "Invalid operator", "id");
    }

    private static JSONObject articleList(Map<String, String> q) throws JSONException {
        String category = q.get("category_id");
        if (category != null && !category.isEmpty() && !categories.containsKey(category)) {
            throw new Fail(400, INVALID_CATEGORY, "Invalid Category Id", "category_id");
        }
        long limit = q.containsKey("limit") ? number(q.get("limit"), "limit") : 0;
        JSONArray list = new JSONArray();
        for (JSONObject a : articles.values()) {
            if ((category == null || category.isEmpty() || category.equals(a.getString("category_id")))
                    && (limit <= 0 || list.length() < limit)) {
                list.put(article(a, false));
            }
        }
        return obj("object", "list", "data", list);
    }

    private static JSONArray search(String query) throws JSONException {
        if (query == null || query.trim().isEmpty()) {
            throw new Fail(400, INVALID_PARAM, "query is required", "query");
        }
        JSONArray found = new JSONArray();
        for (JSONObject a : articles.values()) {
            String text = (a.optString("title") + " " + a.optString("content").replaceAll("<[^>]*>", "")).toLowerCase();
            if (text.contains(query.trim().toLowerCase())) {
                found.put(article(a, false));
            }
        }
        JSONArray out = new JSONArray().put(obj("res_count", found.length()));
        for (int i = 0; i < found.length(); i++) {
            out.put(found.get(i));
        }
        return out;
    }

    private static JSONObject vote(JSONObject article, String action) throws JSONException {
        int rated = "liked".equals(action) ? 3 : "disliked".equals(action) ? 4 : "viewed".equals(action) ? 2 : 0;
        if (rated == 0) {
            throw new Fail(400, INVALID_PARAM, "action must be liked, disliked or viewed", "action");
        }
        article.put(action, article.optInt(action) + 1);
        return obj("type", new JSONArray().put(rated), "id", new JSONArray().put(article.getString("id")).toString());
    }

    private static JSONObject categoryList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : categories.values()) {
            int count = 0;
            for (JSONObject a : articles.values()) {
                count += eq(a.optString("category_id"), c.getString("id")) ? 1 : 0;
            }
            list.put(obj("categoryid", c.getString("id"), "categoryname", c.optString("name"), "count", count));
        }
        return obj("object", "list", "data", list);
    }

    private static JSONArray visitorForm(Map<String, String> q) throws JSONException {
        String avuid = q.getOrDefault("avuid", "");
        if ("true".equals(q.get("clear_context"))) {
            visitors.remove(avuid);
        }
        JSONObject known = visitors.getOrDefault(avuid, new JSONObject());
        JSONObject result = copy(form);
        JSONArray left = new JSONArray(), all = form.getJSONArray("msglist");
        for (int i = 0; i < all.length(); i++) {
            JSONObject meta = all.getJSONObject(i).optJSONObject("meta");
            if (meta == null || !known.has(meta.optString("field_name"))) {
                left.put(all.getJSONObject(i));
            }
        }
        result.put("msglist", left);
        return new JSONArray().put(obj("objString", obj("form", left.length() == 0 ? new JSONObject() : result)));
    }

    private static JSONObject joinChat(Map<String, String> form) throws JSONException {
        JSONObject chat = chats.get(form.get("chid"));
        if (chat == null) {
            throw new Fail(400, INVALID_PARAM, "Invalid chat", "chid");
        } else if (!sessions.containsKey(form.get("sid"))) {
            throw new Fail(400, INVALID_PARAM, "Invalid session", "sid");
        }
        put(chat, "sid", form.get("sid"));
        return obj("chid", chat.getString("chid"), "joined", true);
    }

    private static Object transcript(Map<String, String> q) throws JSONException {
        long from = q.containsKey("ftime") ? number(q.get("ftime"), "ftime") : 0;
        JSONArray out = new JSONArray();
        boolean known = false;
        for (JSONObject c : chats.values()) {
            if (eq(c.optString("annonid"), q.get("uid")) && (q.get("visitorid") == null || eq(q.get("visitorid"), c.optString("visitorid")))) {
                known = true;
                JSONArray messages = c.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    if (messages.getJSONObject(i).optLong("time") > from) {
                        out.put(messages.getJSONObject(i));
                    }
                }
            }
        }
        return known ? out : "null";
    }

    // ---- socket ----

    /** The add-visit request: a new waiting chat, or why there is none. */
    private static JSONObject addVisit(Session session, JSONObject p) throws JSONException {
        JSONObject dept = departments.get(p.optString("deptid"));
        String question = p.optString("ques").trim();
        if (dept == null) {
            return obj("exception", "Invalid department");
        } else if (question.isEmpty()) {
            return obj("exception", "Question is required");
        } else if (!online(dept)) {
            return obj("ERROR", "offline".equalsIgnoreCase(dept.optString("status")) ? "EMBEDOFFLINE" : "EMBEDBUSY");
        }
        String name = p.optString("name");
        remember(p.optString("avuid"), name, p.optString("email"), p.optString("phone"));
        JSONObject chat = newChat(p.optString("annonid", session.annonid), dept, question, p.optString("ack_key"),
                p.optString("visitorid"), name, WAITING);
        put(chat, "sid", session.sid);
        if ("true".equals(p.optString("questionasmessage"))) {
            addMessage(chat, p.optString("msgid", null), chat.getString("visitorid"), name, 12, question);
        }
        return put(summary(chat), "CU_ID", chat.getString("visitorid"));
    }

    private static final class Session {
        String sid, xa, zuid, annonid;
        WebSocket conn;
    }

    private static final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            URI uri = URI.create(handshake.getResourceDescriptor());
            if (!"/pconnect".equals(uri.getPath())) {
                conn.close(1008, "unknown path");
                return;
            }
            Map<String, String> q = params(uri.getRawQuery());
            synchronized (LOCK) {
                Session s = sessions.get(q.get("sid"));
                if (s != null && q.get("mode") != null && eq(s.xa, q.get("xa"))) {
                    s.conn = conn;
                    conn.setAttachment(s);
                    conn.send(obj("mtype", "resume".equals(q.get("mode")) ? -3 : -4, "msg", new JSONObject()).toString());
                    return;
                }
                s = new Session();
                s.sid = UUID.randomUUID().toString();
                s.xa = UUID.randomUUID().toString();
                s.zuid = String.valueOf(70000000 + (++counter));
                s.annonid = q.get("annonid");
                s.conn = conn;
                sessions.put(s.sid, s);
                conn.setAttachment(s);
                conn.send(obj("mtype", 0, "msg", obj("sid", s.sid, "xa", s.xa, "t", String.valueOf(System.currentTimeMillis()),
                        "zuid", s.zuid, "accesskey", q.get("accesskey"), "screenname", portal)).toString());
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JSONObject reply;
            try {
                JSONObject request = new JSONObject(text);
                reply = obj("reply", request.getInt("request"));
                String path = request.optString("path");
                synchronized (LOCK) {
                    if (path.endsWith("/addvist.wms")) {
                        JSONObject answer = addVisit(conn.getAttachment(), request.optJSONObject("params"));
                        reply.put("content", obj("d", new JSONArray().put(obj("objString", answer))));
                    } else {
                        reply.put("error", "Unknown request " + path);
                    }
                }
            } catch (JSONException e) {
                reply = obj("error", "Unreadable request");
            }
            conn.send(reply.toString());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Session s = conn.getAttachment();
            synchronized (LOCK) {
                if (s != null && s.conn == conn) {
                    s.conn = null;
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            e.printStackTrace();
        }
    }

    // ---- state helpers ----

    private static JSONObject newChat(String annonid, JSONObject dept, String question, String ackKey, String visitorId,
            String name, int status) throws JSONException {
        int n = ++counter;
        if (visitorId.isEmpty()) {
            visitorId = visitorIds.computeIfAbsent(annonid, a -> "visitor" + n);
        }
        JSONObject chat = obj("chid", "chat" + n, "convid", "conv" + n, "visitorid", visitorId, "annonid", annonid,
                "visitor_name", name, "deptid", dept.getString("id"), "dname", dept.optString("name"), "question", question,
                "ack_key", ackKey, "status", status, "stime", System.currentTimeMillis(),
                "messages", new JSONArray(), "mails", new JSONArray());
        chats.put(chat.getString("chid"), chat);
        return chat;
    }

    private static JSONObject summary(JSONObject chat) throws JSONException {
        JSONObject s = copy(chat);
        s.remove("messages");
        s.remove("mails");
        s.remove("annonid");
        s.remove("sid");
        if (chat.getInt("status") == WAITING) {
            int position = 0;
            for (JSONObject c : chats.values()) {
                position += c.optInt("status") == WAITING && eq(c.optString("deptid"), chat.getString("deptid")) ? 1 : 0;
                if (c == chat) {
                    break;
                }
            }
            s.put("queue_position", position);
        }
        return s;
    }

    private static JSONObject addMessage(JSONObject chat, String msgId, String sender, String dname, int mtype, Object msg) {
        JSONObject m = obj("chid", chat.optString("chid"), "convid", chat.optString("convid"),
                "msgid", msgId == null || msgId.isEmpty() ? "msg" + (++counter) : msgId, "sender", sender, "dname", dname,
                "mtype", mtype, "msg", msg, "time", System.currentTimeMillis());
        chat.optJSONArray("messages").put(m);
        return m;
    }

    private static void remember(String avuid, String name, String email, String phone) throws JSONException {
        if (!avuid.isEmpty()) {
            JSONObject known = visitors.computeIfAbsent(avuid, a -> new JSONObject());
            put(known, "visitor_name", name.isEmpty() ? null : name, "visitor_email", email.isEmpty() ? null : email,
                    "visitor_phone", phone.isEmpty() ? null : phone);
        }
    }

    private static boolean online(JSONObject dept) {
        return "available".equalsIgnoreCase(dept.optString("status"));
    }

    private static JSONObject chat(String chatId) {
        JSONObject chat = chats.get(chatId);
        if (chat == null) {
            throw new Fail(404, INVALID_PARAM, "Invalid chat", "chid");
        }
        return chat;
    }

    private static JSONObject conversation(String convId) {
        for (JSONObject c : chats.values()) {
            if (eq(convId, c.optString("convid"))) {
                return c;
            }
        }
        throw new Fail(404, INVALID_PARAM, "Invalid conversation", "conversation_id");
    }

    private static JSONObject article(String id) {
        JSONObject a = articles.get(id);
        if (a == null) {
            throw new Fail(404, INVALID_PARAM, "Invalid article", "article_id");
        }
        return a;
    }

    private static JSONObject article(JSONObject a, boolean content) throws JSONException {
        String category = a.getString("category_id");
        return obj("id", a.getString("id"),
                "category", obj("id", category, "name", categories.get(category).optString("name")),
                "stats", obj("viewed", a.optInt("viewed"), "liked", a.optInt("liked"), "disliked", a.optInt("disliked")),
                "department_id", a.opt("department_id"), "created_time", a.opt("created_time"),
                "modified_time", a.opt("modified_time"), "title", a.opt("title"), "creator", a.opt("creator"),
                "modifier", a.opt("modifier"), "content", content ? a.opt("content") : null);
    }

    // ---- small helpers ----

    private static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An error answer: the HTTP status and {"error":{"code","message","param"}}. */
    static final class Fail extends RuntimeException {
        final int status;
        final JSONObject body;

        Fail(int status, int code, String message, String param) {
            super(message);
            this.status = status;
            this.body = error(code, message, param);
        }
    }

    private static JSONObject error(int code, String message, String param) {
        return obj("error", obj("code", code, "message", message, "param", param));
    }

    /** A JSON object from name, value pairs; null values are left out. */
    private static JSONObject obj(Object... pairs) {
        return put(new JSONObject(), pairs);
    }

    private static JSONObject put(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(byte[] in) {
        try {
            return new JSONObject(new String(in, UTF_8));
        } catch (JSONException e) {
            throw new Fail(400, INVALID_PARAM, "Body is not a JSON object", null);
        }
    }

    private static long number(String value, String param) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Fail(400, INVALID_PARAM, "Not a number", param);
        }
    }

    private static String[] match(String request, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(request);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) {
            groups[i] = m.group(i);
        }
        return groups;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }
}
