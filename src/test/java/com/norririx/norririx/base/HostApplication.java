package com.norririx.norririx.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.SettingService;

import java.lang.reflect.Field;
import java.util.Collections;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application under Robolectric (robolectric.properties): BaseApplication, plus the task list
 * that a phone keeps. Robolectric's is empty, so getRunningTasks(1) names the activity that was
 * created or resumed last, as it would on the phone. Each test starts the app's process anew.
 */
public class HostApplication extends BaseApplication {

	@Override
	public void onCreate() {
		// Each test is a new start of the app's process: its singletons begin empty again, and the
		// stand-ins (server, payment) begin from their seed.
		try {
			// Clears the private static singleton by its field name. If that field is renamed,
			// this throws IllegalStateException at startup.
			Field settings = SettingService.class.getDeclaredField("settingService");
			settings.setAccessible(true);
			settings.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		DataStorageManager.initInstance();
		StubServer.reset();
		PayTask.setPaidForTest(false);
		// actList is static and outlives the Application between tests, so it is emptied before
		// BaseApplication starts.
		actList.clear();
		super.onCreate();
		// Only created and resumed move the top. An activity that pauses or is destroyed leaves
		// the last top in place.
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				top(activity);
			}

			public void onActivityResumed(Activity activity) {
				top(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	private static void top(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		// The whole task list is replaced by one task each time, so getRunningTasks(1) returns
		// only the latest activity.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}
}
