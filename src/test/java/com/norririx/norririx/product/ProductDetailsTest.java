/*
 * Robolectric tests for PanelProductDetails, the older detail screen, with the same screen size
 * and server clock setup as ProductDetailTest, whose helpers it reuses. The screen is entered
 * through four extras: push_product_detail for a demand's product, chatProduct for an order's
 * product, product for a flash product, and otherlike for a find item. Some tests replace the
 * product/detail or feed/other replies to check the placeholder comment and taps without a
 * refresh. The last test measures TagViewGroup on its own.
 */
package com.norririx.norririx.product;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.hx.activities.ChatActivity;
import com.norririx.norririx.panel.PanelNewOrder;
import com.norririx.norririx.panel.PanelProductDetails;
import com.norririx.norririx.panel.PanelSendDemand;
import com.norririx.norririx.view.TagViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ProductApi;
import stubserver.State;
import stubserver.StubServer;

import static com.norririx.norririx.product.ProductDetailTest.id;
import static com.norririx.norririx.product.ProductDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PanelProductDetails, the older detail: a demand's product, a flash product and a find item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ProductDetailsTest {

	private State st;

	@Before
	public void server() {
		st = Harness.server().state();
		// Set before any screen starts, as in ProductDetailTest.
		DataStorageManager.getInstance().setCurTime(st.now());
	}

	/**
	 * A copied product from a demand: texts, a favourite marked for user 1, a group chat, and a
	 * buy with buy_state RECOMMEND.
	 */
	@Test
	public void aDemandsProductShowsFavouritesChatsAndBuys() {
		ProductDetailTest.login();
		JsonObject own = ProductDetailTest.ownCopy("products", "3002");
		// As a card of the demand's product list opens it (PanelMaterialDetailList).
		Intent intent = new Intent();
		// Built for user 1, the seed user ProductDetailTest.login() signs in.
		intent.putExtra("push_product_detail", new Gson().fromJson(ProductApi.product(Harness.server(), own, "1"), ProductPojo.class));
		PanelProductDetails detail = Harness.start(PanelProductDetails.class, intent);
		Harness.run(300);
		String shown = Harness.texts(detail);
		for (String text : new String[] {"和田玉籽料手镯", "￥2600.00", "新疆和田", "源头直供", "卖家没有什么要说的了", "种草", "立即购买"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}

		Harness.click(detail, R.id.detail_ll_favourite);
		assertEquals("已种草", text(detail, R.id.detail_tv_favourite_count));
		Harness.until(() -> st.marked("1", "product", id(own)));

		Harness.click(detail, R.id.detail_btn_contant);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("80003002", chat.getStringExtra("groupId"));

		Harness.click(detail, R.id.detail_btn_see);
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(PanelNewOrder.class.getName(), order.getComponent().getClassName());
		assertEquals("RECOMMEND", order.getStringExtra("buy_state"));
		assertEquals(id(own), ((ProductPojo) order.getSerializableExtra("product")).getId());
	}

	/**
	 * No login is needed: the replaced product/detail reply is the copy without its comment field.
	 */
	@Test
	public void aProductWhoseDetailHasNoCommentShowsThePlaceholder() {
		JsonObject own = ProductDetailTest.ownCopy("products", "3002");
		// Only product/detail is replaced; the intent's product below is still built with its
		// comment.
		Harness.server().on("product/detail", req -> {
			JsonObject reply = ProductApi.product(Harness.server(), own, null);
			reply.remove("comment");
			return StubServer.ok(reply);
		});
		Intent intent = new Intent();
		intent.putExtra("push_product_detail", new Gson().fromJson(ProductApi.product(Harness.server(), own, null), ProductPojo.class));
		PanelProductDetails detail = Harness.start(PanelProductDetails.class, intent);
		// The place text appearing shows the detail reply has been applied before the comment is
		// read.
		Harness.until(() -> Harness.texts(detail).contains("新疆和田"));
		// A missing comment makes the screen show this fixed placeholder text.
		assertEquals("卖家没有什么要说的了", text(detail, R.id.detail_tv_comment));
	}

	/**
	 * With both refreshes refused, an order's hand-made product and a seed find item still react
	 * to taps from their intent data.
	 */
	@Test
	public void whenTheDetailIsRefusedAnOrdersProductAndAFindItemStillTakeTheirTaps() {
		ProductDetailTest.login();
		Harness.server().on("product/detail", req -> StubServer.fail(40001, "请稍后再试"));
		Harness.server().on("feed/other", req -> StubServer.fail(40001, "请稍后再试"));
		// As an order's chat hands its product on (PanelUserOrderStateDetail).
		Intent intent = new Intent();
		// Built by hand with no chat group, so contact can only answer with the no-permission
		// toast.
		intent.putExtra("chatProduct", new ProductPojo("3003", "冰种手镯", "158000", Harness.server().img("p3003_1.png"), "1"));
		PanelProductDetails product = Harness.start(PanelProductDetails.class, intent);
		Harness.click(product, R.id.detail_btn_contant);
		assertEquals("没有联系卖家的权限", Harness.toast());

		Intent find = new Intent();
		find.putExtra("otherlike", new Gson().fromJson(ProductApi.feed(Harness.server(), st.find("feeds", "id", "4003"), "1"), OtherLikePojo.class));
		PanelProductDetails feed = Harness.start(PanelProductDetails.class, find);
		Harness.click(feed, R.id.detail_ll_favourite);
		// Worked count: seed feed 4003 shows "已种草2" for user 1 (see the next test), so this tap
		// removes the like, the count drops to "种草1", and the mark is waited on until it is gone.
		assertEquals("种草1", text(feed, R.id.detail_tv_favourite_count));
		Harness.until(() -> !st.marked("1", "feed", "4003"));
	}

	@Test
	public void aFlashProductIsGrabbedIntoTheNewOrderAndAFindItemIsWanted() {
		ProductDetailTest.login();
		// A stock of 1 appears as "(剩余1件)" below.
		JsonObject own = ProductListTest.ownFlashProduct(1, -60);
		Intent intent = new Intent();
		intent.putExtra("product", new Gson().fromJson(ProductApi.product(Harness.server(), own, "1"), ProductPojo.class));
		intent.putExtra("position", 0);
		PanelProductDetails flash = Harness.start(PanelProductDetails.class, intent);
		Harness.run(300);
		String shown = Harness.texts(flash);
		assertTrue(shown, shown.contains("(剩余1件)") && shown.contains("立即抢购") && shown.contains("秒杀价"));
		Harness.click(flash, R.id.detail_btn_commit);
		Harness.until(() -> Harness.toast() != null && Harness.toast().startsWith("抢购成功"));
		Intent order = shadowOf(flash).getNextStartedActivity();
		assertEquals(PanelNewOrder.class.getName(), order.getComponent().getClassName());
		assertEquals("FLASH", order.getStringExtra("buy_state"));
		assertEquals(id(own), ((ProductPojo) order.getSerializableExtra("product")).getId());

		Intent find = new Intent();
		find.putExtra("otherlike", new Gson().fromJson(ProductApi.feed(Harness.server(), st.find("feeds", "id", "4003"), "1"), OtherLikePojo.class));
		find.putExtra("position", 0);
		PanelProductDetails feed = Harness.start(PanelProductDetails.class, find);
		Harness.run(300);
		shown = Harness.texts(feed);
		// Seed feed 4003, built for user 1, is shown as already liked with a count of 2.
		assertTrue(shown, shown.contains("血珀手串") && shown.contains("辽宁抚顺") && shown.contains("已种草2"));
		Harness.click(feed, R.id.demand_Ll_otherlike);
		Intent demand = shadowOf(feed).getNextStartedActivity();
		assertEquals(PanelSendDemand.class.getName(), demand.getComponent().getClassName());
		assertEquals("4003", ((OtherLikePojo) demand.getSerializableExtra("otherLike")).getId());
	}

	/**
	 * Two 130-wide tags in a 300-wide group; the second tag's bottom must be inside the measured
	 * height, whichever row it lands on.
	 */
	@Test
	public void tagsThatNearlyFillARowAllFitInTheMeasuredHeight() {
		TagViewGroup tags = new TagViewGroup(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++) {
			View tag = new View(RuntimeEnvironment.getApplication());
			tag.setMinimumWidth(130);
			tag.setMinimumHeight(20);
			tags.addView(tag);
		}
		// A height spec of 0 is UNSPECIFIED, so the group's measured height comes from its own row
		// layout.
		tags.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		// Layout gives the children their bounds; before it getBottom reads 0 and the check would
		// pass trivially.
		tags.layout(0, 0, tags.getMeasuredWidth(), tags.getMeasuredHeight());
		assertTrue(tags.getChildAt(1).getBottom() <= tags.getMeasuredHeight());
	}
}
