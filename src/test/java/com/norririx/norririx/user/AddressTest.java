/*
 * Checks the address screens under Robolectric against the stub server's state: the paged list,
 * the add and edit form with its region picker, deletion, and picking an address for an order.
 * Each test takes the server's State in server(). Most tests create a fresh user with newUser()
 * and seed rows with addAddress(), so the list starts from known contents, then log in with
 * mobile(uid) and password 123456. addressList() walks from PanelHome to the list. Changes are
 * read back from the server with own(), and the form's result is handed back to the list by hand
 * through callOnActivityResult.
 */
package com.norririx.norririx.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.AddressPojo;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelUserPersonalAddress;
import com.norririx.norririx.panel.PanelUserPersonalModify;
import com.norririx.norririx.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses: the paged list, add, edit, delete, pick one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * The stub server's state, shared by the helpers below; newUser() and addAddress() lock on it
	 * while they write.
	 */
	private State st;

	@Before
	public void server() {
		st = Harness.server().state();
	}

	@Test
	public void theListShowsSevenAddressesAndPullUpShowsTheRest() {
		// The default login is uid 1, whose seeded addresses are counted below.
		Harness.login();
		Activity list = addressList();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.modify_lv_address)).getRefreshableView();
		int total = addresses("1");
		// More than 7 rows must exist, or the first page would not be full and pulling up would
		// load nothing.
		assertTrue(total > 7);
		assertEquals(7, rows.getAdapter().getCount());
		assertTrue(Harness.texts(list).contains("深南大道6001号"));

		pullUp(list, R.id.modify_lv_address);
		// One pull-up loads at most 7 more rows: with 10 addresses the list grows from 7 to 10,
		// with 20 it stops at 14.
		assertEquals(Math.min(14, total), rows.getAdapter().getCount());
		pullUp(list, R.id.modify_lv_address);
		// The second pull-up shows 没有更多了！ only when every row is already loaded, so this holds for
		// at most 14 addresses.
		assertEquals("没有更多了！", Harness.toast());
	}

	@Test
	public void aNewAddressNeedsEveryFieldAndTakesThePickedRegion() {
		// A fresh user has no addresses, so after saving, own(uid).get(0) is the one just added.
		String uid = newUser(st);
		Harness.login(mobile(uid), "123456");
		Activity list = addressList();
		Harness.click(list, R.id.modify_btn_commit);
		Activity form = Harness.follow(list);
		assertEquals(PanelUserPersonalAddress.class, form.getClass());
		Harness.click(form, R.id.address_btn_add);
		// Submitting the empty form is refused with a toast, and the form stays open.
		assertEquals("请填写完整!", Harness.toast());

		type(form, R.id.address_et_receiver_name, "孙琪");
		type(form, R.id.address_et_mobile, "13911112222");
		type(form, R.id.address_et_postcode, "523000");
		type(form, R.id.address_et_withaddress, "鸿福路99号");
		// With no district given, the location field shows only the province and city, and the
		// saved district is an empty string.
		pickRegion(form, "广东省", "东莞市", null);
		assertEquals("广东省东莞市", text(form, R.id.address_et_location));
		Harness.click(form, R.id.address_btn_add);
		assertEquals("操作成功", Harness.toast());
		assertTrue(form.isFinishing());
		JsonObject saved = own(uid).get(0);
		assertEquals("孙琪", saved.get("receiver_name").getAsString());
		assertEquals("东莞市", saved.getAsJsonObject("location").get("city").getAsString());
		assertEquals("", saved.getAsJsonObject("location").get("district").getAsString());
	}

	@Test
	public void anEditedAddressKeepsTheListAndSavesTheNewRegion() {
		String uid = newUser(st);
		// Beijing is added first and Shanghai second; the row at position 1 opens the Beijing one,
		// so the list shows the newest address first.
		addAddress(st, uid, "北京市", "北京市", "海淀区", "中关村大街1号");
		addAddress(st, uid, "上海市", "上海市", "徐汇区", "漕溪北路2号");
		Harness.login(mobile(uid), "123456");
		Activity list = addressList();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.modify_lv_address)).getRefreshableView();
		assertEquals(2, rows.getAdapter().getCount());
		rows.getChildAt(1).performClick();
		// The started intent is captured before follow() consumes it, so its requestCode can be
		// used later to hand the form's result back.
		ShadowActivity.IntentForResult opened = shadowOf(list).peekNextStartedActivityForResult();
		Activity form = Harness.follow(list);
		assertEquals("北京市北京市海淀区", text(form, R.id.address_et_location));

		pickRegion(form, "浙江省", "杭州市", "滨江区");
		Harness.click(form, R.id.address_btn_add);
		assertEquals("操作成功", Harness.toast());
		JsonObject location = own(uid).get(0).getAsJsonObject("location");
		// The three parts of the saved location are concatenated, so one assertion checks the
		// province, city and district together.
		assertEquals("浙江省杭州市滨江区", location.get("state").getAsString() + location.get("city").getAsString()
				+ location.get("district").getAsString());
		// Robolectric does not deliver the form's result by itself; handing it over here lets the
		// list reload, and an edit must leave the count at 2.
		shadowOf(list).callOnActivityResult(opened.requestCode, shadowOf(form).getResultCode(),
				shadowOf(form).getResultIntent());
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void aRegionPickLeftHalfWayKeepsTheRegionOfTheEditedAddress() {
		String uid = newUser(st);
		addAddress(st, uid, "北京市", "北京市", "海淀区", "中关村大街1号");
		Harness.login(mobile(uid), "123456");
		Activity list = addressList();
		((PullToRefreshListView) list.findViewById(R.id.modify_lv_address)).getRefreshableView().getChildAt(0).performClick();
		Activity form = Harness.follow(list);
		// Opens the picker on an address that already has a region.
		Harness.click(form, R.id.address_et_location);
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap((ListView) dialog.findViewById(R.id.cityl), "浙江省");
		// Tapping the blank area closes the picker after only a province was chosen, and the
		// address keeps its whole old region.
		dialog.findViewById(R.id.blank).performClick();
		type(form, R.id.address_et_withaddress, "中关村大街2号");
		Harness.click(form, R.id.address_btn_add);
		// Waits for the toast instead of a fixed delay, since the save goes through the server.
		Harness.until(() -> "操作成功".equals(Harness.toast()));
		JsonObject saved = own(uid).get(0);
		assertEquals("中关村大街2号", saved.get("address").getAsString());
		JsonObject location = saved.getAsJsonObject("location");
		assertEquals("北京市北京市海淀区", location.get("state").getAsString() + location.get("city").getAsString()
				+ location.get("district").getAsString());
	}

	@Test
	public void aDeletedAddressLeavesTheServerAndTheList() {
		// Zhengzhou is added first and Luoyang second; as the list shows the newest first, row 0
		// is Luoyang, the address deleted below.
		String uid = newUser(st);
		addAddress(st, uid, "河南省", "郑州市", "中原区", "建设路3号");
		addAddress(st, uid, "河南省", "洛阳市", "西工区", "中州路4号");
		Harness.login(mobile(uid), "123456");
		Activity list = addressList();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.modify_lv_address)).getRefreshableView();
		rows.getChildAt(0).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(list).peekNextStartedActivityForResult();
		Activity form = Harness.follow(list);
		Harness.click(form, R.id.title_right_relativelayout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Harness.texts(ask.getWindow().getDecorView()).contains("是否删除该地址?"));
		// In this dialog, the negative button is the one that confirms the deletion.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.run(600);
		assertEquals("操作成功", Harness.toast());
		// Only the older address, 建设路3号, remains on the server.
		assertEquals(1, own(uid).size());
		assertEquals("建设路3号", own(uid).get(0).get("address").getAsString());
		// Hands the form's result back so the list reloads and drops the deleted row.
		shadowOf(list).callOnActivityResult(opened.requestCode, shadowOf(form).getResultCode(),
				shadowOf(form).getResultIntent());
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(Harness.texts(list).contains("建设路3号"));
	}

	@Test
	public void anOrderPicksOneOfTheAddresses() {
		Harness.login();
		// Address 9 is passed as the current address, and the extra address 1 opens the list in
		// pick mode for an order.
		AddressPojo current = new Gson().fromJson(st.find("addresses", "id", "9"), AddressPojo.class);
		Intent intent = new Intent();
		intent.putExtra("addressPojo", current);
		intent.putExtra("address", 1);
		Activity list = Harness.start(PanelUserPersonalModify.class, intent);
		Harness.run(1200);
		// The list shows 编辑 in this mode.
		assertTrue(Harness.texts(list).contains("编辑"));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.modify_lv_address)).getRefreshableView();
		View picked = rows.getChildAt(2);
		String detail = ((AddressPojo) rows.getAdapter().getItem(2)).getAddress();
		picked.performClick();
		// A pick finishes the list with result code 2 and returns the row's AddressPojo under
		// addressPojo.
		assertEquals(2, shadowOf(list).getResultCode());
		assertEquals(detail, ((AddressPojo) shadowOf(list).getResultIntent().getSerializableExtra("addressPojo")).getAddress());
		assertTrue(list.isFinishing());
	}

	/** PanelHome, user tab, personal settings, address row. */
	static Activity addressList() {
		// Tab index 2 is the user tab, where the personal settings row lives.
		PanelHome home = Harness.start(PanelHome.class, new Intent());
		home.showTab(2);
		Harness.click(home, R.id.user_rl_usersetting);
		Activity personal = Harness.follow(home);
		Harness.click(personal, R.id.setting_rl_address);
		Activity list = Harness.follow(personal);
		assertEquals(PanelUserPersonalModify.class, list.getClass());
		// Gives the first page time to load before the tests count its rows.
		Harness.run(1200);
		return list;
	}

	/** A user of this test's own, password 123456; returns the uid. */
	static String newUser(State st) {
		// The new id and the user row are made under the state's lock, so no other writer can take
		// the same id in between.
		synchronized (st) {
			String uid = st.nextId("user");
			JsonObject user = new JsonObject();
			user.addProperty("uid", uid);
			user.addProperty("mobile", mobile(uid));
			// The password is stored as State.md5 of the plain text, while logins type 123456
			// itself.
			user.addProperty("password", State.md5("123456"));
			user.addProperty("nickname", "测试" + uid);
			user.addProperty("avatar", "avatar_default.png");
			user.addProperty("chat_username", "nrx_" + uid);
			user.addProperty("chat_password", "pw" + uid);
			st.list("users").add(user);
			return uid;
		}
	}

	static String mobile(String uid) {
		// The uid is zero-padded to 8 digits after 139, so uid 42 gives 13900000042; a uid that is
		// not a number makes parseInt throw.
		return "139" + String.format("%08d", Integer.parseInt(uid));
	}

	static void addAddress(State st, String uid, String state, String city, String district, String detail) {
		synchronized (st) {
			JsonObject a = new JsonObject();
			// Each address takes the next id of the address sequence, under the same lock as the
			// add.
			a.addProperty("id", st.nextId("address"));
			a.addProperty("uid", uid);
			a.addProperty("receiver_name", "收件人");
			a.addProperty("mobile", "13911110000");
			a.addProperty("postcode", "100000");
			a.addProperty("address", detail);
			JsonObject location = new JsonObject();
			location.addProperty("state", state);
			location.addProperty("city", city);
			location.addProperty("district", district);
			a.add("location", location);
			st.list("addresses").add(a);
		}
	}

	/** The user's addresses on the server, oldest first. */
	List<JsonObject> own(String uid) {
		List<JsonObject> own = new ArrayList<>();
		// Rows are kept in server list order, so get(0) is the user's oldest address.
		for (JsonElement e : st.list("addresses")) {
			if (uid.equals(((JsonObject) e).get("uid").getAsString())) {
				own.add((JsonObject) e);
			}
		}
		return own;
	}

	/** Opens the region picker and taps the province, the city and (when given) the district. */
	static void pickRegion(Activity form, String state, String city, String district) {
		Harness.click(form, R.id.address_et_location);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The three lists are tapped in order: cityl gets the province, district gets the city,
		// and province gets the district.
		tap((ListView) dialog.findViewById(R.id.cityl), state);
		tap((ListView) dialog.findViewById(R.id.district), city);
		if (district != null) {
			tap((ListView) dialog.findViewById(R.id.province), district);
		}
		// After the last pick, the picker must have closed itself.
		assertTrue(!dialog.isShowing());
	}

	static void tap(ListView list, String name) {
		// The short wait lets the list's adapter fill before its items are searched.
		Harness.run(100);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by toString, and the first exact match wins; if none matches, an
			// AssertionError is thrown.
			if (name.equals(list.getAdapter().getItem(i).toString())) {
				// Clicking by position needs no row view, so null is passed for the view.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int addresses(String uid) {
		// Counts the user's addresses on the server.
		return own(uid).size();
	}

	/** Scrolls the app's own pull-to-refresh list to its end and drags it up with the finger. */
	static void pullUp(Activity activity, int id) {
		View view = activity.findViewById(id);
		ListView list = ((PullToRefreshListView) view).getRefreshableView();
		Harness.run(300);
		// Each step scrolls half a screen and lays the list out again so its visible rows follow;
		// one step per item is more than enough to reach the end.
		for (int i = 0; i < list.getCount(); i++) {
			list.scrollListBy(list.getHeight() / 2);
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		Harness.run(100);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The drag starts 10 px above the bottom of the view.
		float y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves go up from 20 to 380 px in steps of 60, seven in all, then the finger lifts at 400
		// px.
		for (int dy = 20; dy <= 400; dy += 60) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
		// The wait lets the next page arrive and the adapter grow.
		Harness.run(800);
	}
}
