/*
 * Stand-in for the app's business server, which can't be had here. It speaks the app's wire as
 * net/HttpManager does (form body token/transType/digest/transMessage; AES with SKey for AUTH and
 * for replies with token "0", TEA with the session's secureKey otherwise; digest md5(message +
 * Salt)) through the app's own Crypto and TEAUtil, and leaves the business to Business, which
 * keeps its state in memory from the seed file (stubs/server/seed.json).
 *
 * From code: StubServer.start("127.0.0.1", port, sKey, salt, seedFile) ... stop().
 */
package server;

import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.TEAUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** A session that sees no request for this long is gone (its token then answers 10003). */
    static final long IDLE_MS = 30 * 60 * 1000L;
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final HttpServer http;
    private final String sKey;
    private final String salt;
    private final Business business;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private int sessionCount = 0;

    private static class Session {
        String secureKey;
        Business.User user;
        long used = System.currentTimeMillis();
    }

    private StubServer(HttpServer http, String sKey, String salt, Business business) {
        this.http = http;
        this.sKey = sKey;
        this.salt = salt;
        this.business = business;
    }

    /**
     * Starts the stand-in on host:port (port 0: any free one) with the SKey and Salt the app is
     * given, its state loaded from the seed file.
     */
    public static StubServer start(String host, int port, String sKey, String salt, File seed)
            throws IOException {
        Business business;
        try {
            business = new Business(new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF8")));
        } catch (JSONException e) {
            throw new IOException("seed " + seed + ": " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        final StubServer server = new StubServer(http, sKey, salt, business);
        http.createContext("/mdls/", ex -> server.serve(ex));
        http.start();
        return server;
    }

    /** As above, with the seed at stubs/server/seed.json under the working directory. */
    public static StubServer start(String host, int port, String sKey, String salt) throws IOException {
        return start(host, port, sKey, salt, new File(DEFAULT_SEED));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address as SysPrmtrActivity saves it ("http://host:port"; HttpManager adds /mdls/). */
    public String getUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every session, as a server restart or a time-out does: old tokens answer 10003. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String reply;
        synchronized (this) {
            reply = answer(buf.toString("UTF8"));
        }
        byte[] out = reply.getBytes("UTF8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** One request in the app's form, one reply in the same form. */
    String answer(String request) {
        // as HttpManager reads it: split on '&', each at its first '='; nothing URL-decoded
        Map<String, String> f = new HashMap<String, String>();
        for (String part : request.trim().split("&")) {
            int i = part.indexOf('=');
            if (i > 0) {
                f.put(part.substring(0, i), part.substring(i + 1));
            }
        }
        int transType;
        try {
            transType = Integer.parseInt(f.get("transType"));
        } catch (NumberFormatException e) {
            transType = 0;
        }
        String token = f.containsKey("token") ? f.get("token") : "";
        Session session = null;
        if (transType != 1) {
            session = sessions.get(token);
            long now = System.currentTimeMillis();
            if (session == null || now - session.used > IDLE_MS) {
                sessions.remove(token);
                return seal(transType, "0", null, null, error(10003, "Session unknown or expired, please log in again"));
            }
            session.used = now;
        }
        String key = session == null ? null : session.secureKey;
        String replyToken = session == null ? "0" : token;
        String text = open(f.get("transMessage"), key);
        JSONObject message = null;
        try {
            message = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            message = null;
        }
        if (message == null) {
            return seal(transType, replyToken, key, null, error(10001, "The message can't be read"));
        }
        if (!Crypto.getMd5Hash((text + salt).getBytes()).equals(f.get("digest"))) {
            return seal(transType, replyToken, key, message, error(10002, "The digest does not match"));
        }
        JSONObject body = message.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        JSONObject reply;
        try {
            if (transType == 1) {
                Session s = new Session();
                s.secureKey = randomText(16);
                do {
                    replyToken = String.valueOf(100000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000L);
                } while (sessions.containsKey(replyToken));
                sessions.put(replyToken, s);
                reply = new JSONObject();
                reply.put("msnPrefix", String.format("%04d", ++sessionCount));
                reply.put("secureKey", s.secureKey);
                reply.put("errorCode", 0);
            } else if (transType == 20001) {
                session.user = business.login(body);
                reply = business.loginReply(session.user);
            } else if (session.user == null) {
                reply = error(10004, "Not logged in");
            } else {
                reply = business.handle(transType, body, session.user);
            }
        } catch (Business.Refused r) {
            reply = error(r.code, r.getMessage());
        } catch (JSONException e) {
            reply = error(10001, "The message can't be read: " + e.getMessage());
        }
        return seal(transType, replyToken, key, message, reply);
    }

    private String open(String sealed, String key) {
        try {
            byte[] raw = Crypto.base64Decode(sealed);
            byte[] plain = key == null ? Crypto.decryptByAES(raw, sKey) : TEAUtil.decrypt(raw, key);
            return plain == null ? null : new String(plain, "UTF8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The reply as ParsePackageStr reads it: AES with SKey when key is null, else TEA. */
    private String seal(int transType, String token, String key, JSONObject request, JSONObject body) {
        String type = String.format("%04d", transType);
        try {
            JSONObject m = new JSONObject();
            m.put("msn", request == null ? "0" : request.optString("msn", "0"));
            m.put("customer", request == null ? "" : request.optString("customer"));
            m.put("timestamp", System.currentTimeMillis() / 1000);
            m.put("transType", type);
            m.put("retry", 0);
            m.put("body", body);
            String text = m.toString();
            String sealed = key == null ? Crypto.base64Encode(Crypto.encryptByAES(text, sKey))
                    : Crypto.base64Encode(TEAUtil.encrypt(text.getBytes("UTF8"), key));
            return "token=" + token + "&transType=" + type + "&digest="
                    + Crypto.getMd5Hash((text + salt).getBytes()) + "&transMessage=" + sealed;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject error(int code, String text) {
        try {
            return new JSONObject().put("errorCode", code).put("errorStr", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomText(int len) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
