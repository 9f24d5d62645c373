/*
 * Robolectric tests that drive the flash-sale session screens against the Harness server. The
 * first test opens the past-sessions list with extra type 1, follows a row into that session's
 * product grid, checks every state label, watches a countdown change and pages the grid by calling
 * the pull-to-refresh listener directly. The second opens one session with the intent built by
 * fromCarousel and checks that the introduction drawer opens by itself only until SettingService
 * marks the session as seen, then opens the rules page. Each test first copies the server's clock
 * into DataStorageManager, before any screen starts.
 */
package com.norririx.norririx.product;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SlidingDrawer;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.panel.PanelProductList;
import com.norririx.norririx.panel.PanelProductRule;
import com.norririx.norririx.panel.PanelUserFlash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flash-sale sessions: the past-sessions list, a session's product grid with its states, drawer and rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ProductListTest {

	@Before
	public void server() {
		// Reaches the server before its state clock is read on the next line and before any
		// activity starts.
		Harness.server();
		// The server time the home screen fetched before any session is reached.
		DataStorageManager.getInstance().setCurTime(Harness.server().state().now());
	}

	@Test
	public void aPastSessionRowOpensItsGridWhichShowsEachFlashStateAndPages() throws Exception {
		// Type 1 with no session extra selects the past-sessions list; fromCarousel uses type 0
		// with a currentSession extra instead.
		Intent past = new Intent();
		past.putExtra("type", 1);
		PanelProductList sessions = Harness.start(PanelProductList.class, past);
		// The pull-to-refresh wrapper holds the real list, and the wait below polls that list's
		// adapter.
		final AdapterView<?> rows = ((PullToRefreshListView) sessions.findViewById(R.id.quickbuy_lv_listview)).getRefreshableView();
		// Waits for more than two adapter items, so the texts read next come from the loaded rows
		// and not an empty list.
		Harness.until(() -> rows.getAdapter().getCount() > 2);
		String shown = Harness.texts(sessions);
		assertTrue(shown, shown.contains("往期闪购") && shown.contains("翡翠秒杀专场") && shown.contains("蜜蜡回顾专场"));
		assertFalse(shown, shown.contains("和田玉预告专场"));
		// row() only scans children that are laid out, so the wanted row must be on screen here.
		row(rows, "翡翠秒杀专场").performClick();

		// Harness.follow starts the activity that the row click launched and returns it.
		PanelProductList grid = (PanelProductList) Harness.follow(sessions);
		PullToRefreshGridView pull = (PullToRefreshGridView) grid.findViewById(R.id.quickbuy_gv_gridview);
		final AdapterView<?> cells = pull.getRefreshableView();
		// The first page of this session holds exactly seven products.
		Harness.until(() -> cells.getAdapter().getCount() == 7);
		assertEquals("翡翠秒杀专场", grid.title_center_textView.getText().toString());
		String all = cells(cells);
		// Each label only has to appear somewhere in the joined cell texts; the loop does not
		// check which cell shows it.
		for (String state : new String[] {"离开抢时间还有", "立即抢购", "已被抢走", "可再抢", "已售光", "下次早点来哦", "已下架", "宝贝已下架", "开抢"}) {
			assertTrue(state + " in " + all, all.contains(state));
		}
		assertTrue(all, all.contains("冰种飘花手镯") && all.contains("￥1280.00"));

		// A product opens within half an hour, so the countdown ticks every second.
		String before = Harness.texts(cells.getAdapter().getView(0, null, (ViewGroup) cells));
		// Sleeping moves wall-clock time and Harness.run moves the looper's time, so whichever
		// clock the countdown reads has passed more than a second.
		Thread.sleep(1100);
		Harness.run(1100);
		// Cell 0 is rebuilt from the adapter, so its text reflects the tick rather than a stale
		// view.
		assertFalse(before.equals(Harness.texts(cells.getAdapter().getView(0, null, (ViewGroup) cells))));

		// Pulling up asks for the next page, which adds one product (7 to 8).
		pull(pull, true);
		Harness.until(() -> cells.getAdapter().getCount() == 8);
		assertTrue(cells(cells).contains("翡翠观音"));
		// After the last page only pull-down stays enabled.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		// Pulling down reloads the first page, dropping back to seven cells and re-enabling both
		// directions.
		pull(pull, false);
		Harness.until(() -> cells.getAdapter().getCount() == 7);
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

		// The other screen that uses the list id, PanelUserFlash, opens too.
		assertTrue(Harness.start(PanelUserFlash.class, new Intent()).findViewById(R.id.quickbuy_lv_listview)
				instanceof com.norririx.norririx.view.PullToRefreshListView);
	}

	@Test
	public void theIntroductionDrawerOpensByItselfOnlyTheFirstTimeAndTheRulesOpen() {
		// Session 103 is seeded on the server; its JSON supplies the carousel intent's fields.
		JsonObject seeded = Harness.server().state().find("sessions", "id", "103");
		PanelProductList first = Harness.start(PanelProductList.class, fromCarousel(seeded));
		// Two seconds of looper time let the drawer open by itself.
		run(2000);
		assertEquals("本专场暂无介绍", ((EditText) first.findViewById(R.id.product_tv_description)).getText().toString());
		assertTrue(((SlidingDrawer) first.findViewById(R.id.slidingdrawer)).isOpened());
		assertEquals(View.VISIBLE, first.findViewById(R.id.main_fuzzy).getVisibility());
		// The seen flag is stored under the session id, which is what keeps the drawer shut on the
		// next visit.
		assertEquals("yes", SettingService.getInstance(first).getFlashSee("103"));
		// Clicking the overlay that covers the screen while the drawer is open closes the drawer.
		first.findViewById(R.id.main_fuzzy).performClick();
		run(500);
		assertFalse(((SlidingDrawer) first.findViewById(R.id.slidingdrawer)).isOpened());

		// A second start with the same session reads the stored flag, so the drawer must stay
		// closed.
		PanelProductList again = Harness.start(PanelProductList.class, fromCarousel(seeded));
		run(2000);
		assertFalse(((SlidingDrawer) again.findViewById(R.id.slidingdrawer)).isOpened());
		assertTrue(Harness.texts(again).contains("规则"));
		// The title's right button opens the rules page, whose WebView URL is the rules address
		// plus a t query value.
		again.findViewById(R.id.title_right_relativelayout).performClick();
		PanelProductRule rule = (PanelProductRule) Harness.follow(again);
		String url = shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(GlobalParams.PRODUCT_RULE_URL + "?t="));
	}

	/** The intent the selections carousel builds for a session (PanelHomeCircleElaborate, type 3). */
	static Intent fromCarousel(JsonObject session) {
		// Fills the session pojo field by field from the server JSON; begin_time is read as a
		// long.
		CurrentSessionPoJo current = new CurrentSessionPoJo();
		current.setId(session.get("id").getAsString());
		current.setTitle(session.get("title").getAsString());
		current.setDescription(session.get("description").getAsString());
		current.setBegin_time(session.get("begin_time").getAsLong());
		// The seed's image value goes through the server's img() before it reaches the pojo.
		current.setImage(Harness.server().img(session.get("image").getAsString()));
		Intent intent = new Intent();
		// The currentSession extra with type 0 makes the screen show that one session's grid
		// instead of the past list.
		intent.putExtra("currentSession", current);
		intent.putExtra("type", 0);
		return intent;
	}

	/** A session of the test's own, begun an hour ago, with a copy of seed product 2002 (stock, opens in openIn s); returns the copy. */
	static JsonObject ownFlashProduct(int stock, long openIn) {
		// Both new rows are added while holding the state's monitor, so other code synchronizing
		// on it never sees the session without its product.
		State st = Harness.server().state();
		synchronized (st) {
			// Deep copies keep seed session 101 and product 2002 unchanged for other tests.
			JsonObject session = st.find("sessions", "id", "101").deepCopy();
			// Both ids come from the same "product-test" sequence, so repeated calls never
			// collide.
			session.addProperty("id", st.nextId("product-test"));
			session.addProperty("title", "测试专场" + session.get("id").getAsString());
			// Begun an hour ago, the session counts as under way at the server's clock.
			session.addProperty("begin_time", st.now() - 3600);
			st.list("sessions").add(session);
			JsonObject product = st.find("products", "id", "2002").deepCopy();
			product.addProperty("id", st.nextId("product-test"));
			product.addProperty("session_id", session.get("id").getAsString());
			product.addProperty("stock", stock);
			// openIn is in the clock's units added to now; for example openIn 600 opens the
			// product 600 after the current time.
			product.addProperty("first_available_time", st.now() + openIn);
			st.list("products").add(product);
			return product;
		}
	}

	/**
	 * Returns the first laid-out child whose texts contain the given text; an absent row fails the
	 * test with an AssertionError naming it.
	 */
	static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Harness.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Builds every position through getView with no recycled view, so items that are off screen
	 * are included; the texts are concatenated with no separator.
	 */
	static String cells(AdapterView<?> grid) {
		Adapter adapter = grid.getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.append(Harness.texts(adapter.getView(i, null, (ViewGroup) grid)));
		}
		return out.toString();
	}

	/**
	 * Fires a refresh without a touch gesture by reading the private mOnRefreshListener2 field; if
	 * the screen set no two-way listener the field is null and the call throws
	 * NullPointerException.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void pull(PullToRefreshBase view, boolean up) throws Exception {
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) listener.get(view);
		// true means pull up, which asks for the next page; false means pull down, which starts
		// over.
		if (up) {
			l.onPullUpToRefresh(view);
		} else {
			l.onPullDownToRefresh(view);
		}
	}

	/**
	 * Advances the looper by the given milliseconds through Harness.
	 */
	static void run(long ms) {
		Harness.run(ms);
	}
}
