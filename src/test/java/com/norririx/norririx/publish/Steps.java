package com.norririx.norririx.publish;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.Harness;
import com.norririx.norririx.MainActivity;
import com.norririx.norririx.R;

import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.robolectric.Shadows.shadowOf;

/** Steps the publishing tests share: the app's start, dialogs and results between screens. */
final class Steps {

	private Steps() {
	}

	/** Starts the app as the phone does (the splash loads the materials every publishing screen reads). */
	static void appStart() {
		// The first wait ends once the materials are loaded. The fixed run after it lets the start
		// screen's timed steps finish.
		Harness.start(MainActivity.class, new Intent());
		Harness.until(() -> DataStorageManager.getInstance().getMaterialList() != null);
		Harness.run(2200);
	}

	/** The window of the dialog shown last. */
	static View dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog has been shown yet.
		return dialog == null ? null : dialog.getWindow().getDecorView();
	}

	/** The text of the 1 s message (BaseSimpleActivity.showDialog) shown last. */
	static String hud() {
		View root = dialog();
		// Null when the last dialog is not a message dialog, because it has no R.id.dialog_text.
		View text = root == null ? null : root.findViewById(R.id.dialog_text);
		return text == null ? null : ((TextView) text).getText().toString();
	}

	/** Taps the shown view under root whose text is exactly text. */
	static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in\n" + Harness.texts(root));
		}
		view.performClick();
		// Lets the work posted by the click run.
		Harness.run(400);
	}

	/** Taps the row (the nearest ancestor that listens for taps) showing text. */
	static void tapRow(View root, String text) {
		View view = find(root, text);
		// Climbs parents until it reaches a view with a click listener. It gives up when a parent
		// is not a View.
		while (view != null && !view.hasOnClickListeners()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			throw new AssertionError("no row \"" + text + "\" in\n" + Harness.texts(root));
		}
		view.performClick();
		Harness.run(400);
	}

	private static View find(View view, String text) {
		// Matches the exact text, depth first. The first match in child order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps row position of the list with that id in the dialog shown last. */
	static void row(int listId, int position) {
		ListView list = (ListView) dialog().findViewById(listId);
		// The row view is built fresh from the adapter because the dialog's list may not be laid
		// out. The position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Harness.run(400);
	}

	/** Hands the result that child finished with back to parent, which started it for a result. */
	static void result(Activity parent, Activity child) {
		Harness.run(100);
		// Results are not delivered between activities here. The child's own intent stands in as
		// the request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Harness.run(300);
	}

	/** The screen comes back to the front after the ones above it closed. */
	static void back(Activity activity) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// Restart, start and resume are called in the order the lifecycle runs them when a screen
		// returns.
		instrumentation.callActivityOnRestart(activity);
		instrumentation.callActivityOnStart(activity);
		instrumentation.callActivityOnResume(activity);
		Harness.run(300);
	}
}
