/*
 * Lazily created singleton for seller updates. setOnShowSellerListener stores one DataInterFace,
 * replacing the previous one, and sendShowSellerData forwards its type and data to it, or is
 * silently ignored while the stored listener is null.
 */
package com.norririx.norririx.instance;

public class ShowSellerCallBackManager {
    private static ShowSellerCallBackManager showSellerCallBackManager;
    private DataInterFace showSellerCallBack;

    public static ShowSellerCallBackManager getInstance() {
        if (showSellerCallBackManager == null) {
            showSellerCallBackManager = new ShowSellerCallBackManager();
        }
        return showSellerCallBackManager;
    }

    public void sendShowSellerData(int type, Object data) {
        if (showSellerCallBack != null) {
            showSellerCallBack.resetData(type, data);
        }
    }

    public void setOnShowSellerListener(DataInterFace manager) {
        this.showSellerCallBack = manager;
    }
}
