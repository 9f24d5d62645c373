/*
 * Robolectric tests for the two-step demand publishing screen. Step one picks a category from the
 * full or hot chip lists and enables next; step two picks tags, a budget and a note and sends. The
 * first test checks the stored demand's fields, with the budget in cents, and the home demand
 * count; the second checks that a hot sub-material stands alone, that empty, zero and lone-dot
 * budgets are refused without a request, and that the title's left button returns to step one. The
 * screen is started in @Before after the app start steps and login.
 */
package com.norririx.norririx.publish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.panel.PanelMaterialList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: publish a demand (PanelMaterialList; nothing in this version starts it, so the host does). */
@RunWith(RobolectricTestRunner.class)
public class PublishDemandTest {

	private Activity screen;

	@Before
	public void start() {
		Harness.server();
		Steps.appStart();
		Harness.login();
		screen = Harness.start(PanelMaterialList.class, new Intent());
	}

	@Test
	public void publishADemandForASubMaterialWithTagsBudgetAndNote() {
		View all = screen.findViewById(R.id.material_ll_all);
		// The chips share rows up to the screen's width.
		assertTrue(((ViewGroup) all.findViewById(R.id.llitem)).getChildCount() > 1);
		// A top material alone leaves next disabled until one of its sub-materials is tapped.
		Steps.tap(all, "和田玉");
		assertFalse(screen.findViewById(R.id.material_btn_next).isEnabled());
		Steps.tap(all, "籽料");
		Harness.click(screen, R.id.material_btn_next);
		// Step two shows the combined material-sub title and that sub-material's tags.
		assertTrue(Harness.texts(screen), Harness.texts(screen).startsWith("第二步：发布需求\n已选品类\n和田玉-籽料\n选择标签\n挂件\n把件\n"));

		View tags = screen.findViewById(R.id.two_ll_tag);
		// Tapping 把件 twice deselects it, so only 挂件 is sent, as tag 4.
		Steps.tap(tags, "挂件");
		Steps.tap(tags, "把件");
		Steps.tap(tags, "把件");
		((EditText) screen.findViewById(R.id.two_et_price)).setText("19.99");
		((EditText) screen.findViewById(R.id.two_et_comment)).setText("小一点的挂件");
		// The budget 19.99 is sent as 1999 cents.
		Harness.click(screen, R.id.material_btn_send);
		Harness.until(() -> screen.isFinishing());
		assertEquals("需求发布成功", Harness.toast());
		JsonArray demands = Harness.server().state().list("demands");
		JsonObject made = demands.get(demands.size() - 1).getAsJsonObject();
		assertEquals("1 material 21 4 1999 小一点的挂件 和田玉-籽料 挂件",
				SendDemandTest.fields(made, "uid", "source", "material_id", "tags", "price", "comment", "title"));
		// Publishing counts the new demand in the home screen's demand count.
		assertEquals(1, DataStorageManager.getInstance().getHomeDemantCount());
	}

	@Test
	public void aHotSubMaterialIsAChoiceByItselfAndABadBudgetIsRefused() {
		// The demand count before the attempts shows that no refused budget reaches the server.
		int before = Harness.server().state().list("demands").size();
		Steps.tap(screen.findViewById(R.id.material_ll_hot), "冰种");
		Harness.click(screen, R.id.material_btn_next);
		assertTrue(Harness.texts(screen).contains("已选品类\n冰种\n选择标签\n手镯\n挂件\n戒面\n"));

		Button send = (Button) screen.findViewById(R.id.material_btn_send);
		// Each refusal leaves the button's text and clickability as they were, so the user can
		// correct the budget and send again.
		for (String price : new String[] {"", "0", "."}) {
			((EditText) screen.findViewById(R.id.two_et_price)).setText(price);
			Harness.click(screen, R.id.material_btn_send);
			assertEquals("您输入的价格有误", Harness.toast());
			assertEquals("发布需求", send.getText().toString());
			assertTrue(send.isClickable());
		}
		assertEquals(before, Harness.server().state().list("demands").size());

		// The title's left button on step two goes back to step one instead of closing the screen.
		Harness.click(screen, R.id.title_left_relativelayout);
		assertTrue(Harness.texts(screen).startsWith("第一步：选择品类\n热门品类\n"));
	}
}
