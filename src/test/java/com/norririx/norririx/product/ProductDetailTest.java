/*
 * Robolectric tests that drive PanelProductDetail through each way a screen can open it: a flash
 * cell in a session grid, a recommended product row, a find item, a seller show's buy button, a
 * seller-show order's product, refused refreshes, and an intent with no detailState. Tests that
 * change server data work on copies made by ownCopy or ProductListTest.ownFlashProduct, so seed
 * items read by other tests keep their likes, locks and orders. Each test starts the screen, taps
 * views, and then checks two things: the intent the screen started, taken from
 * shadowOf(...).getNextStartedActivity or peek, and the stub server's State, through marked, find
 * and the orders list. The static helpers login, fromSession, ownCopy, id, text, alert and hud are
 * also used by ProductDetailsTest.
 */
package com.norririx.norririx.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.hx.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.hx.activities.ChatActivity;
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.panel.PanelLogin;
import com.norririx.norririx.panel.PanelNewOrder;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.panel.PanelProductList;
import com.norririx.norririx.panel.PanelSeeImage;
import com.norririx.norririx.panel.PanelSendDemand;
import com.norririx.norririx.panel.PanelUserOrderStateDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CircleApi;
import stubserver.ProductApi;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PanelProductDetail in its FLASH, RECOMMEND and FIND modes, and the image viewer it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ProductDetailTest {

	private State st;

	@Before
	public void server() {
		// Kept in a field so orderOf can lock on the same State object that ownCopy and the server
		// share.
		st = Harness.server().state();
		// The server time the home screen fetched before any product is reached.
		DataStorageManager.getInstance().setCurTime(st.now());
	}

	/**
	 * Follows one flash product from its grid cell: detail texts, a favourite with its count and
	 * server mark, and a grab that locks it for user 1 and starts PanelNewOrder with buy_state
	 * FLASH. A second grab on the same screen ends in an alert instead of another order screen.
	 */
	@Test
	public void aFlashCellOpensItsDetailWhereGrabLocksItAndOpensTheNewOrderOnce() {
		login();
		// The first argument appears below as the remaining count "(剩余2件)"; ProductDetailsTest
		// passes 1 and sees "(剩余1件)".
		JsonObject own = ProductListTest.ownFlashProduct(2, -60);
		// fromSession opens the grid for this product's own session and taps the cell whose title
		// matches.
		PanelProductDetail detail = fromSession(own.get("session_id").getAsString(), "糯种平安扣");
		String shown = Harness.texts(detail);
		for (String text : new String[] {"糯种平安扣", "秒杀价", "￥99.00", "(剩余2件)", "云南瑞丽", "实名认证", "七天退货", "立即抢购"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}

		Harness.click(detail, R.id.detail_ll_favourite);
		Harness.until(() -> hud().contains("种草成功~"));
		// The count is read straight after the HUD text appears; the mark is checked for user 1,
		// the seed user login() signs in.
		assertEquals("1", text(detail, R.id.detail_tv_favourite_count));
		assertTrue(st.marked("1", "flash_product", id(own)));

		Harness.click(detail, R.id.detail_btn_commit);
		// Harness.toast() can still be null before the reply arrives, so the null check must come
		// before startsWith.
		Harness.until(() -> Harness.toast() != null && Harness.toast().startsWith("抢购成功, 请在"));
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(PanelNewOrder.class.getName(), order.getComponent().getClassName());
		assertEquals("FLASH", order.getStringExtra("buy_state"));
		// The product handed to PanelNewOrder carries the lock id, which is the key into
		// flash_locks where the lock's owner and expiry are checked.
		ProductPojo locked = (ProductPojo) order.getSerializableExtra("product");
		assertEquals(id(own), locked.getId());
		JsonObject lock = st.find("flash_locks", "lock_id", locked.getLock_id());
		assertEquals("1", lock.get("uid").getAsString());
		// expire_time is in seconds, so it is multiplied by 1000 before being formatted as HH:mm
		// in the default zone; the toast must contain that clock time.
		assertTrue(Harness.toast().contains(new java.text.SimpleDateFormat("HH:mm").format(lock.get("expire_time").getAsLong() * 1000)));

		Harness.click(detail, R.id.detail_btn_commit);
		Harness.until(() -> "您已抢购过此商品, 请勿重复抢购".equals(alert()));
	}

	/**
	 * Uses two seed products of session 101 as they stand: one with no stock left and one shown as
	 * already grabbed. A grab on the first ends in the sold-out alert, and contact on the second
	 * opens a one-to-one chat titled with the product.
	 */
	@Test
	public void aSoldOutAndAGrabbedFlashProductShowTheirStateGrabAnswersSoldOutAndContactChatsWithTheSeller() {
		login();
		PanelProductDetail soldOut = fromSession("101", "糯冰手串");
		String shown = Harness.texts(soldOut);
		assertTrue(shown, shown.contains("已售光") && shown.contains("下次早点来哦") && shown.contains("(剩余0件)"));
		Harness.click(soldOut, R.id.detail_btn_commit);
		Harness.until(() -> "商品已售光".equals(alert()));

		PanelProductDetail grabbed = fromSession("101", "冰种戒面");
		shown = Harness.texts(grabbed);
		assertTrue(shown, shown.contains("已被抢走") && shown.contains("可再抢"));

		// Contact: the one-to-one chat with the seller.
		Harness.click(grabbed, R.id.detail_btn_contant);
		// peek leaves the intent queued, so Harness.follow below can still start the chat from it.
		Intent intent = shadowOf(grabbed).peekNextStartedActivity();
		assertEquals(1, intent.getIntExtra("chatType", 0));
		// The seller's chat name follows the nrx_<uid> form that Orders.signIn also gives
		// chat_username.
		assertEquals("nrx_101", intent.getStringExtra("userId"));
		ChatActivity chat = (ChatActivity) Harness.follow(grabbed);
		assertEquals("冰种戒面", chat.title_center_textView.getText().toString());
	}

	/**
	 * A copied recommended product: the screen creates its chat group, opens group chat, takes a
	 * favourite and buys through a real PanelNewOrder. A fresh detail for the same product then
	 * switches its button to open the order.
	 */
	@Test
	public void aRecommendedProductGetsItsChatGroupChatsBuysAndThenShowsItsOrder() {
		login();
		// A copy, because the test writes a chat_id onto it and places an order for it.
		JsonObject own = ownCopy("products", "3001");
		PanelProductDetail detail = recommend(own);
		String shown = Harness.texts(detail);
		for (String text : new String[] {"冰种翡翠平安扣", "￥1580.00", "种水很好，值得收藏", "按您的要求挑的冰种平安扣", "种草", "立即购买", "云南瑞丽"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		// The product had no chat group yet: the screen made one and told the server.
		Harness.until(() -> !own.get("chat_id").getAsString().isEmpty());
		Harness.click(detail, R.id.detail_btn_contant);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// chatType 2 with a groupId is the group chat, against chatType 1 with a userId for the
		// seller chats elsewhere.
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals(own.get("chat_id").getAsString(), chat.getStringExtra("groupId"));
		assertEquals("1", chat.getStringExtra("demandId"));

		Harness.click(detail, R.id.detail_ll_favourite);
		// In this mode the label turns into the plain text at once, with no count; the server mark
		// comes later, so it is waited for.
		assertEquals("已种草", text(detail, R.id.detail_tv_favourite_count));
		Harness.until(() -> st.marked("1", "product", id(own)));

		Harness.click(detail, R.id.detail_btn_see);
		// follow actually starts PanelNewOrder, so its own commit can create an order on the stub
		// server.
		Activity newOrder = Harness.follow(detail);
		assertEquals("RECOMMEND", newOrder.getIntent().getStringExtra("buy_state"));
		assertEquals(id(own), ((ProductPojo) newOrder.getIntent().getSerializableExtra("product")).getId());
		// The commit is tapped only after the address block is visible, meaning the screen has
		// finished loading the user's address.
		Harness.until(() -> newOrder.findViewById(R.id.order_ll_addressinfo).getVisibility() == View.VISIBLE);
		Harness.click(newOrder, R.id.order_btncommit);
		// orderOf returns null until an order whose first product is this copy exists.
		Harness.until(() -> orderOf(id(own)) != null);

		// A second detail for the same product must now show the view-order text and open
		// PanelUserOrderStateDetail with the new order's id.
		PanelProductDetail again = recommend(own);
		assertEquals("查看订单", text(again, R.id.detail_btn_see));
		Harness.click(again, R.id.detail_btn_see);
		Intent orderDetail = shadowOf(again).getNextStartedActivity();
		assertEquals(PanelUserOrderStateDetail.class.getName(), orderDetail.getComponent().getClassName());
		assertEquals(orderOf(id(own)), ((OrderPojo) orderDetail.getSerializableExtra("order")).getId());
	}

	/**
	 * Without login, both favourite and want open PanelLogin; after login they act, and the item's
	 * image opens PanelSeeImage, which closes on a single tap.
	 */
	@Test
	public void aFindItemLikesAndWantsAfterLoginAndItsImagesOpenInTheViewer() {
		JsonObject own = ownCopy("feeds", "4001");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// feed with a null uid builds the item as a logged-out user sees it.
		bundle.putSerializable("findEntity", new Gson().fromJson(ProductApi.feed(Harness.server(), own, null), OtherLikePojo.class));
		intent.putExtra("position", 0);
		intent.putExtra("detailState", "FIND");
		intent.putExtras(bundle);
		PanelProductDetail detail = Harness.start(PanelProductDetail.class, intent);
		String shown = Harness.texts(detail);
		for (String text : new String[] {"满绿翡翠蛋面", "云南瑞丽", "帝王绿蛋面", "种草4", "我想要"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		// FIND mode shows no price.
		assertFalse(shown.contains("￥"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_iv_success).getVisibility());

		Harness.click(detail, R.id.detail_ll_favourite);
		// getNextStartedActivity removes the intent it returns, so the next check sees only the
		// second tap's intent.
		assertEquals(PanelLogin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		Harness.click(detail, R.id.demand_Ll_otherlike);
		assertEquals(PanelLogin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		login();
		Harness.click(detail, R.id.detail_ll_favourite);
		// Worked count: the copy showed "种草4", the tap makes it "已种草5", and the server's
		// like_count on the same object goes from 4 to 5.
		assertEquals("已种草5", text(detail, R.id.detail_tv_favourite_count));
		Harness.until(() -> hud().contains("种草成功~"));
		assertEquals(5, own.get("like_count").getAsInt());
		assertTrue(st.marked("1", "feed", id(own)));
		Harness.click(detail, R.id.demand_Ll_otherlike);
		Intent demand = shadowOf(detail).getNextStartedActivity();
		assertEquals(PanelSendDemand.class.getName(), demand.getComponent().getClassName());
		assertEquals(id(own), ((OtherLikePojo) demand.getSerializableExtra("otherLike")).getId());
		// A type of 0 is sent with the find item to PanelSendDemand.
		assertEquals(0, demand.getIntExtra("type", -1));

		detail.findViewById(R.id.detail_iv_image).performClick();
		PanelSeeImage viewer = (PanelSeeImage) Harness.follow(detail);
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.seeimage_im_viewpager);
		LinearLayout dots = (LinearLayout) viewer.findViewById(R.id.see_ll);
		// Three pages, and the dots layout holds one dot per page.
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		Harness.run(300);
		// After moving to page 2, only that page's dot is enabled; the check on dot 0 shows the
		// first dot was turned off.
		assertTrue(dots.getChildAt(2).isEnabled() && !dots.getChildAt(0).isEnabled());
		// The pager's last child is taken as the photo of the page now shown.
		View photo = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.seeimage_item);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form one tap, which must finish the
		// viewer.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(viewer.isFinishing());
	}

	/**
	 * Opens a copied seller show, taps its buy button and checks the product detail it leads to:
	 * texts, the two terms pages with their GlobalParams URLs, a seller chat, a favourite marked
	 * as seller_show, and a buy that passes the show's id.
	 */
	@Test
	public void aSellerShowsBuyOpensItsProductWithTermsChatFavouriteAndBuy() {
		login();
		JsonObject own = ownCopy("seller_shows", "308");
		Intent intent = new Intent();
		intent.putExtra("SellerShowListPoJoItem", new Gson().fromJson(CircleApi.sellerShow(Harness.server(), own, "1", false), SellerShowListPojo.class));
		intent.putExtra("onlyTag", 3);
		intent.putExtra("position", 0);
		Activity show = Harness.start(PanelHomeCircleDetail.class, intent);
		Harness.click(show, R.id.elaborate_btn_buy);
		PanelProductDetail detail = (PanelProductDetail) Harness.follow(show);
		Harness.run(300);
		String shown = Harness.texts(detail);
		for (String text : new String[] {"和田碧玉手镯", "￥1980.00", "支持7天无理由退货", "支持证书宝", "新疆和田", "源头直供", "立即购买"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_zsb).getVisibility());
		Harness.click(detail, R.id.btn_zsb);
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals("证书宝条款", page.getStringExtra("title"));
		assertEquals(GlobalParams.ZSB_URL, page.getStringExtra("url"));
		Harness.click(detail, R.id.btn_th);
		page = shadowOf(detail).getNextStartedActivity();
		assertEquals("无理由退货条款", page.getStringExtra("title"));
		assertEquals(GlobalParams.RETURN_POLICY, page.getStringExtra("url"));

		Harness.click(detail, R.id.detail_btn_contant);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("chatType", 0));
		assertEquals("nrx_102", chat.getStringExtra("userId"));

		Harness.click(detail, R.id.detail_ll_favourite);
		assertEquals("已种草", text(detail, R.id.detail_tv_favourite_count));
		Harness.until(() -> st.marked("1", "seller_show", id(own)));

		Harness.click(detail, R.id.detail_btn_see);
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(PanelNewOrder.class.getName(), order.getComponent().getClassName());
		assertEquals("SELLERSHOW", order.getStringExtra("buy_state"));
		// The show's id travels in the product's showId, not in its id.
		assertEquals(id(own), ((ProductPojo) order.getSerializableExtra("product")).getShowId());
	}

	/**
	 * The intent's product holds a stale title and a price of "1". Seeing the show's real title
	 * shows the screen refetched it (isSellerShowNetWork), and the favourite mark under the copy's
	 * id shows the id was kept.
	 */
	@Test
	public void aSellerShowOrdersProductIsRefreshedFromTheShowAndKeepsItsId() {
		login();
		JsonObject own = ownCopy("seller_shows", "306");
		// As a seller-show order's product row opens it (PanelUserOrderStateDetail, productState 4).
		ProductPojo ordered = new ProductPojo(id(own), "旧标题");
		ordered.setPrice("1");
		ordered.setCover_image(Harness.server().img("ss306_1.png"));
		// With an order id set, the button reads the view-order text checked below.
		ordered.setOrder_id("4");
		Intent intent = new Intent();
		intent.putExtra("sellerProduct", ordered);
		intent.putExtra("detailState", "SELLERSHOW");
		intent.putExtra("isSellerShowNetWork", true);
		PanelProductDetail detail = Harness.start(PanelProductDetail.class, intent);
		Harness.until(() -> Harness.texts(detail).contains("鸡油黄蜜蜡手串"));
		assertTrue(Harness.texts(detail).contains("支持15天无理由退货"));
		assertTrue(Harness.texts(detail).contains("原矿蜜蜡，无优化。"));
		assertEquals("查看订单", text(detail, R.id.detail_btn_see));
		Harness.click(detail, R.id.detail_ll_favourite);
		Harness.until(() -> st.marked("1", "seller_show", id(own)));
	}

	/**
	 * With both refresh endpoints refused, a find item and a flash product can favourite only from
	 * the objects in their intents, and both must still reach the server.
	 */
	@Test
	public void whenTheRefreshIsRefusedAFindItemAndAFlashProductStillFavouriteFromTheirEntry() throws InterruptedException {
		login();
		// Every later call to these endpoints gets error code 40001 for the rest of this test.
		Harness.server().on("feed/other", req -> StubServer.fail(40001, "请稍后再试"));
		Harness.server().on("session/products", req -> StubServer.fail(40001, "请稍后再试"));
		JsonObject feed = ownCopy("feeds", "4001");
		Intent find = new Intent();
		find.putExtra("findEntity", new Gson().fromJson(ProductApi.feed(Harness.server(), feed, null), OtherLikePojo.class));
		find.putExtra("detailState", "FIND");
		PanelProductDetail detail = Harness.start(PanelProductDetail.class, find);
		Harness.click(detail, R.id.detail_ll_favourite);
		assertEquals("已种草5", text(detail, R.id.detail_tv_favourite_count));
		Harness.until(() -> st.marked("1", "feed", id(feed)));

		// This flash product is started directly with the flashProduct extra instead of through
		// the grid.
		JsonObject own = ProductListTest.ownFlashProduct(2, -60);
		Intent flash = new Intent();
		flash.putExtra("flashProduct", new Gson().fromJson(ProductApi.product(Harness.server(), own, "1"), ProductPojo.class));
		flash.putExtra("detailState", "FLASH");
		PanelProductDetail quick = Harness.start(PanelProductDetail.class, flash);
		// Taps closer than 500 ms of the wall clock are ignored (Constant.isGoToTime).
		Thread.sleep(600);
		Harness.click(quick, R.id.detail_ll_favourite);
		Harness.until(() -> st.marked("1", "flash_product", id(own)));
	}

	/**
	 * A bare intent ends in a network-failure toast and a finishing screen.
	 */
	@Test
	public void withoutADetailStateTheScreenSaysSoAndCloses() {
		PanelProductDetail detail = Harness.start(PanelProductDetail.class, new Intent());
		assertEquals("网络失败, 请重试", Harness.toast());
		assertTrue(detail.isFinishing());
	}

	/** Logs in (seed user 1) and joins the chat server, as the screen the user comes back to does in onStart. */
	static void login() {
		Harness.login();
		SettingService settings = SettingService.getInstance(RuntimeEnvironment.getApplication());
		HXSDKHelper.getInstance().login(RuntimeEnvironment.getApplication(), settings.getChatUsername(), settings.getChatPassword());
		// Returns only after EMChatManager reports a connection, so later taps on contact have a
		// joined chat to open.
		Harness.until(() -> EMChatManager.getInstance().isConnected());
	}

	/** Taps the product's cell in the session's grid (ProductAdapter.OpenDetailListener) and returns the detail it opens. */
	static PanelProductDetail fromSession(String sessionId, String title) {
		JsonObject session = Harness.server().state().find("sessions", "id", sessionId);
		PanelProductList list = Harness.start(PanelProductList.class, ProductListTest.fromCarousel(session));
		AdapterView<?> cells = ((PullToRefreshGridView) list.findViewById(R.id.quickbuy_gv_gridview)).getRefreshableView();
		// Cells load asynchronously, so the grid is waited on before a row is looked up by title.
		Harness.until(() -> cells.getAdapter().getCount() > 0);
		Harness.run(300);
		ProductListTest.row(cells, title).performClick();
		// peek reads the detailState without removing the intent that Harness.follow starts below.
		Intent next = shadowOf(list).peekNextStartedActivity();
		assertEquals("FLASH", next.getStringExtra("detailState"));
		// Request code 2 shows that the grid starts the detail for a result.
		assertEquals(2, shadowOf(list).getNextStartedActivityForResult().requestCode);
		PanelProductDetail detail = (PanelProductDetail) Harness.follow(list);
		Harness.run(300);
		return detail;
	}

	/** The detail as a recommended product's row opens it (FeedProductAdapter.OpenDetailListener), with the row's product. */
	private PanelProductDetail recommend(JsonObject product) {
		Intent intent = new Intent();
		// The product is built for user 1, as a logged-in row holds it.
		intent.putExtra("recommendProduct", new Gson().fromJson(ProductApi.product(Harness.server(), product, "1"), ProductPojo.class));
		intent.putExtra("detailState", "RECOMMEND");
		intent.putExtra("position", 0);
		PanelProductDetail detail = Harness.start(PanelProductDetail.class, intent);
		Harness.run(300);
		return detail;
	}

	/** A copy of a seed item under a new id, for a test that changes it. */
	static JsonObject ownCopy(String list, String id) {
		// The lock covers find, nextId and add together, so the new id and the added copy go in as
		// one step. The returned object is the one in the list, so server changes later show on
		// it.
		State st = Harness.server().state();
		synchronized (st) {
			JsonObject copy = st.find(list, "id", id).deepCopy();
			copy.addProperty("id", st.nextId("product-test"));
			st.list(list).add(copy);
			return copy;
		}
	}

	/**
	 * Scans orders under the State lock and matches on the id of each order's first product only;
	 * returns null when none matches.
	 */
	private String orderOf(String productId) {
		synchronized (st) {
			for (JsonElement e : st.list("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.getAsJsonArray("products").get(0).getAsJsonObject().get("id").getAsString().equals(productId)) {
					return o.get("id").getAsString();
				}
			}
			return null;
		}
	}

	static String id(JsonObject item) {
		return item.get("id").getAsString();
	}

	/**
	 * Casts to TextView, so the id must name a TextView on that screen.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Null when no AlertDialog has been shown yet; otherwise the latest dialog's message as a
	 * String.
	 */
	static String alert() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Text of the latest dialog's dialog_text view, or "" when there is no dialog or no such view,
	 * so contains checks never meet null.
	 */
	static String hud() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View text = dialog == null ? null : dialog.findViewById(R.id.dialog_text);
		return text == null ? "" : ((TextView) text).getText().toString();
	}
}
