// Stand-in for the Tencent QQ open SDK com.tencent.tauth.Tencent. There is no QQ client here: login
// completes at once with an openid and access token that this stand-in makes, in the JSON object the
// real SDK hands to IUiListener.onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** Token lifetime handed out, in seconds (90 days, as QQ gives). */
    private static final String EXPIRES_IN = "7776000";
    /** One QQ account per process, so repeated logins are the same user. */
    private static final String OPENID = hex32();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Completes at once: onComplete gets {"ret":0, "openid", "access_token", "expires_in"}.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", OPENID);
            response.put("access_token", hex32());
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return -1;
        }
        listener.onComplete(response);
        return 0;
    }

    /**
     * Login never goes through another activity here, so no result is ever QQ's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static String hex32() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
