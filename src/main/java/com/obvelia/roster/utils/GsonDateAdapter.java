/*
 * Gson adapter that writes Dates as local timestamps with milliseconds. On reading, it picks a
 * parser by the length of the incoming string. Empty values and the year-one sentinel become null.
 * Strings of other lengths have their fraction forced to three digits before parsing.
 */
package com.obvelia.roster.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Used only for its length of 19 characters, which marks input with neither fraction nor zone.
     */
    private final String simpleDate = "2016-04-01T00:00:00";
    private final String EMPTY_DATE = "0001-01-01T00:00:00";
    private final String dateZoneFormatSample;

    /**
     * SimpleDateFormat reads S as a count of milliseconds, so a fraction is cut or padded to three
     * digits before it is parsed.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    private final DateFormat dateSimpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private final DateFormat dateZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);

    public GsonDateAdapter() {
        dateZoneFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The length of the current GMT output of dateZoneFormat becomes the length that routes
        // input to the zone parser.
        dateZoneFormatSample = dateZoneFormat.format(new Date());
    }

    /**
     * No time zone is set on dateFormat, so output is in the device's default zone and carries no
     * offset.
     */
    @Override
    public synchronized JsonElement serialize(Date date, Type type,
                                              JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateFormat.format(date));
    }

    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type,
                                         JsonDeserializationContext jsonDeserializationContext) {
        try {
            final String value = jsonElement.getAsString();
            // The year-one sentinel is treated as "no date".
            if (TextUtils.isEmpty(value) || value.equals(EMPTY_DATE)) {
                return null;
            }
            if (value.length() == simpleDate.length()) {
                // Parsed in the device's default zone, since dateSimpleFormat has none set.
                return dateSimpleFormat.parse(value);
            } else if (value.length() == dateZoneFormatSample.length()) {
                return dateZoneFormat.parse(value);
            } else {
                // "2016-04-01T10:20:30.1234567" keeps "123". ".5" becomes "500". ".12Z" drops the
                // Z and becomes "120", so any suffix after the digits is ignored. No dot gives
                // ".000".
                String[] parts = value.split("\\.", 2);
                String fraction = parts.length < 2 ? "" : parts[1].replaceAll("\\D.*", "");
                return dateFormat.parse(parts[0] + "." + (fraction + "000").substring(0, 3));
            }
        } catch (ParseException e) {
            Log.e("Gartan", e.toString() + " Value " + jsonElement.getAsString());
            // Wrapping makes Gson abort the whole parse instead of returning a partial object.
            throw new JsonParseException(e);
        }
    }

}
