/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Dates on the wire: sent as 19-character local "yyyy-MM-ddTHH:mm:ss",
 * received parsed from their first 19 characters (or a bare "yyyy-MM-dd").
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Dates {

    private Dates() {
    }

    /** Local time as "yyyy-MM-ddTHH:mm:ss"; null stays null. */
    public static String format(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    /** Naive local time from the first 19 characters (or a 10-character date); null or "" gives null. */
    public static Date parse(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        String s = text.trim();
        SimpleDateFormat f = new SimpleDateFormat(s.length() == 10 ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss");
        f.setLenient(false);
        try {
            return f.parse(s.length() == 10 ? s : s.substring(0, Math.min(19, s.length())));
        } catch (ParseException e) {
            throw Reply.fail(400, "The date '" + text + "' is not valid.");
        }
    }

    /** Gson that reads and writes Date fields in the wire format above. */
    public static Gson gson() {
        return new GsonBuilder().disableHtmlEscaping().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                if (value == null)
                    out.nullValue();
                else
                    out.value(format(value));
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return parse(in.nextString());
            }
        }).create();
    }
}
