/*
 * Carries the confirmation flags and messages returned from the server, and builds itself from a
 * raw response string. parseFromString tries the full JSON shape first, then the
 * RequestResultResponse shape, then uses the raw text. getAllMessages joins the messages line by
 * line.
 */
package com.obvelia.roster.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ConfirmationData {
    @SerializedName("breachConfirmationRequired")
    public boolean breachConfirmationRequired;
    @SerializedName("underlyingBookingConfirmationRequired")
    public boolean underlyingBookingConfirmationRequired;
    @SerializedName("messages")
    public String[] messages;

    /**
     * Separate field for the capitalised "Message" key; getAllMessages reads only messages, not
     * this array.
     */
    @SerializedName("Message")
    public String[] message;

    public void initWithStartValues(){
        breachConfirmationRequired = false;
        underlyingBookingConfirmationRequired = true;
    }

    public static ConfirmationData parseFromString(String str){
        ConfirmationData confirmationData = null;
        try {
            confirmationData = new Gson().fromJson(str, ConfirmationData.class);
            // On a successful parse this flag is forced to false, whatever the JSON held. A null
            // or empty str makes fromJson return null, so this line throws and the fallbacks run.
            confirmationData.underlyingBookingConfirmationRequired = false;
        } catch (Throwable e) {
            try{
                RequestResultResponse requestResultResponse = new Gson().fromJson(str, RequestResultResponse.class);
                confirmationData= new ConfirmationData();
                // Example: {"Message":"Done"} fails the first parse because message is an array
                // here, then gives messages ["Done"].
                confirmationData.messages = new String[]{requestResultResponse.message};

            } catch (Throwable ee) {
                // Not JSON at all: use the raw text as the message
                confirmationData= new ConfirmationData();
                // Text that is no JSON object becomes the single message, while null or empty
                // input leaves messages null.
                if (!TextUtils.isEmpty(str))
                    confirmationData.messages = new String[]{str};
            }
        }

        return confirmationData;
    }

    public String getAllMessages(){
        StringBuilder str = new StringBuilder();
        if (messages != null) {
            for(int i=0;i<messages.length;i++){
                // Each message gets a trailing newline: ["a","b"] gives "a\nb\n", and null
                // messages give "".
                str.append(messages[i] + "\n");
            }
        }
        return str.toString();
    }
}
