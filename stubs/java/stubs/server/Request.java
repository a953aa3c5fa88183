/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. One incoming call as handlers see it: path params, query, form fields,
 * JSON body and the authenticated user (null on routes without auth when the token is unknown).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class Request {
    public final RosterServer server;
    public final String method;
    public final String path;
    /** Keys are case-insensitive in these three maps, as in the original service. */
    public final Map<String, String> pathParams;
    public final Map<String, String> query;
    public final Map<String, String> form;
    /** Raw request body ("" when none). */
    public final String body;
    /** The Bearer token, or null. */
    public final String token;
    /** The user the token maps to, or null. */
    public Data.User user;
    private final Headers headers;

    Request(RosterServer server, String method, String path, String rawQuery, Headers headers, String body,
            Map<String, String> pathParams) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.pathParams = pathParams;
        this.query = parseForm(rawQuery);
        String type = header("Content-Type");
        this.form = type != null && type.toLowerCase().contains("application/x-www-form-urlencoded")
                ? parseForm(body) : new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        String auth = header("Authorization");
        this.token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }

    public Data data() {
        return server.data();
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** {user, password} from a Basic Authorization header, or null. */
    public String[] basic() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
            return null;
        try {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String path(String name) {
        return pathParams.get(name);
    }

    public int pathInt(String name) {
        return toInt(name, path(name));
    }

    public String query(String name) {
        return query.get(name);
    }

    /** null when absent or empty. */
    public Integer queryInteger(String name) {
        String v = query(name);
        return v == null || v.isEmpty() ? null : toInt(name, v);
    }

    public int queryInt(String name, int def) {
        Integer v = queryInteger(name);
        return v == null ? def : v;
    }

    public boolean queryBool(String name, boolean def) {
        String v = query(name);
        return v == null || v.isEmpty() ? def : Boolean.parseBoolean(v);
    }

    public Date queryDate(String name) {
        return Dates.parse(query(name));
    }

    public String form(String name) {
        return form.get(name);
    }

    /** The body as a JSON tree (JsonNull when empty); 400 when it is not JSON. */
    public JsonElement json() {
        if (body.trim().isEmpty())
            return JsonNull.INSTANCE;
        try {
            return new JsonParser().parse(body);
        } catch (JsonParseException e) {
            throw Reply.fail(400, "The request body is not valid JSON.");
        }
    }

    /** The body read with the server's Gson (wire dates); 400 when it does not fit. */
    public <T> T body(Type type) {
        try {
            return server.gson().fromJson(body, type);
        } catch (JsonParseException e) {
            throw Reply.fail(400, "The request body is not valid: " + e.getMessage());
        }
    }

    private static int toInt(String name, String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw Reply.fail(400, "The value '" + value + "' is not valid for " + name + ".");
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (text == null)
            return result;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!result.containsKey(key))
                result.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return result;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
