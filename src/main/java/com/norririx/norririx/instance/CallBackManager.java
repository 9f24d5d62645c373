/*
 * Lazily created singleton that holds one plaza DataInterFace listener and forwards each
 * sendPlazaData call to it. Setting a new listener replaces the old one, and sends with none set
 * are dropped.
 */
package com.norririx.norririx.instance;

public class CallBackManager {
    private static CallBackManager callBackManager;
    private DataInterFace plazaCallBack;

    public static CallBackManager getInstance() {
        if (callBackManager == null) {
            callBackManager = new CallBackManager();
        }
        return callBackManager;
    }

    public void sendPlazaData(int type, Object data) {
        if (plazaCallBack != null) {
            plazaCallBack.resetData(type, data);
        }
    }

    public void setOnPlazaListener(DataInterFace manager) {
        this.plazaCallBack = manager;
    }
}
