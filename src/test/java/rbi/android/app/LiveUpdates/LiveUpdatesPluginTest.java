package rbi.android.app.LiveUpdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rbi.android.app.WebApp;

/** Runs the plugin against a server on the url that assets/capacitor.config.json names. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesPluginTest {

    private HttpServer server;
    /**
     * This is incremented in send, so a sync that never reaches the server leaves it unchanged.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private volatile int manifestStatus = 200;
    private volatile long manifestDelay;
    private WebApp app;

    @Before
    public void startServer() throws IOException {
        // The port must match the url named in assets/capacitor.config.json. A backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        // A cached pool lets a later request be answered while an earlier, delayed manifest
        // handler is still sleeping, which the timeout test needs.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/manifest.json", exchange -> {
            try {
                Thread.sleep(manifestDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The relative url makes the plugin resolve bundle.zip against this manifest's
            // address.
            send(exchange, manifestStatus, "{\"version\":\"2.0\",\"url\":\"bundle.zip\"}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/bundle.zip", exchange -> send(exchange, 200, bundle()));
        server.start();
        app = new WebApp();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        requests.incrementAndGet();
        // The body length is known up front, so the response is sent with a fixed Content-Length.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * js/app.js has no directory entry before it, so unpacking must create js itself.
     */
    private static byte[] bundle() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("js/app.js"));
            zip.write("start();".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private JSONObject call(String method, String options) throws Exception {
        return app.call(LiveUpdatesPlugin.TAG, method, options);
    }

    private JSONObject sync() throws Exception {
        return call("sync", "{}");
    }

    @Test
    public void setEnabledIsReadBackAndMissingMeansFalse() throws Exception {
        call("setEnabled", "{\"enabled\":true}");
        assertTrue(call("getEnabled", "{}").getJSONObject("data").getBoolean("enabled"));
        call("setEnabled", "{}");
        assertFalse(call("getEnabled", "{}").getJSONObject("data").getBoolean("enabled"));
    }

    @Test
    public void syncUnpacksANewVersionOnce() throws Exception {
        JSONObject first = sync().getJSONObject("data");
        assertTrue(first.getBoolean("updated"));
        assertEquals("2.0", first.getString("version"));
        // The folder is named by the manifest version, under the app's files dir.
        File folder = new File(app.activity.getFilesDir(), "live-updates/2.0");
        assertEquals("start();", new String(Files.readAllBytes(new File(folder, "js/app.js").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(folder, "index.html").isFile());

        // The same version a second time means no download and updated false.
        assertFalse(sync().getJSONObject("data").getBoolean("updated"));

        call("setEnabled", "{\"enabled\":false}");
        // A disabled sync must not reach the server, so the response count stays at this value.
        int before = requests.get();
        assertFalse(sync().getJSONObject("data").getBoolean("updated"));
        assertEquals(before, requests.get());
    }

    @Test
    public void slowServerRejectsWithTimeoutAndALaterSyncWorks() throws Exception {
        // A 4000 ms delay times out only if the read timeout in effect is shorter, so this test
        // depends on the configured value. The rejection message is expected to be exactly
        // "timeout".
        manifestDelay = 4000;
        JSONObject answer = sync();
        assertFalse(answer.getBoolean("success"));
        assertEquals("timeout", answer.getJSONObject("error").getString("message"));
        // With no delay, the next sync must still report updated, which shows that the failed
        // attempt recorded no version.
        manifestDelay = 0;
        assertTrue(sync().getJSONObject("data").getBoolean("updated"));
    }

    @Test
    public void missingManifestRejectsWithItsStatus() throws Exception {
        // The status is rejected before the body is read, and the error message must carry the
        // code.
        manifestStatus = 404;
        JSONObject answer = sync();
        assertFalse(answer.getBoolean("success"));
        assertTrue(answer.getJSONObject("error").getString("message").contains("404"));
    }

    @Test
    public void reloadServesTheSyncedBundle() throws Exception {
        // reload reads the path that sync stored, so it must run after a successful sync.
        sync();
        assertTrue(call("reload", "{}").getBoolean("success"));
        assertEquals(new File(app.activity.getFilesDir(), "live-updates/2.0").getPath(),
                app.activity.getBridge().getServerBasePath());
    }
}
