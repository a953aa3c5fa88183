/*
 * Wraps the menu-list request: the Response constructor parses the body or error, and the String
 * constructor sets an error.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.MenuListResponse;

import retrofit2.Response;

public class MenuItemResponseEvent extends BaseResponseEvent<MenuListResponse> {
  public MenuItemResponseEvent(Response<MenuListResponse> response) {
    super(response);
  }

  public MenuItemResponseEvent(String error) {
    super(error);
  }
}
