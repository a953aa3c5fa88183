/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. An answer: status plus a body that is written as JSON (null = no body).
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    public final int status;
    public final Object body;

    private Reply(int status, Object body) {
        this.status = status;
        this.body = body;
    }

    public static Reply json(int status, Object body) {
        return new Reply(status, body);
    }

    public static Reply noContent() {
        return new Reply(204, null);
    }

    /** {"Message": text} with the given status. */
    public static Reply error(int status, String message) {
        return new Reply(status, obj("Message", message));
    }

    /** To throw from anywhere in a handler: {@code throw Reply.fail(400, "...")}. */
    public static Failure fail(int status, String message) {
        return new Failure(status, message);
    }

    /** An ordered JSON object from key, value, key, value...; null values are left out. */
    public static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            if (keysAndValues[i + 1] != null)
                result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return result;
    }

    public static class Failure extends RuntimeException {
        public final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
