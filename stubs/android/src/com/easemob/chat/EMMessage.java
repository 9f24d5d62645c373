// Stand-in for the Easemob chat SDK 2.x com.easemob.chat.EMMessage: one chat message held by the
// in-memory chat service of this stand-in (EMChatManager).
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final String msgId;
    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String from;
    private String to;
    private long msgTime;

    private EMMessage(Type type) {
        this.type = type;
        this.msgId = String.valueOf(NEXT_ID.incrementAndGet());
    }

    /**
     * A message this user sends; EMChatManager.sendMessage fills in the sender and time.
     */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    /**
     * A message that arrives from someone else (setFrom, setReceipt), handed to
     * EMChatManager.receiveMessage.
     */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type);
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The receiver: a user id for a one-to-one chat, a group id for a group chat.
     */
    public String getTo() {
        return to;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
