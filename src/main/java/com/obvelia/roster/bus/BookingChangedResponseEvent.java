/*
 * Carries the result of a change to a Booking: the item and its action type, plus either the
 * parsed server response or a plain error.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.Booking;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.RequestResultResponse;

import retrofit2.Response;

public class BookingChangedResponseEvent extends ItemChangedResponseEvent<Booking> {
  public BookingChangedResponseEvent(Booking item, ItemActionType actionType, Response<RequestResultResponse> response) {
    super(item, actionType, response);
  }

  public BookingChangedResponseEvent(Booking item, ItemActionType actionType, String error) {
    super(item, actionType, error);
  }
}
