/*
 * Gson adapter that writes a BookingItemType as getValue() and reads it back through
 * BookingItemType.getById, with JSON null read as null.
 */
package com.obvelia.roster;

import com.obvelia.roster.model.BookingItemType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * BookingItemType travels as its number, e.g. Sickness is 7. Numeric strings are accepted too.
 */
public class GsonBookingItemTypeAdapter implements JsonSerializer<BookingItemType>, JsonDeserializer<BookingItemType>
{
    @Override
    public JsonElement serialize(BookingItemType src, Type typeOfSrc, JsonSerializationContext context)
    {
        // Writes the same number that getById accepts on the way back.
        return new JsonPrimitive(src.getValue());
    }

    @Override
    public BookingItemType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        if(json == null || json.isJsonNull())
            return null;

        try
        {
            // getAsInt throws for objects, arrays and non-numeric strings. Those errors, and any
            // RuntimeException from getById, are rethrown as a JsonParseException that includes
            // the offending JSON.
            return BookingItemType.getById(json.getAsInt());
        }
        catch(RuntimeException e)
        {
            throw new JsonParseException("Invalid booking type: " + json, e);
        }
    }
}
