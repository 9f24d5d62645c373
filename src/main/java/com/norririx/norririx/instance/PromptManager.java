/*
 * Lazily created singleton that holds one ReMindManagerInterface. remind calls its message method,
 * and does nothing while none is set; setting a listener replaces the earlier one.
 */
package com.norririx.norririx.instance;

public class PromptManager {
    private static PromptManager promptManager;

    public static PromptManager getInstance() {
        if (promptManager == null) {
            promptManager = new PromptManager();
        }
        return promptManager;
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
