/*
 * Runs the socket client singleton against an in-process chat server started on port 0, then
 * checks one visitor session from start to end. The session covers connect and its session frame,
 * a rejected and an accepted visit request, an operator message pushed into the chat, and a hold
 * followed by resume. Listener callbacks land in one blocking queue that next() reads in arrival
 * order, failing after ten seconds without an event. Client and server are shared static state, so
 * tearDown disconnects the client and stops the server after each test.
 */
package chatserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import connect.ConnectParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import pex.PexCallback;
import pex.PexClient;
import pex.PexError;
import pex.PexListener;
import pex.PexMessage;
import pex.PexRequest;
import pex.PexResponse;
import protocol.PexProtocol;

/** The socket client library against the replacement server: session, add-visit, operator push, resume. */
public class ChatServerTest {
    /**
     * Holds connect and disconnect as strings and data frames as Hashtables, in the order they
     * arrive.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        PexClient.getInstance().disconnect();
        ChatServer.stop();
    }

    @Test
    public void visitorChatsOverTheSocket() throws Exception {
        // Port 0 is passed to start; socketAddress then answers the address the client must dial.
        ChatServer.start(0);
        PexClient client = PexClient.getInstance();
        client.setListener(new PexListener() {
            public void onConnect() { events.add("connect"); }
            public void onPing() { }
            public void onData(Hashtable data) { events.add(data); }
            public void onDisconnect() { events.add("disconnect"); }
        });
        ConnectParams params = new ConnectParams("access-1");
        params.setAnnonId("anon-1");
        // Right after connect, the first data frame's msg carries the access key given here and a
        // string t.
        client.connect("wss://" + ChatServer.socketAddress() + "/pconnect", params, new HashMap<>());
        assertEquals("connect", next());
        Hashtable session = (Hashtable) ((Hashtable) next()).get("msg");
        assertEquals("access-1", session.get("accesskey"));
        assertTrue(session.get("t") instanceof String);

        // Department 3 is answered with an EMBEDOFFLINE error, while department 1 gives a visit
        // holding its chid and status 1.
        assertEquals("EMBEDOFFLINE", addVisit(client, "3").get("ERROR"));
        Hashtable visit = addVisit(client, "1");
        String chid = (String) visit.get("chid");
        assertEquals(1, visit.get("status"));

        // The push returns true for the chid just created, and the operator message arrives as a
        // frame of mtype 12 whose msg holds the text.
        assertTrue(ChatServer.pushOperatorMessage(chid, "Hello, how can I help?"));
        Hashtable frame = (Hashtable) next();
        assertEquals(12, frame.get("mtype"));
        assertEquals("Hello, how can I help?", ((Hashtable) frame.get("msg")).get("msg"));

        // hold is confirmed through isOnHold; resume connects again, so a second connect event
        // comes, followed by a frame of mtype -3.
        client.hold();
        assertTrue(client.isOnHold());
        client.resume();
        assertEquals("connect", next());
        assertEquals(-3, ((Hashtable) next()).get("mtype"));
    }

    /**
     * poll returns null on timeout, which fails the test with no event instead of blocking
     * forever.
     */
    private Object next() throws InterruptedException {
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("no event", event != null);
        return event;
    }

    /**
     * Sends one POST request and waits up to ten seconds for its callback. Any outcome other than
     * onComplete is queued as a string or a PexError and then fails the cast to Hashtable. A
     * successful reply's d list holds the visit under objString in its first entry.
     */
    private Hashtable addVisit(PexClient client, String deptId) throws Exception {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("annonid", "anon-1");
        params.put("name", "Sam");
        params.put("deptid", deptId);
        params.put("ques", "Where is my order?");
        params.put("ack_key", "ack-" + deptId);
        params.put("questionasmessage", "true");
        // The visit goes out as a request-type message to the addvist.wms path, with every field
        // as a string.
        PexRequest request = new PexRequest(PexProtocol.REQUEST_TYPE, "demoportal/addvist.wms", params);
        request.setMethod("POST");
        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        request.setCallback(new PexCallback() {
            public void onComplete(PexResponse response, boolean complete) { replies.add(response.getContent()); }
            public void onPartialResponse(PexResponse response) { }
            public void onNotSent(PexMessage message) { replies.add("not sent"); }
            public void onFailure(PexError error) { replies.add(error); }
            public void onTimeout(PexMessage message) { replies.add("timeout"); }
            public void onAck(PexResponse response) { }
        });
        client.send(request);
        Object reply = replies.poll(10, TimeUnit.SECONDS);
        ArrayList d = (ArrayList) ((Hashtable) reply).get("d");
        return (Hashtable) ((Hashtable) d.get(0)).get("objString");
    }
}
