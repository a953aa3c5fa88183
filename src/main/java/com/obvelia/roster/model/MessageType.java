/*
 * The four mailbox folders, each with a fixed int value from 1 to 4 and a label read from the
 * string resources.
 */
package com.obvelia.roster.model;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;

public enum MessageType {
    RECEIVED(1), SENT(2), SCHEDULED(3), TRASH(4);
    private final int value;
    MessageType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    public String getText(){
        String text = "";
        switch (this){
            case RECEIVED:
                // Labels come from resources through GApp.instance, which must be set before
                // getText is called.
                text = GApp.instance.getString(R.string.inbox);
                break;
            case SENT:
                text = GApp.instance.getString(R.string.sent);
                break;
            case SCHEDULED:
                text = GApp.instance.getString(R.string.scheduled);
                break;
            case TRASH:
                text = GApp.instance.getString(R.string.deleted);
                break;
        }
        return text;
    }
}
