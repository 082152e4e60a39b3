/*
 * Runs a loopback HTTP server that records every request and answers it from what the test
 * registered for that path. start() builds the server only once, on a free port, and sets the base
 * URL property; every call then clears the routes, redirects and recorded requests, so each test
 * begins empty. The handler reads the whole body, records the request, and checks redirects before
 * routes, so a path in both maps gets the 302. A path with no route gets 404 and no body. Both
 * maps are keyed by "/" plus the path, which answer, answerBytes, redirect and last add
 * themselves.
 */
package com.cydanex.tscan;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A server on 127.0.0.1 for the API tests. start() points the app's BASE_URL (the system property
 * tscan.base_url) at it, so it must run before anything reads Constants.
 */
public final class TestServer {
    /**
     * The path comes from the request URI without its query string; contentType is null when the
     * request sends no Content-Type header.
     */
    public static final class Request {
        public final String path;
        public final String contentType;
        public final byte[] body;

        Request(String path, String contentType, byte[] body) {
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A field of a url-encoded form, or null. */
        public String form(String key) {
            // Each pair is split at its first "=" only, so a value holding "=" stays whole. Pairs
            // without "=" are skipped and the first matching key wins: for "uid=7&desc=a%20b",
            // form("desc") decodes to "a b".
            for (String pair : text().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(key)) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    private static HttpServer server;
    private static String base;
    /**
     * Read on the server's handler thread and written from the test thread, hence the concurrent
     * map.
     */
    private static final Map<String, Function<Request, byte[]>> routes = new ConcurrentHashMap<>();
    private static final Map<String, String> redirects = new ConcurrentHashMap<>();
    /**
     * Appended on the handler thread while tests iterate it; the copy-on-write list lets last()
     * loop over a snapshot without locking.
     */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    /** Starts the server once, forgets earlier routes and requests, and gives the base URL. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The whole body is read before anything is answered, so multipart uploads are
                // recorded complete.
                in.transferTo(body);
                Request request = new Request(exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body.toByteArray());
                requests.add(request);
                String location = redirects.get(request.path);
                if (location != null) {
                    exchange.getResponseHeaders().set("Location", location);
                    // A length of -1 sends the 302 with no body.
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                Function<Request, byte[]> route = routes.get(request.path);
                byte[] answer = route == null ? new byte[0] : route.apply(request);
                // No route gives 404 with no body. A route that returns zero bytes gives 200, also
                // with length -1 and no body; any other answer is sent with its exact length.
                exchange.sendResponseHeaders(route == null ? 404 : 200, answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            server.start();
            // The trailing slash lets callers append paths that have no leading slash.
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("tscan.base_url", base);
        }
        // These clears sit outside the if, so they run on every start(), not only the first.
        routes.clear();
        redirects.clear();
        requests.clear();
        return base;
    }

    /** path without the leading slash, for example "api/v1.user/login". */
    public static void answer(String path, Function<Request, String> reply) {
        // reply runs again on each request, so a route can look at the request it answers.
        routes.put("/" + path, request -> reply.apply(request).getBytes(StandardCharsets.UTF_8));
    }

    public static void answer(String path, String json) {
        answer(path, request -> json);
    }

    public static void answerBytes(String path, byte[] bytes) {
        routes.put("/" + path, request -> bytes);
    }

    /** Answers path with a 302 to location. */
    public static void redirect(String path, String location) {
        redirects.put("/" + path, location);
    }

    /** The last request to path, or null. */
    public static Request last(String path) {
        // The loop keeps overwriting found, so the latest matching request wins; null if the path
        // was never requested.
        Request found = null;
        for (Request request : requests) {
            if (request.path.equals("/" + path)) {
                found = request;
            }
        }
        return found;
    }
}
