/*
 * Robolectric tests for posting a show, with native graphics so the picked PNG really decodes.
 * pick() feeds a generated 600×800 PNG through a registered content Uri as the album result and
 * returns the tag editor it opens. The tests set the category, shape and price tags and add text
 * tags with synthesized touch events; finishTagging() uploads and follows to the composer, and
 * addPicture() repeats picker, editor and back to fill picture slots. The first test checks what
 * the server stores; the others check the price conversion, price refusal, clearing the shape on a
 * new category, and a refused upload.
 */
package com.norririx.norririx.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelHomeSendExhibition;
import com.norririx.norririx.panel.PanelHomeSendExhibitionShow;
import com.norririx.norririx.util.GsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: post a show. PanelHomeSendExhibition (nothing in this version starts it, so the host does)
 * picks the photo, the tag editor tags it and uploads it, the composer publishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostShowTest {

	/**
	 * Increments on each pick and is never reset, so every picked photo gets its own content Uri
	 * across all tests.
	 */
	private static int photos;

	@Before
	public void start() {
		Harness.server();
		Steps.appStart();
		Harness.login();
		// Home runs before any publishing screen, after the app start steps and login.
		Harness.start(PanelHome.class, new Intent());
	}

	@Test
	public void postATaggedShowWithTextACompletedOrderAndMorePictures() throws Exception {
		Activity edit = pick(Harness.start(PanelHomeSendExhibition.class, new Intent()));
		RelativeLayout photo = (RelativeLayout) edit.findViewById(R.id.edit_rl_image);
		// Children 1, 2 and 3 of the photo are the fixed category, shape and price tags; tags
		// added by long presses come after them.
		View category = photo.getChildAt(1).findViewById(R.id.textView);
		View shape = photo.getChildAt(2).findViewById(R.id.textView);
		shape.performClick();
		// The shape tag refuses to open until a category is chosen.
		assertEquals("请先选择品类", Steps.hud());
		category.performClick();
		// Row 0 of the material list, then row 1 of its sub list.
		Steps.row(R.id.material, 0);
		Steps.row(R.id.sub, 1);
		shape.performClick();
		Steps.tap(Steps.dialog(), "手镯");
		((EditText) photo.getChildAt(3).findViewById(R.id.edit)).setText("2500");
		// A long press at (150, 380) adds a text tag there.
		View tag = longPress(photo, 150, 380);
		((EditText) tag.findViewById(R.id.edit)).setText("圈口56");
		View dropped = longPress(photo, 300, 410);
		((EditText) dropped.findViewById(R.id.edit)).setText("不要了");
		// Closing a tag asks for confirmation, and the negative button is the one that removes it.
		dropped.findViewById(R.id.close).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.run(100);
		// Moves the kept tag so its top-left lands at (80, 160).
		drag(photo, tag, 180, 260);
		// The dropped tag is gone; the category, shape, price and kept text tag remain, in that
		// order.
		assertEquals("翡翠-糯种\n手镯\n2500\n圈口56\n", Harness.texts(photo));
		Activity show = finishTagging(edit);

		Harness.click(show, R.id.title_right_relativelayout);
		// Publishing with no text is refused with a HUD message.
		assertEquals("分享您的玩宝心得吧", Steps.hud());
		Harness.click(show, R.id.show_et_content);
		Activity text = Harness.follow(show);
		((EditText) text.findViewById(R.id.show_et_content)).setText("新入手的糯种手镯");
		Harness.click(text, R.id.title_right_relativelayout);
		// Steps.result passes the text screen's result back into the composer.
		Steps.result(show, text);

		Harness.click(show, R.id.show_btn_order);
		Activity orders = Harness.follow(show);
		Harness.run(500);
		// Order 13 is not complete, so linking it is refused.
		Steps.tapRow(orders.getWindow().getDecorView(), "订单编号:13");
		assertEquals("未完成的订单不能关联", Steps.hud());
		// Pulling up loads the next page of orders; the loop then scrolls to the row whose order
		// id is "1" so the tap below finds it on screen.
		Harness.pull((PullToRefreshListView) orders.findViewById(R.id.elaborate_listview), true);
		ListView picked = ((PullToRefreshListView) orders.findViewById(R.id.elaborate_listview)).getRefreshableView();
		// The bounds skip the list's first and last positions, which are not OrderPojo rows.
		for (int row = 1; row < picked.getCount() - 1; row++) {
			if ("1".equals(((OrderPojo) picked.getItemAtPosition(row)).getId())) {
				picked.setSelection(row);
			}
		}
		Harness.run(100);
		Steps.tapRow(orders.getWindow().getDecorView(), "订单编号:1");
		Steps.result(show, orders);
		String shown = Harness.texts(show);
		// The composer now shows the text and the linked order number.
		assertTrue(shown, shown.startsWith("编辑晒宝\n发布\n新入手的糯种手镯\n关联订单\n>\n订单编号:1\n"));

		for (int i = 0; i < 3; i++) {
			addPicture(show);
		}
		Harness.click(show, R.id.image1);
		Steps.tap(Steps.dialog(), "设为封面");
		Harness.click(show, R.id.image);
		Steps.tap(Steps.dialog(), "删除图片");
		addPicture(show);
		// getVisibility gives 0 for VISIBLE and 8 for GONE, one value per slot from image to
		// image9; image9 is the add button.
		assertEquals("8 0 0 0 8 8 8 8 8 0", slots(show));
		for (int i = 0; i < 5; i++) {
			addPicture(show);
		}
		// With every slot filled the add button goes, and comes back when one is freed.
		assertEquals("8 0 0 0 0 0 0 0 0 8", slots(show));
		Harness.click(show, R.id.image8);
		Steps.tap(Steps.dialog(), "删除图片");
		assertEquals("8 0 0 0 0 0 0 0 8 0", slots(show));

		Harness.click(show, R.id.title_right_relativelayout);
		// Publishing runs until the HUD reports success, then one more second lets the composer
		// finish.
		Harness.until(() -> "发布晒宝成功".equals(Steps.hud()));
		Harness.run(1000);
		assertTrue(show.isFinishing());
		JsonArray shows = Harness.server().state().list("shows");
		JsonObject posted = shows.get(shows.size() - 1).getAsJsonObject();
		// SendDemandTest.fields joins the named fields with spaces.
		assertEquals("1 新入手的糯种手镯 true 1", SendDemandTest.fields(posted, "uid", "introduction", "has_order", "order_id"));
		// The cover is the second added picture; then the first photo (the old cover) and the pictures after the deleted one.
		JsonArray images = posted.getAsJsonArray("images");
		assertEquals(8, images.size());
		JsonObject first = images.get(1).getAsJsonObject();
		// The tagged price of 2500 is stored as 250000, in cents.
		assertEquals("12 2 250000", SendDemandTest.fields(first, "material_id", "shape_id", "price"));
		assertEquals("[{\"x\":\"0.25\",\"y\":\"0.38\",\"text\":\"圈口56\"}]", posted.getAsJsonArray("image_tags").get(1).toString());
		// Image ids grow with upload order, so this pins the stored order against the order in
		// which the pictures were uploaded.
		assertTrue(id(images, 1) < id(images, 0) && id(images, 0) < id(images, 2) && id(images, 2) < id(images, 3));
	}

	@Test
	public void theTaggedPriceGoesInCentsABadOneIsRefusedAndANewCategoryDropsTheShape() throws Exception {
		Activity edit = pick(Harness.start(PanelHomeSendExhibition.class, new Intent()));
		RelativeLayout photo = (RelativeLayout) edit.findViewById(R.id.edit_rl_image);
		View category = photo.getChildAt(1).findViewById(R.id.textView);
		category.performClick();
		Steps.row(R.id.material, 0);
		Steps.row(R.id.sub, 1);
		photo.getChildAt(2).findViewById(R.id.textView).performClick();
		Steps.tap(Steps.dialog(), "手镯");
		// Picking a new category, material row 2, clears the chosen shape, which is why the shape
		// field below is empty between two spaces.
		category.performClick();
		Steps.row(R.id.material, 2);
		EditText price = (EditText) photo.getChildAt(3).findViewById(R.id.edit);
		// A non-numeric price stops 完成 with a HUD message and no upload.
		price.setText("25#");
		Harness.click(edit, R.id.edit_success);
		assertEquals("您输入的价格有误", Steps.hud());
		// 2500.5 yuan becomes 250050 cents.
		price.setText("2500.5");
		Activity show = finishTagging(edit);
		// The entity passed to the composer is serialized with GsonUtils and parsed back so its
		// fields can be read by name.
		JsonObject entity = JsonParser.parseString(
				GsonUtils.getInstance().objectToJsonStr(show.getIntent().getSerializableExtra("SendShowEntity"))).getAsJsonObject();
		assertEquals("3  250050", SendDemandTest.fields(entity, "material", "shape", "price"));
	}

	@Test
	public void aRefusedUploadClosesTheWaitAndSaysWhy() throws Exception {
		Activity edit = pick(Harness.start(PanelHomeSendExhibition.class, new Intent()));
		// Every image upload from here fails with error 40001 and the given message.
		Harness.server().on("image/upload", req -> StubServer.fail(40001, "图片上传失败"));
		Harness.click(edit, R.id.edit_success);
		Harness.until(() -> "图片上传失败".equals(Harness.toast()));
		// The waiting dialog is closed after the failure and the editor stays open for another
		// try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}

	/** Picks a new photo from the album in PanelHomeSendExhibition; returns the tag editor it opens. */
	private static Activity pick(Activity picker) throws Exception {
		// The album button only records an intent; its result is delivered by hand below.
		Harness.click(picker, R.id.send_exhibition_album);
		Intent album = shadowOf(picker).getNextStartedActivity();
		Uri uri = Uri.parse("content://media/external/images/media/" + (++photos));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 600×800 RGB image encoded as PNG serves as the picked photo.
		ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Returning RESULT_OK with the Uri as data makes the picker open the tag editor.
		shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
		Activity edit = Harness.follow(picker);
		// 1.2 s of looper time lets the editor decode the photo and lay out its tags.
		Harness.run(1200);
		return edit;
	}

	/** Taps 完成 in the tag editor and waits for the upload; returns the screen it opens, if any. */
	private static Activity finishTagging(Activity edit) {
		// Only what the editor starts counts: the screens started before it are passed over.
		while (shadowOf(edit).getNextStartedActivity() != null) {
		}
		// The editor finishes once the upload completes, so finishing is what the wait polls.
		Harness.click(edit, R.id.edit_success);
		Harness.until(() -> edit.isFinishing());
		// peek leaves the intent queued for follow(); null means the editor started nothing and
		// only returned.
		Intent next = shadowOf(edit).peekNextStartedActivity();
		return next == null ? null : Harness.follow(edit);
	}

	/** The add button of the composer: a photo, its editor, and back to the composer. */
	private static void addPicture(Activity show) throws Exception {
		// image9 is the add button; it opens a picker marked isExistShow, whose editor returns to
		// the existing composer instead of starting a new one.
		Harness.click(show, R.id.image9);
		Activity picker = Harness.follow(show);
		assertTrue(picker.getIntent().getBooleanExtra("isExistShow", false));
		assertEquals(null, finishTagging(pick(picker)));
		// Steps.back brings the composer to the front again.
		Steps.back(show);
	}

	/** The visibility of the composer's ten picture slots. */
	private static String slots(Activity show) {
		StringBuilder out = new StringBuilder();
		int[] ids = {R.id.image, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6,
				R.id.image7, R.id.image8, R.id.image9};
		// Values are joined by single spaces, with none before the first.
		for (int id : ids) {
			out.append(out.length() == 0 ? "" : " ").append(show.findViewById(id).getVisibility());
		}
		return out.toString();
	}

	/**
	 * Ids are stored as strings and parsed so their order can be compared as numbers.
	 */
	private static int id(JsonArray images, int i) {
		return Integer.parseInt(images.get(i).getAsJsonObject().get("id").getAsString());
	}

	/** A finger holds the photo at (x, y) until the editor adds a text tag there; returns the tag. */
	private static View longPress(RelativeLayout photo, float x, float y) {
		// The child count before the press finds the new tag, which is appended at that index.
		int before = photo.getChildCount();
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 800 ms held down, in looper time, is long enough for the editor's long-press handling.
		Harness.run(800);
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
		// The finger is lifted for a moment before it presses again.
		Harness.run(200);
		// Exactly one tag is added per long press.
		assertEquals(before + 1, photo.getChildCount());
		return photo.getChildAt(before);
	}

	/** A finger drags the tag to (x, y) of the photo. */
	private static void drag(RelativeLayout photo, View tag, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The press lands 5 pixels inside the tag's top-left, so the photo routes the move to that
		// tag.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tag.getX() + 5, tag.getY() + 5, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, y, 0));
		// The tag ends 100 pixels left of and above the finger; for (180, 260) it sits at
		// 80.0,160.0.
		assertEquals((x - 100) + "," + (y - 100), tag.getX() + "," + tag.getY());
	}
}
