/*
 * Tests the order form (PanelNewOrder) under Robolectric, always reached the way users reach it:
 * from a product screen (PanelProductDetail) for a seller show, flash or recommended product. Each
 * test signs in a user with zero or more addresses against the stub server and opens the form
 * through sellerShowForm or flashForm, which wait until the address has loaded. Orders placed are
 * read back from the stub store (st()) by the user's newest order. paidAndShown follows the form
 * through the payment screen to the order detail.
 */
package com.norririx.norririx.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelNewOrder;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.panel.PanelUserOrderStateDetail;
import com.norririx.norririx.panel.PanelUserPersonalAddress;
import com.norririx.norririx.panel.PanelUserPersonalModify;
import com.norririx.norririx.panel.PanelWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norririx.norririx.order.Orders.contains;
import static com.norririx.norririx.order.Orders.order;
import static com.norririx.norririx.order.Orders.st;
import static com.norririx.norririx.order.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PanelNewOrder as the product screens open it: form, address, zsb, each kind of order, leaving a flash order. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {

	/**
	 * Delivery address handed to Orders.signIn, split by spaces into receiver, province, city,
	 * district and street; the form shows it as "杭州市浙江省西湖区文三路1号", city before province with no
	 * spaces.
	 */
	private static final String HANGZHOU = "钱多多 浙江省 杭州市 西湖区 文三路1号";

	@Before
	public void server() {
		// Each test gets a fresh stub server and store before any screen starts.
		Harness.server();
		// The app's current time is set to the stub store's clock, so lock expiry times the store
		// writes (see the expired-lock test) are compared against the same clock.
		DataStorageManager.getInstance().setCurTime(st().now());
	}

	@Test
	public void theFormShowsTheProductItsZsbAndTheFirstAddressTogglesZsbAndOpensItsTerms() {
		// The user has two addresses; the form is expected to show the Hangzhou one (receiver 钱多多)
		// until another is picked.
		Orders.signIn("旧地址 江苏省 南京市 玄武区 中山路1号", HANGZHOU);
		PanelNewOrder form = sellerShowForm().get();
		contains(Harness.texts(form), "和田碧玉手镯", "￥1980.00", "质保宝：鉴定不符全额退款", "收货人: 钱多多", "收货人地址: 杭州市浙江省西湖区文三路1号");
		// The seller show price "198000" is in fen, so it shows as 1980.00 yuan. The zsb starts
		// unselected at 0.00.
		assertEquals("¥1980.00元", text(form, R.id.order_tv_product_price));
		assertEquals("¥0.00元", text(form, R.id.order_zsb_price));
		assertEquals("¥1980.00元", text(form, R.id.order_tv_order_price));

		Harness.click(form, R.id.order_btn_buy_zsb);
		// Selecting the zsb adds 30.00, so the total becomes 1980.00 + 30.00 = 2010.00.
		assertEquals("¥30.00元", text(form, R.id.order_zsb_price));
		assertEquals("¥2010.00元", text(form, R.id.order_tv_order_price));
		// The tick icon is checked through the drawable resource it was created from.
		assertEquals(R.drawable.checked_green, shadowOf(((ImageView) form.findViewById(R.id.order_iv_buy_zsb_select)).getDrawable()).getCreatedFromResId());

		Harness.click(form, R.id.order_btn_zsbweb);
		// getNextStartedActivity also removes the intent from the queue, so only the terms screen
		// is checked here.
		Intent terms = shadowOf(form).getNextStartedActivity();
		assertEquals(PanelWebView.class.getName(), terms.getComponent().getClassName());
		assertEquals("证书宝条款", terms.getStringExtra("title"));
		assertEquals(GlobalParams.ZSB_URL, terms.getStringExtra("url"));
	}

	@Test
	public void aSellerShowOrderChargesTheZsbItWasPlacedWithAndThenShowsTheOrder() {
		String uid = Orders.signIn(HANGZHOU);
		ActivityController<PanelNewOrder> form = sellerShowForm();
		Harness.click(form.get(), R.id.order_btn_buy_zsb);
		((EditText) form.get().findViewById(R.id.order_et_remarks)).setText("要证书");
		Harness.click(form.get(), R.id.order_btncommit);
		Harness.until(() -> ShadowToast.showedToast("操作成功"));
		// The placed order is read back from the stub store through the user's newest order id.
		JsonObject placed = order(Orders.newest(uid));
		assertEquals(4, placed.get("type").getAsInt());
		// total_money is stored in fen: 201000 is the 2010.00 shown, zsb included.
		assertEquals("201000", placed.get("total_money").getAsString());
		// The form returns the new order's id as its result before handing over to payment.
		assertEquals(placed.get("id").getAsString(), shadowOf(form.get()).getResultIntent().getStringExtra("orderId"));

		Activity detail = paidAndShown(form);
		contains(Harness.texts(detail), "订单号: " + placed.get("id").getAsString(), "订单状态: 待付款", "订单金额: ￥2010.00", "取消订单", "付款");
		assertEquals("要证书", text(detail, R.id.order_tv_remarks));
	}

	@Test
	public void aFlashOrderIsPlacedWithItsLockAndThenShowsTheOrderStillUnpaid() {
		String uid = Orders.signIn(HANGZHOU);
		JsonObject product = Orders.copyProduct("2002");
		ActivityController<PanelNewOrder> form = flashForm(product, uid);
		// The lock id comes from the product extra the product screen put on the form's intent
		// after the grab.
		String lockId = ((ProductPojo) form.get().getIntent().getSerializableExtra("product")).getLock_id();
		contains(Harness.texts(form.get()), "糯种平安扣", "￥99.00", "收货人: 钱多多");
		// Flash orders offer no zsb, so its button is hidden.
		assertEquals(View.GONE, form.get().findViewById(R.id.order_btn_buy_zsb).getVisibility());

		Harness.click(form.get(), R.id.order_btncommit);
		Harness.until(() -> ShadowToast.showedToast("操作成功"));
		JsonObject placed = order(Orders.newest(uid));
		assertEquals(2, placed.get("type").getAsInt());
		assertEquals("ordered", st().find("flash_locks", "lock_id", lockId).get("state").getAsString());
		// The order takes its expire_time from the lock it was placed with.
		assertEquals(st().find("flash_locks", "lock_id", lockId).get("expire_time").getAsLong(), placed.get("expire_time").getAsLong());

		Activity detail = paidAndShown(form);
		// Payment comes back unpaid, so the form reports failure and the order stays at status 0,
		// awaiting payment.
		assertEquals("支付失败", Harness.toast());
		assertEquals("0", placed.get("status").getAsString());
		contains(Harness.texts(detail), "订单状态: 待付款", "请于", "前完成支付");
		assertEquals("糯种平安扣", text(detail, R.id.product_tv_name));
	}

	@Test
	public void aRecommendedProductOrderHasNoZsbRowsAndShowsTheOrder() {
		String uid = Orders.signIn(HANGZHOU);
		JsonObject product = Orders.copyProduct("3003");
		Intent intent = new Intent();
		intent.putExtra("recommendProduct", Orders.listed(product, uid));
		intent.putExtra("detailState", "RECOMMEND");
		intent.putExtra("position", 0);
		PanelProductDetail screen = Harness.start(PanelProductDetail.class, intent);
		Harness.click(screen, R.id.detail_btn_see);
		ActivityController<PanelNewOrder> form = Orders.open(screen, PanelNewOrder.class);
		assertEquals("RECOMMEND", form.get().getIntent().getStringExtra("buy_state"));
		waitForAddress(form.get());
		for (int id : new int[] {R.id.order_btn_buy_zsb, R.id.order_buy_zsb_line, R.id.order_rl_zsb_price}) {
			assertEquals(View.GONE, form.get().findViewById(id).getVisibility());
		}
		assertEquals("¥420.00元", text(form.get(), R.id.order_tv_order_price));

		Harness.click(form.get(), R.id.order_btncommit);
		Harness.until(() -> ShadowToast.showedToast("操作成功"));
		JsonObject placed = order(Orders.newest(uid));
		assertEquals(1, placed.get("type").getAsInt());
		assertEquals("42000", placed.get("total_money").getAsString());
		Activity detail = paidAndShown(form);
		contains(Harness.texts(detail), "订单状态: 待付款", "订单金额: ￥420.00");
		assertEquals("金珀吊坠", text(detail, R.id.product_tv_name));
		assertEquals("没有订单备注", text(detail, R.id.order_tv_remarks));
	}

	@Test
	public void leavingAFlashOrderAsksFirstAndGivesTheLockBack() {
		String uid = Orders.signIn(HANGZHOU);
		PanelNewOrder form = flashForm(Orders.copyProduct("2007"), uid).get();
		String lockId = ((ProductPojo) form.getIntent().getSerializableExtra("product")).getLock_id();

		// The first back press only opens the confirmation dialog.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Answering with the positive button leaves the form open and the lock still held.
		Orders.answer("你确定放弃抢购该商品", DialogInterface.BUTTON_POSITIVE);
		assertFalse(form.isFinishing());
		assertEquals("locked", st().find("flash_locks", "lock_id", lockId).get("state").getAsString());

		// The title bar's back area asks the same question. Taking the dialog's action then
		// releases the lock on the server and finishes the form.
		Harness.click(form, R.id.title_left_relativelayout);
		Orders.act("你确定放弃抢购该商品");
		Harness.until(() -> "取消成功".equals(Harness.toast()));
		assertTrue(form.isFinishing());
		assertEquals("released", st().find("flash_locks", "lock_id", lockId).get("state").getAsString());
	}

	@Test
	public void aLockThatRanOutIsRefusedWithTheServersMessage() {
		String uid = Orders.signIn(HANGZHOU);
		ActivityController<PanelNewOrder> form = flashForm(Orders.copyProduct("2002"), uid);
		String lockId = ((ProductPojo) form.get().getIntent().getSerializableExtra("product")).getLock_id();
		// Pushing the lock's expiry to one millisecond before the store's now makes the server
		// refuse the order.
		st().find("flash_locks", "lock_id", lockId).addProperty("expire_time", st().now() - 1);
		Harness.click(form.get(), R.id.order_btncommit);
		Harness.until(() -> "抢购已失效, 请重新抢购".equals(Harness.toast()));
		// A refused order leaves no order behind and no payment screen started.
		assertEquals(null, Orders.newest(uid));
		assertEquals(null, shadowOf(form.get()).peekNextStartedActivity());
	}

	@Test
	public void withoutAnAddressTheFormAddsOneThroughTheAddressScreen() {
		Orders.signIn();
		PanelNewOrder form = sellerShowForm().get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.order_tv_noaddress).getVisibility());
		Harness.click(form, R.id.order_delivery_address);
		Intent sent = shadowOf(form).peekNextStartedActivity();
		assertTrue(sent.getBooleanExtra("neworderadd", false));
		// The address screen is started for result with request code 2.
		assertEquals(2, shadowOf(form).getNextStartedActivityForResult().requestCode);
		// The address screen is started separately with the form's intent, so its result has to be
		// handed back by hand further down.
		Activity add = Harness.start(PanelUserPersonalAddress.class, sent);

		((EditText) add.findViewById(R.id.address_et_receiver_name)).setText("孙新");
		((EditText) add.findViewById(R.id.address_et_mobile)).setText("13711112222");
		((EditText) add.findViewById(R.id.address_et_postcode)).setText("100000");
		((EditText) add.findViewById(R.id.address_et_withaddress)).setText("长安街1号");
		Harness.click(add, R.id.address_et_location);
		Dialog regions = ShadowDialog.getLatestDialog();
		// The first entry of each region list is picked in this order. Each list is waited for
		// until it has rows, then given 100 ms to settle.
		for (int list : new int[] {R.id.cityl, R.id.district, R.id.province}) {
			ListView view = (ListView) regions.findViewById(list);
			Harness.until(() -> view.getAdapter().getCount() > 0);
			view.performItemClick(null, 0, 0);
			Harness.run(100);
		}
		Harness.click(add, R.id.address_btn_add);
		Harness.until(add::isFinishing);
		// A saved address finishes the screen with result code 2.
		assertEquals(2, shadowOf(add).getResultCode());

		// The form gets the address screen's result as though it had come back itself, then is
		// given time to show the new address.
		shadowOf(form).receiveResult(sent, 2, shadowOf(add).getResultIntent());
		Harness.run(300);
		assertEquals(View.VISIBLE, form.findViewById(R.id.order_ll_addressinfo).getVisibility());
		contains(Harness.texts(form), "收货人: 孙新", "长安街1号");
	}

	@Test
	public void theAddressIsChangedByPickingAnotherInTheAddressList() {
		Orders.signIn("旧地址 江苏省 南京市 玄武区 中山路1号", HANGZHOU);
		PanelNewOrder form = sellerShowForm().get();
		Harness.click(form, R.id.order_delivery_address);
		Intent sent = shadowOf(form).peekNextStartedActivity();
		// With addresses already saved, the address row opens the address list
		// (PanelUserPersonalModify) instead of the add screen, passing address = 1.
		assertEquals(PanelUserPersonalModify.class.getName(), sent.getComponent().getClassName());
		assertEquals(1, sent.getIntExtra("address", 0));
		Activity list = Harness.follow(form);
		Harness.until(() -> Harness.texts(list).contains("旧地址"));
		Orders.tap(list, "旧地址");
		assertTrue(list.isFinishing());

		// The list's own result code and intent are handed back to the form.
		shadowOf(form).receiveResult(sent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Harness.run(300);
		contains(Harness.texts(form), "收货人: 旧地址", "收货人地址: 南京市江苏省玄武区中山路1号");
	}

	/** The form of seller show 308 (zsb 30.00), from its product screen as an order's product row opens it. */
	private ActivityController<PanelNewOrder> sellerShowForm() {
		Intent intent = new Intent();
		// Price "198000" is in fen, matching the 1980.00 the form shows.
		intent.putExtra("sellerProduct", new ProductPojo("308", "和田碧玉手镯", "198000", "", "4"));
		intent.putExtra("detailState", "SELLERSHOW");
		// With isSellerShowNetWork set, the product screen loads the product from the server, so
		// the test waits for the buy button text before clicking.
		intent.putExtra("isSellerShowNetWork", true);
		PanelProductDetail screen = Harness.start(PanelProductDetail.class, intent);
		Harness.until(() -> Harness.texts(screen).contains("立即购买"));
		Harness.click(screen, R.id.detail_btn_see);
		// Orders.open starts the activity the product screen launched, as a controller the test
		// can drive.
		ActivityController<PanelNewOrder> form = Orders.open(screen, PanelNewOrder.class);
		assertEquals("SELLERSHOW", form.get().getIntent().getStringExtra("buy_state"));
		waitForAddress(form.get());
		return form;
	}

	/** The form of a flash product, from its product screen (as its session's cell opens it) after the grab. */
	private ActivityController<PanelNewOrder> flashForm(JsonObject product, String uid) {
		Intent intent = new Intent();
		intent.putExtra("flashProduct", Orders.listed(product, uid));
		intent.putExtra("position", 0);
		intent.putExtra("detailState", "FLASH");
		PanelProductDetail screen = Harness.start(PanelProductDetail.class, intent);
		Harness.click(screen, R.id.detail_btn_commit);
		// The grab is answered asynchronously, so the test waits until the product screen has
		// started the form.
		Harness.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		ActivityController<PanelNewOrder> form = Orders.open(screen, PanelNewOrder.class);
		assertEquals("FLASH", form.get().getIntent().getStringExtra("buy_state"));
		waitForAddress(form.get());
		return form;
	}

	private static void waitForAddress(PanelNewOrder form) {
		// Done when either a consignee is shown or the no-address notice is visible, so it serves
		// users with and without addresses.
		Harness.until(() -> !text(form, R.id.order_consignee).isEmpty() || form.findViewById(R.id.order_tv_noaddress).getVisibility() == View.VISIBLE);
	}

	/** After the payment screen, the form hands over to the order's detail. */
	private static Activity paidAndShown(ActivityController<PanelNewOrder> form) {
		// The form finishes after the payment screen returns and starts the order detail, which is
		// followed and given 500 ms to load.
		Orders.backFromPayment(form);
		assertTrue(form.get().isFinishing());
		Activity detail = Harness.follow(form.get());
		assertEquals(PanelUserOrderStateDetail.class, detail.getClass());
		Harness.run(500);
		return detail;
	}
}
