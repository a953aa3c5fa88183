package com.obvelia.roster.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import retrofit2.Response;

public class RequestMessage {
    @SerializedName("Message")
    public String message;

    /**
     * Returns response.message() when the error body cannot be read, including when errorBody() is
     * null. Otherwise returns the body's "Message" value, which is null when that key is absent.
     */
    public static String getMessageFromErrorBody(Response response){
        String errorBody;
        try {
            errorBody = response.errorBody().string();
        } catch (Exception e){
            return  response.message();
        }
        Gson gson = new Gson();
        RequestMessage reqMessage = gson.fromJson(errorBody, RequestMessage.class);

        return reqMessage.message;
    }
}
