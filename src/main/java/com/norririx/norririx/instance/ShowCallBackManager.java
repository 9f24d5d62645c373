/*
 * Lazily created singleton relaying updates to one DataInterFace. sendShowData forwards type and
 * data when a listener is set and is dropped otherwise; setOnShowListener replaces any earlier
 * listener.
 */
package com.norririx.norririx.instance;

public class ShowCallBackManager {
    private static ShowCallBackManager showCallBackManager;
    private DataInterFace showCallBack;

    public static ShowCallBackManager getInstance() {
        if (showCallBackManager == null) {
            showCallBackManager = new ShowCallBackManager();
        }
        return showCallBackManager;
    }

    public void sendShowData(int type, Object data) {
        if (showCallBack != null) {
            showCallBack.resetData(type, data);
        }
    }

    public void setOnShowListener(DataInterFace manager) {
        this.showCallBack = manager;
    }
}
