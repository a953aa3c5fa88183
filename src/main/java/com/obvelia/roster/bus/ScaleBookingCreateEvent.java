/*
 * Event carrying a set of booking parameters, fixed at construction for listeners to read.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.booking.BookingParameters;

public class ScaleBookingCreateEvent {
  public final BookingParameters bookingParameters;

  public ScaleBookingCreateEvent(BookingParameters bookingParameters) {
    this.bookingParameters = bookingParameters;
  }
}
