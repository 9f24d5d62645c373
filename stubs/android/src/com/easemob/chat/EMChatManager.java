// Stand-in for the Easemob chat SDK 2.x com.easemob.chat.EMChatManager: a small in-memory chat
// service on this device. It keeps the logged-in chat user, the conversations (keyed by user id
// for one-to-one chats, by group id for group chats) and their messages. Callbacks run at once on
// the calling thread.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private static final String NEW_MESSAGE_ACTION = "easemob.newmsg";

    private Context appContext;
    private String currentUser;
    private boolean connected;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();

    public static EMChatManager getInstance() {
        return instance;
    }

    void setAppContext(Context context) {
        this.appContext = context;
    }

    /**
     * Logs in as the given chat user. An empty user name or password fails with onError.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(-1005, "invalid user name or password");
            return;
        }
        synchronized (this) {
            currentUser = username;
            connected = true;
        }
        callback.onSuccess();
    }

    public void logout(EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
            connected = false;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * The logged-in chat user, or null.
     */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * The conversation with a user id or group id; an empty one is made on first use.
     */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * All conversations, the one with the newest last message first; conversations without
     * messages come last.
     */
    public synchronized List<EMConversation> getConversationList() {
        List<EMConversation> list = new ArrayList<EMConversation>(conversations.values());
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.getLastMessage() == null ? Long.MIN_VALUE : a.getLastMessage().getMsgTime();
                long tb = b.getLastMessage() == null ? Long.MIN_VALUE : b.getLastMessage().getMsgTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }

    /**
     * Unread messages of all conversations.
     */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized EMMessage getMessage(String msgId) {
        return messages.get(msgId);
    }

    /**
     * Sends a message as the logged-in user to message.getTo() (user id or group id): it is stamped
     * with sender and time and becomes the last message of that conversation. Fails with onError
     * when nobody is logged in.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        boolean sent;
        synchronized (this) {
            sent = connected;
            if (sent) {
                message.setFrom(currentUser);
                message.setMsgTime(System.currentTimeMillis());
                store(message.getTo(), message);
            }
        }
        if (!sent) {
            callback.onError(-1001, "not logged in to the chat server");
        } else {
            callback.onSuccess();
        }
    }

    /**
     * A message that arrives for this user (from message.getFrom(); for a group chat, in group
     * message.getTo()). It is stored in its conversation, unread, and announced with an ordered
     * broadcast of getNewMessageBroadcastAction() carrying "msgid", "from" and "type".
     */
    public void receiveMessage(EMMessage message) {
        Context context;
        synchronized (this) {
            if (message.getMsgTime() == 0) {
                message.setMsgTime(System.currentTimeMillis());
            }
            String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            store(key, message);
            getConversation(key).addUnread();
            context = appContext;
        }
        if (context != null) {
            Intent intent = new Intent(getNewMessageBroadcastAction());
            intent.setPackage(context.getPackageName());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", message.getFrom());
            intent.putExtra("type", message.getType().ordinal());
            context.sendOrderedBroadcast(intent, null);
        }
    }

    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    private void store(String key, EMMessage message) {
        getConversation(key).addMessage(message);
        messages.put(message.getMsgId(), message);
    }
}
