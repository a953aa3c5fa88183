/*
 * Wraps the booking-type request: a Response is parsed into a result or an error, while a String
 * records an error directly.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.BookingTypeResponse;

import retrofit2.Response;

public class BookingTypeResponseEvent extends BaseResponseEvent<BookingTypeResponse> {
  public BookingTypeResponseEvent(Response<BookingTypeResponse> response) {
    super(response);
  }

  public BookingTypeResponseEvent(String error) {
    super(error);
  }
}
