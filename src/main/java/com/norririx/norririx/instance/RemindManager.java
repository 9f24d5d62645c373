/*
 * Lazily created singleton, separate from PromptManager, holding one ReMindManagerInterface.
 * remind triggers its message method if set, and a new listener replaces the old.
 */
package com.norririx.norririx.instance;

public class RemindManager {
    private static RemindManager remindManager;

    public static RemindManager getInstance() {
        if (remindManager == null) {
            remindManager = new RemindManager();
        }
        return remindManager;
    }

    private ReMindManagerInterface unreadCallBack;

    public void remind() {
        if (unreadCallBack != null) {
            unreadCallBack.message();
        }
    }

    public void setOnReMindListener(ReMindManagerInterface callback) {
        this.unreadCallBack = callback;
    }
}
