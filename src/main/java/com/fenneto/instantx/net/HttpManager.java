/*
 * Wraps each JSON request in the server's envelope, posts it and unwraps the reply. newPost calls
 * BuildPackageStr, which signs the JSON with an MD5 digest over the text plus Http.Salt, encrypts
 * it, and sends token, transType, digest and transMessage as one form-style string;
 * ParsePackageStr splits the reply, decrypts it, checks the digest and returns the body. All
 * session state is static and shared by every instance. An AUTH exchange must come first, since
 * its request resets token and msn and its reply supplies msnPrefix and secureKey. Until secureKey
 * is set, messages use AES with Http.SKey, and replies other than AUTH or token "0" are dropped.
 */
package com.fenneto.instantx.net;

import android.util.Log;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.common.TEAUtil;
import com.fenneto.instantx.common.appData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class HttpManager {

    /**
     * Charset name used to write the request, to read the reply, and to turn encrypted or
     * decrypted bytes to and from text.
     */
    public static final String charset = "UTF8";

    /**
     * Path appended to the gateway base; updateServerConfig keeps it and changes only the part
     * before it.
     */
    private static String serverUri = "/mdls/";
    /**
     * Session token echoed in each request. It is set from replies carrying a token other than
     * "0", and cleared by reset and by each AUTH request.
     */
    private static String token = "";
    /**
     * Set from an AUTH reply body; while it is null, every request sends msn "0".
     */
    private static String msnPrefix = null;
    /**
     * Set from an AUTH reply body. Once present, non-AUTH requests and replies use TEA with this
     * key instead of AES with Http.SKey.
     */
    private static String secureKey = null;
    /**
     * Message counter: AUTH sets it to 1, and every other request increments it before use.
     */
    private static long msn = 0;

    private static String customId = "";

    /**
     * Sent as "retry" in every message.
     */
    private static int retry = 0;

    /**
     * Built once at class load from appData's address and port; later changes there are only seen
     * through updateServerConfig.
     */
    static String serverUrl = "http://" + appData.usingServerIpAddress + ":" + appData.usingServerPort
            + "" + serverUri;

    /**
     * Keeps msnPrefix and secureKey, so the next non-AUTH request increments msn to 2 before
     * sending.
     */
    public static void reset() {
        HttpManager.msn = 1;
        HttpManager.token = "";
    }

    /**
     * Timeouts are configured on this client, but newPost opens its own HttpURLConnection and does
     * not use it.
     */
    public HttpClient client = null;

    public HttpManager() {

        initHttpManager();
    }

    public void initHttpManager() {

        client = new DefaultHttpClient();

        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000); // 15s connection timeout
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000); // 15s read-blocking in InputStream
    }

    public static void updateServerConfig(String gateWayAddress) {
        serverUrl = gateWayAddress + serverUri;
    }

    /**
     * Returns the full request body, or null if the JSON cannot be built; msn is advanced before
     * the message is built.
     */
    private String BuildPackageStr(int transType, JSONObject transBody) {
        if (transType == Http.AUTH) {
            token = "";
            msn = 1;
        } else {
            msn++;
        }

                /*
                 * token=数字&transType=4位数字&digest=32位md5&transMessage=base64字符串
				 */
        String result = "token=" + token
                + "&transType=" + frontCompWithZero(transType, 4)
                + "&digest=";

        JSONObject message = new JSONObject();
        try {
            // msnPrefix is null before the first AUTH reply, so those requests carry msn "0".
            // Afterwards, prefix "A" with msn 7 gives "A00000007".
            if (HttpManager.msnPrefix == null) {
                message.put("msn", "0");// 首包为0
            } else {
                message.put("msn",
                        HttpManager.msnPrefix + frontCompWithZero(msn, 8));
            }
            message.put("customer", customId);
            Date date = new Date();
            // Milliseconds divided by 1000 with truncation, giving whole seconds since the epoch.
            long time = date.getTime() / 1000; // unix 时间戳
            message.put("timestamp", time); // unix 时间戳
            message.put("transType", frontCompWithZero(transType, 4));
            message.put("retry", retry);
            message.put("body", transBody);
        } catch (Exception e) {
            Log.e("send msg err", "BuildPackage: ", e);
            return null;
        }
        String transMessage = message.toString();

        // md5(message+加密盐)
        result += Crypto.getMd5Hash(((transMessage + Http.Salt)
                .getBytes()));
        Log.e("server-request", "transType=" + frontCompWithZero(transType, 4));

        // 安全传输
        try {
            // AUTH always uses AES with Http.SKey, even while a secureKey from an earlier AUTH is
            // still held.
            if (HttpManager.secureKey == null || transType == Http.AUTH) {
                transMessage = Crypto.base64Encode(Crypto.encryptByAES(
                        transMessage, Http.SKey));
            } else {
                transMessage = Crypto.base64Encode(TEAUtil.encrypt(
                        transMessage.getBytes(charset),
                        HttpManager.secureKey));
            }

            result += "&transMessage=" + transMessage;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("server-request", transMessage);
        return result;
    }

    /**
     * 将数字符转化成定长，前加0
     */
    private String frontCompWithZero(long sourceDate, int formatLength) {
		/*
		 * 0 指前面补充零 formatLength 字符总长度为 formatLength
		 */
        String newString = String.format("%0" + formatLength + "d", sourceDate);

        // Pads with leading zeros to formatLength digits: 5 with length 4 gives "0005". Longer
        // numbers are not cut, so 12345 stays "12345".
        return newString;

    }

    /**
     * Returns the text after the first "=" and keeps any later ones. "transMessage=abc==" becomes
     * "transMessage@abc==" and splits into "transMessage" and "abc==", so base64 padding survives.
     * "digest=" yields null because split drops the trailing empty piece.
     */
    private String getParamValue(String param) {
        String value = null;

        if (param.contains("=")) {
            String[] tokens = param.replaceFirst("=", "@").split("@");

            if (tokens.length > 1) {
                value = tokens[1];
            }

        }

        return value;
    }

    /**
     * Returns the reply body with the outer transType added, or null for an empty reply, a missing
     * secureKey, a bad digest or unparsable JSON.
     */
    private JSONObject ParsePackageStr(String str) {
        /*
         * token=数字&transType=4位数字&digest=32位md5&transMessage=base64字符串
		 */
        if (str.isEmpty()) {
            return null;
        }

        JSONObject result = null;

        String tempToken = null;
        String transType = null;
        String digest = null;
        String transMessage = null;

        // Base64 text holds no '&', so each piece is one field, recognised by the name it
        // contains.
        String[] strings = str.split("&");
        for (int i = 0; i < strings.length; i++) {
            String string = strings[i];

            // Token "0" leaves the stored token unchanged but still selects AES decryption below.
            if (string.contains("token=")) {
                tempToken = getParamValue(string);

                if (tempToken != null && !tempToken.equals("0")) {
                    HttpManager.token = tempToken;
                }

            } else if (string.contains("transType=")) {
                transType = getParamValue(string);
            } else if (string.contains("digest=")) {
                digest = getParamValue(string);
            } else if (string.contains("transMessage=")) {
                transMessage = getParamValue(string);
            }

        }

        // AUTH replies and replies with token "0" are decrypted with AES and Http.SKey; all others
        // need the TEA secureKey.
        if (transType.equals(frontCompWithZero(Http.AUTH, 4)) || tempToken.equals("0")) {
            try {
                transMessage = new String(Crypto.decryptByAES(
                        Crypto.base64Decode(transMessage), Http.SKey), charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            /*
             * 密钥为空，只解析login
			 */
            if (HttpManager.secureKey == null) {
                return null;
            }

            try {
                transMessage = new String(TEAUtil.decrypt(
                        Crypto.base64Decode(transMessage),
                        HttpManager.secureKey), charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // Recomputed over the decrypted text the same way BuildPackageStr signs requests; on a
        // mismatch, result stays null.
        String newDigest = Crypto.getMd5Hash((transMessage + Http.Salt)
                .getBytes());

        Log.v("Cambodia", "NetRequest Decode  " + transType);

        if (newDigest.equals(digest)) {
            JSONObject tempobj;

            try {
                tempobj = new JSONObject(transMessage);

                // Only an AUTH reply installs msnPrefix and secureKey. From then on,
                // BuildPackageStr switches non-AUTH requests to TEA.
                if (transType.equals(frontCompWithZero(Http.AUTH, 4))
                        && tempobj.has("body")) {

                    JSONObject tempobjj = tempobj.getJSONObject("body");
                    if (tempobjj.has("msnPrefix")) {
                        HttpManager.msnPrefix = tempobjj.getString("msnPrefix");
                    }
                    if (tempobjj.has("secureKey")) {
                        HttpManager.secureKey = tempobjj
                                .getString("secureKey");
                    }
                }

                // Callers get just the body, with the envelope's transType copied into it.
                result = tempobj.getJSONObject("body");
                result.put("transType", tempobj.getString("transType"));

            } catch (Exception e) {
                Log.e("net parse err", "ParsePackage: ", e);
                return null;

            }
        }

        return result;
    }

    /**
     * Sends one request and wraps the parsed reply in NetResult. Network failures become NetResult
     * error codes, except ConnectException, which makes this return null.
     */
    public NetResult newPost(int transType, JSONObject jo) {
        NetResult resObj = null;

        try {
            URL url = new URL(serverUrl);
            Log.i("net-conn string", "server: " + serverUrl);

            HttpURLConnection httpCon = (HttpURLConnection) url
                    .openConnection();
            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);
            // setDoOutput makes getOutputStream below send the body as the POST payload.
            httpCon.setRequestMethod("POST");

            OutputStreamWriter outStr = new OutputStreamWriter(
                    httpCon.getOutputStream(), charset);
            BufferedWriter br = new BufferedWriter(outStr);
            String paras = BuildPackageStr(transType, jo);

            br.write(paras);

            // Flushing pushes the buffered body to the connection before getInputStream waits for
            // the reply.
            br.flush();

            InputStream resInput = httpCon.getInputStream();
            InputStreamReader resReader = new InputStreamReader(resInput, charset);
            BufferedReader resBr = new BufferedReader(resReader);
            StringBuffer bufferRes = new StringBuffer();
            String line = null;
            // readLine strips line breaks, so a multi-line reply is joined without them before
            // parsing.
            while ((line = resBr.readLine()) != null) {
                bufferRes.append(line);
            }

            resBr.close();

            resReader.close();
            resInput.close();

            JSONObject resJson = ParsePackageStr(bufferRes.toString());
            resObj = new NetResult(resJson);

            return resObj;

        } catch (InterruptedIOException e) {
            resObj = new NetResult(NetResult.TIMEOUTEXCEPTION,
                    App.getResString(R.string.alert_title_net_timeout),
                    transType);
            System.out.println("error in HttpManager 联接超时");
        } catch (ConnectException e) {
            // No NetResult is built here; the flag in AsyncRunner is set instead.
            AsyncRunner.repeat = true;

            System.out.println("===========" + appData.usingServerIpAddress + ":" + appData.usingServerPort + "_____error=====================================================");
        } catch (IllegalArgumentException e) {
            resObj = new NetResult(NetResult.PARAM_ERROR,
                    App.getResString(R.string.alert_title_net_param_error),
                    transType);
            System.out.println("error in HttpManager " + e.toString());
        } catch (Exception e) {
            resObj = new NetResult(NetResult.UNKNOWEXCEPTION,
                    App.getResString(R.string.alert_title_net_unknow),
                    transType);
            System.out.println("error in HttpManager " + e.toString());

        }

        return resObj;

    }

    /**
     * Releases the client's connections. Calling it again does nothing because client is then
     * null.
     */
    public void shutDown() {
        if (client != null) {
            ClientConnectionManager clientmanager = client
                    .getConnectionManager();
            clientmanager.shutdown();

            client = null;
        }

    }

    /**
     * 获得服务器返回数据
     */
    private byte[] readHttpResponse(HttpResponse response) {
        // Collects the whole entity in 1500-byte chunks; returns null if the content is
        // unavailable or reading fails.
        HttpEntity entity = response.getEntity();

        try {
            InputStream inputStream = entity.getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] sBuffer = new byte[1500];
            int readBytes = -1;

            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }

            return content.toByteArray();

        } catch (IllegalStateException e) {
            return null;

        } catch (IOException e) {
            return null;
        }
    }

}
