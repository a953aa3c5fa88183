package com.obvelia.roster;

import com.obvelia.roster.model.ConfirmationData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a ConfirmationData leniently: an object fills the fields, a string or an array of strings
 * becomes the messages, and null stays null.
 */
public class GsonConfirmationDataAdapter implements JsonDeserializer<ConfirmationData>
{
    // A plain Gson without this adapter, so reading an object does not come back here
    private final Gson mGson = new Gson();

    @Override
    public ConfirmationData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        if(json == null || json.isJsonNull())
            return null;

        if(json.isJsonObject())
            return mGson.fromJson(json, ConfirmationData.class);

        ConfirmationData result = new ConfirmationData();

        if(json.isJsonArray())
        {
            JsonArray array = json.getAsJsonArray();
            result.messages = new String[array.size()];

            for(int i = 0; i < array.size(); i++)
            {
                JsonElement item = array.get(i);
                result.messages[i] = item.isJsonPrimitive() ? item.getAsString() : item.toString();
            }
        }
        else
        {
            result.messages = new String[]{json.getAsString()};
        }

        return result;
    }
}
