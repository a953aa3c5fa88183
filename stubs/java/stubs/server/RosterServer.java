/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Serves http://127.0.0.1:<port>/ with a route table; its state comes from the
 * data file (system property "stubs.data", else stubs/server-data.json) read at each start.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RosterServer {
    public static final int DEFAULT_PORT = 8765;

    /** Answers a call. Return a Reply, null (204), or any object/String (200, written as JSON). */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != parts.length)
                return null;
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{") && parts[i].endsWith("}"))
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equalsIgnoreCase(path[i]))
                    return null;
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    /** The requests answered so far, as "METHOD /path?query -> status". */
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Data.User> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = Dates.gson();
    private final Data data;
    private HttpServer http;

    private RosterServer(Data data) {
        this.data = data;
    }

    public static RosterServer start(int port) {
        RosterServer server = new RosterServer(
                Data.load(System.getProperty("stubs.data", "stubs/server-data.json"), Dates.gson()));
        CoreApi.install(server);
        MessagesApi.install(server);
        DevicesApi.install(server);
        BookingsApi.install(server);
        ScheduleApi.install(server);
        AdjustmentsApi.install(server);
        BalancesApi.install(server);
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot bind 127.0.0.1:" + port, e);
        }
        server.http.createContext("/", server::exchange);
        // a thread per exchange: a connection left open without a request (a call cancelled while
        // connecting) then holds up only its own thread, not every later request
        server.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "roster-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    public static void main(String[] args) {
        RosterServer server = start(DEFAULT_PORT);
        System.out.println("Roster server listening on " + server.baseUrl());
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the app's server_url and register_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Data data() {
        return data;
    }

    public Gson gson() {
        return gson;
    }

    /** Adds a route; pattern like "api/v2/messages/read/{id}". Routes with auth answer 401 without a known token. */
    public void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    public void get(String pattern, Handler handler) {
        route("GET", pattern, true, handler);
    }

    public void post(String pattern, Handler handler) {
        route("POST", pattern, true, handler);
    }

    public void put(String pattern, Handler handler) {
        route("PUT", pattern, true, handler);
    }

    public void delete(String pattern, Handler handler) {
        route("DELETE", pattern, true, handler);
    }

    /** Issues a fresh random session token for the user. */
    public String newSession(Data.User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
            token.append(String.format("%02x", b));
        sessions.put(token.toString(), user);
        return token.toString();
    }

    /** The user of a session token, or for "adal-<account>" the external tenant's user of that account. */
    public Data.User userForToken(String token) {
        if (token == null)
            return null;
        Data.User user = sessions.get(token);
        if (user == null && token.startsWith("adal-")) {
            Data.User u = data.user(token.substring(5));
            Data.Tenant tenant = u == null ? null : data.tenant(u.tenant);
            if (tenant != null && tenant.isExternal())
                user = u;
        }
        return user;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Reply.Failure f) {
            reply = Reply.error(f.status, f.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.error(500, String.valueOf(t));
        }
        byte[] bytes = reply.body == null ? null : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        if (bytes != null)
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
        String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status;
        log.add(line);
        System.out.println(line);
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        String[] parts = split(path);
        Route found = null;
        Map<String, String> params = null;
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> p = r.match(parts);
            if (p == null)
                continue;
            pathKnown = true;
            // the most literal match wins ("booking/scale" over "booking/{id}"); of equals, the one
            // added last, so that a test can answer a route its own way
            if (r.method.equals(method) && (found == null || p.size() <= params.size())) {
                found = r;
                params = p;
            }
        }
        if (found == null)
            throw Reply.fail(pathKnown ? 405 : 404, pathKnown
                    ? "The requested resource does not support http method '" + method + "'."
                    : "No HTTP resource was found that matches the request URI '" + path + "'.");
        Request req = new Request(this, method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(),
                readBody(ex.getRequestBody()), params);
        synchronized (data) {
            req.user = userForToken(req.token);
            if (found.auth && req.user == null)
                throw Reply.fail(401, "Authorization has been denied for this request.");
            Object result = found.handler.handle(req);
            return result instanceof Reply ? (Reply) result : result == null ? Reply.noContent() : Reply.json(200, result);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        if (p.isEmpty())
            return new String[0];
        String[] parts = p.split("/+");
        for (int i = 0; i < parts.length; i++)
            parts[i] = Request.decode(parts[i].replace("+", "%2B"));
        return parts;
    }
}
