/*
 * Wraps a login request's LoginResult, built from a parsed Response or from a plain error string.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.LoginResult;

import retrofit2.Response;

public class LoginResponseEvent extends BaseResponseEvent<LoginResult> {
  public LoginResponseEvent(Response<LoginResult> response) {
    super(response);
  }

  public LoginResponseEvent(String  error) {
    super(error);
  }
}
