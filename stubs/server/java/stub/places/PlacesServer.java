/*
 * Stand-in for the Google Places web service (autocomplete and details), which cannot be reached
 * here: a small HTTP server on 127.0.0.1 that matches the typed text against a small gazetteer
 * (places.json). The app is pointed at it by the setting prirovel.places_url.
 */
package stub.places;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves place autocomplete and details on the loopback address from a gazetteer that start()
 * reads once from places.json; both handlers and the static autocomplete and details methods read
 * that shared array, so they need start() to have run first. Each reply is written as JSON with
 * status 200, and the status field inside tells success from no match.
 */
public class PlacesServer {

    private static HttpServer server;
    private static JsonArray gazetteer;

    /** Starts the server once, on the port of the setting prirovel.places.port. */
    public static synchronized void start() {
        if (server != null) return;
        gazetteer = new JsonParser().parse(new InputStreamReader(
                PlacesServer.class.getResourceAsStream("/places.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        int port = Integer.getInteger("prirovel.places.port", 18481);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("port " + port + " is taken", e);
        }
        // No API key is read here, so any request is answered; the Google service requires a valid
        // key and answers REQUEST_DENIED without one.
        server.createContext("/autocomplete/json", exchange -> answer(exchange, autocomplete(query(exchange))));
        server.createContext("/details/json", exchange -> answer(exchange, details(query(exchange))));
        server.start();
    }

    /**
     * Predictions for the places whose name has, for every word typed, a word starting with it;
     * "types=(cities)" keeps cities only.
     */
    static JsonObject autocomplete(Map<String, String> q) {
        String[] typed = words(q.getOrDefault("input", ""));
        boolean citiesOnly = "(cities)".equals(q.get("types"));
        JsonArray predictions = new JsonArray();
        for (JsonElement e : gazetteer) {
            JsonObject place = e.getAsJsonObject();
            if (citiesOnly && !"city".equals(place.get("type").getAsString())) continue;
            String[] have = words(place.get("description").getAsString());
            boolean all = typed.length > 0;
            for (String t : typed) {
                boolean found = false;
                for (String h : have) found |= h.startsWith(t);
                all &= found;
            }
            if (!all) continue;
            JsonObject p = new JsonObject();
            p.addProperty("description", place.get("description").getAsString());
            p.addProperty("reference", place.get("reference").getAsString());
            predictions.add(p);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        reply.add("predictions", predictions);
        return reply;
    }

    /** The coordinates of the place with the given reference. */
    static JsonObject details(Map<String, String> q) {
        JsonObject reply = new JsonObject();
        for (JsonElement e : gazetteer) {
            JsonObject place = e.getAsJsonObject();
            if (!place.get("reference").getAsString().equals(q.get("reference"))) continue;
            JsonObject location = new JsonObject();
            location.add("lat", place.get("lat"));
            location.add("lng", place.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", place.get("description").getAsString());
            result.add("geometry", geometry);
            reply.addProperty("status", "OK");
            reply.add("result", result);
            return reply;
        }
        reply.addProperty("status", "NOT_FOUND");
        return reply;
    }

    private static String[] words(String text) {
        String t = text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return t.isEmpty() ? new String[0] : t.split(" ");
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static void answer(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
