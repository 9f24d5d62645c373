package com.norririx.norririx.util;

import android.app.Activity;
import android.content.Context;

import com.norririx.norririx.base.BaseApplication;

/**
 * Closes a screen: takes it out of BaseApplication.actList and finishes it unless it is already
 * finishing (BaseSimpleActivity.finish() calls this after super.finish(), so there is no loop).
 */
public class ActivityUtils {

	public static void closeActivity(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		// The screen leaves actList even if it is already finishing. A Context that is not an
		// Activity is ignored.
		BaseApplication.actList.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
