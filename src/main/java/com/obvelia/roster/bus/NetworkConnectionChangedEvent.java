/*
 * Immutable notice that network connectivity changed, carrying whether it is now connected.
 */
package com.obvelia.roster.bus;

public class NetworkConnectionChangedEvent {
  private boolean connected;

  public NetworkConnectionChangedEvent(boolean connected) {
    this.connected = connected;
  }

  public boolean isConnected() {
    return connected;
  }
}
