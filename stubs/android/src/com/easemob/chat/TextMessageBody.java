// Stand-in for the Easemob chat SDK 2.x com.easemob.chat.TextMessageBody (text content of a message).
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The text itself, so a caller that shows getBody().toString() shows the message.
     */
    @Override
    public String toString() {
        return message;
    }
}
