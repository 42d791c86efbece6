/*
 * Stand-in for the Baidu BOS object store server, which these machines cannot reach. It serves the
 * real bce-java-sdk client over HTTPS on 127.0.0.2:443 with the key in stubs/unionsdk.p12 (stubs/hosts
 * points the BOS endpoint's names here):
 * virtual-host requests, Host <bucket>.<endpoint>, path /v1/<key>. PUT keeps the body under bucket
 * and key and answers its hex MD5 as ETag; GET answers the kept bytes with that ETag; an unknown
 * key answers 404 with BOS's JSON error body. Objects live in memory; the signature is not checked.
 * Start alone: mvn -B -q compile && java -cp target/classes stubs.BosServer
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BosServer {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        new BosServer().start(443, "stubs/unionsdk.p12");
        System.out.println("BOS stand-in listening on 127.0.0.2:443");
    }

    public BosServer start(int port, String keyStorePath) throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.2", port), 0);
        https.setHttpsConfigurator(UnionAccountServer.tls(keyStorePath));
        server = https;
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String bucket = host.substring(0, host.indexOf('.'));
        String path = exchange.getRequestURI().getPath();
        String name = bucket + "/" + path.substring(path.indexOf("/", 1) + 1);
        exchange.getResponseHeaders().set("x-bce-request-id", UUID.randomUUID().toString());
        switch (exchange.getRequestMethod()) {
            case "PUT": {
                byte[] body = readAll(exchange.getRequestBody());
                objects.put(name, body);
                exchange.getResponseHeaders().set("ETag", md5(body));
                exchange.sendResponseHeaders(200, -1);
                break;
            }
            case "GET": {
                byte[] body = objects.get(name);
                if (body == null) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                    break;
                }
                exchange.getResponseHeaders().set("ETag", md5(body));
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
                break;
            }
            default:
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.");
        }
        exchange.close();
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        String requestId = exchange.getResponseHeaders().getFirst("x-bce-request-id");
        byte[] body = ("{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"requestId\":\"" + requestId + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
