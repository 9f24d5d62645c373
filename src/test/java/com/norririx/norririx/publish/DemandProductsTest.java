/*
 * Robolectric tests for the list of products that sellers recommended for one demand, started with
 * the demand as a DemandPojo extra. One test checks the two-column layout and newest-first order,
 * that a card starts PanelProductDetails with its ProductPojo, and that the title menu opens the
 * demand's details. The other seeds a fresh buyer with nine recommendations, pages through them,
 * checks a refused page, and closes the demand through the menu and its confirm dialog. open() and
 * buyerWithRecommendations() write into the shared server State, which the screen reads through
 * its requests.
 */
package com.norririx.norririx.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.DemandPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelMaterialDemandDetail;
import com.norririx.norririx.panel.PanelMaterialDetailList;
import com.norririx.norririx.panel.PanelProductDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the products sellers recommended for one of my demands (PanelMaterialDetailList, started by the host). */
@RunWith(RobolectricTestRunner.class)
public class DemandProductsTest {

	/**
	 * The server state, kept for open() and buyerWithRecommendations().
	 */
	private State state;

	@Before
	public void start() {
		state = Harness.server().state();
		// The app start steps run before any test logs in.
		Steps.appStart();
	}

	@Test
	public void twoColumnsOfRecommendationsACardOpensTheProductAndTheMenuShowsTheDemand() {
		Harness.login();
		Activity list = open("1");
		// The title and its "more" button come first in the screen's texts.
		assertTrue(Harness.texts(list).startsWith("翡翠-冰种 手镯\n更多\n"));
		// Newest recommendation first, even places on the left.
		assertEquals("和田玉籽料手镯\n￥2600.00\n", Harness.texts(list.findViewById(R.id.materia_ll_left)));
		assertEquals("冰种翡翠平安扣\n￥1580.00\n", Harness.texts(list.findViewById(R.id.materia_ll_right)));

		((ViewGroup) list.findViewById(R.id.materia_ll_right)).getChildAt(0).performClick();
		// getNextStartedActivity takes the recorded intent without launching PanelProductDetails.
		Intent product = shadowOf(list).getNextStartedActivity();
		assertEquals(PanelProductDetails.class.getName(), product.getComponent().getClassName());
		// The card carries the whole ProductPojo under push_product_detail; 3001 is the seeded
		// product.
		assertEquals("3001", ((ProductPojo) product.getSerializableExtra("push_product_detail")).getId());

		Harness.click(list, R.id.title_right_relativelayout);
		// The menu is a dialog; the tapped row starts the demand detail screen, which follow()
		// then runs.
		Steps.tap(Steps.dialog(), "查看需求");
		Activity detail = Harness.follow(list);
		assertEquals(PanelMaterialDemandDetail.class, detail.getClass());
		// Half a second lets the detail screen load and bind the demand's budget, category, tag
		// and description.
		Harness.run(500);
		assertEquals("需求详情\n预算\n￥3000.00左右\n类别\n冰种\n标签\n手镯\n描述\n想要一只冰种手镯，圈口56左右，颜色淡一些。\n",
				Harness.texts(detail));
	}

	@Test
	public void pullUpAddsTheNextPagePullDownStartsOverAndTheDemandCanBeClosed() {
		// Nine recommendations: the first page shows seven, split by position so even places go
		// left, giving 0,2,4,6 left and 1,3,5 right, "4 3"; after the next page all nine give "5
		// 4".
		JsonObject demand = buyerWithRecommendations(9);
		Activity list = open(demand.get("id").getAsString());
		PullToRefreshScrollView pull = (PullToRefreshScrollView) list.findViewById(R.id.pull_refresh_scrollview);
		assertEquals("4 3", cards(list));
		Harness.pull(pull, true);
		assertEquals("5 4", cards(list));
		// Pull down replaces the list with the first page again rather than appending to it.
		Harness.pull(pull, false);
		assertEquals("4 3", cards(list));
		// A refused page stops the indicator and says why; the list stays.
		Harness.server().on("demand/products", req -> StubServer.fail(40001, "需求不存在"));
		Harness.pull(pull, true);
		assertEquals("需求不存在", Harness.toast());
		assertEquals("4 3", cards(list));

		Harness.click(list, R.id.title_right_relativelayout);
		Steps.tap(Steps.dialog(), "关闭需求");
		// In this confirm dialog the negative button is the one that closes the demand; the list
		// screen then finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.until(() -> list.isFinishing());
		// The demand object is the very one stored in the state list, so the server's change to
		// closed shows through it.
		assertTrue(demand.get("closed").getAsBoolean());
	}

	/** The host opens the list with the demand as the app holds it (DemandPojo from GET_DEMAND_URL's fields). */
	private Activity open(String demandId) {
		// The demand is taken from the server state and converted with SendDemandTest.pojo,
		// matching the fields the app holds.
		JsonObject demand = state.find("demands", "id", demandId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanelMaterialDetailList.class);
		intent.putExtra("demandItem", SendDemandTest.pojo(demand, DemandPojo.class));
		Activity list = Harness.start(PanelMaterialDetailList.class, intent);
		// 700 ms of looper time for the first page of recommendations to load and lay out.
		Harness.run(700);
		return list;
	}

	/**
	 * Child counts of the left and right columns, as "left right".
	 */
	private static String cards(Activity list) {
		return ((ViewGroup) list.findViewById(R.id.materia_ll_left)).getChildCount() + " "
				+ ((ViewGroup) list.findViewById(R.id.materia_ll_right)).getChildCount();
	}

	/** A buyer of its own (logged in) with a demand that sellers recommended n products for. */
	private JsonObject buyerWithRecommendations(int n) {
		// Copies seed user 1 under a new uid, with a mobile and chat name built from that uid so
		// neither clashes with another user.
		JsonObject user = state.find("users", "uid", "1").deepCopy();
		String uid = state.nextId("user");
		user.addProperty("uid", uid);
		user.addProperty("mobile", "1390000" + uid);
		user.addProperty("chat_username", "nrx_" + uid);
		state.list("users").add(user);
		// A copy of seed demand 1 owned by the new user, with its own id.
		JsonObject demand = state.find("demands", "id", "1").deepCopy();
		demand.addProperty("id", state.nextId("demand"));
		demand.addProperty("uid", uid);
		state.list("demands").add(demand);
		// Each copy of seed product 3001 gets the next "product" id and points at the new demand
		// by demand_id.
		for (int i = 0; i < n; i++) {
			JsonObject product = state.find("products", "id", "3001").deepCopy();
			product.addProperty("id", state.nextId("product"));
			product.addProperty("demand_id", demand.get("id").getAsString());
			state.list("products").add(product);
		}
		// Logs in with the new mobile number so the screen's requests run as the demand's owner.
		Harness.login("1390000" + uid, "123456");
		return demand;
	}
}
