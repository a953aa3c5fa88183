/*
 * Wraps the user-details request, which yields a LoginResult, either from a parsed Response or
 * from an error string.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.LoginResult;

import retrofit2.Response;

public class GetUserDetailsResponseEvent extends BaseResponseEvent<LoginResult> {
  public GetUserDetailsResponseEvent(Response<LoginResult> response) {
    super(response);
  }

  public GetUserDetailsResponseEvent(String error) {
    super(error);
  }
}
