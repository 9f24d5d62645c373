// Stand-in for the Alipay mobile payment SDK client com.alipay.sdk.app.PayTask. It is a billing
// stand-in: no payment is ever made; pay() opens the payment screen (H5PayActivity) over the
// activity, with the order info it was given in the extra "orderInfo", and answers "unpaid"
// (resultStatus 6001, the user left the payment) unless a test's own call has set it to paid with setPaidForTest(true); then it answers
// resultStatus 9000 (paid). Nothing else sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;

public class PayTask {
    private static volatile boolean paidForTest = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: whether following pay() calls answer paid.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Answers in the SDK's result form: resultStatus={..};memo={..};result={..}.
     */
    public String pay(final String orderInfo) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.startActivity(new Intent(activity, H5PayActivity.class).putExtra("orderInfo", orderInfo));
            }
        });
        // Answers at once, unlike the SDK's pay, which blocks until the payment screen closes.
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
