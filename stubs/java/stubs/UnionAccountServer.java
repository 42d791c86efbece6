/*
 * Plain stand-in for the union SDK's account server (a sign-in service, not rebuilt here). An HTTPS
 * server on 127.0.0.1:443 with the key in stubs/unionsdk.p12; stubs/hosts points its name here. It
 * reads the form parameters from the body or the query and answers {"ret":..,"msg":..,"content":..}:
 * otherAntiAddiction keeps the age of an access_token; userAntiCheck adds online_time to the
 * token's total and allows -1 (no limit) from 18 years on, else what is left of a 5400 s day;
 * xiaomiAdult answers 1 when open_id and open_key are given.
 * Start alone: mvn -B -q compile && java -cp target/classes stubs.UnionAccountServer
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UnionAccountServer {
    public static final int ADULT_AGE = 18;
    public static final int MINOR_SECONDS_A_DAY = 5400;
    private static final char[] PASSWORD = "unionsdk".toCharArray();
    private final Map<String, Integer> ages = new ConcurrentHashMap<>();
    private final Map<String, Integer> played = new ConcurrentHashMap<>();
    private HttpsServer server;

    public static void main(String[] args) throws Exception {
        new UnionAccountServer().start(443, "stubs/unionsdk.p12");
        System.out.println("union account stand-in listening on 127.0.0.1:443");
    }

    /** TLS with the stand-ins' key, whose certificate names this server and the BOS endpoint. */
    static HttpsConfigurator tls(String keyStorePath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return new HttpsConfigurator(ssl);
    }

    public UnionAccountServer start(int port, String keyStorePath) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(tls(keyStorePath));
        server.createContext("/v1/userCenter/otherAntiAddiction", this::reportAge);
        server.createContext("/v1/userCenter/userAntiCheck", this::antiCheck);
        server.createContext("/v1/OauthNew/xiaomiAdult", this::xiaomiAdult);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void reportAge(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String token = form.get("access_token");
        if (token == null || token.isEmpty()) {
            answer(exchange, 0, "access_token is missing", null);
            return;
        }
        ages.put(token, Integer.parseInt(form.getOrDefault("age", "0")));
        answer(exchange, 1, "ok", null);
    }

    private void antiCheck(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String token = form.get("access_token");
        if (token == null || token.isEmpty()) {
            answer(exchange, 0, "access_token is missing", null);
            return;
        }
        int total = played.merge(token, Integer.parseInt(form.getOrDefault("online_time", "0")), Integer::sum);
        int allowed = ages.getOrDefault(token, 0) >= ADULT_AGE ? -1 : Math.max(0, MINOR_SECONDS_A_DAY - total);
        String content = "{\"online_time\":" + allowed + ",\"user_anti_type\":0,"
                + "\"anti_notify\":\"未成年人每日游戏时长有限，今日剩余" + Math.max(allowed, 0) + "秒\","
                + "\"wallow_notify\":\"今日游戏时长已用完\"}";
        answer(exchange, 1, "ok", content);
    }

    private void xiaomiAdult(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (form.getOrDefault("open_id", "").isEmpty() || form.getOrDefault("open_key", "").isEmpty()) {
            answer(exchange, 0, "open_id and open_key are required", null);
            return;
        }
        answer(exchange, 1, "ok", "1");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(BosServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int ret, String msg, String content) throws IOException {
        byte[] body = ("{\"ret\":" + ret + ",\"msg\":\"" + msg + "\",\"content\":" + (content == null ? "\"\"" : content) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
        exchange.close();
    }
}
