package com.norririx.norririx.instance;

/**
 * Lazily created singleton holding one reminder listener; a new registration replaces the old.
 */
public class PromptManager {
    private static PromptManager mEssage;

    public static PromptManager getInstance() {
        if (mEssage == null) {
            mEssage = new PromptManager();
        }
        return mEssage;
    }

    private ReMindManagerInterface unreadCallBack;

    /**
     * No effect if no listener is set.
     */
    public void remind() {
        if (unreadCallBack != null) {
            unreadCallBack.message();
        }
    }

    public void setOnReMindListener(ReMindManagerInterface callback) {
        this.unreadCallBack = callback;
    }
}
