package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the store's backend, a server that can't be had here: it serves the app API, the
 * Storefront-like product queries and the admin order calls on one free local port, computing
 * each answer from the data files in stubs/server/data, and records every request it gets so
 * tests can read what the app posted. Each area registers its routes in its own class.
 */
public class StubBackend {

    /** One request as the app sent it. */
    public static class Request {
        public final String method, path, body;
        public final Map<String, String> query, headers;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JsonElement json() {
            return JsonParser.parseString(body);
        }
    }

    /** An answer: the HTTP status and a body (JSON unless said otherwise). */
    public static class Response {
        public final int status;
        public final String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Response ok(Object json) {
            return new Response(200, json.toString());
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final Path DATA = Paths.get("stubs/server/data");

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, String> dataFiles = Collections.synchronizedMap(new HashMap<>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private StubBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        // Each area's routes, one line an area:
        AppRoutes.register(this);
        StorefrontRoutes.register(this);
        ClientRoutes.register(this);
        FilterRoutes.register(this);
        CatalogRoutes.register(this);
        CheckoutRoutes.register(this);
        IntegrationRoutes.register(this);
        AccountRoutes.register(this);
        OrderRoutes.register(this);
    }

    /** Starts the backend on a free port of this machine. */
    public static StubBackend start() throws IOException {
        StubBackend backend = new StubBackend();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's backend setting takes, ending with "/". */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Registers a route: "METHOD /path", where a path ending in "*" matches by prefix. */
    public void route(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    /** Picks which data file answers for a data set, e.g. use("client_details", "client_details_disabled.json"). */
    public void use(String dataSet, String file) {
        dataFiles.put(dataSet, file);
    }

    /** The text of a data set's file, with {{base}} replaced by this backend's URL. */
    public String data(String dataSet) throws IOException {
        String file = dataFiles.getOrDefault(dataSet, dataSet + ".json");
        return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8).replace("{{base}}", url());
    }

    public JsonElement json(String dataSet) throws IOException {
        return JsonParser.parseString(data(dataSet));
    }

    /** The requests received so far whose path starts with the given one. */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.startsWith(pathPrefix)) found.add(r);
            }
        }
        return found;
    }

    private Route find(String method, String path) {
        Route route = routes.get(method + " " + path);
        if (route != null) return route;
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) best = key;
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, headers, body);
            requests.add(request);
            Route route = find(request.method, request.path);
            response = route == null ? new Response(404, "{\"error\":\"no such endpoint\"}") : route.handle(request);
        } catch (Exception e) {
            response = new Response(500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
