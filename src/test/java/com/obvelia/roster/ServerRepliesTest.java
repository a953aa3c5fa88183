/*
 * Tests, without any screens, how a failed server reply is turned into an error text and code, and
 * how dates in replies are read and written. error builds a Retrofit error response with an HTML
 * content type around any body text, which is handed to BaseResponseEvent or RequestMessage
 * directly.
 */
package com.obvelia.roster;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.obvelia.roster.bus.BaseResponseEvent;
import com.obvelia.roster.model.RequestMessage;
import com.obvelia.roster.utils.GsonDateAdapter;

import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules every job rests on when it reads a server's reply: error texts and dates. */
public class ServerRepliesTest extends AppTestBase {

    private static Response<Object> error(int code, String body) {
        return Response.error(code, ResponseBody.create(MediaType.parse("text/html"), body));
    }

    @Test
    public void errorRepliesGiveAMessageAndNeverCountAsSuccess() {
        // An empty body still gives a failure that carries the HTTP status.
        BaseResponseEvent<Object> empty = new BaseResponseEvent<>(error(500, ""));
        assertFalse(empty.isSuccess());
        assertEquals(500, empty.getErrorCode());

        // A string Message field becomes the error text; when Message is an object, the body's
        // code, 409, replaces the HTTP status 400.
        assertEquals("Shift is locked",
                new BaseResponseEvent<>(error(400, "{\"data\":\"\",\"Message\":\"Shift is locked\"}")).getError());
        BaseResponseEvent<Object> objectMessage = new BaseResponseEvent<>(error(400, "{\"Message\":{\"text\":\"x\"},\"code\":409}"));
        assertFalse(objectMessage.isSuccess());
        assertEquals(409, objectMessage.getErrorCode());

        // Bodies that are not JSON, and empty ones, fall back to the text Response.error().
        assertEquals("Response.error()", RequestMessage.getMessageFromErrorBody(error(502, "<html>Bad gateway</html>")));
        assertEquals("Response.error()", RequestMessage.getMessageFromErrorBody(error(502, "")));
    }

    @Test
    public void datesKeepTheirFractionAsMillisecondsAndABadDateFails() {
        GsonDateAdapter adapter = new GsonDateAdapter();
        // Calendar months count from 0, so 2 is March; 123 ms are added to match the fraction read
        // below.
        Date date = new GregorianCalendar(2026, 2, 4, 5, 6, 7).getTime();
        date.setTime(date.getTime() + 123);
        // Seven fraction digits are cut to milliseconds, .1234567 giving 123 ms, and writing gives
        // exactly three digits back.
        assertEquals(date, adapter.deserialize(new JsonPrimitive("2026-03-04T05:06:07.1234567"), Date.class, null));
        assertTrue(adapter.serialize(date, Date.class, null).getAsString().endsWith("07.123"));
        try {
            // Text that is not a date must throw JsonParseException.
            adapter.deserialize(new JsonPrimitive("next Tuesday"), Date.class, null);
            fail("a date that does not parse was read");
        } catch (JsonParseException expected) {
        }
    }
}
