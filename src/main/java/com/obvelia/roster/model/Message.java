/*
 * A user message from the server, extending BaseItem, with helpers that take the mailbox
 * MessageType being shown. getSenderName lists the recipients for sent and scheduled mail and the
 * sender for the other boxes. hasDeleteAction and hasReplyAction decide which actions to offer for
 * that box.
 */
package com.obvelia.roster.model;

import android.text.TextUtils;

import com.obvelia.roster.model.db.BaseItem;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Message extends BaseItem {
    @SerializedName("UserMessageTypeID")
    public int userMessageTypeID;
    @SerializedName("JobEmployeeId")
    public int jobEmployeeId;
    @SerializedName("senderUserId")
    public int senderUserId;
    @SerializedName("senderName")
    public String senderName;
    @SerializedName("toUserId")
    public int toUserId;
    @SerializedName("message")
    public String message;
    @SerializedName("subject")
    public String subject;
    @SerializedName("isDeleted")
    public boolean isDeleted;
    @SerializedName("isRead")
    public boolean isRead;
    @SerializedName("acknowledgedStatus")
    public String acknowledgedStatus;
    @SerializedName("isPriority")
    public boolean isPriority;
    @SerializedName("isAcknowledged")
    public boolean isAcknowledged;
    @SerializedName("dateDeleted")
    public Date dateDeleted;
    @SerializedName("dateCreated")
    public Date dateCreated;
    @SerializedName("dateForSending")
    public Date dateForSending;
    @SerializedName("recipients")
    public List<MessageRecipient> recipients;

    /**
     * messageType must not be null, as equals is called on it.
     */
    public String getSenderName(MessageType messageType){
        String sender;
        // Sent and scheduled mail shows the recipients, joined by ", ", each by display name or
        // else by numeric userId; for example "A, 42". Null recipients give "".
        if (messageType.equals(MessageType.SENT) || messageType.equals(MessageType.SCHEDULED)){
            StringBuilder strRecipients = new StringBuilder();
            if (this.recipients != null) {
                for (MessageRecipient messageRecipient : this.recipients) {
                    if (strRecipients.length() > 0)
                        strRecipients.append(", ");

                    if (!TextUtils.isEmpty(messageRecipient.userDisplayName)) {
                        strRecipients.append(messageRecipient.userDisplayName);
                    } else {
                        strRecipients.append(messageRecipient.userId);
                    }
                }
            }
            sender = strRecipients.toString();
        } else {
            // In other boxes the sender name is used, or the numeric senderUserId (for example
            // "17") when the name is null or empty.
            sender = senderName;
            if (TextUtils.isEmpty(sender)) {
                sender = "" + senderUserId;
            }
        }

        return sender;
    }

    public boolean hasDeleteAction(MessageType messageType){
        // Delete is offered in every box except TRASH.
        return !messageType.equals(MessageType.TRASH);
    }

    public boolean hasReplyAction(MessageType messageType){
        // Only RECEIVED messages with a nonzero senderUserId allow reply. A sender id of 0, which
        // is the int default for a missing key, blocks it.
        return (senderUserId != 0 &&
                !(messageType.equals(MessageType.TRASH) ||
                        messageType.equals(MessageType.SCHEDULED) ||
                        messageType.equals(MessageType.SENT)));
    }
}
