/*
 * Runs DownloadUtil's shared instance against an in-process HTTP server that serves a fixed
 * 50000-byte body. The server records every Range header, and the listener records every callback.
 * The first end, stop, error or msg callback releases a one-count latch that the tests wait on.
 * setUp rebinds the singleton's directory and listener for each test, since its state outlives one
 * test.
 */
package cn.rennevex.appstore.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DownloadUtil against a local HTTP server that honours Range requests. */
public class DownloadUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final byte[] body = new byte[50000];
    final List<String> ranges = new CopyOnWriteArrayList<>();
    final List<String> events = new CopyOnWriteArrayList<>();
    final CountDownLatch done = new CountDownLatch(1);
    HttpServer server;
    String url;

    @Before
    public void setUp() throws Exception {
        // Multiplying by 31 gives bytes that vary with position, so data written at a wrong offset
        // would not match.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // String.valueOf records a request without Range as "null".
            ranges.add(String.valueOf(range));
            // Every non-digit is dropped, so "bytes=20000-" becomes 20000; only an open-ended
            // start offset is understood.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (ex.getRequestURI().getPath().endsWith("missing.apk")) {
                // The status carries no body (length -1). The Range header was already recorded
                // above.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // A ranged request gets 206 and only the remainder: from 20000 that is 30000 bytes,
            // starting at offset 20000.
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/a.apk";
        // Downloads go into this test's own temporary folder, so no partial file carries over
        // between tests.
        DownloadUtil.getInstance().setStrFilePath(tmp.getRoot().getPath());
        DownloadUtil.getInstance().setOnDownloadListener(new DownloadUtil.OnDownloadListener() {
            public void downloadStart(String u, int n) { events.add("start " + n); }
            public void downloadProgress(String u, int c, int s) { events.add("progress " + c + "/" + s); }
            // Any closing callback releases the latch, so a test's await returns on the first one.
            public void downloadEnd(String u) { events.add("end"); done.countDown(); }
            public void downloadStop(String u) { events.add("stop"); done.countDown(); }
            public void downloadError(String u) { events.add("error"); done.countDown(); }
            public void downloadMsg(String u, int state) { events.add("msg " + state); done.countDown(); }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsTheFileReportingProgressUpToItsSize() throws Exception {
        DownloadUtil.getInstance().prepare(url);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("start 0", events.get(0));
        // The progress report just before "end" must carry the full size as both counts.
        assertEquals("progress 50000/50000", events.get(events.size() - 2));
        assertEquals("end", events.get(events.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(DownloadUtil.getInstance().getFilePath(url)).toPath()));
    }

    @Test
    public void aPartialFileIsResumedWithARangeRequest() throws Exception {
        // Pre-seeds a 20000-byte ".part" file at the download's path. The download must then send
        // bytes=20000- as its only request and report 20000 at start.
        Files.write(new File(DownloadUtil.getInstance().getFilePath(url) + ".part").toPath(), Arrays.copyOf(body, 20000));
        DownloadUtil.getInstance().prepare(url);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("[bytes=20000-]", ranges.toString());
        assertEquals("start 20000", events.get(0));
        assertArrayEquals(body, Files.readAllBytes(new File(DownloadUtil.getInstance().getFilePath(url)).toPath()));
    }

    @Test
    public void anAnswerWithoutTheFileIsReportedWithItsStatus() throws Exception {
        DownloadUtil.getInstance().prepare(url.replace("a.apk", "missing.apk"));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The only event for a 404 is the message with its status: no start, no progress.
        assertEquals("[msg 404]", events.toString());
    }
}
