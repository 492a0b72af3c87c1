/*
 * Starts AppContext against a local HTTP server that answers the settings request, then checks
 * what init leaves behind: the application context, a main-looper handler, base URL and host, both
 * keys and an anonymous id. Once SdkState turns enabled, it checks the screen name, app id and
 * departments loaded from the response, and the headers prepareConnection adds. A second init with
 * a null base URL must keep the earlier base URL and the same anonymous id.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.Agent;
import app.chat4.AppPrefs;
import app.config.ApiConfig;
import app.helpers.ChatUtils;
import app.helpers.SdkState;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    private HttpServer server;

    @After
    public void stop() {
        // Null when the test failed before creating the server.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startUpLeavesContextKeysAndServerSettings() throws Exception {
        AtomicReference<String> sentKey = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/visitor/v2/app/settings", exchange -> {
            // Records the app key header so the test can check init sends it.
            sentKey.set(exchange.getRequestHeaders().getFirst("X-appkey"));
            // One department marked busy, with a queue size of 2 and a current queue of 1.
            byte[] body = ("{\"data\":{\"screen_name\":\"acme\",\"app_id\":\"77\",\"queue_enabled\":true,"
                    + "\"departments\":[{\"id\":\"d1\",\"name\":\"Sales\",\"status\":\"busy\",\"queue_size\":2,"
                    + "\"current_queue_size\":1}]}}").getBytes(StandardCharsets.UTF_8);
            // The length sent is the exact byte count; try-with-resources closes the body, which
            // ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application application = RuntimeEnvironment.getApplication();

        // The trailing slash is dropped: getBaseUrl later returns base without it.
        AppContext.init(application, "app-key", "access-key", base + "/");

        AppContext app = AppContext.getInstance();
        assertSame(application, app.getContext());
        assertSame(Looper.getMainLooper(), app.getHandler().getLooper());
        assertEquals(base, ApiConfig.getBaseUrl());
        assertEquals("127.0.0.1:" + server.getAddress().getPort(), ApiConfig.getHost());
        assertEquals("app-key", ChatUtils.getAppKey());
        assertEquals("access-key", ChatUtils.getAccessKey());
        String anonId = ChatUtils.getAnnonId();
        assertNotNull(anonId);

        // Settings load off the test thread; this polls up to 100 times at 50 ms, about 5 s in
        // all.
        for (int i = 0; i < 100 && !SdkState.isEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SdkState.isEnabled());
        assertEquals("app-key", sentKey.get());
        assertEquals("acme", ChatUtils.getScreenName());
        assertEquals("77", ChatUtils.getAppId());
        Agent sales = new Agent((Hashtable) ((java.util.List) ChatUtils.getChannel().get("departments")).get(0));
        // Busy status makes the agent unavailable, yet a current queue of 1 below the size of 2
        // still lets it take a chat.
        assertFalse(sales.isAvailable());
        assertTrue(sales.canTakeChat());

        // prepareConnection adds the access key, the package name as bundle id, and the stored
        // agent string as request headers.
        HttpURLConnection conn = ChatUtils.prepareConnection((HttpURLConnection) new URL(base).openConnection());
        assertEquals("access-key", conn.getRequestProperty("X-accesskey"));
        assertEquals(application.getPackageName(), conn.getRequestProperty("X-bundleid"));
        assertEquals(AppPrefs.getPexAgent(), conn.getRequestProperty("X-Pex-Agent"));

        AppContext.init(application, "app-key", "access-key", null);
        assertEquals(anonId, ChatUtils.getAnnonId());
        assertEquals(base, ApiConfig.getBaseUrl());
    }
}
