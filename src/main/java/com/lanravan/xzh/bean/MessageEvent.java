package com.lanravan.xzh.bean;

/**
 * EventBus event carrying a refresh command such as "refreshTask" or "refreshMainServer".
 */
public class MessageEvent {

    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
