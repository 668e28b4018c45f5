// Stand-in for the app's own backend, which can't be had: a small working server on the JDK's HttpServer.
package com.garlanex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the paths the app calls (util/network/ApiUrls) from what it holds: the catalogue in
 * catalogue.json and what users send it. Answers are {"code":200,"message":"...","data":...}.
 */
public class StandInServer {

    /** One request: method, path (collapsed, without query), query and form parameters, headers. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";
        public Matcher match;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : headers.get(name.toLowerCase());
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

        Response(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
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

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    final JsonObject catalogue;
    private HttpServer server;

    public StandInServer() {
        catalogue = readJson("catalogue.json").getAsJsonObject();
        get("api/v1/res_configs", r -> ok(hosts()));
        get("app/v4/resource/config", r -> ok(catalogue.get("resource_config")));
        get("(img|json|font)/(.+)", this::file);
    }

    /** Starts on 127.0.0.1 at the given port (0 for any free one). */
    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        System.out.println("stand-in server at " + baseUrl());
        return this;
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

    private Response file(Request r) throws IOException {
        String name = r.group(2);
        if (r.group(1).equals("img")) {
            return new Response(200, "image/png", Placeholders.png(name));
        }
        InputStream in = StandInServer.class.getResourceAsStream("/files/" + name);
        if (in == null) {
            return fail(404, "no such file");
        }
        try (InputStream stream = in) {
            String type = name.endsWith(".json") ? "application/json" : "application/octet-stream";
            return new Response(200, type, stream.readAllBytes());
        }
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

    static Response fail(int code, String message) {
        return envelope(code, message, null);
    }

    static Response envelope(int code, String message, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return new Response(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/").replaceFirst("^/", "");
        Request request = new Request(exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseParams(exchange.getRequestURI().getRawQuery(), request.params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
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
                    request.params.putIfAbsent(kv[0], kv[1]);
                }
            }
        }
        log.add(request.method + " " + path);
        System.out.println("[server] " + request.method + " /" + path);
        Response response = route(request);
        exchange.getResponseHeaders().set("Content-Type", response.type);
        boolean head = request.method.equals("HEAD");
        exchange.sendResponseHeaders(response.status, head ? -1 : response.bytes.length);
        if (!head) {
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
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    public static void main(String[] args) throws IOException {
        new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }
}
