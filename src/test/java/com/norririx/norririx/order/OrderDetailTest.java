/*
 * Tests the order screens under Robolectric on copies of the stub store's seed orders: the six-tab
 * order list (PanelUserOrder) with its paging and badges, and the order detail
 * (PanelUserOrderStateDetail) with each action its buttons offer. Most tests call detail(seedId),
 * which signs in a new user, copies one seed order into the field id, opens it from the list and
 * waits for loading to end. Each action is then checked both on screen and in the stored order's
 * status or refund code. The stub server is reset before each test, and the static PayTask paid
 * flag is reset after each, so no payment outcome carries over.
 */
package com.norririx.norririx.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.Harness;
import com.norririx.norririx.MainActivity;
import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.hx.activities.ChatActivity;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.panel.PanelUserOrder;
import com.norririx.norririx.panel.PanelUserOrderAddExpressInfo;
import com.norririx.norririx.panel.PanelUserOrderExpres;
import com.norririx.norririx.panel.PanelUserOrderStateDetail;
import com.norririx.norririx.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.OrderApi;
import stubserver.StubServer;

import static com.norririx.norririx.order.Orders.act;
import static com.norririx.norririx.order.Orders.contains;
import static com.norririx.norririx.order.Orders.order;
import static com.norririx.norririx.order.Orders.st;
import static com.norririx.norririx.order.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (six status tabs) and the order detail with each action its buttons offer, on copies of the seed orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/**
	 * Id of the copied order under test; set by detail() or by a test directly, then read through
	 * order(id) for the stored state.
	 */
	private String id;

	@Before
	public void server() {
		Harness.server();
	}

	@After
	public void unpaid() {
		// setPaidForTest is static, so it is cleared here, otherwise a test that pays would make
		// later payments succeed.
		PayTask.setPaidForTest(false);
	}

	@Test
	public void myOrdersFromTheUserCentreShowSixTabsWithDotsAndPagedListsAndARowOpensItsOrder() throws Exception {
		// Thirteen seed orders are copied for a new user; ids keeps the copies in the same order
		// as the seed ids.
		String[] ids = Orders.copyOrders(Orders.signIn(), "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13");
		PanelHome home = Harness.start(PanelHome.class, new Intent());
		home.showTab(2);
		Harness.click(home, R.id.user_rl_order);
		PanelUserOrder orders = (PanelUserOrder) Harness.follow(home);
		// Expected row counts of each tab's first page, tabs 0 to 5. Tab 0 (all) shows 7 of the 13
		// until the next page is pulled.
		int[] firstPages = {7, 2, 1, 3, 7, 1};
		for (int page = 0; page < 6; page++) {
			final ListAdapter rows = rows(orders, page);
			int expected = firstPages[page];
			Harness.until(() -> rows.getCount() == expected);
		}
		for (int dot : new int[] {R.id.order_dot_nopay, R.id.order_dot_nogoods, R.id.order_dot_receiptgoods, R.id.order_dot_refund}) {
			assertEquals(View.VISIBLE, orders.findViewById(dot).getVisibility());
		}
		// The order count the settings hold is expected to be 2 + 1 + 3 + 4 = 10.
		assertEquals(2 + 1 + 3 + 4, SettingService.getInstance(orders).getOrderSize());

		ListAdapter all = rows(orders, 0);
		// The list runs newest first, so the last copy (ids[12]) heads the all tab.
		assertEquals(ids[12], ((OrderPojo) all.getItem(0)).getId());
		PullToRefreshListView list = list(orders, 0);
		// The pull-up listener is private to PullToRefreshBase, so it is read by reflection and
		// called directly to load the next page.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) listener.get(list)).onPullUpToRefresh(list);
		Harness.until(() -> all.getCount() == 13);
		assertEquals(ids[0], ((OrderPojo) all.getItem(12)).getId());
		// Once all 13 rows are loaded, the list only allows pulling from the start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

		Harness.click(orders, R.id.order_rl_nopay);
		// The unpaid tab click moves the pager to page 1 and turns that tab's label red.
		assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(orders.getResources().getColor(R.color.red), ((TextView) orders.findViewById(R.id.order_tv_nopay)).getCurrentTextColor());
		contains(Harness.texts(orders), "订单号: " + ids[12], "订单号: " + ids[11], "待付款");
		Orders.tap(orders, "订单号: " + ids[11]);
		Activity detail = Harness.follow(orders);
		assertEquals(ids[11], ((OrderPojo) detail.getIntent().getSerializableExtra("order")).getId());
		contains(Harness.texts(detail), "订单号: " + ids[11], "订单状态: 待付款");
	}

	@Test
	public void theDetailShowsEveryFieldOfTheOrder() {
		PanelUserOrderStateDetail detail = detail("10").get();
		JsonObject o = order(id);
		// Pairs of view id and expected text, checked two at a time by the loop below.
		Object[] shown = {R.id.order_tv_id, "订单号: " + id, R.id.order_tv_state, "订单状态: 已发货", R.id.order_tv_price, "订单金额: ￥1980.00",
				R.id.order_tv_time, "下单时间: " + Constant.getOrderTime(o.get("time").getAsLong()), R.id.order_tv_pay_type, "支付方式: 支付宝支付",
				R.id.user_tv_name, "收件人: 王诺", R.id.user_tv_phone, "13800000000", R.id.user_tv_address, "收货地址: 北京市东城区东四北大街12号",
				R.id.product_tv_name, "和田碧玉手镯", R.id.product_tv_price, "￥1980.00", R.id.order_tv_remarks, "没有订单备注",
				R.id.order_tv_auto_time, "订单自动确认收货时间:" + Constant.getOrderTime(o.get("auto_complete_time").getAsLong()),
				R.id.order_btn_middle, "申请退款", R.id.order_btn_right, "确认收货"};
		for (int i = 0; i < shown.length; i += 2) {
			assertEquals(shown[i + 1], text(detail, (Integer) shown[i]));
		}
		// A shipped order with no refund hides the refund row but offers tracking.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.order_ll_refundstate).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_btn_logistics).getVisibility());
	}

	@Test
	public void theParcelIsTrackedOnceWithItsEntriesNewestFirst() {
		PanelUserOrderStateDetail detail = detail("1").get();
		Harness.click(detail, R.id.order_btn_logistics);
		Activity tracking = Harness.follow(detail);
		assertEquals(PanelUserOrderExpres.class, tracking.getClass());
		// The tracking screen uses the app's own PullToRefreshListView, so its class is named in
		// full next to the library one imported above.
		ListView entries = ((com.norririx.norririx.view.PullToRefreshListView) tracking.findViewById(R.id.listview)).getRefreshableView();
		Harness.until(() -> entries.getAdapter().getCount() > 0);
		// Waiting a further 1500 ms after the first rows arrive checks that the count stays at 4,
		// with no second load adding rows.
		Harness.run(1500);
		assertEquals(4, entries.getAdapter().getCount());
		contains(Harness.texts(tracking), "物流公司: 顺丰速运", "运单号: SF1000000001", "快件已签收");
	}

	@Test
	public void anUnpaidOrderIsCancelled() {
		PanelUserOrderStateDetail detail = detail("12").get();
		assertEquals("取消订单", text(detail, R.id.order_btn_middle));
		Harness.click(detail, R.id.order_btn_middle);
		act("确定取消订单?");
		Harness.until(() -> text(detail, R.id.order_tv_state).equals("订单状态: 已取消"));
		assertTrue(ShadowToast.showedToast("操作成功"));
		// A cancelled order is stored with status 99 and the detail hides all three buttons.
		assertEquals("99", order(id).get("status").getAsString());
		for (int button : new int[] {R.id.order_btn_left, R.id.order_btn_middle, R.id.order_btn_right}) {
			assertEquals(View.INVISIBLE, detail.findViewById(button).getVisibility());
		}
	}

	@Test
	public void anUnpaidOrderIsPaidOnceThePaymentServiceReportsIt() {
		ActivityController<PanelUserOrderStateDetail> detail = detail("13");
		PayTask.setPaidForTest(true);
		// With the payment flag set, the right button (付款) reports success.
		assertEquals("付款", text(detail.get(), R.id.order_btn_right));
		Harness.click(detail.get(), R.id.order_btn_right);
		Harness.until(() -> ShadowToast.showedToast("支付成功"));
		// A successful payment alone leaves the stored status at 0. The order is only paid once
		// OrderApi.alipayPaid marks it on the server, after which the detail reloads and shows it
		// as awaiting shipping.
		assertEquals("0", order(id).get("status").getAsString());
		OrderApi.alipayPaid(st(), id);
		Orders.backFromPayment(detail);
		Harness.until(() -> text(detail.get(), R.id.order_tv_state).equals("订单状态: 待发货"));
		assertEquals("申请退款", text(detail.get(), R.id.order_btn_right));
	}

	@Test
	public void anUnpaidOrderIsChargedItsTotalWithTheCertificateAndStaysUnpaidWhenThePaymentIsLeft() {
		PanelUserOrderStateDetail detail = detail("13").get();
		assertEquals("订单金额: ￥1330.00", text(detail, R.id.order_tv_price));
		Harness.click(detail, R.id.order_btn_right);
		Harness.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// The payment request string is read from the intent of the payment screen, and must
		// charge the same 1330.00 the detail shows.
		String paid = shadowOf(detail).peekNextStartedActivity().getStringExtra("orderInfo");
		assertTrue(paid, paid.contains("&total_fee=\"1330.00\""));
		// The payment flag is not set here, so payment fails and the order stays at status 0.
		Harness.until(() -> "支付失败".equals(Harness.toast()));
		assertEquals("0", order(id).get("status").getAsString());
	}

	@Test
	public void aRefundIsAskedForAPaidOrder() {
		PanelUserOrderStateDetail detail = detail("11").get();
		Harness.click(detail, R.id.order_btn_right);
		act("确定申请退款?");
		Harness.until(() -> text(detail, R.id.order_tv_refundstate).equals("等待退款审核"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_ll_refundstate).getVisibility());
		// Asking for a refund stores refund code 1 and turns the right button into cancelling the
		// request.
		assertEquals("1", order(id).get("refund").getAsString());
		assertEquals("取消退款申请", text(detail, R.id.order_btn_right));
	}

	@Test
	public void receiptOfAShippedOrderIsConfirmed() {
		PanelUserOrderStateDetail detail = detail("10").get();
		Harness.click(detail, R.id.order_btn_right);
		act("确认收货?");
		Harness.until(() -> text(detail, R.id.order_tv_state).equals("订单状态: 已完成"));
		// Confirmed receipt stores status 100 and hides the right button.
		assertEquals("100", order(id).get("status").getAsString());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.order_btn_right).getVisibility());
	}

	@Test
	public void aRefundUnderReviewIsCancelledAndCanBeAskedAgain() {
		PanelUserOrderStateDetail detail = detail("8").get();
		assertEquals("等待退款审核", text(detail, R.id.order_tv_refundstate));
		Harness.click(detail, R.id.order_btn_right);
		act("确定取消退款申请?");
		Harness.until(() -> text(detail, R.id.order_tv_refundstate).equals("退款申请已取消"));
		// A cancelled refund request is stored as refund code 98 and the refund can be asked for
		// again.
		assertEquals("98", order(id).get("refund").getAsString());
		assertEquals("申请退款", text(detail, R.id.order_btn_right));
	}

	@Test
	public void theReturnParcelIsEnteredWithACompanyFromTheListAndANumber() {
		// The app's start loads the express companies; the screen it then goes on to is not followed.
		Activity splash = Harness.start(MainActivity.class, new Intent());
		// The start screen's load is given 2200 ms. The screen it starts next is taken off the
		// queue so it is never opened.
		Harness.run(2200);
		shadowOf(splash).getNextStartedActivity();
		// The return parcel form needs the express companies already stored, so it is checked
		// before going on.
		assertTrue(DataStorageManager.getInstance().getExpressInfo(null, null).size() > 0);
		ActivityController<PanelUserOrderStateDetail> detail = detail("7");
		assertEquals("取消退款申请", text(detail.get(), R.id.order_btn_middle));
		Harness.click(detail.get(), R.id.order_btn_right);
		Activity entry = Harness.follow(detail.get());
		assertEquals(PanelUserOrderAddExpressInfo.class, entry.getClass());

		Harness.click(entry, R.id.title_right_relativelayout);
		// The form checks the company first, then the number, and shows a toast for whichever is
		// missing.
		assertEquals("请选择物流公司!", Harness.toast());
		Harness.click(entry, R.id.express_et_companyname);
		assertEquals(View.VISIBLE, entry.findViewById(R.id.express_ll_list).getVisibility());
		ListView companies = (ListView) entry.findViewById(R.id.express_lv);
		// Picking the first company fills the field and closes the list.
		companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
		assertEquals("顺丰速运", text(entry, R.id.express_et_companyname));
		assertEquals(View.GONE, entry.findViewById(R.id.express_ll_list).getVisibility());
		Harness.click(entry, R.id.title_right_relativelayout);
		assertEquals("请输入物流单号!", Harness.toast());
		((EditText) entry.findViewById(R.id.express_et_number)).setText("SF2024000001");
		Harness.click(entry, R.id.title_right_relativelayout);
		Harness.until(entry::isFinishing);
		assertEquals("操作成功", Harness.toast());

		JsonObject o = order(id);
		// Entering the return parcel stores refund code 3 and the parcel number under express.
		assertEquals("3", o.get("refund").getAsString());
		assertEquals("SF2024000001", o.getAsJsonObject("express").get("number").getAsString());
		// Cycling the detail through its lifecycle back to resumed makes it reload, after which it
		// shows the goods as returned and offers tracking.
		detail.pause().stop().restart().start().resume();
		Harness.until(() -> text(detail.get(), R.id.order_tv_refundstate).equals("买家已退货"));
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.order_btn_logistics).getVisibility());
	}

	@Test
	public void customerServiceIsDialledAfterAsking() {
		PanelUserOrderStateDetail detail = detail("11").get();
		Harness.click(detail, R.id.order_btn_call);
		// The call is only placed after the dialog is confirmed; it goes straight out as
		// ACTION_CALL with the service number.
		act("确定要拨打");
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:55501234", call.getDataString());
	}

	@Test
	public void chatAboutARecommendedProductsOrderOpensItsGroup() {
		PanelUserOrderStateDetail detail = detail("8").get();
		Harness.click(detail, R.id.order_btn_left);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens as chatType 2, a group: the chat_id of the order's recommended product
		// 3003, with demandId "2" and the product attached.
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals(st().find("products", "id", "3003").get("chat_id").getAsString(), chat.getStringExtra("groupId"));
		assertEquals("2", chat.getStringExtra("demandId"));
		assertEquals("3003", ((ProductPojo) chat.getSerializableExtra("chatProduct")).getId());
	}

	@Test
	public void theProductOfASellerShowOrderOpens() {
		PanelUserOrderStateDetail detail = detail("6").get();
		Harness.click(detail, R.id.product_ll_item);
		Intent product = shadowOf(detail).peekNextStartedActivity();
		assertEquals("SELLERSHOW", product.getStringExtra("detailState"));
		// The product row opens the seller show product screen, which then loads the product's
		// name from the server.
		assertEquals("302", ((ProductPojo) product.getSerializableExtra("sellerProduct")).getId());
		Activity screen = Harness.follow(detail);
		assertEquals(PanelProductDetail.class, screen.getClass());
		Harness.until(() -> Harness.texts(screen).contains("和田玉籽料手镯"));
	}

	@Test
	public void theProductScreenOpensItsOrderByIdAndTheDetailFillsFromTheServer() {
		String uid = Orders.signIn();
		// This test opens the order from the product screen, not from the list, so it copies the
		// seed order itself.
		id = Orders.copyOrders(uid, "8")[0];
		Intent intent = new Intent();
		intent.putExtra("recommendProduct", Orders.listed(st().find("products", "id", "3003"), uid));
		intent.putExtra("detailState", "RECOMMEND");
		intent.putExtra("position", 0);
		PanelProductDetail screen = Harness.start(PanelProductDetail.class, intent);
		Harness.until(() -> text(screen, R.id.detail_btn_see).equals("查看订单"));
		// After the button reads 查看订单 the screen is given 500 ms more, so the order it opens is
		// already known.
		Harness.run(500);
		Harness.click(screen, R.id.detail_btn_see);
		PanelUserOrderStateDetail detail = Orders.open(screen, PanelUserOrderStateDetail.class).get();
		// The detail starts from an order id only, so the test waits until the server's answer
		// fills the id.
		Harness.until(() -> text(detail, R.id.order_tv_id).equals("订单号: " + id));
		assertEquals("订单状态: 待发货", text(detail, R.id.order_tv_state));
		assertEquals("等待退款审核", text(detail, R.id.order_tv_refundstate));
	}

	@Test
	public void aMoveTheOrderNoLongerOffersIsRefusedWithTheServersMessage() {
		PanelUserOrderStateDetail detail = detail("12").get();
		// The order is paid on the server behind the screen's back, so the cancel the screen still
		// offers is refused.
		OrderApi.alipayPaid(st(), id);
		Harness.click(detail, R.id.order_btn_middle);
		act("确定取消订单?");
		Harness.until(() -> ShadowToast.showedToast("订单状态已变更, 请刷新"));
		// The refusal leaves the server's status 1 in place, and no success toast is shown.
		assertEquals("1", order(id).get("status").getAsString());
		assertFalse(ShadowToast.showedToast("操作成功"));
	}

	@Test
	public void myOrdersComeBackWhenTheScreenIsRecreated() {
		id = Orders.copyOrders(Orders.signIn(), "1")[0];
		ActivityController<PanelUserOrder> orders = Robolectric.buildActivity(PanelUserOrder.class, new Intent()).setup();
		Harness.run(300);
		// After recreation the order list must load again, so its row has to reappear.
		orders.recreate();
		Harness.until(() -> Harness.texts(orders.get()).contains("订单号: " + id));
	}

	@Test
	public void aFlashOrdersFirstLoadMakesNoChatGroup() {
		// Records every chat_id sent to chat/add; the list is synchronized because the stub
		// handler fills it while the test reads it.
		List<String> added = Collections.synchronizedList(new ArrayList<String>());
		Harness.server().on("chat/add", req -> {
			added.add(req.get("chat_id"));
			return StubServer.ok();
		});
		detail("3");
		Harness.run(500);
		// Opening a flash order's detail must send no chat/add at all.
		assertEquals("[]", added.toString());
	}

	@Test
	public void aFailedPullEndsTheRefreshAndAScreenStartedTwiceLeavesNoWaitingDialog() {
		PanelUserOrderStateDetail detail = detail("1").get();
		Harness.server().on("order/detail", req -> {
			throw new IllegalStateException("server down");
		});
		// A failed refresh must show the network error and end the pull rather than leave it
		// spinning.
		Harness.pull((PullToRefreshBase<?>) detail.findViewById(R.id.orderdetali_scrollview), false);
		assertEquals("网络错误, 请重试", Harness.toast());

		// Each answer comes late, so the screen starts again before the first one.
		Harness.server().on("order/detail", req -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// After a 300 ms delay the server answers with error 40001, so both loads of the
			// restarted screen fail after it has restarted.
			throw new StubServer.Fail(40001, "请稍后再试");
		});
		ActivityController<PanelUserOrderStateDetail> again = Robolectric.buildActivity(PanelUserOrderStateDetail.class, detail.getIntent()).setup();
		again.pause().stop().restart().start().resume();
		// Passes only once no progress dialog is left showing after both late failures.
		Harness.until(() -> !Harness.progressShown());
	}

	/** A copy of the seed order for a new user, opened from its row in my orders and loaded. */
	private ActivityController<PanelUserOrderStateDetail> detail(String seedId) {
		id = Orders.copyOrders(Orders.signIn(), seedId)[0];
		PanelUserOrder orders = Harness.start(PanelUserOrder.class, new Intent());
		Harness.until(() -> Harness.texts(orders).contains("订单号: " + id));
		Orders.tap(orders, "订单号: " + id);
		ActivityController<PanelUserOrderStateDetail> detail = Orders.open(orders, PanelUserOrderStateDetail.class);
		// Returns once the latest dialog, the loading one, is no longer showing.
		Harness.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}

	private static PullToRefreshListView list(PanelUserOrder orders, int page) {
		// FragmentPagerAdapter tags each page's fragment as "android:switcher:" + pager id + ":" +
		// position; that tag is used here to find a tab's list.
		Fragment fragment = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.favourite_listview);
	}

	private static ListAdapter rows(PanelUserOrder orders, int page) {
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its header and
		// footer, so counts and items are read from the wrapped adapter.
		return ((HeaderViewListAdapter) list(orders, page).getRefreshableView().getAdapter()).getWrappedAdapter();
	}
}
