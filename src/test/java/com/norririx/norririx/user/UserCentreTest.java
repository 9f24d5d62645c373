/*
 * Robolectric tests drive the user tab of PanelHome and the screens it opens, against a StubServer
 * whose State each test seeds with a new user and reads back afterwards. A test logs in through
 * Harness, opens the tab with userTab, clicks views, and takes the activity each click starts with
 * Harness.follow. Because requests finish asynchronously, every check of server records or toasts
 * comes after Harness.run or Harness.until. The helpers build on one another: personal starts from
 * userTab, newAvatar from menu, and loggedIn asks the stub state directly whether a uid and token
 * still name a session.
 */
package com.norririx.norririx.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.Harness;
import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelMyExp;
import com.norririx.norririx.panel.PanelMyFavourite;
import com.norririx.norririx.panel.PanelMyShow;
import com.norririx.norririx.panel.PanelUserAbout;
import com.norririx.norririx.panel.PanelUserFlash;
import com.norririx.norririx.panel.PanelUserFunction;
import com.norririx.norririx.panel.PanelUserOrder;
import com.norririx.norririx.panel.PanelUserPersonal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user tab, the avatar, personal settings (nickname, password, log out), clear cache, about. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	/**
	 * Set before every test; st is the state the tests add users to and inspect after the app has
	 * written to it.
	 */
	private StubServer server;
	private State st;

	@Before
	public void server() {
		server = Harness.server();
		st = server.state();
	}

	@Test
	public void theUserTabShowsTheUserAndEachRowOpensItsScreen() {
		// newUser returns the uid; the display name checked below is "测试" followed by that uid,
		// and login uses the mobile number derived from it with password "123456".
		String uid = AddressTest.newUser(st);
		Harness.login(AddressTest.mobile(uid), "123456");
		PanelHome home = userTab();
		assertTrue(Harness.texts(home).contains("测试" + uid));
		// Each row pairs a view id on the user tab with the activity class its click must start.
		// getNextStartedActivity takes the intent off Robolectric's queue, so each assertion sees
		// only the intent of its own click.
		Object[][] rows = { { R.id.user_rl_order, PanelUserOrder.class }, { R.id.user_rl_favourite, PanelMyFavourite.class },
				{ R.id.user_rl_show, PanelMyShow.class }, { R.id.user_rl_favourite_experience, PanelMyExp.class },
				{ R.id.user_rl_quickbuy, PanelUserFlash.class }, { R.id.user_rl_usersetting, PanelUserPersonal.class },
				{ R.id.user_rl_function, PanelUserFunction.class }, { R.id.user_rl_about, PanelUserAbout.class } };
		for (Object[] row : rows) {
			home.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aNewAvatarFromTheCameraOrTheGalleryIsCroppedUploadedAndShown() throws Exception {
		// With storage mounted, both avatar paths run; the refused-avatar test shows that
		// unmounted storage stops the upload.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String uid = AddressTest.newUser(st);
		Harness.login(AddressTest.mobile(uid), "123456");
		PanelHome home = userTab();

		// Gallery path: the picked content URI must be passed unchanged to the next activity
		// started for result, the crop step.
		menu(home, "从相册中选择");
		ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(home).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture, shadowOf(home).getNextStartedActivityForResult().intent.getData());

		menu(home, "拍照");
		// Opening the menu showed main_fuzzy (asserted in menu); choosing an item must hide it
		// again.
		assertEquals(View.GONE, home.main_fuzzy.getVisibility());
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT. The test writes a 600x600 green
		// JPEG there itself and returns null data, so the app must read the photo from that path.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap shot = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(photo.getPath());
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(home).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result comes back as a 300x300 bitmap under "data", and that bitmap is what
		// gets uploaded.
		shadowOf(home).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Upload and profile update run after the result callback, so the success toast is awaited
		// before the server record is read.
		Harness.until(new Callable<Boolean>() {
			public Boolean call() {
				return "操作成功".equals(Harness.toast());
			}
		});
		String image = st.find("users", "uid", uid).get("avatar").getAsString();
		byte[] uploaded = st.image(image);
		// The stored bytes must begin 0xFF 0xD8, the JPEG start-of-image marker, so the bitmap was
		// JPEG-compressed before upload; the length test makes an empty upload fail the assertion.
		assertTrue(uploaded.length > 0 && (uploaded[0] & 0xff) == 0xff && (uploaded[1] & 0xff) == 0xd8);
		// The saved avatar setting must equal the server's public URL for the stored image name.
		assertEquals(server.img(image), SettingService.getInstance(home).getAvatar());
		assertEquals(View.GONE, home.findViewById(R.id.ProgressBar01).getVisibility());
	}

	@Test
	public void aRefusedOrUnsavedAvatarLeavesTheAvatarFreeToChangeAgain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String uid = AddressTest.newUser(st);
		Harness.login(AddressTest.mobile(uid), "123456");
		PanelHome home = userTab();
		// First round: the profile update is refused, so the avatar field keeps its old value even
		// though the image itself uploads.
		server.on("user/update_profile", req -> StubServer.fail(40001, "资料未更新"));
		newAvatar(home);
		Harness.until(() -> "资料未更新".equals(Harness.toast()));
		// A one-element array lets the lambda count calls, since a captured local int cannot be
		// changed.
		final int[] uploads = { 0 };
		server.on("image/upload", req -> {
			uploads[0]++;
			return StubServer.fail(40001, "图片未保存");
		});
		// Second round: the upload fails. Because menu asserts main_fuzzy is visible each time,
		// the repeated rounds also prove the avatar menu still opens after a failure.
		newAvatar(home);
		Harness.until(() -> "图片未保存".equals(Harness.toast()));
		assertEquals(View.GONE, home.findViewById(R.id.ProgressBar01).getVisibility());
		// Third round with storage unmounted: after 500 ms the upload count must still be 1, so
		// this round sent nothing, and the avatar stays "avatar_default.png".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		newAvatar(home);
		Harness.run(500);
		assertEquals(1, uploads[0]);
		assertEquals("avatar_default.png", st.find("users", "uid", uid).get("avatar").getAsString());
	}

	@Test
	public void theNicknameChangesOnlyToANewNonBlankNameAndAFailureSaysSo() {
		String uid = AddressTest.newUser(st);
		Harness.login(AddressTest.mobile(uid), "123456");
		Activity personal = personal();
		assertTrue(Harness.texts(personal).contains(AddressTest.mobile(uid)));
		Harness.click(personal, R.id.setting_rl_nickname);
		Activity modify = Harness.follow(personal);
		EditText name = (EditText) modify.findViewById(R.id.modify_et_nickname);
		assertEquals("测试" + uid, name.getText().toString());
		// The unchanged name and a whitespace-only name give different hint texts, read from the
		// dialog with hud.
		Harness.click(modify, R.id.modify_btn_commit);
		assertEquals("请输入新的昵称", hud());
		name.setText("   ");
		Harness.click(modify, R.id.modify_btn_commit);
		assertEquals("昵称不能为空", hud());

		name.setText("翡翠迷");
		Harness.click(modify, R.id.modify_btn_commit);
		// After 500 ms the server holds the new name, the edit screen is finishing, and a newly
		// started user tab shows it.
		Harness.run(500);
		assertEquals("翡翠迷", st.find("users", "uid", uid).get("nickname").getAsString());
		assertTrue(modify.isFinishing());
		assertTrue(Harness.texts(userTab()).contains("翡翠迷"));

		Activity again = personal();
		Harness.click(again, R.id.setting_rl_nickname);
		Activity modify2 = Harness.follow(again);
		// Ending the session on the server makes this commit fail; the app must show "操作失败" and
		// the stored name must stay "翡翠迷".
		st.logout(SettingService.getInstance(modify2).getToken());
		((EditText) modify2.findViewById(R.id.modify_et_nickname)).setText("玉石控");
		Harness.click(modify2, R.id.modify_btn_commit);
		Harness.run(500);
		assertEquals("操作失败", hud());
		assertEquals("翡翠迷", st.find("users", "uid", uid).get("nickname").getAsString());
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldOneAndTwoEqualNewOnes() {
		String uid = AddressTest.newUser(st);
		Harness.login(AddressTest.mobile(uid), "123456");
		Activity personal = personal();
		Harness.click(personal, R.id.setting_rl_revisepassword);
		Activity modify = Harness.follow(personal);
		// Kept so the test can show that a successful change issues a different token and ends the
		// old session.
		String oldToken = SettingService.getInstance(modify).getToken();

		// Three refusals in turn (mismatched confirmation, new equal to old, wrong old password);
		// the stored hash must still be md5 of "123456" after all three.
		assertEquals("密码输入不一致", changePassword(modify, "123456", "abcdef", "abcdeg"));
		assertEquals("新密码不可与老密码一致!", changePassword(modify, "123456", "123456", "123456"));
		assertEquals("原密码错误", changePassword(modify, "654321", "abcdef", "abcdef"));
		assertEquals(State.md5("123456"), st.find("users", "uid", uid).get("password").getAsString());

		assertEquals("操作成功", changePassword(modify, "123456", "abcdef", "abcdef"));
		assertTrue(modify.isFinishing());
		assertEquals(State.md5("abcdef"), st.find("users", "uid", uid).get("password").getAsString());
		String newToken = SettingService.getInstance(modify).getToken();
		assertFalse(newToken.equals(oldToken));
		assertFalse(loggedIn(uid, oldToken));
		assertTrue(loggedIn(uid, newToken));
	}

	@Test
	public void logOutEndsTheSessionAndTheChatAndHomeShowsNoUser() {
		String uid = AddressTest.newUser(st);
		Harness.login(AddressTest.mobile(uid), "123456");
		// Read before logout so the server-side session can be checked once it has ended.
		String token = SettingService.getInstance(userTab()).getToken();
		Activity personal = personal();
		assertTrue(EMChatManager.getInstance().isConnected());
		Harness.click(personal, R.id.setting_btn_exitlogin);
		Harness.run(500);
		assertEquals("注销登录", Harness.toast());
		assertFalse(loggedIn(uid, token));
		assertFalse(EMChatManager.getInstance().isConnected());
		assertFalse(SettingService.getInstance(personal).getLoginState());
		// Log out starts PanelHome; on tab 2 the name field must be empty and the old display name
		// absent.
		Activity home = Harness.follow(personal);
		assertEquals(PanelHome.class, home.getClass());
		((PanelHome) home).showTab(2);
		assertEquals("", ((TextView) home.findViewById(R.id.user_tv_username)).getText().toString());
		assertFalse(Harness.texts(home).contains("测试" + uid));
	}

	@Test
	public void logOutDropsTheLastUsersPendingOrderBadge() {
		String uid = AddressTest.newUser(st);
		Harness.login(AddressTest.mobile(uid), "123456");
		// The badge count is set directly to 1; logout must hide the badge rather than leave the
		// old user's count.
		SettingService.getInstance(RuntimeEnvironment.getApplication()).setOrderNoPay(1);
		assertEquals("1", ((TextView) userTab().findViewById(R.id.user_tv_no_treatment_size)).getText().toString());
		Activity personal = personal();
		Harness.click(personal, R.id.setting_btn_exitlogin);
		// Waits on the login flag instead of a fixed delay, because the badge is checked only
		// after logout completes.
		Harness.until(() -> !SettingService.getInstance(personal).getLoginState());
		assertEquals(View.GONE, userTab().findViewById(R.id.user_tv_no_treatment_size).getVisibility());
	}

	@Test
	public void clearingTheCacheEmptiesTheCacheDirectory() throws Exception {
		PanelHome home = userTab();
		Harness.click(home, R.id.user_rl_function);
		Activity function = Harness.follow(home);
		// A file placed in the cache directory must be gone after the cache row is clicked and the
		// success dialog shows.
		File cached = new File(function.getCacheDir(), "picture.tmp");
		assertTrue(cached.createNewFile());
		Harness.click(function, R.id.function_rl_cache);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Harness.texts(done.getWindow().getDecorView()).contains("清除成功"));
		assertFalse(cached.exists());
	}

	@Test
	public void aCacheThatCannotBeClearedSaysSoAndFreesTheScreen() throws Exception {
		// LockedCache is started directly so its deleteDir override is the one the cache row
		// calls.
		Activity function = Harness.start(LockedCache.class, new Intent());
		assertTrue(new File(function.getCacheDir(), "locked.tmp").createNewFile());
		Harness.click(function, R.id.function_rl_cache);
		// After a failed clear, the progress indicator must be gone and the dialog must say
		// "清除失败".
		assertFalse(Harness.progressShown());
		assertTrue(Harness.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("清除失败"));
	}

	/** The function screen with a cached file that cannot be deleted. */
	public static class LockedCache extends PanelUserFunction {
		/**
		 * For "locked.tmp" the && short-circuits: false is returned and super.deleteDir is never
		 * called, so the file stays; any other file is deleted by the parent method.
		 */
		@Override
		public boolean deleteDir(File file) {
			return !file.getName().equals("locked.tmp") && super.deleteDir(file);
		}
	}

	@Test
	public void aboutOpensTheHelpPageAndTheAboutPage() throws Exception {
		PanelHome home = userTab();
		Harness.click(home, R.id.user_rl_about);
		Activity about = Harness.follow(home);
		// pages[i] holds the title and base URL for rows[i], so the two arrays must stay in the
		// same order.
		String[][] pages = { { "使用帮助", GlobalParams.HELP_URL }, { "关于我们", GlobalParams.ABOUT_ME_URL } };
		int[] rows = { R.id.about_rl_help, R.id.about_rl_me };
		for (int i = 0; i < rows.length; i++) {
			Harness.click(about, rows[i]);
			Activity page = Harness.follow(about);
			assertTrue(Harness.texts(page).contains(pages[i][0]));
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			// The loaded URL is the base URL followed by a "?t=" query; the page is then fetched
			// and must carry the title in an h3.
			assertTrue(url.startsWith(pages[i][1] + "?t="));
			InputStream in = new URL(url).openStream();
			// The "\\A" delimiter matches only at input start, so next() returns the whole stream
			// as one token.
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			assertTrue(html.contains("<h3>" + pages[i][0] + "</h3>"));
		}
	}

	/**
	 * Tab index 2 is the user tab in every test here.
	 */
	static PanelHome userTab() {
		PanelHome home = Harness.start(PanelHome.class, new Intent());
		home.showTab(2);
		return home;
	}

	static Activity personal() {
		PanelHome home = userTab();
		Harness.click(home, R.id.user_rl_usersetting);
		return Harness.follow(home);
	}

	/** Opens the avatar menu and taps the item with that text. */
	static void menu(PanelHome home, String item) {
		// Fails unless the overlay shows, then scans the item container of the latest dialog for
		// exact text. It clicks the first match and runs 100 ms so the click's work completes; if
		// no item matches, the AssertionError names the missing text.
		Harness.click(home, R.id.user_btn_head);
		assertEquals(View.VISIBLE, home.main_fuzzy.getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup items = (ViewGroup) dialog.findViewById(R.id.dialog_menu_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				Harness.run(100);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Picks a gallery picture for the avatar and hands its crop back to the user tab. */
	static void newAvatar(PanelHome home) {
		// Same gallery and crop steps as the full avatar test, without its checks, and with a
		// blank 300x300 bitmap as the crop result.
		menu(home, "从相册中选择");
		ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(home).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** The text of the last hint dialog (BaseSimpleActivity.showDialog). */
	static String hud() {
		// Reads dialog_text from the most recent AlertDialog, so it must be called right after the
		// action whose hint is wanted.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_text)).getText().toString();
	}

	static String changePassword(Activity modify, String old, String password, String again) {
		((EditText) modify.findViewById(R.id.modify_et_oldpw)).setText(old);
		((EditText) modify.findViewById(R.id.modify_et_newpw)).setText(password);
		((EditText) modify.findViewById(R.id.modify_et_renewpw)).setText(again);
		Harness.click(modify, R.id.modify_btn_commit);
		// Waits 300 ms and returns the latest toast, which is the server's answer or a local
		// validation message.
		Harness.run(300);
		return Harness.toast();
	}

	/**
	 * A non-null user means the pair is a live session; a null result or a StubServer.Fail both
	 * count as logged out.
	 */
	boolean loggedIn(String uid, String token) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		params.put("token", token);
		try {
			JsonObject user = st.user(params);
			return user != null;
		} catch (StubServer.Fail f) {
			return false;
		}
	}
}
