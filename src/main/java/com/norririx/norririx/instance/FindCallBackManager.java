/*
 * Lazily created singleton that keeps one DataInterFace listener. sendFindData forwards type and
 * data to it, and does nothing while it is null; setting a listener overwrites the previous one.
 */
package com.norririx.norririx.instance;

public class FindCallBackManager {
    private static FindCallBackManager findCallBackManager;
    private DataInterFace findCallBack;

    public static FindCallBackManager getInstance() {
        if (findCallBackManager == null) {
            findCallBackManager = new FindCallBackManager();
        }
        return findCallBackManager;
    }

    public void sendFindData(int type, Object data) {
        if (findCallBack != null) {
            findCallBack.resetData(type, data);
        }
    }

    public void setOnFindListener(DataInterFace manager) {
        this.findCallBack = manager;
    }
}
