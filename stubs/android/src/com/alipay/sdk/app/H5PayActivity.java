// Stand-in for the Alipay SDK's payment screen com.alipay.sdk.app.H5PayActivity, which PayTask.pay
// opens over the paying screen (the app's manifest declares it). This one takes no payment: it
// closes at once, so the paying screen comes back to the front (onResume) as after a real payment.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

public class H5PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
