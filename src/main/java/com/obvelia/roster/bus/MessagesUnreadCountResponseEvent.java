/*
 * Unread-message count result, built from a response, from an error, or from a known count. The
 * newMessage and text fields are public and are not set by any constructor.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.MessagesUnreadCountResponse;

import retrofit2.Response;

public class MessagesUnreadCountResponseEvent extends BaseResponseEvent<MessagesUnreadCountResponse> {
  public boolean newMessage;
  public String  text;

  public MessagesUnreadCountResponseEvent(Response<MessagesUnreadCountResponse> response) {
    super(response);
  }

  public MessagesUnreadCountResponseEvent(String error) {
    super(error);
  }

  /**
   * Builds a result locally from a count. No error is set, so isSuccess returns true.
   */
  public MessagesUnreadCountResponseEvent(int cnt) {
    mResult = new MessagesUnreadCountResponse();
    mResult.unreadCount = cnt;
  }
}
