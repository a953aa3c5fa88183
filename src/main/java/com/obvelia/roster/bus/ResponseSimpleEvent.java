/*
 * Wraps a response whose body is read as a plain String.
 */
package com.obvelia.roster.bus;

import retrofit2.Response;

public class ResponseSimpleEvent extends BaseResponseEvent<String> {
  public ResponseSimpleEvent(Response<String> response) {
    super(response);
  }
}
