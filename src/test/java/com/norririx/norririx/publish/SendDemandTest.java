/*
 * Drives the demand screen PanelSendDemand under Robolectric against a stub server. Each test
 * opens it with the extras a calling screen puts, fills it through clicks and dialog taps from
 * Steps, sends, and checks what lands in the server's demands list. Every test first runs start():
 * the stub server comes up, then the app's start loads the material list the pickers read, then a
 * login. lastDemand() reads the stored demand back, and fields() flattens chosen keys into one
 * space-joined string so a single assertEquals covers many values.
 */
package com.norririx.norririx.publish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.panel.PanelProductDetails;
import com.norririx.norririx.panel.PanelSendDemand;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CircleApi;
import stubserver.ProductApi;
import stubserver.StubServer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: send a demand (求购) for a pictured item, from each screen that opens PanelSendDemand. */
@RunWith(RobolectricTestRunner.class)
public class SendDemandTest {

	/**
	 * Stub server for the running test, set in start(); its state holds the seeded shows and feeds
	 * and collects every demand sent.
	 */
	private StubServer server;

	/**
	 * The order matters: the server exists before the app starts, and appStart returns only once
	 * the material list is loaded, so the login and each test then find the category pickers
	 * filled.
	 */
	@Before
	public void start() {
		server = Harness.server();
		Steps.appStart();
		Harness.login();
	}

	@Test
	public void fromAShowDetailWithGenderRecipientsCategoryShapeAndSpec() {
		// PanelHomeCircleDetail: the picked picture of the show, the show as a Selection, type 2 (the show has an order).
		ShowListPoJo show = pojo(CircleApi.show(server, find("shows", "210"), "1", false), ShowListPoJo.class);
		// Type 2 is passed when the show has an order, else 1; this case takes type 2, and 2 is
		// what arrives as "type" below.
		Activity demand = open(showDetail(show.getImages().get(0), new Selection(show.getId()), show.isHas_order() ? 2 : 1));
		String shown = Harness.texts(demand);
		assertTrue(shown, shown.contains("彩色宝石-蓝宝石\n器型\n项链\n规格\nmm"));
		// The budget hint comes from the picked picture's price, formatted with two decimals.
		assertEquals("2200.00", ((EditText) demand.findViewById(R.id.demand_et_price)).getHint().toString());

		Harness.click(demand, R.id.demand_btn_sex);
		Steps.tap(Steps.dialog(), "男款");
		Harness.click(demand, R.id.demand1);
		// Replaces the picture's category and shape with 翡翠-冰种 and 手镯 and adds the inner size 56,
		// as the text check below shows.
		pickBangleOf56(demand);
		type(demand, R.id.demand_et_price, "1800");
		type(demand, R.id.demand_et_describe, "想要淡绿色的");
		assertTrue(Harness.texts(demand).contains("类别\n翡翠-冰种\n器型\n手镯\n内径\nmm\n56\n适用\n男款"));

		Harness.click(demand, R.id.send_demand);
		// Waits for the exact success message rather than a fixed delay.
		Harness.until(() -> "已将您的求购发送至该商家\n如商家向您荐宝, 可在消息中查看".equals(Steps.hud()));
		JsonObject sent = lastDemand();
		// The budget is sent times 100: the typed 1800 arrives as 180000. The inner size typed
		// into demand_et_unit becomes spec_key spec_inner_diameter with spec_value 56.
		assertEquals("210 s210_1.png 2 11 2 180000 想要淡绿色的 1 1 spec_inner_diameter 56",
				fields(sent, "show_id", "image_id", "type", "material_id", "tags", "price", "comment", "gender",
						"all_seller", "spec_key", "spec_value"));
		// The title is the category and the shape joined by a space.
		assertEquals("翡翠-冰种 手镯", sent.get("title").getAsString());
		Harness.run(1000);
		// After the success message and a further 1000 ms, the screen has closed itself.
		assertTrue(demand.isFinishing());
	}

	@Test
	public void fromASelectionRowTheBudgetDefaultsToThePicturesPrice() {
		// ElaborateAdapter.SendDemandListener: the selection's picture and the selection itself, type 1 (no order): no recipients row.
		JsonObject row = CircleApi.show(server, find("shows", "202"), "1", false);
		// The row's type is set to 1 before it becomes a Selection; this case then passes type 1,
		// and the recipients row demand_ll_type is hidden.
		row.addProperty("type", 1);
		Selection selection = pojo(row, Selection.class);
		Activity demand = open(showDetail(selection.getImages().get(0), selection, selection.isHas_order() ? 2 : 1));
		assertEquals(View.GONE, demand.findViewById(R.id.demand_ll_type).getVisibility());

		// No budget is typed, so the sent price 150000 is the picture's price; with no gender
		// picked, gender is sent as 0 and all_seller is left out.
		send(demand);
		JsonObject sent = lastDemand();
		assertEquals("202 1 21 1 150000 0", fields(sent, "show_id", "type", "material_id", "tags", "price", "gender"));
		assertFalse(sent.has("all_seller"));
	}

	@Test
	public void fromAFindItemTheCategoryAndShapeAreFixed() {
		// OtherLikeAdapter.WantListener: the find item and type 0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanelSendDemand.class);
		// A find item arrives under the key otherLike with type 0, with no picture or Selection.
		intent.putExtra("otherLike", pojo(ProductApi.feed(server, find("feeds", "4002"), "1"), OtherLikePojo.class));
		intent.putExtra("type", 0);
		Activity demand = open(intent);
		assertTrue(Harness.texts(demand).contains("和田玉-山料\n器型\n摆件"));
		Harness.click(demand, R.id.demand_btn_material);
		// With a find item the category and shape buttons only show a message and change nothing.
		assertEquals("无需更改类别", Steps.hud());
		Harness.click(demand, R.id.demand_btn_tag);
		assertEquals("无需更改器型", Steps.hud());

		type(demand, R.id.demand_et_price, "900");
		send(demand);
		// Demands from a find item carry source feed and the feed_id instead of show_id;
		// all_seller is sent as 0 here.
		assertEquals("feed 4002 22 5 90000 0", fields(lastDemand(), "source", "feed_id", "material_id", "tags", "price", "all_seller"));
	}

	@Test
	public void fromAProductTheFindItemIsAskedFor() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanelProductDetails.class);
		// The product screen reads its item under the lowercase key otherlike, while the demand
		// screen receives it as otherLike.
		intent.putExtra("otherlike", pojo(ProductApi.feed(server, find("feeds", "4001"), "1"), OtherLikePojo.class));
		Activity product = Harness.start(PanelProductDetails.class, intent);
		Harness.run(1000);
		Harness.click(product, R.id.demand_Ll_otherlike);
		Activity demand = Harness.follow(product);
		assertEquals(PanelSendDemand.class, demand.getClass());
		// The demand screen gets the same find item the product screen was opened with.
		assertEquals("4001", ((OtherLikePojo) demand.getIntent().getSerializableExtra("otherLike")).getId());
		assertTrue(Harness.texts(demand).contains("翡翠-冰种\n器型\n戒面"));
		assertEquals("5000.00", ((EditText) demand.findViewById(R.id.demand_et_price)).getHint().toString());
	}

	@Test
	public void aDemandNeedsACategoryAndABudgetAndADeselectedShapeIsNotSent() {
		// bare() has no category and a price of 0, so both checks below fire.
		Activity demand = open(showDetail(bare(), new Selection("216"), 1));
		// Taken before any send so the test can prove that the refused sends stored nothing.
		int before = server.state().list("demands").size();
		Harness.click(demand, R.id.send_demand);
		// The category is checked before the budget: with both missing only 请选择类别 shows.
		assertEquals("请选择类别", Steps.hud());

		Harness.click(demand, R.id.demand_btn_material);
		// Row 2 of the category list is 蜜蜡, as the text check below shows.
		Steps.row(R.id.material, 2);
		Harness.click(demand, R.id.send_demand);
		assertEquals("请输入预算价格", Steps.hud());

		// Tapping the same shape a second time deselects it, and the row falls back to 请选择.
		Harness.click(demand, R.id.demand_btn_tag);
		Steps.tap(Steps.dialog(), "手串");
		Harness.click(demand, R.id.demand_btn_tag);
		Steps.tap(Steps.dialog(), "手串");
		assertTrue(Harness.texts(demand).contains("类别\n蜜蜡\n器型\n请选择"));
		assertEquals(before, server.state().list("demands").size());
		type(demand, R.id.demand_et_price, "300");
		send(demand);
		// tags comes out empty, which fields() renders as nothing between two spaces: 3, blank,
		// 30000 gives "3  30000".
		assertEquals("3  30000", fields(lastDemand(), "material_id", "tags", "price"));
	}

	@Test
	public void anotherCategoryDropsTheShapeAndSpecPickedForTheOldOne() {
		Activity demand = open(showDetail(bare(), new Selection("216"), 1));
		// A shape and inner size are picked under 翡翠-冰种 first, so that a change of category has
		// something to drop.
		pickBangleOf56(demand);
		Harness.click(demand, R.id.demand_btn_material);
		Steps.row(R.id.material, 2);
		type(demand, R.id.demand_et_price, "300");
		send(demand);
		// After the change to category 3, both tags and spec_key come out empty, which gives "3
		// ".
		assertEquals("3  ", fields(lastDemand(), "material_id", "tags", "spec_key"));
	}

	@Test
	public void beforeTheMaterialFileIsWrittenThePickerUsesTheLoadedList() {
		// assertTrue makes sure the MATERIAL file existed after the app's start; with it gone, the
		// picker must still offer the list already loaded in memory.
		assertTrue(new File(Constant.getDataPath(RuntimeEnvironment.getApplication(), "MATERIAL")).delete());
		Activity demand = open(showDetail(bare(), new Selection("216"), 1));
		Harness.click(demand, R.id.demand_btn_material);
		Steps.row(R.id.material, 2);
		assertTrue(Harness.texts(demand).contains("类别\n蜜蜡\n"));
	}

	/** A picture posted without category or price (the tag editor allows both). */
	private static CoverImagePoJo bare() {
		// material_id is empty and price is "0", so the screen opens without a category and
		// without a price hint.
		return GsonUtils.getInstance().jsonToObject(
				"{\"id\":\"s216_1.png\",\"thumb_image\":\"\",\"shape_id\":\"2\",\"material_id\":\"\",\"price\":\"0\"}", CoverImagePoJo.class);
	}

	/** The extras PanelHomeCircleDetail and ElaborateAdapter.SendDemandListener put. */
	private static Intent showDetail(CoverImagePoJo picture, Selection selection, int type) {
		// The keys caverImage, selection, imageId and type are spelled as the demand screen reads
		// them; imageId 0 is the index of the picture.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanelSendDemand.class);
		intent.putExtra("caverImage", picture);
		intent.putExtra("selection", selection);
		intent.putExtra("imageId", 0);
		intent.putExtra("type", type);
		return intent;
	}

	/** Picks 翡翠-冰种, the shape 手镯 and an inner size of 56. */
	private static void pickBangleOf56(Activity demand) {
		Harness.click(demand, R.id.demand_btn_material);
		// Row 0 of the category list, then row 0 of the sub list, gives 翡翠-冰种.
		Steps.row(R.id.material, 0);
		Steps.row(R.id.sub, 0);
		Harness.click(demand, R.id.demand_btn_tag);
		Steps.tap(Steps.dialog(), "手镯");
		// The size is typed straight into demand_et_unit, with no dialog involved.
		type(demand, R.id.demand_et_unit, "56");
	}

	/** Sends the demand and returns when the screen says it is placed. */
	private static void send(Activity demand) {
		Harness.click(demand, R.id.send_demand);
		// Only the prefix is matched, and hud() is checked for null first, because no message may
		// be shown yet while the send is in flight.
		Harness.until(() -> Steps.hud() != null && Steps.hud().startsWith("已将您的求购"));
	}

	private static Activity open(Intent intent) {
		// Harness.start builds the activity from the intent, so the extras set in showDetail() are
		// what the screen reads.
		return Harness.start(PanelSendDemand.class, intent);
	}

	/**
	 * setText fills the field directly, with no key events and no focus change.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private JsonObject find(String list, String id) {
		// Looks the row up by its id field in the named list of the stub server's state.
		return server.state().find(list, "id", id);
	}

	private JsonObject lastDemand() {
		// The newest demand is the last element; an empty list makes get(-1) throw.
		JsonArray demands = server.state().list("demands");
		JsonObject last = demands.get(demands.size() - 1).getAsJsonObject();
		// Every demand here must come from uid 1, the user Harness.login() signs in.
		assertEquals("1", last.get("uid").getAsString());
		return last;
	}

	/** The fields' values joined by spaces ("" for an absent one). */
	static String fields(JsonObject o, String... names) {
		// Example: material_id 3, no tags and price 30000 give "3  30000"; the order of names is
		// the order of values.
		java.util.List<String> values = new java.util.ArrayList<>();
		for (String name : names) {
			values.add(o.has(name) ? o.get(name).getAsString() : "");
		}
		return String.join(" ", values);
	}

	static <T> T pojo(JsonObject json, Class<T> cls) {
		// Serializes the JSON and parses it back with the app's GsonUtils, turning stub-server
		// rows into the entity classes the screens take as extras.
		return GsonUtils.getInstance().jsonToObject(json.toString(), cls);
	}
}
