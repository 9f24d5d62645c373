/*
 * Lazily created singleton relaying feed-product updates. setOnFeedProductListener stores a single
 * DataInterFace, replacing any earlier one, and sendFeedProductData forwards its type and data to
 * it, or is ignored while no listener is set.
 */
package com.norririx.norririx.instance;

public class FeedProductCallBackManager {
    private static FeedProductCallBackManager feedProductCallBackManager;
    private DataInterFace feedProductCallBack;

    public static FeedProductCallBackManager getInstance() {
        if (feedProductCallBackManager == null) {
            feedProductCallBackManager = new FeedProductCallBackManager();
        }
        return feedProductCallBackManager;
    }

    public void sendFeedProductData(int type, Object data) {
        if (feedProductCallBack != null) {
            feedProductCallBack.resetData(type, data);
        }
    }

    public void setOnFeedProductListener(DataInterFace manager) {
        this.feedProductCallBack = manager;
    }
}
