/*
 * Lazily created singleton holding one DataInterFace listener. sendExpData passes its type and
 * data to that listener, or does nothing when none is set; a later setOnExpListener replaces the
 * earlier one.
 */
package com.norririx.norririx.instance;

public class ExpCallBackManager {
    private static ExpCallBackManager callBackManager;
    private DataInterFace expCallBack;

    public static ExpCallBackManager getInstance() {
        if (callBackManager == null) {
            callBackManager = new ExpCallBackManager();
        }
        return callBackManager;
    }

    public void sendExpData(int type, Object data) {
        if (expCallBack != null) {
            expCallBack.resetData(type, data);
        }
    }

    public void setOnExpListener(DataInterFace manager) {
        this.expCallBack = manager;
    }
}
