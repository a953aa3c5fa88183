/*
 * Wraps the register request's RegisterResult, built from a parsed Response or from an error
 * string.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.RegisterResult;

import retrofit2.Response;

public class RegisterResponseEvent extends BaseResponseEvent<RegisterResult> {
  public RegisterResponseEvent(Response<RegisterResult> response) {
    super(response);
  }

  public RegisterResponseEvent(String error) {
    super(error);
  }
}
