// Stand-in for the Easemob chat SDK 2.x com.easemob.chat.EMGroup (a chat group).
package com.easemob.chat;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final String[] members;

    EMGroup(String groupId, String groupName, String owner, String[] members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }
}
