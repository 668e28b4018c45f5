// Stand-in for the app's own backend, which can't be had: a small working server on the JDK's HttpServer.
package com.garlanex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Serves the paths the app calls (util/network/ApiUrls) from what it holds: the catalogue in
 * catalogue.json and what users send it. Answers are {"code":200,"message":"...","data":...}.
 * The areas (Accounts, Store, Orders, Works, Forms, Pages) register their own routes.
 * The public methods below the routes are the hooks a test may call; no HTTP route sets a
 * balance or a membership flag.
 */
public class StandInServer {

    /** One request: method, path (collapsed, decoded, without query), query and form parameters, headers. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";
        public byte[] bytes = new byte[0];
        public Matcher match;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : headers.get(name.toLowerCase());
        }

        /** A query or form parameter only (never a header), "" when absent. */
        public String arg(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intArg(int def, String... names) {
            for (String name : names) {
                try {
                    return Integer.parseInt(params.get(name).trim());
                } catch (RuntimeException e) {
                    // try the next name
                }
            }
            return def;
        }

        public String group(int index) {
            return match.group(index);
        }
    }

    /** An answer: status, content type and bytes. */
    public static class Response {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Thrown by a handler to answer with a failure code and message. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Response handle(Request request) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] SERVER_PREFIXES = {"img/", "json/", "font/", "appfs/", "k/"};

    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    final JsonObject catalogue;
    final Accounts accounts;
    final Store store;
    final Orders orders;
    final Works works;
    final Forms forms;
    final Pages pages;
    private HttpServer server;
    private JsonObject update = new JsonObject();

    public StandInServer() {
        catalogue = readJson("catalogue.json").getAsJsonObject();
        update.addProperty("versionCode", 0);
        update.addProperty("version", "0");
        update.addProperty("force", 0);
        update.addProperty("description", "");
        update.addProperty("url", "");
        get("api/v1/res_configs", r -> ok(hosts()));
        get("app/v4/resource/config", r -> ok(catalogue.get("resource_config")));
        get("app/config", r -> ok(catalogue.get("config")));
        get("((app|android)/)?update\\.json", r -> json(update));
        get("apk/(.+)", r -> new Response(200, "application/vnd.android.package-archive",
                ("stand-in apk " + r.group(1)).getBytes(StandardCharsets.UTF_8)));
        get("(img|json|font)/(?:img/)?(.+)", this::file); // the app keeps an image's URL path ("/img/x") and puts the host before it
        accounts = new Accounts(this);
        store = new Store(this);
        orders = new Orders(this);
        works = new Works(this);
        forms = new Forms(this);
        pages = new Pages(this);
    }

    /** Starts on 127.0.0.1 at the given port (0 for any free one). */
    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        System.out.println("stand-in server at " + baseUrl());
        return this;
    }

    /** Starts on any free port. */
    public StandInServer start() throws IOException {
        return start(0);
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's server setting takes: http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every request served so far, as "METHOD path". */
    public List<String> requests() {
        return log;
    }

    // ---- hooks a test may call ----

    /** The verification code last sent to this mobile (what an SMS would carry), or null. */
    public synchronized String lastCode(String mobile) {
        return accounts.codes.get(mobile);
    }

    /** Registers a user with an email or a mobile and a password; returns the uid. */
    public synchronized String addUser(String account, String password) {
        return accounts.create(account, password).uid;
    }

    /** A valid token for the user (the current one, or a new one if signed out). */
    public synchronized String token(String uid) {
        return accounts.signIn(accounts.byUid(uid));
    }

    public synchronized void setBalance(String uid, long cents) {
        accounts.byUid(uid).balance = cents;
    }

    public synchronized long balance(String uid) {
        return accounts.byUid(uid).balance;
    }

    /** Marks a recharge paid, as Alipay's or WeChat's payment notice would (a test plays the payer): the balance grows by it. */
    public synchronized void payRecharge(String orderId) {
        Orders.Order order = orders.orders.get(orderId);
        if (order.kind.equals("recharge") && order.status.equals("unpaid")) {
            order.status = "paid";
            accounts.byUid(order.uid).balance += order.amount;
        }
    }

    /** Sets enable_maka, enable_poster, enable_font (or another lease_auth flag) to a value such as "1". */
    public synchronized void setMembership(String uid, String flag, String value) {
        accounts.byUid(uid).flags.put(flag, value);
    }

    /** Publishes what update.json answers. */
    public synchronized void publishVersion(int versionCode, String version, int force, String description) {
        update = new JsonObject();
        update.addProperty("versionCode", versionCode);
        update.addProperty("version", version);
        update.addProperty("force", force);
        update.addProperty("description", description);
        update.addProperty("url", baseUrl() + "apk/garlanex-" + version + ".apk");
    }

    /** Adds a sign-up entry (field values f1, f2, ... in order) to a form; returns the entry id. */
    public synchronized String addSignUp(String formId, String... values) {
        return forms.addEntry(formId, values);
    }

    /** Creates an event for the user as the app's create and save calls do, from form fields (name, value, ...); returns its id. */
    public synchronized String addEvent(String uid, String... fields) {
        Request r = new Request("POST", "api/v1/users/" + uid + "/events");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            r.params.put(fields[i], fields[i + 1]);
        }
        return works.update(works.create(accounts.byUid(uid), r), r).get("id").getAsString();
    }

    /** The forms registered for an event (from the form_data the app sent). */
    public synchronized List<JsonObject> formsOf(String eventId) {
        return forms.ofEvent(eventId);
    }

    /** A copy of the event as the server holds it, or null. */
    public synchronized JsonObject event(String eventId) {
        JsonObject event = works.events.get(eventId);
        return event == null ? null : event.deepCopy();
    }

    /** The user's events, newest first. */
    public synchronized List<JsonObject> events(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject event : works.eventsOf(uid, "all")) {
            list.add(event.deepCopy());
        }
        return list;
    }

    /** The images the user registered (api/v1/users/{uid}/images), oldest first. */
    public synchronized List<JsonObject> images(String uid) {
        return new ArrayList<>(accounts.byUid(uid).images);
    }

    /** The bytes uploaded under an object key (OSS), or null. */
    public synchronized byte[] object(String key) {
        return works.objects.get(key);
    }

    public synchronized List<String> objectKeys() {
        return new ArrayList<>(works.objects.keySet());
    }

    /** The user's orders as the history lists them. */
    public synchronized List<JsonObject> orders(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (Orders.Order order : orders.orders.values()) {
            if (order.uid.equals(uid)) {
                list.add(order.json());
            }
        }
        return list;
    }

    /** The user's profile as the server answers it. */
    public synchronized JsonObject user(String uid) {
        return accounts.json(accounts.byUid(uid), false);
    }

    /** The feedback messages received. */
    public synchronized List<JsonObject> suggestions() {
        return new ArrayList<>(accounts.suggestions);
    }

    // ---- routing helpers for the areas ----

    void get(String regex, Handler handler) {
        routes.add(new Route("GET", regex, handler));
    }

    void post(String regex, Handler handler) {
        routes.add(new Route("POST", regex, handler));
    }

    void put(String regex, Handler handler) {
        routes.add(new Route("PUT", regex, handler));
    }

    void delete(String regex, Handler handler) {
        routes.add(new Route("DELETE", regex, handler));
    }

    private JsonObject hosts() {
        JsonObject hosts = new JsonObject();
        hosts.addProperty("imageHost", baseUrl() + "img");
        hosts.addProperty("jsonHost", baseUrl() + "json");
        hosts.addProperty("fontHost", baseUrl() + "font");
        return hosts;
    }

    /** A server-relative path (img/..., json/..., appfs/...) made absolute; other values as they are. */
    String abs(String path) {
        if (path == null || path.isEmpty() || path.matches("[a-z]+:.*")) {
            return path;
        }
        return baseUrl() + path;
    }

    /** A deep copy whose server-relative paths are absolute. */
    JsonElement absolute(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                copy.add(e.getKey(), absolute(e.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                copy.add(absolute(e));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            for (String prefix : SERVER_PREFIXES) {
                if (value.startsWith(prefix)) {
                    return new JsonPrimitive(baseUrl() + value);
                }
            }
        }
        return element;
    }

    /** A page of a list as the app's list answers carry it: {dataList, total, pageNumber, perPage}. */
    static JsonObject page(List<? extends JsonElement> items, Request r) {
        int number = Math.max(0, r.intArg(0, "page_number", "pageNumber", "page"));
        int size = r.intArg(20, "per_page", "perPage");
        size = size <= 0 ? 20 : size;
        JsonArray list = new JsonArray();
        for (int i = number * size; i < items.size() && i < (number + 1) * size; i++) {
            list.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("dataList", list);
        page.addProperty("total", items.size());
        page.addProperty("pageNumber", number);
        page.addProperty("perPage", size);
        return page;
    }

    /** The catalogue file bytes under data/files, or null. */
    static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** The "pdata" object of a page JSON file under data/files ({"code":200,"data":{"pdata":...}}). */
    static JsonObject pdata(String jsonPath) throws IOException {
        byte[] bytes = jsonPath == null ? null : resource(jsonPath.replaceFirst("^json/", ""));
        if (bytes == null) {
            return null;
        }
        JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        return root.getAsJsonObject("data").getAsJsonObject("pdata");
    }

    private Response file(Request r) throws IOException {
        String host = r.group(1);
        String name = r.group(2).replaceFirst("@.*$", "");
        byte[] held = works.objects.get(name);
        if (held != null) {
            return new Response(200, works.types.getOrDefault(name, "application/octet-stream"), held);
        }
        byte[] bytes = resource(name);
        if (bytes != null) {
            String type = name.endsWith(".json") ? "application/json" : "application/octet-stream";
            return new Response(200, type, bytes);
        }
        if (host.equals("img")) {
            return new Response(200, "image/png", Placeholders.png(name));
        }
        if (name.startsWith("music/")) {
            return new Response(200, "audio/wav", Placeholders.wav());
        }
        if (host.equals("font") && (bytes = fontFile(name)) != null) {
            return new Response(200, "font/ttf", bytes);
        }
        return new Response(404, "application/json", GSON.toJson(fail404(r)).getBytes(StandardCharsets.UTF_8));
    }

    /** A font this machine has, served under the name asked for: from the class path, else the system. */
    private static byte[] fontFile(String name) throws IOException {
        String[] candidates = {"DroidSans.ttf", "Roboto-Regular.ttf", "Lato-Regular.ttf", "ComingSoon.ttf"};
        String first = candidates[Math.abs(name.hashCode()) % candidates.length];
        for (String candidate : new String[]{first, candidates[0], candidates[1]}) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/fonts/" + candidate)) {
                if (in != null) {
                    return in.readAllBytes();
                }
            }
        }
        Path fonts = Paths.get("/usr/share/fonts");
        if (Files.isDirectory(fonts)) {
            try (Stream<Path> walk = Files.walk(fonts)) {
                Path font = walk.filter(p -> p.toString().endsWith(".ttf")).sorted().findFirst().orElse(null);
                if (font != null) {
                    return Files.readAllBytes(font);
                }
            }
        }
        return null;
    }

    static JsonElement readJson(String resource) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/" + resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Response ok(Object data) {
        return envelope(200, "success", data);
    }

    static Response ok(String message, Object data) {
        return envelope(200, message, data);
    }

    static Response fail(int code, String message) {
        return envelope(code, message, null);
    }

    static Refusal refuse(int code, String message) {
        return new Refusal(code, message);
    }

    static Response envelope(int code, String message, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json(body);
    }

    static Response json(JsonElement body) {
        return new Response(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Response text(String type, String text) {
        return new Response(200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String raw) {
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        // A target such as "//api/v4/x" (base URL + "/api/...") parses as authority "api": put it back.
        URI uri = exchange.getRequestURI();
        String raw = uri.getScheme() == null && uri.getRawAuthority() != null
                ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
        String path = decode(raw.replaceAll("/{2,}", "/").replaceFirst("^/", ""));
        Request request = new Request(exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseParams(exchange.getRequestURI().getRawQuery(), request.params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        request.bytes = body.toByteArray();
        request.body = body.toString(StandardCharsets.UTF_8);
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(request.body, request.params);
        }
        String cookie = request.headers.get("cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";\\s*")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    request.params.putIfAbsent(kv[0].equals("Makauid") ? "uid" : kv[0], kv[1]);
                }
            }
        }
        log.add(request.method + " " + path);
        System.out.println("[server] " + request.method + " /" + path);
        Response response;
        synchronized (this) {
            response = route(request);
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean head = request.method.equals("HEAD");
        exchange.sendResponseHeaders(response.status, head || response.bytes.length == 0 ? -1 : response.bytes.length);
        if (!head && response.bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.bytes);
            }
        }
        exchange.close();
    }

    private Response route(Request request) {
        String method = request.method.equals("HEAD") ? "GET" : request.method;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (route.method.equals(method) && m.matches()) {
                request.match = m;
                try {
                    return route.handler.handle(request);
                } catch (Refusal e) {
                    return fail(e.code, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    return fail(500, String.valueOf(e));
                }
            }
        }
        return new Response(404, "application/json", GSON.toJson(fail404(request)).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject fail404(Request request) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 404);
        body.addProperty("message", "not served: " + request.method + " " + request.path);
        return body;
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            } catch (IllegalArgumentException e) {
                into.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }
}
