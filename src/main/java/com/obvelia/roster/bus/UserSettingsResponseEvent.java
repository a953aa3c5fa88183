/*
 * Wraps the user-settings request: the Response constructor parses the body or error, and the
 * String constructor sets an error.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.UserSettings;

import retrofit2.Response;

public class UserSettingsResponseEvent extends BaseResponseEvent<UserSettings> {
  public UserSettingsResponseEvent(Response<UserSettings> response) {
    super(response);
  }

  public UserSettingsResponseEvent(String error) {
    super(error);
  }
}
