/*
 * Stand-in for the backend and Socket.IO relay server, which can't be had here: an in-process
 * server for tests and the start command. REST (the routes of com.draletix.backend.api.SmartToyApi,
 * form-encoded, Basic auth on the POSTs) runs on the JDK's com.sun.net.httpserver; the relay runs
 * on netty-socketio. Customers, profiles and events live in memory. Parents join the room named by
 * the toy's socket id; their "message" events go to the standin.Toy registered with that id, and
 * the toy's replies and online/offline changes go back to the room's parents as objects.
 */
package standin;

import com.corundumstudio.socketio.AuthTokenResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Server {

    /** Error codes sent as {"code": n} with the same HTTP status. */
    public static final int BAD_REQUEST = 400, UNAUTHORIZED = 401, FORBIDDEN = 403, NOT_FOUND = 404;

    public static class Profile {
        public int id;
        public String lng = "en";
        public String timeZone;
        public String json;
    }

    public static class Customer {
        public int id;
        public String serial, password, token, appVersion;
        public final List<Profile> profiles = new ArrayList<>();
    }

    /** A posted event: the device and the activityName field (the app's event JSON). */
    public static class Event {
        public final String deviceId, activityName;

        Event(String deviceId, String activityName) {
            this.deviceId = deviceId;
            this.activityName = activityName;
        }
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code) {
            this.code = code;
        }
    }

    private interface Route {
        Object answer(Map<String, String> form);
    }

    private static final Gson GSON = new Gson();
    private static final String ROOM = "room";

    private final String host, apiUser, apiPassword;
    private final int httpPort, socketPort;
    private final Map<String, Customer> customers = new ConcurrentHashMap<>();   // by serial
    private final Map<String, Toy> toys = new ConcurrentHashMap<>();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger customerIds = new AtomicInteger(100), profileIds = new AtomicInteger(500);
    private HttpServer http;
    private SocketIOServer io;

    /** host: a host name or the app's server URL (e.g. "http://127.0.0.1"); keep it loopback. */
    public Server(String host, String apiUser, String apiPassword, int httpPort, int socketPort) {
        this.host = host.contains("://") ? URI.create(host).getHost() : host;
        this.apiUser = apiUser;
        this.apiPassword = apiPassword;
        this.httpPort = httpPort;
        this.socketPort = socketPort;
    }

    public Server(String apiUser, String apiPassword, int httpPort, int socketPort) {
        this("127.0.0.1", apiUser, apiPassword, httpPort, socketPort);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        route("/test", false, form -> "OK");
        route("/api/customer-login-or-register", true, this::login);
        route("/api/customer-get-profiles", true, this::getProfiles);
        route("/api/customer-edit-profile", true, this::editProfile);
        route("/postEvent", true, form -> {
            events.add(new Event(need(form, "deviceID"), need(form, "activityName")));
            return "OK";
        });
        route("/socketIO", true, this::relayFromRest);
        http.start();

        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.getNamespace("").addAuthTokenListener((auth, client) -> {
            Object token = auth instanceof Map ? ((Map<?, ?>) auth).get("token") : null;
            boolean known = token != null && customers.values().stream().anyMatch(c -> token.equals(c.token));
            return known ? AuthTokenResult.AuthTokenResultSuccess
                    : new AuthTokenResult(false, Collections.singletonMap("message", "invalid token"));
        });
        io.addEventListener("join", Object.class, (client, data, ack) -> join(client, asMap(data)));
        io.addEventListener("message", Object.class, (client, data, ack) -> fromParent(client.get(ROOM), asMap(data)));
        io.start();
        toys.values().forEach(this::attach);
    }

    /** Closes both listeners (the socket server takes a few seconds). */
    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (io != null) io.stop();
        http = null;
        io = null;
    }

    /** Registers the toy of room toy.getId(); it reaches the room while it has Wi-Fi. */
    public void addToy(Toy toy) {
        toys.put(toy.getId(), toy);
        attach(toy);
    }

    public Customer getCustomer(String serial) {
        return customers.get(serial);
    }

    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    // ---- Socket.IO ----

    private void attach(Toy toy) {
        String room = toy.getId();
        toy.setLink(new Toy.Link() {
            @Override
            public void send(int op, Object dt) {
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("OP", op);
                if (dt != null) message.put("DT", dt);
                toParents(room, message);
            }

            @Override
            public void status(boolean online) {
                toParents(room, toyStatus(online));
            }
        });
    }

    private void join(SocketIOClient client, Map<String, Object> data) {
        Object deviceId = data.get("deviceID");
        if (deviceId == null) return;
        String previous = client.get(ROOM);
        if (previous != null) client.leaveRoom(previous);
        client.set(ROOM, deviceId.toString());
        client.joinRoom(deviceId.toString());
        Toy toy = toys.get(deviceId.toString());
        client.sendEvent("message", toyStatus(toy != null && toy.isOnline()));
    }

    /** A parent's {OP, DT, ID} for the toy of its room; a profile json (OP 13) is also kept. */
    private void fromParent(String room, Map<String, Object> message) {
        if (room == null || !(message.get("OP") instanceof Number)) return;
        int op = ((Number) message.get("OP")).intValue();
        Object dt = message.get("DT");
        if (op == 13 && dt instanceof Map) mergeProfileJson(room, (Map<?, ?>) dt);
        Toy toy = toys.get(room);
        if (toy != null && toy.isOnline()) toy.handle(op, dt);
    }

    private void toParents(String room, Map<String, Object> message) {
        SocketIOServer server = io;
        if (server != null) server.getRoomOperations(room).sendEvent("message", message);
    }

    private static Map<String, Object> toyStatus(boolean online) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("type", "internal");
        status.put("toy_status", online ? "online" : "offline");
        return status;
    }

    private void mergeProfileJson(String serial, Map<?, ?> values) {
        Customer customer = customers.get(serial);
        if (customer == null || customer.profiles.isEmpty()) return;
        synchronized (customer) {
            Profile profile = customer.profiles.get(0);
            JsonObject json = profile.json == null ? new JsonObject() : JsonParser.parseString(profile.json).getAsJsonObject();
            values.forEach((key, value) -> json.addProperty(String.valueOf(key), String.valueOf(value)));
            profile.json = json.toString();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object data) {
        if (data instanceof Map) return (Map<String, Object>) data;
        try {
            Map<String, Object> map = GSON.fromJson(String.valueOf(data), Map.class);
            if (map != null && map.get("OP") instanceof Double) map.put("OP", ((Double) map.get("OP")).intValue());
            return map == null ? Collections.emptyMap() : map;
        } catch (RuntimeException e) {
            return Collections.emptyMap();
        }
    }

    // ---- REST ----

    private Object login(Map<String, String> form) {
        String serial = need(form, "serial"), password = need(form, "password");
        Map<String, Object> answer = new LinkedHashMap<>();
        Customer customer;
        synchronized (customers) {
            customer = customers.get(serial);
            if (customer == null) {
                customer = new Customer();
                customer.id = customerIds.incrementAndGet();
                customer.serial = serial;
                customer.password = password;
                customer.token = UUID.randomUUID().toString();
                Profile profile = new Profile();
                profile.id = profileIds.incrementAndGet();
                customer.profiles.add(profile);
                customers.put(serial, customer);
                answer.put("profileID", String.valueOf(profile.id));
            } else if (!customer.password.equals(password)) {
                throw new ApiError(FORBIDDEN);
            } else {
                answer.put("profiles", customer.profiles);
            }
        }
        customer.appVersion = form.get("appVersion");
        answer.put("id", customer.id);
        answer.put("token", customer.token);
        return answer;
    }

    private Object getProfiles(Map<String, String> form) {
        String customerId = need(form, "customerId"), token = need(form, "token");
        Customer customer = byToken(token);
        if (!String.valueOf(customer.id).equals(customerId)) throw new ApiError(FORBIDDEN);
        return customer.profiles;
    }

    private Object editProfile(Map<String, String> form) {
        Customer customer = byToken(need(form, "token"));
        String profileId = need(form, "profileID");
        Profile profile = customer.profiles.stream().filter(p -> String.valueOf(p.id).equals(profileId))
                .findFirst().orElseThrow(() -> new ApiError(NOT_FOUND));
        if (form.containsKey("lng")) profile.lng = form.get("lng");
        if (form.containsKey("timeZone")) profile.timeZone = form.get("timeZone");
        return "OK";
    }

    /** Posts a message (a JSON object) into the device's room: its parents and its toy get it. */
    private Object relayFromRest(Map<String, String> form) {
        String room = need(form, "deviceID");
        JsonObject json;
        try {
            json = JsonParser.parseString(need(form, "message")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_REQUEST);
        }
        Map<String, Object> message = asMap(json.toString());
        toParents(room, message);
        fromParent(room, message);
        return "OK";
    }

    private Customer byToken(String token) {
        return customers.values().stream().filter(c -> token.equals(c.token)).findFirst()
                .orElseThrow(() -> new ApiError(FORBIDDEN));
    }

    private static String need(Map<String, String> form, String key) {
        String value = form.get(key);
        if (value == null || value.isEmpty()) throw new ApiError(BAD_REQUEST);
        return value;
    }

    private void route(String path, boolean basicAuth, Route route) {
        http.createContext(path, exchange -> {
            int status = 200;
            Object body;
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) throw new ApiError(NOT_FOUND);
                if (basicAuth && !authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    throw new ApiError(UNAUTHORIZED);
                }
                body = route.answer(form(exchange));
            } catch (ApiError e) {
                status = e.code;
                body = Collections.singletonMap("code", e.code);
            } catch (RuntimeException e) {
                status = 500;
                body = Collections.singletonMap("code", 500);
            }
            boolean text = body instanceof String;
            byte[] bytes = (text ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (text ? "text/plain" : "application/json") + "; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.equals(apiUser + ":" + apiPassword);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
