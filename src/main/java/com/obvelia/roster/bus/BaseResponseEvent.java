package com.obvelia.roster.bus;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Response;

/**
 * Outcome of a network call: either the parsed body or error text. Success is judged only by the
 * error text, never by the HTTP status.
 */
public class BaseResponseEvent<T> {
  protected T mResult;
  private String mError;
  private String mErrorOriginal;
  private int mErrorCode;

  protected BaseResponseEvent() {
  }

  public int getErrorCode() {
    return mErrorCode;
  }


  public BaseResponseEvent(String error) {
    mError = error;
  }

  /**
   * For a non-2xx response the raw error body is kept. If it is a JSON object, the message is the
   * first of "data", "Message", "error_description", "error" that holds a non-empty string, and a
   * "code" field replaces the HTTP status.
   */
  public BaseResponseEvent(Response<T> response) {
    if (response.isSuccessful()) {
      mResult = response.body();
    } else {
      mErrorCode = response.code();
      // An error whose body is missing, unreadable or empty keeps the status text (or code), so
      // that it never counts as a success.
      String status = TextUtils.isEmpty(response.message()) ? String.valueOf(mErrorCode) : response.message();
      try {
        mError = response.errorBody().string();
        mErrorOriginal = mError;
        if (TextUtils.isEmpty(mError)) {
          mError = status;
          return;
        }
        // Bodies that are not JSON objects stay as the raw text.
        if (!mError.trim().startsWith("{")) {
          return;
        }
      } catch (Throwable e) {
        e.printStackTrace();
        mError = status;
        return;
      }

      try {
        JsonElement jsonElement = new JsonParser().parse(mError);
        if (jsonElement instanceof JsonObject) {
          final JsonObject jsonObject = (JsonObject) jsonElement;
          String errMsg;
          if (hasText(jsonObject, "data")) {
            errMsg = jsonObject.getAsJsonPrimitive("data").getAsString();
            if (!TextUtils.isEmpty(errMsg)) {
              mError = errMsg;
            }
          } else if (hasText(jsonObject, "Message")) {
            errMsg = jsonObject.getAsJsonPrimitive("Message").getAsString();
            if (!TextUtils.isEmpty(errMsg)) {
              mError = errMsg;
            }
          } else if (hasText(jsonObject, "error_description")) {
            errMsg = jsonObject.getAsJsonPrimitive("error_description").getAsString();
            if (!TextUtils.isEmpty(errMsg)) {
              mError = errMsg;
            }
          } else if (hasText(jsonObject, "error")) {
            errMsg = jsonObject.getAsJsonPrimitive("error").getAsString();
            if (!TextUtils.isEmpty(errMsg)) {
              mError = errMsg;
            }
          }

          if (jsonObject.has("code")) {
            mErrorCode = jsonObject.getAsJsonPrimitive("code").getAsInt();
          }
        }
      } catch (Throwable e) {

      }
    }
  }

  /**
   * Whether the key holds a non-empty string or number, the only values taken as the message.
   */
  private static boolean hasText(JsonObject jsonObject, String key) {
    JsonElement value = jsonObject.get(key);
    return value != null && value.isJsonPrimitive() && !TextUtils.isEmpty(value.getAsString());
  }

  public boolean isSuccess() {
    return TextUtils.isEmpty(mError);
  }

  public T getResult() {
    return mResult;
  }

  public String getError() {
    return mError;
  }

  public String getErrorOriginal() {
    return mErrorOriginal;
  }
}
