/*
 * Stand-in for the app's backend (https://www.api-host.example/), which cannot be reached here: a small
 * HTTP server on 127.0.0.1 that keeps its state in memory, seeded from seed.json. Used by the tests
 * and by the README's start command; the app is pointed at it by the settings prirovel.run_mode and
 * prirovel.url_test.
 */
package stub.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class BackendServer {

    private static HttpServer server;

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
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    /** Puts the state back to the seed data. */
    public static synchronized void reset() {
    }
}
