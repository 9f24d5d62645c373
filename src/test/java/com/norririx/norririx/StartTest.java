/*
 * Robolectric tests of app start-up, each beginning with a fresh server from Harness.server(). A
 * first start runs the splash (MainActivity) into the PanelIntro guide and then PanelHome, while a
 * later start goes straight to PanelHome. The tests also check PanelHome's three tabs, and that a
 * guide which is recreated and then destroyed leaves behind neither request threads nor entries in
 * BaseApplication.actList. The last test makes the express-company request fail and expects the
 * failure toast.
 */
package com.norririx.norririx;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.volley.toolbox.Volley;
import com.norririx.norririx.base.BaseApplication;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelIntro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start: the splash, the guide on a first start, the home screen and its three parts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		Harness.server();
	}

	@Test
	public void firstStartShowsTheGuideThenHomeAndALaterStartGoesHome() {
		Activity splash = Harness.start(MainActivity.class, new Intent());
		// The splash has stored a screen width by the time it is created.
		assertTrue(SettingService.getInstance(splash).getScreenWidth() > 0);
		// At 1500 ms of looper time the splash is still up; only after a further 700 ms has it
		// started the guide.
		Harness.run(1500);
		assertTrue(!splash.isFinishing());
		Harness.run(700);
		Activity guide = Harness.follow(splash);
		assertEquals(PanelIntro.class, guide.getClass());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.intro_viewpager);
		assertEquals(5, pages.getAdapter().getCount());
		// Position 4 is the last of the five pages, and the button is clicked there.
		pages.setCurrentItem(4, false);
		Harness.run(300);
		Harness.click(guide, R.id.intro_btn_comment);
		assertEquals(PanelHome.class, Harness.follow(guide).getClass());

		// This is a second start in the same process, so the guide counts as seen and the splash
		// goes to PanelHome after its 2200 ms.
		Activity again = Harness.start(MainActivity.class, new Intent());
		Harness.run(2200);
		assertEquals(PanelHome.class, Harness.follow(again).getClass());
	}

	@Test
	public void homeShowsTheCircleTheMessagesAndTheUserCentre() {
		PanelHome home = Harness.start(PanelHome.class, new Intent());
		assertTrue(Harness.texts(home).contains("买家秀"));
		home.showTab(1);
		assertTrue(Harness.texts(home).contains("推荐宝贝"));
		home.showTab(2);
		assertTrue(Harness.texts(home).contains("我的订单"));
	}

	@Test
	public void aScreenTurnedAndClosedLeavesNoRequestThreadsNorListEntryBehind() {
		// The thread count is taken before the guide exists, so the wait compares against this
		// baseline rather than against zero.
		final int threads = Harness.requestThreads();
		ActivityController<PanelIntro> guide = Robolectric.buildActivity(PanelIntro.class).setup();
		Activity first = guide.get();
		// recreate gives a second activity instance, and both instances must be gone from actList
		// once the controller destroys the last one.
		guide.recreate();
		Activity second = guide.get();
		guide.pause().stop().destroy();
		Harness.until(() -> Harness.requestThreads() == threads);
		assertTrue(!BaseApplication.actList.contains(first) && !BaseApplication.actList.contains(second));
	}

	@Test
	public void theExpressCompaniesFailingAfterTheSplashIsGoneSaySo() {
		Harness.server().on("order/express_names", req -> {
			throw new IllegalStateException("down");
		});
		// The request is given a bare ContextWrapper rather than a screen, and a collection is
		// requested before the reply, yet the failure must still reach the user as a toast.
		DataStorageManager.getInstance().setExpressInfo(Volley.newRequestQueue(RuntimeEnvironment.getApplication()),
				new ContextWrapper(RuntimeEnvironment.getApplication()));
		System.gc();
		Harness.until(() -> "网络连接失败, 请重试!".equals(Harness.toast()));
	}
}
