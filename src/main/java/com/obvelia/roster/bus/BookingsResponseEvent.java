/*
 * Wraps the bookings request: the Response constructor parses the body or error, and the String
 * constructor sets an error.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.BookingsResponse;

import retrofit2.Response;

public class BookingsResponseEvent extends BaseResponseEvent<BookingsResponse> {
  public BookingsResponseEvent(Response<BookingsResponse> response) {
    super(response);
  }

  public BookingsResponseEvent(String error) {
    super(error);
  }
}
