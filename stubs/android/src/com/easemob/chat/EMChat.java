// Stand-in for the Easemob chat SDK 2.x entry point com.easemob.chat.EMChat (SDK set-up with the
// app context).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    /**
     * Gives the chat service the context it sends its new-message broadcasts with.
     */
    public void init(Context context) {
        EMChatManager.getInstance().setAppContext(context.getApplicationContext());
    }
}
