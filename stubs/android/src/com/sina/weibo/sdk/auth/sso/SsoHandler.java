// Stand-in for the Sina Weibo Android SDK (3.x) com.sina.weibo.sdk.auth.sso.SsoHandler. There is no
// Weibo client here: authorizeClientSso completes at once with a Weibo uid and an access token that
// this stand-in makes, so the app's own third-party login code runs with them.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
    /** Token lifetime handed out, in seconds (the Weibo default of five years). */
    private static final String EXPIRES_IN = "157679999";
    /** One Weibo account per process, so repeated logins are the same user. */
    private static final String UID = "wb_" + (1000000000L + (long) (new Random().nextDouble() * 8999999999L));

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", UID);
        values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", EXPIRES_IN);
        listener.onComplete(values);
    }

    /**
     * Authorization never goes through another activity here, so there is no result to read.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
