// Stand-in for the Umeng social share SDK (4.x) com.umeng.socialize.sso.UMSsoHandler (single sign-on
// of one share platform, finished from onActivityResult).
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
