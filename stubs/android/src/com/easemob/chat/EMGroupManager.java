// Stand-in for the Easemob chat SDK 2.x com.easemob.chat.EMGroupManager (group creation).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.concurrent.atomic.AtomicLong;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final AtomicLong nextGroupId = new AtomicLong(System.currentTimeMillis());

    public static EMGroupManager getInstance() {
        return instance;
    }

    /**
     * Creates a private group owned by the logged-in user with the given members and a new
     * numeric group id; throws when no user is logged in.
     */
    public EMGroup createPrivateGroup(String groupName, String desc, String[] members) throws EaseMobException {
        String owner = EMChatManager.getInstance().getCurrentUser();
        if (!EMChatManager.getInstance().isConnected() || owner == null) {
            throw new EaseMobException("not logged in to the chat server");
        }
        return new EMGroup(String.valueOf(nextGroupId.incrementAndGet()), groupName, owner, members);
    }
}
