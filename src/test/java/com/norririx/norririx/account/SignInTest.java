/*
 * Robolectric tests of the sign-in flows against a StubServer that Harness.server() resets before
 * each test. They cover password login with its local and server refusals, sign-up with an SMS
 * code and then the profile page, password reset, Weibo and QQ login, a forced re-login on a
 * rejected token, and chat login following the app login. Results come back off the main thread,
 * so the tests wait for them with Harness.until, then check both SettingService and the server's
 * State. The private helpers open screens, fill fields, read the last dialog and wait for toasts,
 * logins and SMS codes.
 */
package com.norririx.norririx.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.norririx.norririx.Harness;
import com.norririx.norririx.MainActivity;
import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelIntro;
import com.norririx.norririx.panel.PanelLogin;
import com.norririx.norririx.panel.PanelSignup;
import com.norririx.norririx.panel.PanelSignupAgreement;
import com.norririx.norririx.panel.PanelUserPerfectInformation;
import com.norririx.norririx.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in: password login, sign-up with SMS code and profile, password reset, Weibo/QQ, forced re-login, chat login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Set before every test; the tests read its State for users, codes, images and clocks, and
	 * replace its handlers with on().
	 */
	private StubServer server;

	@Before
	public void server() {
		server = Harness.server();
	}

	@Test
	public void logInWithMobileAndPassword() {
		// openLogin reaches the login screen the way a logged-out user does, from PanelHome.
		Activity login = openLogin();
		assertTrue(Harness.texts(login).contains("登录"));
		// The first two submits are refused on the device, so their toasts are read at once: a
		// ten-digit mobile, then a five-character password. The third reaches the server and has
		// to be awaited.
		submit(login, "1380000000", "123456");
		assertEquals("请填写正确的手机号", Harness.toast());
		submit(login, "13800000000", "12345");
		assertEquals("请输入正确的密码", Harness.toast());
		submit(login, "13800000000", "654321");
		awaitToast("密码错误");
		// After a refused password the button shows its normal text again and the screen stays
		// open for another try.
		assertEquals("登录", ((Button) login.findViewById(R.id.login_btn_login)).getText().toString());
		assertFalse(login.isFinishing());

		submit(login, "13800000000", "123456");
		awaitLogin(login);
		assertEquals("登录成功", Harness.toast());
		assertTrue(login.isFinishing());
		SettingService settings = SettingService.getInstance(login);
		assertEquals("诺诺", settings.getNickName());
		// The saved uid and token must name a user the server actually holds.
		assertNotNull(server.state().user(session(settings)));
	}

	@Test
	public void aLoginKeepsTheGuideSeenSoTheNextStartGoesHome() {
		Activity guide = Harness.start(PanelIntro.class, new Intent());
		((ViewPager) guide.findViewById(R.id.intro_viewpager)).setCurrentItem(4, false);
		// The guide is passed before logging in; the login must not undo the record that it was
		// seen.
		Harness.click(guide, R.id.intro_btn_comment);
		Harness.login();
		Activity again = Harness.start(MainActivity.class, new Intent());
		Harness.run(2200);
		assertEquals(PanelHome.class, Harness.follow(again).getClass());
	}

	@Test
	public void signUpWithAnSmsCodeThenCompleteTheProfile() {
		String mobile = newMobile();
		Activity login = openLogin();
		Harness.click(login, R.id.login_btn_signup);
		Activity signup = Harness.follow(login);
		assertTrue(Harness.texts(signup).contains("注册"));
		type(signup, R.id.signup_et_phone, mobile);
		Harness.click(signup, R.id.signup_btn_code);
		// The server stores each code it sends, so the test reads the code there instead of from
		// an SMS.
		String code = awaitCode(mobile);
		assertFalse(signup.isFinishing());
		Button send = (Button) signup.findViewById(R.id.signup_btn_code);
		// Straight after sending, the button counts down from 60 and ignores clicks.
		assertEquals("重试（60）", send.getText().toString());
		assertFalse(send.isClickable());
		// The sleep advances the wall clock, which the countdown reads, and run lets the posted
		// tick fire; after one second of each clock the text reads 59 or 58, depending on where
		// the tick falls.
		pause(1000);
		Harness.run(1000);
		assertTrue(send.getText().toString().matches("重试（5[89]）"));

		// The agreement opens over the sign-up form, and the form is then filled on the same
		// signup activity underneath.
		Harness.click(signup, R.id.signup_tv_agreement);
		Activity agreement = Harness.follow(signup);
		assertEquals(PanelSignupAgreement.class, agreement.getClass());
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl().contains("page/agreement?t="));

		type(signup, R.id.signup_et_code, code);
		type(signup, R.id.signup_et_password, "abc123");
		type(signup, R.id.signup_et_repassword, "abc123");
		Harness.click(signup, R.id.signup_btn_commit);
		awaitLogin(signup);
		// Commit logs in first and opens the profile page slightly later, hence the 300 ms before
		// following.
		Harness.run(300);
		assertTrue(signup.isFinishing());
		Activity perfect = Harness.follow(signup);
		assertEquals(PanelUserPerfectInformation.class, perfect.getClass());
		// The default nickname is a fixed prefix plus the last four digits of the mobile, so
		// 13912345678 ends in 5678.
		String nickname = "用户" + mobile.substring(7);
		assertEquals(nickname, ((EditText) perfect.findViewById(R.id.user_et_nickname)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Harness.click(perfect, R.id.perfect_btn_head);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(Harness.texts(menu.getWindow().getDecorView()).contains("更换头像"));
		clickText(menu.getWindow().getDecorView(), "从相册中选择");
		// Each step of the picture flow is answered by hand: the gallery pick with a media content
		// URI, then the crop with a 300 by 300 bitmap in the "data" extra.
		ShadowActivity.IntentForResult pick = shadowOf(perfect).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(perfect).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(perfect).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		final Bitmap head = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.RED);
		shadowOf(perfect).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
		final ImageView shown = (ImageView) perfect.findViewById(R.id.perfect_btn_head);
		// The check is by identity, so the shown drawable must wrap the very bitmap the crop
		// returned; the progress bar must also be gone once the upload ends.
		Harness.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) shown.getDrawable()).getBitmap() == head;
			}
		});
		assertEquals(View.GONE, perfect.findViewById(R.id.ProgressBar01).getVisibility());

		type(perfect, R.id.user_et_nickname, "小诺");
		Harness.click(perfect, R.id.perfect_btn_commit);
		awaitToast("操作成功");
		assertTrue(perfect.isFinishing());
		SettingService settings = SettingService.getInstance(perfect);
		assertTrue(settings.getLoginState());
		assertEquals("小诺", settings.getNickName());
		JsonObject user = server.state().user(session(settings));
		assertEquals(mobile, user.get("mobile").getAsString());
		assertEquals("小诺", user.get("nickname").getAsString());
		// The avatar name the server saved must point to stored image bytes, and the locally saved
		// avatar URL must end with that name.
		assertTrue(server.state().image(user.get("avatar").getAsString()).length > 0);
		assertTrue(settings.getAvatar().endsWith(user.get("avatar").getAsString()));
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithIt() {
		// newUser writes an account straight into server state, so the reset has a known password
		// to replace.
		String mobile = newUser("123456");
		Activity login = openLogin();
		Harness.click(login, R.id.login_btn_forget_password);
		Activity reset = Harness.follow(login);
		assertTrue(Harness.texts(reset).contains("忘记密码"));
		// The reset screen reuses the sign-up ids but must not show the agreement text.
		assertFalse(Harness.texts(reset).contains("用户协议"));
		type(reset, R.id.signup_et_phone, mobile);
		Harness.click(reset, R.id.signup_btn_code);
		type(reset, R.id.signup_et_code, awaitCode(mobile));
		type(reset, R.id.signup_et_password, "654321");
		type(reset, R.id.signup_et_repassword, "654321");
		Harness.click(reset, R.id.signup_btn_commit);
		// A successful reset closes the screen, and its result dialog is read afterwards through
		// hud().
		Harness.until(finishing(reset));
		assertEquals("重置密码成功", hud());

		Activity again = Harness.start(PanelLogin.class, new Intent());
		// The old password must now be refused and the new one accepted.
		submit(again, mobile, "123456");
		awaitToast("密码错误");
		submit(again, mobile, "654321");
		awaitToast("登录成功");
		assertTrue(again.isFinishing());
		assertEquals(mobile, SettingService.getInstance(again).getMobile());
	}

	@Test
	public void logInWithWeiboThenWithQq() {
		Activity login = openLogin();
		Harness.click(login, R.id.login_btn_weibo);
		awaitLogin(login);
		assertEquals("登陆成功", Harness.toast());
		assertTrue(login.isFinishing());
		SettingService settings = SettingService.getInstance(login);
		// The Weibo login reaches the server with an openid starting with "wb_", and the nickname
		// saved locally is the server's.
		JsonObject weibo = server.state().user(session(settings));
		assertTrue(weibo.get("weibo_openid").getAsString().startsWith("wb_"));
		assertEquals(weibo.get("nickname").getAsString(), settings.getNickName());

		Activity qq = Harness.start(PanelLogin.class, new Intent());
		Harness.click(qq, R.id.login_btn_qq);
		Harness.until(finishing(qq));
		assertEquals("登陆成功", Harness.toast());
		// session() reads the same SettingService again, which now holds the QQ user's uid and
		// token.
		JsonObject user = server.state().user(session(settings));
		assertTrue(user.has("qq_openid"));
		assertTrue(settings.getNickName().startsWith("QQ用户"));
		assertEquals(user.get("chat_username").getAsString(), settings.getChatUsername());
	}

	@Test
	public void aWeiboLoginReplyWithoutTheUserSaysItFailed() {
		// The reply reports success but carries an empty object, so it has no user; the screen
		// must show the failure toast and stay logged out.
		server.on("user/third_login", req -> StubServer.ok(new JsonObject()));
		Activity login = openLogin();
		Harness.click(login, R.id.login_btn_weibo);
		awaitToast("登陆失败, 请重试");
		assertFalse(SettingService.getInstance(login).getLoginState());
	}

	@Test
	public void leavingTheSignupPageStopsItsSmsWatch() {
		// The extra "signup" set to 1 opens the sign-up variant, which registers one observer on
		// the SMS URI; destroying the screen must remove it.
		ActivityController<PanelSignup> page = Robolectric.buildActivity(PanelSignup.class,
				new Intent().putExtra("signup", 1)).setup();
		Uri sms = Uri.parse("content://sms/");
		assertEquals(1, shadowOf(page.get().getContentResolver()).getContentObservers(sms).size());
		page.pause().stop().destroy();
		assertEquals(0, shadowOf(page.get().getContentResolver()).getContentObservers(sms).size());
	}

	@Test
	public void aRefusedProfilePictureSaysSoAndFreesTheProfilePage() {
		Harness.login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The upload is refused with code 40001. The server's message must be toasted, the
		// progress bar hidden, and the profile must still be committable.
		server.on("image/upload", req -> StubServer.fail(40001, "图片未保存"));
		Activity perfect = Harness.start(PanelUserPerfectInformation.class, new Intent());
		Harness.click(perfect, R.id.perfect_btn_head);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择");
		ShadowActivity.IntentForResult pick = shadowOf(perfect).getNextStartedActivityForResult();
		shadowOf(perfect).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(perfect).getNextStartedActivityForResult();
		shadowOf(perfect).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		awaitToast("图片未保存");
		assertEquals(View.GONE, perfect.findViewById(R.id.ProgressBar01).getVisibility());
		Harness.click(perfect, R.id.perfect_btn_commit);
		awaitToast("操作成功");
		assertTrue(perfect.isFinishing());
	}

	@Test
	public void anExpiredSessionLogsOutAndOpensTheLoginScreen() {
		Harness.login();
		final Activity top = Harness.start(PanelUserPerfectInformation.class, new Intent());
		assertTrue(EMChatManager.getInstance().isConnected());
		// The server holds no such token, so the next request, the commit, comes back expired. The
		// app then logs out, disconnects chat and opens PanelLogin with backHome set.
		SettingService.getInstance(top).setToken("0123456789abcdef");
		Harness.click(top, R.id.perfect_btn_commit);
		Harness.until(new Callable<Boolean>() {
			public Boolean call() {
				return !SettingService.getInstance(top).getLoginState();
			}
		});
		assertEquals("登录已过期，请重新登录", Harness.toast());
		assertFalse(EMChatManager.getInstance().isConnected());
		Activity login = Harness.follow(top);
		assertEquals(PanelLogin.class, login.getClass());
		assertTrue(login.getIntent().getBooleanExtra("backHome", false));
		submit(login, "13800000000", "123456");
		awaitLogin(login);
		assertTrue(login.isFinishing());
	}

	@Test
	public void chatFollowsTheAppLoginAtEachScreenStart() {
		// Chat is logged in by hand as another user; the callbacks stay empty because only the
		// later connection state is checked.
		EMChatManager.getInstance().login("nrx_2", "9d8e7f60", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		Harness.start(PanelHome.class, new Intent());
		// Starting a screen while the app is logged out must close that chat session, and starting
		// one after Harness.login must connect as the logged-in user.
		assertFalse(EMChatManager.getInstance().isConnected());
		Harness.login();
		Harness.start(PanelHome.class, new Intent());
		assertTrue(EMChatManager.getInstance().isConnected());
		assertEquals("nrx_1", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void theServerKeepsSixtySecondsBetweenCodesAndRefusesARegisteredMobile() {
		Activity signup = openSignup();
		// This mobile is registered in the seeded state, so the server refuses the code and the
		// button keeps its first text and stays clickable.
		type(signup, R.id.signup_et_phone, "13800000001");
		Harness.click(signup, R.id.signup_btn_code);
		Harness.until(hudShows("该手机号已注册"));
		Button send = (Button) signup.findViewById(R.id.signup_btn_code);
		assertEquals("获取验证码", send.getText().toString());
		assertTrue(send.isClickable());

		String mobile = newMobile();
		type(signup, R.id.signup_et_phone, mobile);
		Harness.click(signup, R.id.signup_btn_code);
		awaitCode(mobile);
		// The send time is kept so the last step can prove that a second code was really sent.
		long sentAt = server.state().smsSentAt(mobile);
		Harness.click(signup, R.id.title_left_relativelayout);
		assertTrue(signup.isFinishing());

		Activity again = openSignup();
		type(again, R.id.signup_et_phone, mobile);
		Harness.click(again, R.id.signup_btn_code);
		// A new sign-up screen asking again within 60 s is refused. After the alert's negative
		// button is pressed, the button shows a countdown anyway.
		Harness.until(hudShows("验证码已发送，请60秒后再试"));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.run(300);
		assertTrue(((Button) again.findViewById(R.id.signup_btn_code)).getText().toString().startsWith("重试（"));

		// Moving the server clock on by 60 s lets a third screen's request through, and the send
		// time must grow.
		server.state().advance(60);
		Activity later = openSignup();
		type(later, R.id.signup_et_phone, mobile);
		Harness.click(later, R.id.signup_btn_code);
		Harness.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.state().smsSentAt(mobile) > sentAt;
			}
		});
	}

	@Test
	public void signUpRefusesUnequalPasswordsAndAWrongCode() {
		String mobile = newMobile();
		Activity signup = openSignup();
		type(signup, R.id.signup_et_phone, mobile);
		Harness.click(signup, R.id.signup_btn_code);
		String code = awaitCode(mobile);
		type(signup, R.id.signup_et_code, code);
		type(signup, R.id.signup_et_password, "abc123");
		type(signup, R.id.signup_et_repassword, "abc124");
		Harness.click(signup, R.id.signup_btn_commit);
		assertEquals("密码输入不一致", Harness.toast());

		// The wrong code is chosen so it can never equal the real one: "111111" when the real code
		// is "000000", otherwise "000000".
		type(signup, R.id.signup_et_code, code.equals("000000") ? "111111" : "000000");
		type(signup, R.id.signup_et_repassword, "abc123");
		Harness.click(signup, R.id.signup_btn_commit);
		awaitToast("验证码错误");
		assertFalse(signup.isFinishing());
		assertFalse(SettingService.getInstance(signup).getLoginState());
		// Neither mismatched passwords nor a wrong code may create a user for this mobile.
		assertEquals(null, server.state().find("users", "mobile", mobile));
	}

	private static Activity openLogin() {
		PanelHome home = Harness.start(PanelHome.class, new Intent());
		// The test must be logged out here, since the screen followed to is the one PanelHome
		// starts.
		assertFalse(Constant.isLoginState(home));
		return Harness.follow(home);
	}

	private static Activity openSignup() {
		Activity login = Harness.start(PanelLogin.class, new Intent());
		Harness.click(login, R.id.login_btn_signup);
		return Harness.follow(login);
	}

	private static Callable<Boolean> hudShows(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Before any dialog exists the latest dialog is null, which the first check
				// covers, so the condition simply stays false until one appears.
				return ShadowDialog.getLatestDialog() != null && hud().contains(text);
			}
		};
	}

	private static void submit(Activity login, String mobile, String password) {
		// setText replaces the field, so repeated submits on one screen start from clean fields.
		type(login, R.id.login_et_userphone, mobile);
		type(login, R.id.login_et_password, password);
		Harness.click(login, R.id.login_btn_login);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void awaitToast(final String text) {
		Harness.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(Harness.toast());
			}
		});
	}

	private static void awaitLogin(final Activity activity) {
		Harness.until(new Callable<Boolean>() {
			public Boolean call() {
				return SettingService.getInstance(activity).getLoginState();
			}
		});
	}

	private static Map<String, String> session(SettingService settings) {
		// Builds the uid and token pair that State.user looks a user up by.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", settings.getUserID());
		params.put("token", settings.getToken());
		return params;
	}

	private String newMobile() {
		// nextInt gives 0 to 99999999, padded to eight digits, which makes eleven digits in all;
		// for example 42 becomes 13900000042. The number is random, so a fresh mobile is unlikely
		// to be registered already.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** A registered user of the stand-in server with that password; returns the mobile. */
	private String newUser(String password) {
		State st = server.state();
		String mobile = newMobile();
		// The account is added under the state's own lock, which the tests take wherever they
		// touch the state.
		synchronized (st) {
			JsonObject user = new JsonObject();
			String uid = st.nextId("user");
			user.addProperty("uid", uid);
			user.addProperty("mobile", mobile);
			// The password is stored hashed with State.md5, the form in which a later login with
			// it succeeds.
			user.addProperty("password", State.md5(password));
			user.addProperty("nickname", "忘记" + uid);
			user.addProperty("avatar", "avatar_default.png");
			user.addProperty("chat_username", "nrx_" + uid);
			user.addProperty("chat_password", "pw" + uid);
			st.list("users").add(user);
		}
		return mobile;
	}

	private String awaitCode(final String mobile) {
		Harness.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.state().smsCode(mobile) != null;
			}
		});
		// The code is read again after the wait, since the condition only checked that it is
		// non-null.
		return server.state().smsCode(mobile);
	}

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** The text of the dialog shown last (the screens' result HUD or an alert). */
	private static String hud() {
		// The text is trimmed so comparisons ignore leading and trailing whitespace.
		return Harness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim();
	}

	private static void clickText(View root, String text) {
		// Searches the tree depth first, clicking each TextView whose whole text matches and
		// running 300 ms after each click.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			Harness.run(300);
			return;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				clickText(group.getChildAt(i), text);
			}
		}
	}

	/** The code countdown reads the wall clock, which the looper's clock does not move. */
	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt is rethrown unchecked, so the helper needs no throws clause.
			throw new RuntimeException(e);
		}
	}
}
