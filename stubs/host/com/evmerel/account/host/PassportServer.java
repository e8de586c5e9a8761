/*
 * Plain stand-in for the account servers the code calls over HTTPS, on 127.0.0.1:443 (the tests'
 * hosts file points passport.account.example and st-usdk.example here). GET
 * /oauth/2.0/resourceOfUncheck answers gzip JSON with the info of the user a token was issued to,
 * for that client; GET /sdk/click1 records each usage report's parameters. Its key pair is the
 * truststore the build makes (javax.net.ssl.trustStore).
 */
package com.evmerel.account.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PassportServer {
    /** token -> {client id, account name} */
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();

    private final HttpsServer server;
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> userInfoRequests = new CopyOnWriteArrayList<>();
    /** HTTP status of user-info answers. */
    public volatile int userInfoStatus = 200;

    public static void registerToken(String token, String clientId, String accountName) {
        TOKENS.put(token, new String[]{clientId, accountName});
    }

    public static PassportServer start() throws Exception {
        return new PassportServer();
    }

    private PassportServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/oauth/2.0/resourceOfUncheck", this::userInfo);
        server.createContext("/sdk/click1", exchange -> {
            reports.add(query(exchange));
            respond(exchange, 200, new byte[0]);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        userInfoRequests.add(params);
        String[] grant = TOKENS.get(String.valueOf(params.get("access_token")));
        JSONObject answer = new JSONObject();
        try {
            if (grant != null && grant[0].equals(params.get("client_id"))) {
                answer.put("stat", 200).put("msg", "success").put("data", new JSONObject()
                        .put("openid", digest(grant[0] + "|" + grant[1]).substring(0, 20))
                        .put("nickname", grant[1]));
            } else {
                answer.put("stat", 20002).put("msg", "invalid access_token");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
            gzip.write(answer.toString().getBytes(StandardCharsets.UTF_8));
        }
        respond(exchange, userInfoStatus, body.toByteArray());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
