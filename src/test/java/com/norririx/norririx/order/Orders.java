package com.norririx.norririx.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norririx.norririx.Harness;
import com.norririx.norririx.entity.product.ProductPojo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ProductApi;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data and steps shared by the order tests: own users, products and orders, screens kept with their lifecycle. */
final class Orders {

	/**
	 * Only static helpers; never built.
	 */
	private Orders() {
	}

	static State st() {
		return Harness.server().state();
	}

	/** A new user (password 123456) with addresses ("name state city district street"), signed in; returns its uid. */
	static String signIn(String... places) {
		State st = st();
		String uid;
		String mobile;
		// The id drawn and the rows that carry it are added under one hold of the state's lock,
		// the same lock the other helpers take.
		synchronized (st) {
			uid = st.nextId("user");
			// The mobile is "139" plus the uid zero-padded to eight digits: uid "42" gives
			// 13900000042. The uid must be numeric or parseInt throws.
			mobile = "139" + String.format("%08d", Integer.parseInt(uid));
			// The store keeps the MD5 of the password, while the login below sends it plain.
			st.list("users").add(json("{uid:'%s',mobile:'%s',password:'%s',nickname:'买家%s',avatar:'avatar_default.png',chat_username:'nrx_%s',chat_password:'%s'}",
					uid, mobile, State.md5("123456"), uid, uid, uid));
			for (String place : places) {
				String[] p = place.split(" ");
				// Each place needs at least five space-separated words, or p[4] throws. Words
				// after the fifth are dropped. The address reuses the user's mobile.
				st.list("addresses").add(json("{id:'%s',uid:'%s',receiver_name:'%s',mobile:'%s',postcode:'310000',address:'%s',location:{state:'%s',city:'%s',district:'%s'}}",
						st.nextId("address"), uid, p[0], mobile, p[4], p[1], p[2], p[3]));
			}
		}
		// Logs in after the lock is released.
		Harness.login(mobile, "123456");
		return uid;
	}

	/**
	 * The templates use single quotes and bare keys, which Gson reads leniently. A value holding a
	 * quote breaks the text.
	 */
	private static JsonObject json(String format, Object... values) {
		return new Gson().fromJson(String.format(format, values), JsonObject.class);
	}

	/** Copies of the seed orders under new ids for the user; returns the new ids. */
	static String[] copyOrders(String uid, String... seedIds) {
		State st = st();
		String[] ids = new String[seedIds.length];
		synchronized (st) {
			for (int i = 0; i < seedIds.length; i++) {
				// The deep copy leaves the seed untouched. Everything but id and uid is kept. An
				// unknown seed id fails here on null.
				JsonObject copy = st.find("orders", "id", seedIds[i]).deepCopy();
				ids[i] = st.nextId("order");
				copy.addProperty("id", ids[i]);
				copy.addProperty("uid", uid);
				st.list("orders").add(copy);
			}
		}
		return ids;
	}

	/** A copy of a seed product under a new id. */
	static JsonObject copyProduct(String id) {
		State st = st();
		synchronized (st) {
			JsonObject copy = st.find("products", "id", id).deepCopy();
			copy.addProperty("id", st.nextId("product"));
			st.list("products").add(copy);
			return copy;
		}
	}

	/** A product as the lists hold it (their rows pass it on to PanelProductDetail). */
	static ProductPojo listed(JsonObject product, String uid) {
		// The product is rendered as the server sends it to this uid, then read back into the pojo
		// the rows hand on.
		return new Gson().fromJson(ProductApi.product(Harness.server(), product, uid), ProductPojo.class);
	}

	static JsonObject order(String id) {
		return st().find("orders", "id", id);
	}

	/** The id of the user's newest order. */
	static String newest(String uid) {
		JsonArray orders = st().list("orders");
		// Orders are appended, so the last match is the newest. Returns null if the user has none.
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject o = orders.get(i).getAsJsonObject();
			if (o.get("uid").getAsString().equals(uid)) {
				return o.get("id").getAsString();
			}
		}
		return null;
	}

	/** The screen that from started last, with the controller that drives its lifecycle. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// This takes the started intent off the queue, so a second call sees the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
		Harness.run(300);
		return controller;
	}

	/** The Alipay screen the screen opened closes at once; the screen comes back to the front. */
	static void backFromPayment(ActivityController<? extends Activity> screen) {
		final Activity activity = screen.get();
		// peek, not get, so that follow can still take the intent.
		Harness.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Activity pay = Harness.follow(activity);
		assertEquals(H5PayActivity.class, pay.getClass());
		assertTrue(pay.isFinishing());
		// Walks the screen through the stop and restart it gets on coming back, so its resume-time
		// refresh runs.
		screen.pause().stop().restart().start().resume();
		Harness.run(500);
	}

	/** Answers the latest dialog, asking message (its start), with the button; the acting one is the negative button. */
	static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into "null" rather than throwing.
		String asked = String.valueOf(shadowOf(dialog).getMessage());
		// Only the start is matched, so messages with a varying tail still pass.
		assertTrue(asked, asked.startsWith(message));
		dialog.getButton(button).performClick();
		Harness.run(300);
	}

	static void act(String message) {
		answer(message, DialogInterface.BUTTON_NEGATIVE);
	}

	/** Taps the text on screen: its nearest parent that takes clicks. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue("no " + text + " on screen", view != null);
		// Text inside a clickable row gets the tap on that row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		Harness.run(300);
	}

	private static View find(View view, String text) {
		// Hidden or off-screen views and their whole subtree are skipped.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		// Exact match; the first hit in depth-first order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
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

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void contains(String shown, String... texts) {
		for (String text : texts) {
			// The failure names the missing text and everything shown.
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}
}
