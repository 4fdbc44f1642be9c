// Stands in for the Rong IM SDK (io.rong.message.DiscussionNotificationMessage, object name RC:DizNtf).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class DiscussionNotificationMessage extends MessageContent {

    private final int type;
    private final String extension;
    private final String operator;

    /** type: 1 members added, 2 member quit, 3 renamed, 4 member removed. */
    public DiscussionNotificationMessage(int type, String extension, String operator) {
        this.type = type;
        this.extension = extension;
        this.operator = operator;
    }

    public int getType() {
        return type;
    }

    public String getExtension() {
        return extension;
    }

    public String getOperator() {
        return operator;
    }
}
