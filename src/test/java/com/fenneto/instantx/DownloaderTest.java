/*
 * Exercises Downloader's download, upload and error paths against a JDK HttpServer on a free local
 * port. /file always serves the same 50,000 random bytes, and /upload reads the whole body and
 * replies with the method and the byte count. The listener records progress, finish and error into
 * fields that the tests reset before each reuse. waitFor polls the main looper until finished or
 * error is set. The tests cover in-memory and caller-stream downloads, reusing one instance,
 * upload progress, and three failure codes.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenneto.instantx.net.Downloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** net/Downloader's public calls against a small HTTP server on 127.0.0.1. */
public class DownloaderTest extends AppTestBase {

    /**
     * The seeded Random(7) fills it the same way on every run, and 50,000 bytes yields several
     * progress events, which endsAt requires.
     */
    private final byte[] file = new byte[50000];
    private byte[] uploaded;
    private HttpServer http;
    private String base;

    /** What the listener heard: progress as [received or sent, total], the end, the error. */
    private final List<long[]> received = new ArrayList<long[]>();
    private final List<long[]> sent = new ArrayList<long[]>();
    /**
     * volatile because the listener is called from the request's own thread while waitFor reads
     * these fields on the test thread.
     */
    private volatile boolean finished;
    private volatile Integer error;
    private volatile String errorMsg;

    private final Downloader.DownloadListener listener = new Downloader.DownloadListener() {
        public void onSendProgress(Downloader d, long n, long total) {
            sent.add(new long[] {n, total});
        }

        public void onDownloadProgress(Downloader d, long n, long total) {
            received.add(new long[] {n, total});
        }

        public void onConnectionFinished(Downloader d) {
            finished = true;
        }

        public void onError(Downloader d, int code, String msg) {
            errorMsg = msg;
            error = code;
        }
    };

    @Before
    public void startHttp() throws Exception {
        new Random(7).nextBytes(file);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/file", ex -> {
            // Declaring the true length up front gives the client a total, so the last progress
            // event can be [50000, 50000].
            ex.sendResponseHeaders(200, file.length);
            ex.getResponseBody().write(file);
            ex.close();
        });
        http.createContext("/upload", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                uploaded = in.readAllBytes();
            }
            // The reply "<method> <bytes read>" lets a test check both the verb and that the whole
            // body arrived, for example "POST 50000".
            byte[] ok = (ex.getRequestMethod() + " " + uploaded.length).getBytes();
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopHttp() {
        http.stop(0);
    }

    private Downloader downloader(String path) {
        Downloader d = new Downloader();
        d.setListener(listener);
        // A null path leaves the URL unset, for the no-URL error case and for callers that set
        // their own URL.
        if (path != null) d.setURL(base + path);
        return d;
    }

    /**
     * Requires more than one event, strictly rising counts and a last event of [n, n].
     */
    private static void endsAt(List<long[]> progress, long n) {
        assertTrue(progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i)[0] > progress.get(i - 1)[0]);
        }
        assertArrayEquals(new long[] {n, n}, progress.get(progress.size() - 1));
    }

    @Test
    public void downloadsIntoMemoryAndIntoTheCallersStream() throws Exception {
        Downloader d = downloader("/file");
        d.request(null);
        waitFor(() -> finished || error != null);
        assertNull(errorMsg, error);
        assertArrayEquals(file, d.getRetData());
        // Cleared so that the second waitFor waits for the new request rather than returning on
        // the old flag.
        finished = false;
        d.request(null);
        waitFor(() -> finished || error != null);
        assertArrayEquals("the same instance again holds the new reply only", file, d.getRetData());

        finished = false;
        received.clear();
        ByteArrayOutputStream mine = new ByteArrayOutputStream();
        d = downloader("/file");
        // With a caller's stream set, the bytes go there and getRetData stays null, as checked
        // below.
        d.setOutPutStream(new FilterOutputStream(mine));
        d.request(null);
        waitFor(() -> finished || error != null);
        assertNull(errorMsg, error);
        assertArrayEquals(file, mine.toByteArray());
        endsAt(received, file.length);
        assertNull(d.getRetData());

        File f = File.createTempFile("download", ".bin");
        f.deleteOnExit();
        d.setOutPutStream(Files.newOutputStream(f.toPath()));
        // Two requests write into one file stream; a length of 100,000 bytes shows that the first
        // request left it open and the second appended to it.
        for (int i = 0; i < 2; i++) {
            finished = false;
            d.request(null);
            waitFor(() -> finished || error != null);
        }
        assertNull("the caller's stream stays open for the next request", errorMsg);
        assertEquals(2 * file.length, f.length());
    }

    @Test
    public void uploadsAFileWithSendProgress() throws Exception {
        File f = File.createTempFile("upload", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), file);
        Downloader d = downloader("/upload");
        d.uploadFile(f);
        waitFor(() -> finished || error != null);
        assertNull(errorMsg, error);
        assertArrayEquals(file, uploaded);
        endsAt(sent, file.length);
        assertEquals("POST 50000", new String(d.getRetData()));
    }

    @Test
    public void errors() throws Exception {
        // runRequest is called directly without waitFor, so error is already set when the
        // assertion reads it.
        downloader(null).runRequest(null, 0);
        assertEquals(-1, error.intValue());

        error = null;
        // A 404 gives the same code, -1, as a missing URL; only the message, which holds the
        // status, tells them apart.
        downloader("/missing").runRequest(null, 0);
        assertEquals(-1, error.intValue());
        assertTrue(errorMsg, errorMsg.contains("404"));

        error = null;
        // Binding a socket and closing it leaves a port where nothing listens, so the connection
        // is refused, which is reported as -5 without onConnectionFinished.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        Downloader refused = downloader(null);
        refused.setURL("http://127.0.0.1:" + closed.getLocalPort() + "/file");
        refused.runRequest(null, 0);
        assertEquals(-5, error.intValue());
        assertFalse(finished);
    }
}
