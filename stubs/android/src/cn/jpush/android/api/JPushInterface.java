// Stand-in for the JPush push SDK entry point cn.jpush.android.api.JPushInterface. There is no push
// service here, so the activity lifecycle reports do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
