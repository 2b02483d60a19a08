/*
 * Stand-in for the app's backend (https://www.api-host.example/): the state (users, apartments, hunt
 * items, searches, images, bid requests) kept in memory and seeded from seed.json, and the work of
 * every path the app calls. Every answer is a JSON object with response_code 0, or 1 with
 * errors {field: [message]} and error (the same message) when refused. The user is the one of the session cookie that
 * user/authenticate/ sets.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Backend {

    static class Answer {
        byte[] body;
        String type = "application/json";
        String session;
    }

    static class User {
        JsonObject json;
        String facebookToken;
        final Map<Integer, JsonObject> trip = new LinkedHashMap<>();
        final Set<Integer> notified = new HashSet<>(), trashed = new HashSet<>(), seen = new HashSet<>(), wanted = new HashSet<>();
    }

    static class Search {
        JsonObject json;
        Map<String, String> params;
        int userId;
    }

    final String base;
    private final JsonObject settings, seed;
    private final JsonArray tags;
    private final List<JsonObject> apartments = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Search> searches = new ArrayList<>();
    private final List<JsonObject> bids = new ArrayList<>();
    private final Map<String, byte[]> imageBytes = new HashMap<>();
    private int nextId = 1000;

    Backend(String base) {
        this.base = base;
        seed = new JsonParser().parse(new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        settings = seed.getAsJsonObject("app_strings");
        tags = seed.getAsJsonArray("tags");
        for (JsonElement a : seed.getAsJsonArray("apartments")) apartments.add(a.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = copy(e.getAsJsonObject());
            User user = new User();
            user.facebookToken = u.remove("facebook_token").getAsString();
            JsonArray hunt = u.remove("hunt").getAsJsonArray();
            for (int i = 0; i < hunt.size(); i++) {
                addToTrip(user, hunt.get(i).getAsInt());
                // Saved one day apart, the first the oldest.
                user.trip.get(hunt.get(i).getAsInt()).addProperty("created_at", ZonedDateTime.now(ZoneOffset.UTC).withNano(0)
                        .minusDays(hunt.size() - i).format(DateTimeFormatter.ISO_INSTANT));
            }
            user.json = u;
            users.add(user);
        }
    }

    Answer handle(String method, String path, Map<String, String> p, Map<String, byte[]> files, String session) {
        User user = null;
        for (User u : users) if (u.json.get("access_token").getAsString().equals(session)) user = u;
        String[] s = path.split("/");
        JsonObject out = new JsonObject();
        if (path.endsWith("app/strings")) return ok(copy(settings));
        if (s[0].equals("images")) {
            byte[] bytes = imageBytes.get(s[1]);
            if (bytes == null) return null;
            Answer a = new Answer();
            a.body = bytes;
            a.type = "image/jpeg";
            return a;
        }
        switch (s[0]) {
            case "tags": {
                JsonArray list = new JsonArray();
                for (JsonElement t : tags)
                    if (!p.containsKey("country_code") || t.getAsJsonObject().get("country_code").getAsString().equals(p.get("country_code")))
                        list.add(t);
                out.add("tags", list);
                return ok(out);
            }
            case "user":
                if (s[1].equals("authenticate")) return authenticate(p.get("access_token"));
                break;
            case "apartments":
                if (s[1].equals("random")) {
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonObject a : apartments)
                        if (listed(a, user) && (!p.containsKey("country_code") || country(a).equals(p.get("country_code"))))
                            list.add(a);
                    Collections.shuffle(list);
                    out.add("apartments", view(list, user));
                    return ok(out);
                }
                if (s[1].equals("list")) {
                    List<JsonObject> list = new ArrayList<>();
                    for (String id : p.getOrDefault("apartment_ids", "").split(","))
                        if (apartment(id) != null && listed(apartment(id), user)) list.add(apartment(id));
                    out.add("apartments", view(list, user));
                    return ok(out);
                }
                break;
            case "search":
                if (s.length == 1 && method.equals("POST")) return search(p, user, null);
                if (s.length == 1 && method.equals("DELETE")) {
                    if (user == null) return refuse("user", "Please log in");
                    for (Search x : new ArrayList<>(searches))
                        if (x.userId == id(user) && String.valueOf(x.json.get("id").getAsInt()).equals(p.get("id"))) searches.remove(x);
                    return ok(out);
                }
                if (s[1].equals("count")) {
                    int count = 0;
                    for (Search x : searches) if (inArea(x.params, num(p.get("lat")), num(p.get("lng")))) count++;
                    out.addProperty("count", count);
                    return ok(out);
                }
                if (user == null) return refuse("user", "Please log in");
                if (s[1].equals("recent")) {
                    out.add("recent_searches", recentSearches(user));
                    return ok(out);
                }
                for (Search x : searches) {
                    if (x.userId != id(user)) continue;
                    if (s.length == 2 && x.json.get("uid").getAsString().equals(s[1])) return search(x.params, user, x);
                    if (s.length == 3 && s[2].equals("tag") && String.valueOf(x.json.get("id").getAsInt()).equals(s[1])) {
                        JsonArray t = new JsonArray();
                        for (String key : p.getOrDefault("tags", "").split(",")) if (!key.isEmpty()) t.add(tag(key, x.json.getAsJsonObject("location").get("country_code").getAsString()));
                        x.json.add("tags", t);
                        out.add("search", x.json);
                        return ok(out);
                    }
                }
                return refuse("search", "No such search");
        }
        // Everything below belongs to a signed-in user.
        if (user == null) return refuse("user", "Please log in");
        switch (s[0]) {
            case "user":
                if (s[1].equals("register_device")) {
                    JsonObject device = new JsonObject();
                    device.addProperty("id", nextId++);
                    device.addProperty("device_token", p.get("device_token"));
                    device.addProperty("platform", p.get("platform"));
                    device.addProperty("provider", p.get("provider"));
                    out.add("device", device);
                    return ok(out);
                }
                break;
            case "settings":
                user.json.addProperty("no_apartment_notifs", "on".equals(p.get("no_apartment_notifs")));
                user.json.addProperty("hide_from_roommates", "on".equals(p.get("hide_from_roommates")));
                out.add("user", user.json);
                return ok(out);
            case "trip":
                return trip(s[s.length - 1], p, user);
            case "seen":
                user.seen.add(Integer.parseInt(s[2]));
                return ok(out);
            case "apr":
                user.wanted.add(Integer.parseInt(s[2]));
                return ok(out);
            case "trash":
                user.trashed.add(Integer.parseInt(s[1]));
                return ok(out);
            case "new_apartments":
                return publish(p, user);
            case "user_apartments":
                if (s.length > 1 && s[1].equals("hide")) {
                    JsonObject a = apartment(p.get("apartment_id"));
                    if (a == null || a.get("owner_id").getAsInt() != id(user)) return refuse("apartment", "No such apartment");
                    if ("false".equals(p.get("hide")) && !"active".equals(a.get("status").getAsString()))
                        return refuse("status", "Finish publishing the apartment first");
                    a.addProperty("hidden", "true".equals(p.get("hide")));
                }
                out.add("user_apartments", view(owned(user), user));
                return ok(out);
            case "apartment_images":
                if (method.equals("DELETE")) {
                    for (JsonObject a : owned(user)) {
                        JsonArray images = a.getAsJsonArray("images");
                        for (int i = 0; i < images.size(); i++)
                            if (images.get(i).getAsJsonObject().get("id").getAsString().equals(p.get("id"))) images.remove(i);
                    }
                    return ok(out);
                }
                JsonObject a = apartment(p.get("apartment_image[assetable_id]"));
                byte[] bytes = files.get("apartment_image[attachment]");
                if (a == null || a.get("owner_id").getAsInt() != id(user)) return refuse("apartment", "No such apartment");
                if (bytes == null || bytes.length == 0) return refuse("attachment", "The photo is missing");
                JsonObject image = image(bytes, p.get("apartment_image[meta_data]"));
                image.addProperty("assetableId", a.get("id").getAsInt());
                a.getAsJsonArray("images").add(image);
                out.addProperty("asset_id", image.get("id").getAsLong());
                out.add("image", image);
                return ok(out);
            case "confirmation": {
                JsonObject ap = apartment(p.get("apartment_id"));
                if (ap == null || ap.get("owner_id").getAsInt() != id(user)) return refuse("apartment", "No such apartment");
                if (p.get("purchase") == null || p.get("purchase").isEmpty()) return refuse("purchase", "The purchase is missing");
                JsonObject plan = new JsonObject();
                plan.addProperty("date_expires", LocalDate.now().plusDays(30) + "T00:00:00Z");
                ap.add("plan", plan);
                ap.addProperty("promoted", true);
                out.add("apartment", view(ap, user));
                return ok(out);
            }
            case "bid_requests":
                return bid(s.length > 1 ? s[1] : "", method, p, files, user);
        }
        return null;
    }

    private Answer authenticate(String facebookToken) {
        if (facebookToken == null || facebookToken.isEmpty()) return refuse("access_token", "Facebook sign-in failed");
        User user = null;
        for (User u : users) if (u.facebookToken.equals(facebookToken)) user = u;
        if (user == null) {
            user = new User();
            user.facebookToken = facebookToken;
            int id = nextId++;
            user.json = copy(seed.getAsJsonArray("users").get(seed.getAsJsonArray("users").size() - 1).getAsJsonObject());
            user.json.remove("facebook_token");
            user.json.remove("hunt");
            user.json.addProperty("id", id);
            user.json.addProperty("uid", "fb" + id);
            user.json.addProperty("username", "New user " + id);
            user.json.addProperty("email", "user" + id + "@mail.example");
            user.json.addProperty("access_token", UUID.randomUUID().toString());
            user.json.addProperty("created_at", now());
            users.add(user);
        }
        user.json.addProperty("last_seen", now());
        JsonObject out = new JsonObject();
        out.add("user", copy(user.json));
        out.add("recent_searches", recentSearches(user));
        out.add("user_apartments", view(owned(user), user));
        Answer a = ok(out);
        a.session = user.json.get("access_token").getAsString();
        return a;
    }

    private Answer trip(String action, Map<String, String> p, User user) {
        JsonObject out = new JsonObject();
        switch (action) {
            case "all":
                List<JsonObject> list = new ArrayList<>();
                for (int id : user.trip.keySet()) if (apartment(String.valueOf(id)) != null) list.add(apartment(String.valueOf(id)));
                out.add("trip", view(list, user));
                return ok(out);
            case "add": {
                JsonObject a = apartment(p.get("id"));
                if (a == null) return refuse("apartment", "No such apartment");
                addToTrip(user, a.get("id").getAsInt());
                out.add("apartment", view(a, user));
                out.add("trip_item", user.trip.get(a.get("id").getAsInt()));
                return ok(out);
            }
            case "remove": {
                if ("*".equals(p.get("apartment_id"))) {
                    user.trip.clear();
                    out.add("trip", new JsonArray());
                    return ok(out);
                }
                JsonObject a = apartment(p.get("apartment_id"));
                if (a == null) return refuse("apartment", "No such apartment");
                JsonObject item = user.trip.remove(a.get("id").getAsInt());
                out.add("apartment", view(a, user));
                if (item != null) out.add("trip_item", item);
                return ok(out);
            }
            case "update": {
                JsonObject item = user.trip.get((int) num(p.get("apartment_id")));
                if (item == null) return refuse("apartment", "The apartment is not in the hunt");
                item.addProperty("block_number", (int) num(p.get("block_number")));
                item.addProperty("apartment_number", (int) num(p.get("apartment_number")));
                item.addProperty("floor", (int) num(p.get("floor")));
                item.addProperty("comment", p.get("comment"));
                out.add("trip_item", item);
                return ok(out);
            }
            case "prox":
                user.notified.add((int) num(p.get("apartment_id")));
                break;
        }
        // trip/all/lean/ and trip/prox/: the hunt's locations.
        JsonArray lean = new JsonArray();
        for (int id : user.trip.keySet()) {
            JsonObject a = apartment(String.valueOf(id));
            if (a == null) continue;
            JsonObject l = new JsonObject();
            l.addProperty("id", id);
            JsonArray images = a.getAsJsonArray("images");
            l.addProperty("preview_image", images.size() > 0 ? images.get(0).getAsJsonObject().get("small").getAsString() : "");
            l.add("location", a.get("location"));
            l.addProperty("should_prox_notify", !user.notified.contains(id));
            lean.add(l);
        }
        out.add("trip", lean);
        return ok(out);
    }

    private Answer search(Map<String, String> p, User user, Search saved) {
        // The same search again is the user's saved one, with its tags.
        if (saved == null && user != null) for (Search x : searches) if (x.userId == id(user) && x.params.equals(p)) saved = x;
        List<JsonObject> found = new ArrayList<>();
        Set<String> wanted = new HashSet<>();
        if (saved != null) for (JsonElement t : saved.json.getAsJsonArray("tags")) wanted.add(t.getAsJsonObject().get("name").getAsString());
        for (JsonObject a : apartments) {
            if (!listed(a, user)) continue;
            JsonObject loc = a.getAsJsonObject("location");
            if (!inArea(p, num(loc.get("lat").getAsString()), num(loc.get("lng").getAsString()))) continue;
            if (!empty(p.get("result_type")) && !p.get("result_type").equals(a.get("result_type").getAsString())) continue;
            if (!within(a.get("price").getAsDouble(), p.get("min_price"), p.get("max_price"))) continue;
            if (!within(num(a.get("rooms").getAsString()), p.get("min_rooms"), p.get("max_rooms"))) continue;
            if (!within(a.get("sqm").getAsDouble(), p.get("min_sqm"), p.get("max_sqm"))) continue;
            if (!within(a.get("floor").getAsDouble(), p.get("min_floor"), p.get("max_floor"))) continue;
            if (!empty(p.get("roommates")) && a.get("roommates").getAsBoolean() != p.get("roommates").equals("true")) continue;
            if (!empty(p.get("realty")) && a.get("realty").getAsBoolean() != p.get("realty").equals("true")) continue;
            if (!empty(p.get("from_availability_date")) && date(a.get("availability_date").getAsString()).isBefore(date(p.get("from_availability_date")))) continue;
            if (!wanted.isEmpty()) {
                boolean any = false;
                for (JsonElement t : a.getAsJsonArray("tags")) any |= wanted.contains(t.getAsJsonObject().get("name").getAsString());
                if (!any) continue;
            }
            found.add(a);
        }
        if (saved == null) {
            saved = new Search();
            saved.params = new HashMap<>(p);
            saved.userId = id(user);
            saved.json = new JsonObject();
            saved.json.addProperty("id", nextId++);
            saved.json.addProperty("uid", UUID.randomUUID().toString().substring(0, 8));
            String address = empty(p.get("address")) || p.get("address").equals("null") ? "" : p.get("address");
            saved.json.addProperty("description", ("sale".equals(p.get("result_type")) ? "For sale" : "For rent") + (address.isEmpty() ? "" : ", " + address));
            JsonObject loc = new JsonObject();
            double[] centre = centre(p);
            loc.addProperty("lat", String.valueOf(centre[0]));
            loc.addProperty("lng", String.valueOf(centre[1]));
            loc.addProperty("name", address);
            loc.addProperty("country_code", centre[0] > 29 && centre[0] < 34 && centre[1] > 34 && centre[1] < 36 ? "il" : "us");
            saved.json.add("location", loc);
            saved.json.add("tags", new JsonArray());
            // Only a signed-in user's searches are kept.
            if (user != null) searches.add(saved);
        }
        JsonObject out = new JsonObject();
        out.add("apartments", view(found, user));
        out.add("search", saved.json);
        return ok(out);
    }

    /** One step of the publish wizard: the first creates the apartment, the next (_method=put) update it. */
    private Answer publish(Map<String, String> p, User user) {
        JsonObject a;
        String step = p.getOrDefault("id", "");
        if ("put".equals(p.get("_method"))) {
            a = apartment(p.get("apartment_id"));
            if (a == null || a.get("owner_id").getAsInt() != id(user)) return refuse("apartment", "No such apartment");
        } else if (!step.equals("location_info")) {
            return refuse("apartment", "No such apartment");
        } else {
            a = new JsonObject();
            a.addProperty("id", nextId++);
            a.addProperty("owner_id", id(user));
            a.addProperty("result_type", "rental");
            a.addProperty("roommates", false);
            a.addProperty("realty", user.json.get("realtor").getAsBoolean());
            a.addProperty("created_at", now());
            a.addProperty("time_inserted", System.currentTimeMillis() / 1000);
            a.addProperty("views", 0);
            a.addProperty("rooms", "0");
            a.addProperty("price", 0);
            a.addProperty("sqm", 0);
            a.addProperty("floor", 0);
            a.add("tags", new JsonArray());
            a.add("images", new JsonArray());
            JsonObject publisher = new JsonObject();
            publisher.addProperty("uid", user.json.get("uid").getAsString());
            publisher.addProperty("provider", "facebook");
            publisher.addProperty("username", user.json.get("username").getAsString());
            a.add("publisher", publisher);
            a.addProperty("short_url", base + "a/" + a.get("id").getAsInt());
        }
        if (step.equals("location_info")) {
            String name = p.get("apartment[location_attributes][name]");
            if (empty(name) || empty(p.get("apartment[location_attributes][lat]")) || empty(p.get("apartment[location_attributes][lng]")))
                return refuse("location", "Please choose the address");
            double lat = num(p.get("apartment[location_attributes][lat]")), lng = num(p.get("apartment[location_attributes][lng]"));
            JsonObject loc = new JsonObject();
            loc.addProperty("id", a.get("id").getAsInt());
            loc.addProperty("lat", String.valueOf(lat));
            loc.addProperty("lng", String.valueOf(lng));
            loc.addProperty("name", name);
            loc.addProperty("country_code", lat > 29 && lat < 34 && lng > 34 && lng < 36 ? "il" : "us");
            a.add("location", loc);
            a.addProperty("private_house", "1".equals(p.get("apartment[private_house]")));
            a.addProperty("apartment_nr", (int) num(p.get("apartment[apartment_nr]")));
            a.addProperty("floor", (int) num(p.get("apartment[floor]")));
            a.addProperty("block_nr", (int) num(p.get("apartment[block_nr]")));
        } else if (step.equals("basic_info")) {
            for (String field : new String[] {"rooms", "sgm", "price", "phone"})
                if (empty(p.get("apartment[" + field + "]")) || (!field.equals("phone") && num(p.get("apartment[" + field + "]")) <= 0))
                    return refuse(field.equals("sgm") ? "sqm" : field, "Please fill in the " + (field.equals("sgm") ? "size" : field));
            a.addProperty("rooms", p.get("apartment[rooms]"));
            a.addProperty("sqm", num(p.get("apartment[sgm]")));
            a.addProperty("price", (int) num(p.get("apartment[price]")));
            a.addProperty("price_text", (country(a).equals("il") ? "₪" : "$") + String.format(Locale.US, "%,d", a.get("price").getAsInt()));
            a.addProperty("note", p.get("apartment[note]"));
            a.addProperty("phone", p.get("apartment[phone]"));
            a.addProperty("relation_to_property", (int) num(p.get("apartment[relation_to_property]")));
            a.addProperty("availability_date", empty(p.get("apartment[availability_date]")) ? LocalDate.now().toString() : date(p.get("apartment[availability_date]")).toString());
            a.addProperty("empty", "1".equals(p.get("apartment[empty]")));
            JsonArray t = new JsonArray();
            for (String key : p.getOrDefault("apartment[tag_list]", "").split(",")) if (!key.isEmpty()) t.add(tag(key, country(a)));
            a.add("tags", t);
        } else if (!step.equals("images")) {
            return refuse("id", "Unknown step");
        }
        if (!empty(p.get("apartment[status]"))) a.addProperty("status", p.get("apartment[status]"));
        a.addProperty("time_updated", System.currentTimeMillis() / 1000);
        if (!apartments.contains(a)) apartments.add(a);
        return ok(view(a, user));
    }

    private Answer bid(String action, String method, Map<String, String> p, Map<String, byte[]> files, User user) {
        JsonObject out = new JsonObject();
        if (action.equals("recent")) {
            JsonArray list = new JsonArray();
            for (JsonObject b : bids) {
                if (b.get("user_id").getAsInt() != id(user)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", b.get("id").getAsInt());
                JsonObject from = b.getAsJsonObject("from_location"), to = b.getAsJsonObject("to_location");
                row.addProperty("display_text", (from == null ? "" : from.get("name").getAsString()) + " → " + (to == null ? "" : to.get("name").getAsString())
                        + (b.has("date_needed") ? ", " + b.get("date_needed").getAsString() : ""));
                row.addProperty("url", "bid_requests/" + b.get("id").getAsInt()); // the app puts its base URL before it
                list.add(row);
            }
            out.add("bid_requests", list);
            return ok(out);
        }
        if (action.equals("image") && method.equals("DELETE")) {
            for (JsonObject b : bids) {
                JsonArray images = b.getAsJsonArray("images");
                for (int i = 0; i < images.size(); i++)
                    if (images.get(i).getAsJsonObject().get("id").getAsString().equals(p.get("id"))) images.remove(i);
            }
            return ok(out);
        }
        if (!action.isEmpty() && method.equals("GET")) {
            for (JsonObject b : bids) if (String.valueOf(b.get("id").getAsInt()).equals(action) && b.get("user_id").getAsInt() == id(user)) out.add("bid_request", b);
            return out.has("bid_request") ? ok(out) : refuse("bid_request", "No such bid request");
        }
        if (!action.isEmpty()) return null;
        JsonObject bid = null;
        for (JsonObject b : bids) if (String.valueOf(b.get("id").getAsInt()).equals(p.get("bid_request[id]")) && b.get("user_id").getAsInt() == id(user)) bid = b;
        if (bid == null) {
            if (!empty(p.get("bid_request[id]"))) return refuse("bid_request", "No such bid request");
            bid = new JsonObject();
            bid.addProperty("id", nextId++);
            bid.addProperty("user_id", id(user));
            bid.add("images", new JsonArray());
            bids.add(bid);
        }
        byte[] bytes = files.get("bid_request[images_attributes][ioioio][attachment]");
        if (bytes != null) {
            JsonObject image = image(bytes, "");
            image.addProperty("assetableId", bid.get("id").getAsInt());
            bid.getAsJsonArray("images").add(image);
            out.addProperty("asset_id", image.get("id").getAsLong());
            return ok(out);
        }
        // bid_request[a][b] and bid_request[a][] become nested members.
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().startsWith("bid_request[") || e.getKey().equals("bid_request[id]")) continue;
            String[] keys = e.getKey().substring(12).replace("[]", "").replace("]", "").split("\\[");
            JsonObject target = bid;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!target.has(keys[i])) target.add(keys[i], new JsonObject());
                target = target.getAsJsonObject(keys[i]);
            }
            target.addProperty(keys[keys.length - 1], e.getValue());
        }
        if (p.containsKey("phone")) bid.addProperty("phone", p.get("phone"));
        out.add("bid_request", bid);
        return ok(out);
    }

    private JsonObject image(byte[] bytes, String title) {
        String id = String.valueOf(nextId++);
        imageBytes.put(id, bytes);
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.addProperty("title", title);
        for (String size : new String[] {"small", "large", "xlarge"}) image.addProperty(size, base + "images/" + id);
        return image;
    }

    private void addToTrip(User user, int apartmentId) {
        if (user.trip.containsKey(apartmentId)) return;
        JsonObject item = new JsonObject();
        item.addProperty("apartment_id", apartmentId);
        item.addProperty("block_number", 0);
        item.addProperty("apartment_number", 0);
        item.addProperty("floor", 0);
        item.addProperty("comment", "");
        item.addProperty("created_at", now());
        user.trip.put(apartmentId, item);
    }

    private JsonArray recentSearches(User user) {
        JsonArray list = new JsonArray();
        for (int i = searches.size() - 1; i >= 0; i--) if (searches.get(i).userId == id(user)) list.add(searches.get(i).json);
        return list;
    }

    private List<JsonObject> owned(User user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : apartments) if (a.has("owner_id") && a.get("owner_id").getAsInt() == id(user)) list.add(a);
        return list;
    }

    /** Active, shown by its owner and not marked irrelevant by this user. */
    private boolean listed(JsonObject a, User user) {
        return "active".equals(a.get("status").getAsString()) && !(a.has("hidden") && a.get("hidden").getAsBoolean())
                && (user == null || !user.trashed.contains(a.get("id").getAsInt()));
    }

    private JsonObject apartment(String id) {
        for (JsonObject a : apartments) if (String.valueOf(a.get("id").getAsInt()).equals(id)) return a;
        return null;
    }

    private JsonArray view(List<JsonObject> list, User user) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list) out.add(view(a, user));
        return out;
    }

    /** The apartment as this user sees it: with its hunt item and seen flag. */
    private JsonObject view(JsonObject a, User user) {
        JsonObject v = copy(a);
        int id = a.get("id").getAsInt();
        if (user != null) {
            v.addProperty("in_user_trip", user.trip.containsKey(id));
            if (user.trip.containsKey(id)) v.add("trip_item", user.trip.get(id));
            v.addProperty("seen", user.seen.contains(id));
        }
        return v;
    }

    private JsonObject tag(String key, String countryCode) {
        JsonObject t = new JsonObject();
        t.addProperty("name", key);
        for (JsonElement e : tags)
            if (e.getAsJsonObject().get("key").getAsString().equals(key) && e.getAsJsonObject().get("country_code").getAsString().equals(countryCode))
                t.addProperty("id", e.getAsJsonObject().get("id").getAsInt());
        return t;
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static String country(JsonObject a) {
        return a.getAsJsonObject("location").get("country_code").getAsString();
    }

    private static int id(User user) {
        return user == null ? -1 : user.json.get("id").getAsInt();
    }

    /** Inside the radius (metres) around lat/lng, or inside the encoded polygon; true when neither is given. */
    static boolean inArea(Map<String, String> p, double lat, double lng) {
        if (!empty(p.get("polygon"))) return inside(decode(p.get("polygon")), lat, lng);
        if (!empty(p.get("radius")) && !empty(p.get("lat")) && !empty(p.get("lng")))
            return distance(num(p.get("lat")), num(p.get("lng")), lat, lng) <= num(p.get("radius"));
        return true;
    }

    private static double[] centre(Map<String, String> p) {
        if (empty(p.get("polygon"))) return new double[] {num(p.get("lat")), num(p.get("lng"))};
        List<double[]> points = decode(p.get("polygon"));
        double lat = 0, lng = 0;
        for (double[] pt : points) {
            lat += pt[0] / points.size();
            lng += pt[1] / points.size();
        }
        return new double[] {lat, lng};
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline format: points as {lat, lng}. */
    static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int result = 0, shift = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new double[] {lat / 1e5, lng / 1e5});
        }
        return points;
    }

    /** Ray casting. */
    static boolean inside(List<double[]> ring, double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i), b = ring.get(j);
            if ((a[0] > lat) != (b[0] > lat) && lng < (b[1] - a[1]) * (lat - a[0]) / (b[0] - a[0]) + a[1]) in = !in;
        }
        return in;
    }

    /** A bound that is no number (the forms send their "Doesn't matter" label) sets no limit. */
    private static boolean within(double value, String min, String max) {
        return (!number(min) || value >= num(min)) && (!number(max) || value <= num(max));
    }

    private static boolean number(String s) {
        try {
            Double.parseDouble(s.replace(",", "").trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static LocalDate date(String text) {
        List<String> parts = Arrays.asList(text.substring(0, Math.min(10, text.length())).split("-"));
        return LocalDate.of(Integer.parseInt(parts.get(0)), Integer.parseInt(parts.get(1)), Integer.parseInt(parts.get(2).trim()));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_INSTANT);
    }

    private static Answer ok(JsonObject out) {
        out.addProperty("response_code", 0);
        return answer(out);
    }

    private static Answer refuse(String field, String message) {
        JsonObject out = new JsonObject(), errors = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
        out.addProperty("response_code", 1);
        out.add("errors", errors);
        out.addProperty("error", message);
        return answer(out);
    }

    private static Answer answer(JsonObject out) {
        Answer a = new Answer();
        a.body = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        return a;
    }
}
