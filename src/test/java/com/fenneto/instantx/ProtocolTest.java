/*
 * Runs the app's request path end to end: Http.request sends a command from the login screen to a
 * local server, and the listener appends each NetResult to replies in arrival order.
 * authThenSession checks the crypto helpers, then the AUTH-then-LOGIN handshake against
 * StubServer. Other tests cover triple DES and deflate on bad input, and a reply whose digest
 * fails because the server uses another salt. The last test covers the single retry on an HTTP 503
 * and on a refused connection. send matches a reply to its request by counting, so requests must
 * go out one at a time.
 */
package com.fenneto.instantx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.login.LoginActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.HttpManager;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;

/** The protocol through Http.request with a listener, against the server stand-in. */
public class ProtocolTest extends AppTestBase {

    /** Every reply the listener got, in order. */
    private final List<NetResult> replies = new ArrayList<NetResult>();
    /**
     * Replies can be added from a thread other than the test's, so each append holds the list's
     * lock.
     */
    private final RequestListener listener = r -> {
        synchronized (replies) {
            replies.add(r);
        }
    };

    /** Sends one request and waits for its reply. */
    private NetResult send(int cmd, JSONObject body) {
        // The reply to this request is the first one added after this count: with 1 reply before,
        // it is replies.get(1). Two requests in flight at once could swap their replies.
        int before = replies.size();
        Http.request(cmd, body, listener);
        waitFor(() -> replies.size() > before);
        return replies.get(before);
    }

    /** The login screen is what the requests go out from; the server is the one given. */
    private void onLoginScreen(String url) {
        start(LoginActivity.class, null);
        HttpManager.updateServerConfig(url);
    }

    @Test
    public void authThenSession() throws Exception {
        // A fixed digest of "abc" shows getMd5Hash gives lowercase hex, the form in which LOGIN
        // below sends the password.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Crypto.getMd5Hash("abc".getBytes()));
        byte[] sealed = Crypto.encryptByAES("{\"body\":{}}", SKEY);
        // The 11 bytes of this JSON come back as one 16-byte block, so encryptByAES pads up to its
        // block size.
        assertEquals(16, sealed.length);
        assertFalse(new String(sealed, "UTF8").contains("body"));
        assertArrayEquals("{\"body\":{}}".getBytes("UTF8"), Crypto.decryptByAES(sealed, SKEY));

        onLoginScreen(server.getUrl());
        // AUTH must come first: its reply carries the 16-character secureKey that the LOGIN
        // request below depends on.
        NetResult auth = send(Http.AUTH, new JSONObject().put("devType", appData.dev_type).put("devId", "t1"));
        assertEquals(0, auth.errorCode);
        assertEquals(Http.AUTH, auth.cmd);
        assertEquals(16, auth.jsonObject.getString("secureKey").length());
        // TEA with that key, the token kept: the stand-in knows the session
        NetResult login = send(Http.LOGIN, new JSONObject().put("userName", "shop01")
                .put("password", Crypto.getMd5Hash("shop1357".getBytes())));
        assertEquals(0, login.errorCode);
        // shop01 is expected to log in with userType 2.
        assertEquals(2, login.jsonObject.getInt("userType"));
    }

    @Test
    public void undecryptableOrTruncatedDataGivesNull() throws Exception {
        // des3 encrypts with mode 0 and decrypts with mode 1, here under a 24-byte key.
        byte[] key = "0123456789abcdefghijklmn".getBytes();
        byte[] sealed = Crypto.des3("order".getBytes(), key, 0);
        assertEquals("order", new String(Crypto.des3(sealed, key, 1)));
        // Decrypting with a different 24-byte key must give null rather than throw or return other
        // bytes.
        assertNull(Crypto.des3(sealed, "nmlkjihgfedcba9876543210".getBytes(), 1));
        // deflater and infater must round-trip the bytes unchanged.
        byte[] packed = Crypto.deflater("order list".getBytes());
        assertEquals("order list", new String(Crypto.infater(packed)));
        // Half the deflated bytes are inflated on their own thread under a 5 second limit. An
        // infater that loops on cut input then fails the test by timeout instead of hanging it;
        // the expected result is null.
        FutureTask<byte[]> cut = new FutureTask<>(() -> Crypto.infater(Arrays.copyOf(packed, packed.length / 2)));
        new Thread(cut).start();
        assertNull(cut.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void replyFailingItsDigestIsAFailureWithNoBody() throws Exception {
        // Port 0 lets the system pick a free port. The same SKEY but a different salt makes the
        // reply's digest fail on the app's side.
        StubServer other = StubServer.start("127.0.0.1", 0, SKEY, "AnotherSalt-0000");
        try {
            onLoginScreen(other.getUrl());
            NetResult r = send(Http.AUTH, new JSONObject().put("devType", appData.dev_type).put("devId", "t1"));
            // A failed digest gives no body, a non-zero error code and the generic
            // unknown-network-error text.
            assertNull(r.jsonObject);
            assertNotEquals(0, r.errorCode);
            assertEquals(app.getString(R.string.alert_title_net_unknow), r.errorStr);
        } finally {
            other.stop();
        }
    }

    @Test
    public void failedRequestIsRetriedOnceThenReachesTheListener() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // This server answers every request with 503 and no body; hits counts how many requests
        // reach it.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        busy.start();
        String url = "http://127.0.0.1:" + busy.getAddress().getPort();
        onLoginScreen(url);
        NetResult r = send(Http.AUTH, new JSONObject());
        // One send made two hits, the first try and one retry, and only the final result reached
        // the listener.
        assertEquals(2, hits.get());
        assertEquals(NetResult.UNKNOWEXCEPTION, r.errorCode);
        // Once stopped, the port refuses connections, so the next send cannot connect at all.
        busy.stop(0);

        // the port is closed now: the connection is refused, and tried once more (each try asks
        // the proxy selector for its route)
        AtomicInteger tries = new AtomicInteger();
        // The default ProxySelector is replaced to count connection attempts, and restored in
        // finally so later tests keep the system's routing.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                tries.incrementAndGet();
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            r = send(Http.AUTH, new JSONObject());
        } finally {
            ProxySelector.setDefault(system);
        }
        // Again 2 attempts for one send, and replies.size() of 2 over both sends shows each send
        // gave exactly one reply despite its retry.
        assertEquals(2, tries.get());
        assertNull(r.jsonObject);
        assertEquals(NetResult.CANNOT_CONNECT, r.errorCode);
        assertEquals(2, replies.size());
    }
}
