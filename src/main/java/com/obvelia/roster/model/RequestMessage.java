package com.obvelia.roster.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import retrofit2.Response;

public class RequestMessage {
    @SerializedName("Message")
    public String message;

    /**
     * Returns response.message() when the error body cannot be read, including when errorBody() is
     * null, and when it is empty or not JSON. Otherwise returns the body's "Message" value, which is
     * null when that key is absent.
     */
    public static String getMessageFromErrorBody(Response response){
        String errorBody;
        RequestMessage reqMessage;
        try {
            errorBody = response.errorBody().string();
            Gson gson = new Gson();
            reqMessage = gson.fromJson(errorBody, RequestMessage.class);
        } catch (Exception e){
            return  response.message();
        }

        return reqMessage != null ? reqMessage.message : response.message();
    }
}
