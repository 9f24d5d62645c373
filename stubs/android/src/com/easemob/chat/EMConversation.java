// Stand-in for the Easemob chat SDK 2.x com.easemob.chat.EMConversation: the messages exchanged with
// one user or in one group, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private boolean group;
    private int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    /**
     * The user id or group id this conversation is keyed by.
     */
    public String getUserName() {
        return userName;
    }

    public synchronized boolean isGroup() {
        return group;
    }

    public synchronized void addMessage(EMMessage message) {
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            group = true;
        }
        messages.add(message);
    }

    /**
     * Messages that arrived (EMChatManager.receiveMessage) since the conversation was last read.
     */
    synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /**
     * Marks every message of the conversation as read.
     */
    public synchronized void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }

    synchronized void addUnread() {
        unreadMsgCount++;
    }

    /**
     * A copy of the messages, oldest first.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    /**
     * Null while the conversation has no message.
     */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
