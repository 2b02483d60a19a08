/*
 * Stand-in for the app's backend (https://www.api-host.example/), which cannot be reached here: a small
 * HTTP server on 127.0.0.1 that keeps its state in memory, seeded from seed.json. Used by the tests
 * and by the README's start command; the app is pointed at it by the settings prirovel.run_mode and
 * prirovel.url_test. This file reads the requests (query, form and multipart bodies, the session
 * cookie) and writes the answers; Backend does the work.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    static final String COOKIE = "_prirovel_session";

    private static HttpServer server;
    private static Backend backend;

    /** Starts the server once, on the port of the setting prirovel.backend.port. */
    public static synchronized void start() {
        if (server != null) return;
        int port = Integer.getInteger("prirovel.backend.port", 18480);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            throw new IllegalStateException("port " + port + " is taken", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        backend = new Backend("http://127.0.0.1:" + port + "/");
        server.createContext("/", BackendServer::serve);
        server.start();
    }

    /** Stops the server, as if it could not be reached; start() brings it back. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    /** Puts the state back to the seed data. */
    public static synchronized void reset() {
        backend = new Backend(backend.base);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseForm(query, params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String session = null;
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) session = kv[1];
                }
            }
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Backend.Answer answer;
            Backend b;
            synchronized (BackendServer.class) {
                b = backend;
            }
            synchronized (b) {
                answer = b.handle(ex.getRequestMethod(), path, params, files, session);
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (answer.session != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + answer.session + "; Path=/");
            ex.getResponseHeaders().add("Content-Type", answer.type);
            ex.sendResponseHeaders(200, answer.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Parts with a file name go to files, the others to params. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            int n = head.indexOf("name=\"");
            if (n < 0) continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) files.put(name, bytes);
            else params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
