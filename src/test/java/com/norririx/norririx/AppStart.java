package com.norririx.norririx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.norririx.norririx.panel.PanelHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app from MainActivity on Robolectric against the stand-in
 * server, prints each screen it reaches (class and visible texts) and saves it as a PNG under
 * target/screens. Its name keeps it out of the test run; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private int shot;

	@Test
	public void start() throws Exception {
		System.out.println("server: " + Harness.server().base());
		Activity splash = Harness.start(MainActivity.class, new Intent());
		show(splash);
		// Looper time for the splash screen to start the next one; follow() fails if it has not.
		Harness.run(2200);
		Activity guide = Harness.follow(splash);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.intro_viewpager);
		// Each guide page is shown and saved in turn.
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			pages.setCurrentItem(i, false);
			Harness.run(300);
			show(guide);
		}
		Harness.click(guide, R.id.intro_btn_comment);
		PanelHome home = (PanelHome) Harness.follow(guide);
		Harness.run(1500);
		show(home);
		home.showTab(1);
		Harness.run(1000);
		show(home);
		home.showTab(2);
		Harness.run(500);
		show(home);
	}

	private void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("=== " + name);
		System.out.print(Harness.texts(activity));
		// shot numbers the files in the order the screens were reached, e.g. 1-MainActivity.png.
		File png = new File("target/screens/" + (++shot) + "-" + name + ".png");
		Harness.screenshot(activity, png);
		System.out.println("--- saved " + png);
	}
}
