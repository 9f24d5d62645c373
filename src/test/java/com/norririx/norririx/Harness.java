package com.norririx.norririx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.norririx.norririx.panel.PanelLogin;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server, the main looper against real time, screens and their texts. */
public final class Harness {

	private Harness() {
	}

	/** Starts the stand-in server (once) and points the app at it. */
	public static StubServer server() {
		return StubServer.start();
	}

	/** Lets ms of time pass on the main looper while the network threads answer. */
	public static void run(long ms) {
		// Each 20 ms step sleeps 5 ms of real time so the network threads can answer, then moves
		// the looper clock 20 ms; run(300) is 15 steps.
		for (long t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Runs the looper until the condition holds, at most 10 s. */
	public static void until(Callable<Boolean> condition) {
		try {
			// 500 rounds of run(20) give 10 s of looper time; the condition is checked once more
			// after the loop.
			for (int i = 0; i < 500 && !condition.call(); i++) {
				run(20);
			}
			if (!condition.call()) {
				throw new AssertionError("condition not met in time");
			}
		} catch (Exception e) {
			// The AssertionError is an Error, so it passes through unwrapped; exceptions from the
			// condition come out wrapped.
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		run(300);
		return activity;
	}

	/** The screen that this one started last, started in its turn. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		}
		try {
			// Built from the started intent, so its extras reach the new screen.
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + activity.getClass().getSimpleName());
		}
		view.performClick();
		run(300);
	}

	/**
	 * A finger drags the list down from its top (refresh) or up from its end (next page) and lets
	 * go; returns when the answer has come.
	 */
	public static void pull(final PullToRefreshBase<?> list, boolean up) {
		View inner = list.getRefreshableView();
		if (inner instanceof ListView) {
			// The loading views that the list adds first and last cannot be selected.
			((ListView) inner).setSelection(up ? ((ListView) inner).getCount() - 2 : 1);
			run(100);
			((ListView) inner).scrollListBy(up ? 10000 : -10000);
		} else {
			inner.scrollTo(0, up ? 100000 : 0);
		}
		run(100);
		float x = list.getWidth() / 2f;
		// The finger starts 10 px in from the edge; 20 moves of 40 px drag 800 px.
		float from = up ? list.getHeight() - 10 : 10;
		float step = up ? -40 : 40;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, from + 20 * step, 0));
		// Waits for any refresh the drag started; if none started it returns at once.
		until(() -> !list.isRefreshing());
		run(100);
	}

	/** The texts of the text views under root that show on screen, one per line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		// Views not laid out yet (width 0) are kept; laid-out views off screen are skipped
		// together with their children.
		if (view.getVisibility() != View.VISIBLE || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Logs in through the app's own login screen (the seed user by default) and returns when it is done. */
	public static void login(String mobile, String password) {
		final Activity login = start(PanelLogin.class, new Intent());
		((EditText) login.findViewById(R.id.login_et_userphone)).setText(mobile);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		click(login, R.id.login_btn_login);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SettingService.getInstance(login).getLoginState();
			}
		});
	}

	public static void login() {
		// The seed user.
		login("13800000000", "123456");
	}

	/** Live Volley request dispatcher threads (four to each queue). */
	public static int requestThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t instanceof NetworkDispatcher ? 1 : 0;
		}
		return n;
	}

	/** Whether a progress ("please wait") dialog is on screen. */
	public static boolean progressShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// 480 x 800 when the window has no size yet.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
