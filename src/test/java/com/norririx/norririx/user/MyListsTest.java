/*
 * Checks four of the user's paged lists, each reached from the user tab through open():
 * favourites, experiences, shows and flash favourites. Expected totals are counted straight from
 * the server's State, and pageThrough() pulls the handmark list until every row is loaded. A row
 * is then clicked to check that the screen it opens shows that item. The flash list uses the app's
 * own pull-to-refresh view, so it pages with AddressTest.pullUp instead, and the last test makes
 * the server refuse that list.
 */
package com.norririx.norririx.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.FavouriteEntity;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.panel.PanelProductDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites, my experiences, my shows and my flash favourites: paged lists whose rows open the item. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	/**
	 * The stub server's state, from which the expected row counts are taken.
	 */
	private State st;

	@Before
	public void server() {
		st = Harness.server().state();
	}

	@Test
	public void myFavouritesPageBySevenAndEachKindOpensItsScreen() {
		Harness.login();
		Activity list = open(R.id.user_rl_favourite);
		// The favourites list mixes five kinds, so the total counts all of them for uid 1.
		int total = marks("1", "product", "flash_product", "feed", "show", "seller_show");
		ListAdapter rows = pageThrough(list, R.id.favourite_listview, total);

		// keys[k] is the extra that the opened screen's intent must carry for a row whose kind()
		// is k.
		String[] keys = { "recommendProduct", "flashProduct", "findEntity", "ShowListPoJoItem", "SellerShowListPoJoItem" };
		for (int kind = 0; kind < keys.length; kind++) {
			int i = 0;
			// Finds the first loaded row of each kind; this relies on every kind having at least
			// one row.
			while (kind(((FavouriteEntity) rows.getItem(i))) != kind) {
				i++;
			}
			FavouriteEntity item = (FavouriteEntity) rows.getItem(i);
			// A fresh row view is built from the adapter and clicked, so the row need not be on
			// screen.
			rows.getView(i, null, listView(list, R.id.favourite_listview)).performClick();
			Intent opened = shadowOf(list).peekNextStartedActivity();
			assertTrue(opened.hasExtra(keys[kind]));
			Activity detail = Harness.follow(list);
			// Kinds 0 to 2 open PanelProductDetail, and kinds 3 and 4 open PanelHomeCircleDetail.
			assertEquals(kind < 3 ? PanelProductDetail.class : PanelHomeCircleDetail.class, detail.getClass());
			Harness.run(800);
			assertFalse(detail.isFinishing());
			// Shows are matched by their introduction, and every other kind by its title.
			String title = kind == 0 ? item.getProduct().getTitle() : kind == 1 ? item.getFlash_product().getTitle()
					: kind == 2 ? item.getFeed().getTitle() : kind == 3 ? item.getShow().getIntroduction() : item.getSeller_show().getTitle();
			assertTrue(title, Harness.texts(detail).contains(title));
		}
	}

	@Test
	public void myExperiencesPageBySevenAndARowOpensTheExperience() {
		Harness.login();
		Activity list = open(R.id.user_rl_favourite_experience);
		ListAdapter rows = pageThrough(list, R.id.elaborate_listview, marks("1", "experience"));
		ExperienceListPoJo first = (ExperienceListPoJo) rows.getItem(0);
		View row = rows.getView(0, null, listView(list, R.id.elaborate_listview));
		assertTrue(Harness.texts(row).contains(first.getTitle()));
		row.performClick();
		assertEquals(first.getId(), ((ExperienceListPoJo) shadowOf(list).peekNextStartedActivity()
				.getSerializableExtra("ExperienceListItem")).getId());
		Activity detail = Harness.follow(list);
		Harness.run(800);
		assertTrue(Harness.texts(detail).contains(first.getTitle()));
	}

	@Test
	public void myShowsPageBySevenAndARowOpensTheShow() {
		Harness.login();
		Activity list = open(R.id.user_rl_show);
		int total = 0;
		for (JsonElement e : st.list("shows")) {
			// Counts uid 1's shows directly, since shows are not marks.
			total += "1".equals(((JsonObject) e).get("uid").getAsString()) ? 1 : 0;
		}
		ListAdapter rows = pageThrough(list, R.id.elaborate_listview, total);
		for (int i = 1; i < rows.getCount(); i++) {
			// Rows must be in non-increasing time order, compared as numbers, so the newest show
			// comes first.
			assertTrue(Long.parseLong(((ShowListPoJo) rows.getItem(i - 1)).getTime())
					>= Long.parseLong(((ShowListPoJo) rows.getItem(i)).getTime()));
		}
		ShowListPoJo first = (ShowListPoJo) rows.getItem(0);
		assertEquals("诺诺", first.getAuthor().getNickname());
		rows.getView(0, null, listView(list, R.id.elaborate_listview)).performClick();
		Activity detail = Harness.follow(list);
		assertEquals(PanelHomeCircleDetail.class, detail.getClass());
		Harness.run(800);
		assertTrue(Harness.texts(detail).contains(first.getIntroduction()));
	}

	@Test
	public void myFlashFavouritesPageBySevenAndARowOpensTheProduct() {
		Harness.login();
		Activity list = open(R.id.user_rl_quickbuy);
		// Gives the first page time to load; pageThrough is not used here because this list is the
		// app's own pull-to-refresh view.
		Harness.run(1200);
		com.norririx.norririx.view.PullToRefreshListView pull =
				(com.norririx.norririx.view.PullToRefreshListView) list.findViewById(R.id.quickbuy_lv_listview);
		ListAdapter rows = pull.getRefreshableView().getAdapter();
		int total = marks("1", "flash_product");
		assertTrue(total > 7);
		assertEquals(7, rows.getCount());
		AddressTest.pullUp(list, R.id.quickbuy_lv_listview);
		// One pull-up loads up to 7 more rows, and the 没有更多了 check that follows holds only when
		// the total is at most 14.
		assertEquals(Math.min(14, total), rows.getCount());
		assertTrue(Harness.texts(list).contains("没有更多了"));

		ProductPojo first = (ProductPojo) rows.getItem(0);
		rows.getView(0, null, pull.getRefreshableView()).performClick();
		Intent opened = shadowOf(list).peekNextStartedActivity();
		// A row of this list opens the product screen in the FLASH state.
		assertEquals("FLASH", opened.getStringExtra("detailState"));
		Activity detail = Harness.follow(list);
		assertEquals(PanelProductDetail.class, detail.getClass());
		Harness.run(800);
		assertFalse(detail.isFinishing());
		assertTrue(Harness.texts(detail).contains(first.getTitle()));
	}

	@Test
	public void aRefusedFlashFavouritesListStopsRefreshingAndSaysWhy() {
		Harness.login();
		// Every request to favourite/products now fails with code 40001 and that message.
		Harness.server().on("favourite/products", req -> StubServer.fail(40001, "登录已过期, 请重新登录"));
		Activity list = open(R.id.user_rl_quickbuy);
		Harness.run(1200);
		// The server's message is shown as it came, as a toast.
		assertEquals("登录已过期, 请重新登录", Harness.toast());
		// The list's first child is its pull header; GONE means the refresh stopped after the
		// failure.
		View header = ((ViewGroup) list.findViewById(R.id.quickbuy_lv_listview)).getChildAt(0);
		assertEquals(View.GONE, header.getVisibility());
	}

	static Activity open(int row) {
		// Starts from the user tab as UserCentreTest.userTab() leaves it, then follows the screen
		// that the row opens.
		PanelHome home = UserCentreTest.userTab();
		Harness.click(home, row);
		return Harness.follow(home);
	}

	/** The user's marks of those kinds on the server. */
	int marks(String uid, String... kinds) {
		List<String> wanted = Arrays.asList(kinds);
		int n = 0;
		for (JsonElement e : st.list("favourites")) {
			JsonObject mark = (JsonObject) e;
			// A mark counts when it belongs to the user and its kind is one of those asked for.
			n += uid.equals(mark.get("uid").getAsString()) && wanted.contains(mark.get("kind").getAsString()) ? 1 : 0;
		}
		return n;
	}

	static int kind(FavouriteEntity item) {
		// The first non-null part wins, checked in order product, flash product, feed, show; a row
		// with none of them counts as 4.
		return item.getProduct() != null ? 0 : item.getFlash_product() != null ? 1 : item.getFeed() != null ? 2
				: item.getShow() != null ? 3 : 4;
	}

	static ListView listView(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * Checks the first page holds 7 rows, pulls up until all total rows are there (7 more each
	 * time) and that the list then only pulls down; returns the list's own adapter.
	 */
	static ListAdapter pageThrough(Activity activity, int id, int total) {
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(id);
		ListAdapter adapter = pull.getRefreshableView().getAdapter();
		// The list's adapter can be a HeaderViewListAdapter, whose count includes header and
		// footer views; the wrapped adapter counts only the data rows.
		final ListAdapter rows = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		// Waits for the first page before checking its size.
		Harness.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() > 0;
			}
		});
		assertTrue(total > 7);
		assertEquals(7, rows.getCount());
		while (rows.getCount() < total) {
			int before = rows.getCount();
			Harness.pull(pull, true);
			// Each pull adds 7 rows, and the last page is capped at the total: 17 rows load as 7,
			// 14, 17.
			assertEquals(Math.min(before + 7, total), rows.getCount());
		}
		// Once everything is loaded, the list allows only pulling from the start, so pulling up is
		// off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		return rows;
	}
}
