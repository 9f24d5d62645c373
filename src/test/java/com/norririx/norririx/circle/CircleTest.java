/*
 * Robolectric tests of the circle tab of PanelHome and the screens it opens, against server state
 * that the tests read and change under its lock. page() shows one pager page, finds its fragment
 * by the ViewPager's "android:switcher" tag and waits until the page has rows. rows() and item()
 * read the adapter wrapped by the list's header adapter, so header and footer views are not
 * counted. Details are opened by tapping the row that shows a given text, then checked against
 * Harness.texts, body() and the server's comment and favourite records. Pages hold seven rows, so
 * most counts go in sevens.
 */
package com.norririx.norririx.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.instance.CallBackManager;
import com.norririx.norririx.instance.FindCallBackManager;
import com.norririx.norririx.instance.ExpCallBackManager;
import com.norririx.norririx.instance.ShowCallBackManager;
import com.norririx.norririx.instance.ShowSellerCallBackManager;
import com.norririx.norririx.panel.PanelCommentList;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.panel.PanelHomeCircleExhibition;
import com.norririx.norririx.panel.PanelHomeCircleFind;
import com.norririx.norririx.panel.PanelLogin;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.panel.PanelProductList;
import com.norririx.norririx.panel.PanelSendDemand;
import com.norririx.norririx.panel.PanelWebView;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The circle tab of PanelHome: its four pages, the carousel, the details opened from them
 * (comments, favourites, same style, buy, share) and the comment list; and the feed and older show
 * list pages, each placed on a screen by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	/**
	 * These are the pager positions of the four circle pages, in the same order as the kinds and
	 * cache names of the first test.
	 */
	private static final int SELECTIONS = 0, SHOWS = 1, SELLER_SHOWS = 2, EXPERIENCES = 3;

	/**
	 * Holding this object's monitor stalls the server's replies; the cache and seller-show tests
	 * use that to make a screen act before its answer arrives.
	 */
	private State st;

	@Before
	public void server() {
		st = Harness.server().state();
	}

	@Test
	public void eachPageShowsItsCacheThenTheServersPagesUntilTheLast() {
		PanelHome home = home();
		String[] kinds = { "selections", "shows", "seller_shows", "experiences" };
		String[] caches = { "SELECTED", "SHOW", "SELLER_SHOW", "EXP" };
		// For each page the list starts with 7 rows, and every pull for more adds up to 7 until
		// the server's total is reached. For a total of 17 the counts go 7, 14, 17, with pulls at
		// n = 7 and n = 14.
		for (int i = 0; i < 4; i++) {
			PullToRefreshListView list = page(home, i);
			int total = st.list(kinds[i]).size();
			assertEquals(7, rows(list));
			for (int n = 7; n < total; n += 7) {
				Harness.pull(list, true);
				assertEquals(Math.min(n + 7, total), rows(list));
			}
			// Once the last page has loaded, only pull-from-start remains; a refresh brings the
			// list back to its first 7 rows and restores BOTH.
			assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
			Harness.pull(list, false);
			assertEquals(7, rows(list));
			assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
			// Each page writes its own cache file, named by the caches entry; the carousel writes
			// to HOT_SELECTED.
			waitForFile(home, caches[i]);
		}
		waitForFile(home, "HOT_SELECTED");
		// Started again, the first pages come from the cache while the server cannot answer yet.
		PanelHome again;
		// While the lock is held the server cannot answer, so the 7 rows and the known title can
		// only have come from the cache files.
		synchronized (st) {
			again = Robolectric.buildActivity(PanelHome.class, new Intent()).setup().get();
			Harness.run(300);
			assertEquals(7, rows(page(again, SELECTIONS)));
			assertTrue(Harness.texts(again).contains("如何挑选一只好的翡翠手镯"));
			assertEquals(7, rows(page(again, SHOWS)));
		}
		// After the lock is released, the server's answers must leave the first pages at 7 rows.
		Harness.run(1000);
		assertEquals(7, rows(page(again, SHOWS)));
		assertEquals(7, rows(page(again, SELECTIONS)));
	}

	@Test
	public void theCarouselTurnsByItselfAndOpensAShowAnExperienceASessionAndAPage() {
		PanelHome home = home();
		ViewPager carousel = (ViewPager) home.findViewById(R.id.elaboratehead_viewpager);
		// There are four carousel pages; 8500 ms of looper time is enough for one automatic turn.
		assertEquals(4, carousel.getAdapter().getCount());
		assertEquals(0, carousel.getCurrentItem());
		Harness.run(8500);
		assertEquals(1, carousel.getCurrentItem());

		// Page 0 opens a show detail with tag 1, and the detail then loads that show's text.
		Intent show = tapCarousel(home, carousel, 0);
		assertEquals(PanelHomeCircleDetail.class.getName(), show.getComponent().getClassName());
		assertEquals("201", show.getStringExtra("id"));
		assertEquals(1, show.getIntExtra("tag", 0));
		Activity detail = Harness.start(PanelHomeCircleDetail.class, show);
		waitForText(detail, "刚到手的冰种飘花手镯，上手效果太美了！");
		assertTrue(Harness.texts(detail).contains("晒宝"));

		Intent exp = tapCarousel(home, carousel, 1);
		assertEquals("401", exp.getStringExtra("id"));
		assertEquals(2, exp.getIntExtra("tag", 0));
		waitForText(Harness.start(PanelHomeCircleDetail.class, exp), "如何挑选一只好的翡翠手镯");

		// Page 2 opens the product list with the serialized session and type 0; page 3 opens a web
		// page titled from the carousel, with a URL under the server base.
		Intent session = tapCarousel(home, carousel, 2);
		assertEquals(PanelProductList.class.getName(), session.getComponent().getClassName());
		CurrentSessionPoJo current = (CurrentSessionPoJo) session.getSerializableExtra("currentSession");
		assertEquals("101", current.getId());
		assertEquals("翡翠秒杀专场", current.getTitle());
		assertEquals(0, session.getIntExtra("type", -1));

		Intent web = tapCarousel(home, carousel, 3);
		assertEquals(PanelWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("玩宝指南", web.getStringExtra("title"));
		assertEquals(Harness.server().base() + "page/circle/guide", web.getStringExtra("url"));
	}

	@Test
	public void aRowOpensItsDetailWithHeaderBodyAndComments() {
		PanelHome home = home();
		Activity show = open(home, SHOWS, "刚到手的冰种飘花手镯，上手效果太美了！");
		assertTrue(Harness.texts(show).contains("晒宝\n"));
		assertTrue(Harness.texts(show).contains("诺诺"));
		assertEquals(1 + 3, body(show).getCount());   // the introduction and three images, once
		footer(show);
		// The count in the footer must equal the server's comments for plaza type 1 and subject
		// 201, and the more-comments link is visible.
		assertTrue(Harness.texts(show).contains("(共" + comments("1", "201") + "条)"));
		assertEquals(View.VISIBLE, show.findViewById(R.id.experience_tv_ismorecomment).getVisibility());

		Activity exp = open(home, EXPERIENCES, "如何挑选一只好的翡翠手镯");
		assertTrue(Harness.texts(exp).contains("经验\n"));
		assertTrue(Harness.texts(exp).contains("如何挑选一只好的翡翠手镯\n"));
		assertTrue(Harness.texts(exp).contains("瑞丽玉见"));
		assertEquals(5, body(exp).getCount());
		assertTrue(Harness.texts(exp).contains("种：翡翠的种是指其质地的细腻程度，种越老越好。"));
		footer(exp);
		assertTrue(Harness.texts(exp).contains("回复 诺诺 : 差很多，要看具体货。"));

		Activity seller = open(home, SELLER_SHOWS, "冰种底子，飘蓝花，圈口56，一镯一图。");
		assertTrue(Harness.texts(seller).contains("¥1280.00\n购买"));
		assertFalse(Harness.texts(seller).contains("求同款"));
		assertEquals(1 + 3, body(seller).getCount());
		footer(seller);
		assertTrue(Harness.texts(seller).contains("颜色和图上一样吗？"));

		// A comment message opens its seller show by id alone.
		Activity byId = Harness.start(PanelHomeCircleDetail.class, new Intent().putExtra("id", "301").putExtra("tag", 3));
		// With tag 3 the detail loads as a seller show: the price and buy label are shown, and the
		// body has one introduction plus three images.
		waitForText(byId, "¥1280.00\n购买");
		assertEquals(1 + 3, body(byId).getCount());
	}

	@Test
	public void aDetailCommentsAndRepliesAndTheCommentListPagesThroughAll() {
		// Commenting needs a logged-in user, and the uid stored with the comment is 1.
		Harness.login();
		PanelHome home = home();
		Activity exp = open(home, EXPERIENCES, "玉器日常保养小窍门");
		Harness.click(exp, R.id.experience_btn_comment);
		EditText input = (EditText) exp.findViewById(R.id.experience_iv_et_comment);
		assertEquals("说点什么吧~", input.getHint().toString());
		Harness.click(exp, R.id.comment_btn_send);
		// An empty send is refused on the device with a toast and no request.
		assertEquals("请输入内容", Harness.toast());

		send(exp, input, "好文，收藏了");
		JsonObject plain = lastComment();
		assertEquals("402", plain.get("subject_id").getAsString());
		assertEquals("1", plain.get("uid").getAsString());
		// A comment not aimed at anyone is stored without reply_id.
		assertFalse(plain.has("reply_id"));
		footer(exp);
		assertTrue(Harness.texts(exp).contains("好文，收藏了"));

		// Tapping a comment row turns the hint into a reply to its author, and the next send
		// carries that comment's id, 18, as reply_id.
		commentRow(exp, "很实用。").performClick();
		assertEquals("回复 小林:", input.getHint().toString());
		send(exp, input, "同意");
		assertEquals("18", lastComment().get("reply_id").getAsString());
		footer(exp);
		assertTrue(Harness.texts(exp).contains("回复 小林 : 同意"));

		// The comment label of a row opens the whole list, a page at a time.
		page(home, SHOWS);
		// The comment label on a list row opens PanelCommentList for that show rather than the
		// detail.
		rowView(page(home, SHOWS), "刚到手的冰种飘花手镯，上手效果太美了！").findViewById(R.id.circle_btn_comment).performClick();
		Activity list = Harness.follow(home);
		assertEquals(PanelCommentList.class, list.getClass());
		PullToRefreshListView comments = (PullToRefreshListView) list.findViewById(R.id.comment_listview);
		Harness.until(() -> rows(comments) > 0);
		assertEquals(7, rows(comments));
		int total = comments("1", "201");
		// Each pull for more adds up to 7 rows until the list holds every comment the server has
		// for that show, and then only pull-from-start is left.
		for (int n = 7; n < total; n += 7) {
			Harness.pull(comments, true);
		}
		assertEquals(total, rows(comments));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, comments.getMode());
	}

	@Test
	public void aReplyTargetHoldsForOneReplyOnly() {
		Harness.login();
		PanelHome home = home();
		Activity show = open(home, SHOWS, "晒一下我的和田玉籽料手串，盘了半年。");
		EditText input = (EditText) show.findViewById(R.id.experience_iv_et_comment);
		Harness.click(show, R.id.experience_btn_comment);
		send(show, input, "手串真润");
		String mine = commentId("手串真润");
		commentRow(show, "手串真润").performClick();
		send(show, input, "自己回复一下");
		assertEquals(mine, lastComment().get("reply_id").getAsString());
		Harness.click(show, R.id.experience_btn_comment);
		send(show, input, "再说一句");
		assertFalse(lastComment().has("reply_id"));

		// On the comment list screen a tapped comment is the target of the next send only.
		Intent intent = new Intent().putExtra("subject_id", "202").putExtra("plaza_type", "1");
		// The list screen is opened directly with subject 202 and plaza type "1", the show
		// commented on above.
		Activity list = Harness.start(PanelCommentList.class, intent);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.comment_listview)).getRefreshableView();
		Harness.until(() -> Harness.texts(rows).contains("再说一句"));
		EditText et = (EditText) list.findViewById(R.id.comment_et);
		commentRow(list, "自己回复一下").performClick();
		assertEquals("回复 诺诺: ", et.getHint().toString());
		String target = commentId("自己回复一下");
		et.setText("列表里回复");
		Harness.click(list, R.id.comment_btn_send);
		Harness.until(() -> "列表里回复".equals(lastComment().get("content").getAsString()));
		assertEquals(target, lastComment().get("reply_id").getAsString());
		Harness.run(300);
		// After the reply is sent the hint goes back to the plain prompt, and the next send is a
		// plain comment.
		assertEquals("说点什么吧~", et.getHint().toString());
		et.setText("列表里评论");
		Harness.click(list, R.id.comment_btn_send);
		Harness.until(() -> "列表里评论".equals(lastComment().get("content").getAsString()));
		assertFalse(lastComment().has("reply_id"));
		assertTrue(Harness.texts(rows).contains("列表里评论\n"));
	}

	@Test
	public void favouritingOnADetailAsksForLoginThenMarksAndUnmarks() {
		PanelHome home = home();
		// The state is read first, so the logged-out tap can be shown to change nothing; that tap
		// starts PanelLogin instead.
		boolean was = st.marked("1", "experience", "407");
		Activity out = open(home, EXPERIENCES, "手串的盘玩心得");
		Harness.click(out, R.id.experience_btn_collect);
		assertEquals(PanelLogin.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		assertEquals(was, st.marked("1", "experience", "407"));

		Harness.login();
		Activity exp = open(home(), EXPERIENCES, "手串的盘玩心得");
		TextView label = (TextView) exp.findViewById(R.id.experience_tv_collectsize);
		// Two rounds toggle the favourite one way and then back. Each round checks the label
		// against the server's count before and after, and checks the HUD wording for the
		// direction taken.
		for (int i = 0; i < 2; i++) {
			boolean on = st.marked("1", "experience", "407");
			assertEquals(label(on, "已收藏", "收藏", "experiences", "407"), label.getText().toString());
			// Taps closer than 500 ms of the wall clock are ignored (Constant.isGoToTime).
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			Harness.click(exp, R.id.experience_btn_collect);
			Harness.until(() -> st.marked("1", "experience", "407") != on);
			Harness.run(300);
			assertEquals(on ? "取消收藏成功~" : "收藏成功~", hud());
			assertEquals(label(!on, "已收藏", "收藏", "experiences", "407"), label.getText().toString());
		}
	}

	@Test
	public void sameStyleOnAShowOpensTheDemandScreenWithTheChosenImage() {
		PanelHome home = home();
		Activity show = open(home, SHOWS, "刚到手的冰种飘花手镯，上手效果太美了！");
		Harness.click(show, R.id.elaborate_btn_samestyle);
		// The same-style button shows an image picker over a dim overlay, with the show's three
		// images in a grid.
		View picker = show.findViewById(R.id.home_ll_bottom);
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertEquals(View.VISIBLE, show.findViewById(R.id.main_fuzzy).getVisibility());
		GridView grid = (GridView) show.findViewById(R.id.home_gv_image);
		assertEquals(3, grid.getAdapter().getCount());
		// The second image (index 1) is chosen, so the demand intent carries s201_2.png, the
		// selection 201, index 1, and type 2.
		tap(show, grid.getChildAt(1));
		tap(show, show.findViewById(R.id.home_btn_next));
		Intent demand = shadowOf(show).getNextStartedActivity();
		assertEquals(PanelSendDemand.class.getName(), demand.getComponent().getClassName());
		assertEquals("s201_2.png", ((CoverImagePoJo) demand.getSerializableExtra("caverImage")).getId());
		assertEquals("201", ((Selection) demand.getSerializableExtra("selection")).getId());
		assertEquals(1, demand.getIntExtra("imageId", -1));
		assertEquals(2, demand.getIntExtra("type", -1));   // the show has an order

		// A tap on the dim overlay closes the picker.
		tap(show, show.findViewById(R.id.title_center_relativelayout));
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.main_fuzzy).getVisibility());
	}

	@Test
	public void buyingFromASellerShowOpensItsProductInSellerShowMode() {
		Activity seller = open(home(), SELLER_SHOWS, "冰种底子，飘蓝花，圈口56，一镯一图。");
		Harness.click(seller, R.id.elaborate_btn_buy);
		Intent intent = shadowOf(seller).getNextStartedActivity();
		assertEquals(PanelProductDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("SELLERSHOW", intent.getStringExtra("detailState"));
		ProductPojo product = (ProductPojo) intent.getSerializableExtra("sellerProduct");
		assertEquals("301", product.getShowId());
		assertEquals("冰种飘花手镯", product.getTitle());
		assertEquals("冰种底子，飘蓝花，圈口56，一镯一图。", product.getIntroduction());
		// The price travels in hundredths: the shown ¥1280.00 is carried as 128000.
		assertEquals("128000", product.getPrice());
		assertEquals("瑞丽玉见", product.getSeller().getNickname());
		assertEquals(3, product.getImages().size());
		assertEquals(1, product.getSupport_zsb());
	}

	@Test
	public void sharingHandsTitleTextAndLinkToTheChooser() {
		String base = Harness.server().base();
		PanelHome home = home();
		Activity seller = open(home, SELLER_SHOWS, "冰种底子，飘蓝花，圈口56，一镯一图。");
		// The shared text is the introduction or the show text, one space, then the server base
		// plus share/kind/id. The show's subject is not checked.
		assertShared(share(seller), "冰种飘花手镯", "冰种底子，飘蓝花，圈口56，一镯一图。 " + base + "share/seller_show/301");
		Activity exp = open(home, EXPERIENCES, "如何挑选一只好的翡翠手镯");
		assertShared(share(exp), "如何挑选一只好的翡翠手镯", "从种、水、色、工四个方面看翡翠手镯。 " + base + "share/experience/401");
		Activity show = open(home, SHOWS, "刚到手的冰种飘花手镯，上手效果太美了！");
		Intent shown = share(show);
		assertEquals("刚到手的冰种飘花手镯，上手效果太美了！ " + base + "share/show/201", shown.getStringExtra(Intent.EXTRA_TEXT));

		// The share button on a list row hands the same subject and text to the chooser as the
		// detail does.
		rowView(page(home, EXPERIENCES), "玉器日常保养小窍门").findViewById(R.id.circle_btn_share).performClick();
		assertShared(chosen(home), "玉器日常保养小窍门", "避免磕碰，远离高温，定期清洗。 " + base + "share/experience/402");
	}

	@Test
	public void backFromADetailUpdatesTheRowItCameFrom() {
		Harness.login();
		PanelHome home = home();
		Activity show = open(home, SHOWS, "和田玉手镯，白得发亮。");
		// The favourite is toggled on the detail, the detail is closed with its title button, and
		// the row it came from must show the flipped label with the server's count.
		boolean was = st.marked("1", "show", "205");
		Harness.click(show, R.id.experience_btn_collect);
		Harness.until(() -> st.marked("1", "show", "205") != was);
		Harness.run(300);
		Harness.click(show, R.id.title_left_relativelayout);
		assertTrue(show.isFinishing());
		Harness.run(300);
		assertTrue(Harness.texts(rowView(page(home, SHOWS), "和田玉手镯，白得发亮。")).contains(label(!was, "已种草", "种草", "shows", "205")));

		// A seller show reached from the selections page is closed with the back key instead, and
		// its row must update the same way.
		Activity seller = open(home, SELECTIONS, "白度好，油润，圈口57。");
		boolean sellerWas = st.marked("1", "seller_show", "302");
		Harness.click(seller, R.id.experience_btn_collect);
		Harness.until(() -> st.marked("1", "seller_show", "302") != sellerWas);
		Harness.run(300);
		seller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		seller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Harness.run(300);
		assertTrue(Harness.texts(rowView(page(home, SELECTIONS), "白度好，油润，圈口57。")).contains(label(!sellerWas, "已种草", "种草", "seller_shows", "302")));
	}

	@Test
	public void aDetailThatIsGoneSaysSo() {
		// No experience has id 999, so loading fails and the failure toast is shown.
		Intent intent = new Intent().putExtra("id", "999").putExtra("tag", 2);
		Harness.start(PanelHomeCircleDetail.class, intent);
		Harness.until(() -> "获取内容失败, 请重试".equals(Harness.toast()));
	}

	@Test
	public void aResultForNoRowLeavesEachListAsItIs() {
		PanelHome home = home();
		PullToRefreshListView shows = page(home, SHOWS), sellers = page(home, SELLER_SHOWS), exps = page(home, EXPERIENCES);
		// The experiences count is read rather than assumed, because that page need not hold 7
		// rows.
		int expRows = rows(exps);
		// A detail opened with no row behind it answers for position 404.
		ShowCallBackManager.getInstance().sendShowData(404, new ShowListPoJo());
		ShowSellerCallBackManager.getInstance().sendShowSellerData(404, new SellerShowListPojo());
		CallBackManager.getInstance().sendPlazaData(404, new ExperienceListPoJo());
		ExpCallBackManager.getInstance().sendExpData(404, new ExperienceListPoJo());
		Harness.run(100);
		assertEquals(7, rows(shows));
		assertEquals(7, rows(sellers));
		assertEquals(expRows, rows(exps));
		assertEquals(7, rows(page(home, SELECTIONS)));
	}

	@Test
	public void aRefreshWithFewerCarouselPagesOrThatFailsKeepsTheSelections() {
		PanelHome home = home();
		PullToRefreshListView list = page(home, SELECTIONS);
		ViewPager carousel = (ViewPager) home.findViewById(R.id.elaboratehead_viewpager);
		// The carousel is left on its last page, then items 3 and 2 are removed in that order, so
		// index 2 still names the intended item when it is removed.
		carousel.setCurrentItem(3, false);
		synchronized (st) {
			st.list("hot_selections").remove(3);
			st.list("hot_selections").remove(2);
		}
		Harness.pull(list, false);
		// The refresh shrinks the carousel to 2 pages while it stood on page 3, and it must go on
		// turning by itself.
		assertEquals(2, carousel.getAdapter().getCount());
		Harness.run(4500);   // the carousel turns by itself
		Harness.server().on("selection/list", req -> StubServer.fail(40001, "服务器忙"));
		Harness.pull(list, false);
		// A refused refresh must keep the 7 selection rows and the existing experience rows.
		assertEquals(7, rows(list));
		PullToRefreshListView exps = page(home, EXPERIENCES);
		int was = rows(exps);
		Harness.server().on("experience/list", req -> StubServer.fail(40001, "服务器忙"));
		Harness.pull(exps, false);
		assertEquals(was, rows(exps));
	}

	@Test
	public void anEmptySelectionsFeedShowsNoCarouselAndItsHeaderCanBeDragged() {
		// Every list in this reply is empty and has_more is 0, so the carousel has no pages and
		// the list no rows.
		Harness.server().on("selection/list", req -> {
			JsonObject result = new JsonObject();
			result.addProperty("has_more", 0);
			result.addProperty("last_selection_id", "");
			result.add("hot_selections", new JsonArray());
			result.add("selections", new JsonArray());
			return StubServer.ok(result);
		});
		PanelHome home = Harness.start(PanelHome.class, new Intent());
		ViewPager carousel = (ViewPager) home.findViewById(R.id.elaboratehead_viewpager);
		assertEquals(0, carousel.getAdapter().getCount());
		PullToRefreshListView list = (PullToRefreshListView) home.getSupportFragmentManager().findFragmentByTag("android:switcher:"
				+ R.id.home_vp_circle + ":" + SELECTIONS).getView().findViewById(R.id.elaborate_listview);
		// A finger drags the header up.
		View head = (View) carousel.getParent();
		// The touch starts at the vertical middle of the header and moves 60 px up; afterwards the
		// list must still report no rows.
		float y = head.getTop() + head.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.getRefreshableView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.getRefreshableView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y - 60, 0));
		list.getRefreshableView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y - 60, 0));
		Harness.run(300);
		assertEquals(0, rows(list));
	}

	@Test
	public void aSellerShowPageLeftBeforeItsAnswerStillCachesIt() {
		ActivityController<PanelHome> controller = Robolectric.buildActivity(PanelHome.class, new Intent()).setup();
		Harness.run(300);
		// While the lock is held, the seller-show page is shown and the home destroyed; the answer
		// arrives only afterwards and must still write its cache file.
		synchronized (st) {
			((ViewPager) controller.get().findViewById(R.id.home_vp_circle)).setCurrentItem(SELLER_SHOWS, false);
			Harness.run(100);
			controller.pause().stop().destroy();
		}
		waitForFile(controller.get(), "SELLER_SHOW");
	}

	@Test
	public void theFeedStartsFromItsNewestPageAndCachesOnlyThatPage() {
		// Ten feeds, 601 the newest; a page is the seven after the id sent.
		Harness.server().on("discovery/list", req -> {
			// from is the last id minus 600. An empty id gives 0, so ids 601 to 607 with has_more
			// 1; then 607 gives 7, so ids 608 to 610 with has_more 0.
			int from = req.get("last_feed_id").isEmpty() ? 0 : Integer.parseInt(req.get("last_feed_id")) - 600;
			JsonArray feeds = new JsonArray();
			for (int i = from; i < Math.min(from + 7, 10); i++) {
				feeds.add(feed(601 + i));
			}
			JsonObject result = new JsonObject();
			result.addProperty("has_more", from + 7 < 10 ? 1 : 0);
			result.add("feeds", feeds);
			return StubServer.ok(result);
		});
		// PanelLogin serves only as a FragmentActivity to host the fragment.
		Activity host = Harness.start(PanelLogin.class, new Intent());
		final String cache = Constant.getDataPath(host.getApplicationContext(), "FIND");
		JsonArray old = new JsonArray();
		old.add(feed(605));
		// The cache is seeded with feed 605 alone, so more than one row can only mean the server's
		// first page has replaced it.
		Constant.serializableClass(GsonUtils.getInstance().jsonToObjectList(old.toString(), OtherLikePojo.class), cache);
		final PullToRefreshListView list = host(host, new PanelHomeCircleFind());
		Harness.until(() -> rows(list) > 1);
		assertEquals(7, rows(list));
		assertEquals("601", ((OtherLikePojo) item(list, 0)).getId());
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		Harness.pull(list, true);
		assertEquals(10, rows(list));
		Harness.run(300);
		// Even after 10 rows are loaded, the cache holds the first page, which starts at 601.
		assertEquals("601", ((OtherLikePojo) ((java.util.List<?>) Constant.antiSerializableClass(cache)).get(0)).getId());
		FindCallBackManager.getInstance().sendFindData(404, new OtherLikePojo());
		assertEquals(10, rows(list));
	}

	@Test
	public void theOlderShowListStartsFromTheNewestPageOnTheScreensQueue() {
		Activity first = Harness.start(PanelLogin.class, new Intent());
		// The first host loads the show list and writes the SHOW cache, so the second host starts
		// with a cache present.
		final PullToRefreshListView cached = host(first, new PanelHomeCircleExhibition());
		Harness.until(() -> rows(cached) == 7);
		waitForFile(first, "SHOW");
		synchronized (st) {
			JsonObject newest = st.list("shows").get(0).getAsJsonObject().deepCopy();
			newest.addProperty("id", "299");
			// A copy of a show is added with id 299 and a time 60 s after the server clock, so it
			// sorts newest and must come first despite the cache.
			newest.addProperty("time", String.valueOf(st.now() + 60));
			st.list("shows").add(newest);
		}
		Activity host = Harness.start(PanelLogin.class, new Intent());
		final PullToRefreshListView list = host(host, new PanelHomeCircleExhibition());
		Harness.until(() -> "299".equals(((ShowListPoJo) item(list, 0)).getId()));
		assertEquals(7, rows(list));
		int queues = Harness.requestThreads();
		Harness.pull(list, true);
		Harness.pull(list, false);
		assertEquals(7, rows(list));
		// Pulling more and then refreshing must not leave extra request threads, and the list ends
		// back at 7 rows.
		assertEquals(queues, Harness.requestThreads());
		ShowCallBackManager.getInstance().sendShowData(404, new ShowListPoJo());
		assertEquals(7, rows(list));
	}

	// ---- helpers

	/** Puts fragment on host's screen; returns its list. */
	private static PullToRefreshListView host(Activity host, Fragment fragment) {
		FragmentManager fm = ((FragmentActivity) host).getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the pending transaction at once means the fragment's view exists when it is
		// read.
		fm.executePendingTransactions();
		Harness.run(300);
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.elaborate_listview);
	}

	private static JsonObject feed(int id) {
		// A minimal feed: the id as text, a title built from the id, and zero counts.
		JsonObject feed = new JsonObject();
		feed.addProperty("id", String.valueOf(id));
		feed.addProperty("title", "好物" + id);
		feed.addProperty("like_count", "0");
		feed.addProperty("is_like", "0");
		feed.addProperty("seek_count", "0");
		return feed;
	}

	private static PanelHome home() {
		PanelHome home = Harness.start(PanelHome.class, new Intent());
		// Returns only once the selections page has loaded rows.
		page(home, SELECTIONS);
		return home;
	}

	/** The list of circle page i, shown and loaded. */
	private static PullToRefreshListView page(PanelHome home, int i) {
		((ViewPager) home.findViewById(R.id.home_vp_circle)).setCurrentItem(i, false);
		// The 100 ms lets the pager create the page's fragment, which FragmentPagerAdapter tags as
		// "android:switcher:" plus the pager id and the position.
		Harness.run(100);
		final PullToRefreshListView list = (PullToRefreshListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_vp_circle + ":" + i).getView().findViewById(R.id.elaborate_listview);
		Harness.until(() -> rows(list) > 0);
		return list;
	}

	private static int rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	private static Object item(PullToRefreshListView list, int i) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** The row of the list that shows text, scrolled into view. */
	private static View rowView(PullToRefreshListView list, String text) {
		ListView lv = list.getRefreshableView();
		// The loop starts at 1 and scrolls to each position in turn, because a ListView only has
		// child views for the rows laid out on screen.
		for (int p = 1; p < lv.getCount(); p++) {
			lv.setSelection(p);
			Harness.run(60);
			for (int c = 0; c < lv.getChildCount(); c++) {
				if (Harness.texts(lv.getChildAt(c)).contains(text)) {
					return lv.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the row of circle page i that shows text and returns the detail it opens, loaded. */
	private static Activity open(PanelHome home, int i, String text) {
		rowView(page(home, i), text).performClick();
		final Activity detail = Harness.follow(home);
		assertEquals(PanelHomeCircleDetail.class, detail.getClass());
		// Waits until the detail's loading dialog has closed, so the content is in place.
		Harness.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}

	/** The detail's body (the list between header and footer). */
	private static android.widget.ListAdapter body(Activity detail) {
		return ((HeaderViewListAdapter) ((ListView) detail.findViewById(R.id.experience_list)).getAdapter()).getWrappedAdapter();
	}

	/** Scrolls the detail to its comments. */
	private static void footer(Activity detail) {
		ListView lv = (ListView) detail.findViewById(R.id.experience_list);
		// The last position is the footer, which holds the comments.
		lv.setSelection(lv.getCount() - 1);
		Harness.run(100);
	}

	/** The comment row (detail footer or comment list) that shows text. */
	private static View commentRow(Activity a, String text) {
		// On the comment list screen the rows live in the pull-to-refresh list; on a detail they
		// live in the footer's comment container.
		ListView lv = (ListView) (a instanceof PanelCommentList
				? ((PullToRefreshListView) a.findViewById(R.id.comment_listview)).getRefreshableView() : a.findViewById(R.id.experience_list));
		lv.setSelection(lv.getCount() - 1);
		Harness.run(100);
		View found = find(a.findViewById(a instanceof PanelCommentList ? R.id.comment_listview : R.id.experience_ll_comment), text);
		if (found == null) {
			throw new AssertionError("no comment " + text);
		}
		return found;
	}

	private static View find(View v, String text) {
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View child = g.getChildAt(i);
				// Depth first, this returns the first view that holds a comment text view, shows
				// the text and has a click listener, which is the outermost such view on its path.
				if (child.findViewById(R.id.comment_tv_content) != null && Harness.texts(child).contains(text)
						&& child.hasOnClickListeners()) {
					return child;
				}
				View deeper = find(child, text);
				if (deeper != null) {
					return deeper;
				}
			}
		}
		return null;
	}

	/** Types text into the detail's comment bar and sends it; returns once the server has it. */
	private void send(Activity detail, EditText input, final String text) {
		input.setText(text);
		Harness.click(detail, R.id.comment_btn_send);
		// Waits until the newest stored comment has this content, then allows 300 ms for the
		// result HUD before reading it.
		Harness.until(() -> text.equals(lastComment().get("content").getAsString()));
		Harness.run(300);
		assertEquals("发表评论成功", hud());
		assertEquals("", input.getText().toString());
	}

	private JsonObject lastComment() {
		synchronized (st) {
			JsonArray all = st.list("comments");
			// The last element of the comments array is the one sent most recently.
			return all.get(all.size() - 1).getAsJsonObject();
		}
	}

	private String commentId(String content) {
		synchronized (st) {
			return st.find("comments", "content", content).get("id").getAsString();
		}
	}

	private int comments(String plazaType, String subjectId) {
		int n = 0;
		synchronized (st) {
			for (JsonElement e : st.list("comments")) {
				JsonObject c = e.getAsJsonObject();
				// Counts the comments whose plaza type and subject id both match.
				if (plazaType.equals(c.get("plaza_type").getAsString()) && subjectId.equals(c.get("subject_id").getAsString())) {
					n++;
				}
			}
		}
		return n;
	}

	/** The favourite label as the server's count makes it: "已收藏5", or "收藏" for none. */
	private String label(boolean on, String marked, String unmarked, String kind, String id) {
		String count = st.find(kind, "id", id).get("favourite_count").getAsString();
		// A count of "3" with on gives the marked label followed by 3, while "0" gives the label
		// alone.
		return (on ? marked : unmarked) + (count.equals("0") ? "" : count);
	}

	private static String hud() {
		// Reads the dialog_text view of the latest dialog, the screens' result HUD.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
	}

	private static void waitForText(final Activity a, final String text) {
		Harness.until(() -> Harness.texts(a).contains(text));
	}

	private static void waitForFile(Activity a, String name) {
		final File cache = new File(Constant.getDataPath(a.getApplicationContext(), name));
		// A missing file has length 0, so this waits until the cache has been written with some
		// content.
		Harness.until(() -> cache.length() > 0);
	}

	/** Shows carousel page i and taps it; returns the screen it asks for. */
	private static Intent tapCarousel(PanelHome home, ViewPager carousel, int i) {
		carousel.setCurrentItem(i, false);
		Harness.run(40);
		for (int c = 0; c < carousel.getChildCount(); c++) {
			// The page on screen is the child whose left edge equals the pager's scroll offset;
			// for page 2 of width w, both are 2w.
			if (carousel.getChildAt(c).getLeft() == carousel.getScrollX()) {
				carousel.getChildAt(c).performClick();
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	/** A finger tap on the middle of view, delivered to whatever the window shows on top there. */
	private static void tap(Activity a, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the view in window coordinates, for example a view at (20, 100) of size 40
		// by 60 gives (40, 130).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Harness.run(300);
	}

	/** Taps the detail's share button; returns what the chooser offers. */
	private static Intent share(Activity detail) {
		Harness.click(detail, R.id.title_right_relativelayout);
		return chosen(detail);
	}

	private static Intent chosen(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT, and that inner intent
		// is what is returned.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	private static void assertShared(Intent send, String subject, String text) {
		assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
