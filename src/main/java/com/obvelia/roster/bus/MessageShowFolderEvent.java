/*
 * Event that asks listeners to show the folder for the given message type.
 */
package com.obvelia.roster.bus;

import com.obvelia.roster.model.MessageType;

public class MessageShowFolderEvent {
  public MessageType messageType;

  public MessageShowFolderEvent(MessageType messageType) {
    this.messageType = messageType;
  }
}
