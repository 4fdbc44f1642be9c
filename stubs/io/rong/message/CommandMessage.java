// Stands in for the Rong IM SDK (io.rong.message.CommandMessage, object name RC:CmdMsg).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandMessage extends MessageContent {

    private String name;
    private String data;

    public static CommandMessage obtain(String name, String data) {
        CommandMessage message = new CommandMessage();
        message.name = name;
        message.data = data;
        return message;
    }

    public String getName() {
        return name;
    }

    /** JSON text. */
    public String getData() {
        return data;
    }
}
