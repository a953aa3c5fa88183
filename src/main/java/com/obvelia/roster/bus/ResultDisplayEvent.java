package com.obvelia.roster.bus;

/**
 * Text for the global result banner. isError selects the error styling.
 */
public class ResultDisplayEvent {
  public String value;
  public boolean isError;

  public ResultDisplayEvent(String value, boolean isError) {
    this.value = value;
    this.isError = isError;
  }
}
