package com.sk.jujiao;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.xf.b.activity.BHome;
import com.xf.b.activity.BWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app, with Robolectric as its host: the real BApplication and the launcher BWelcome, against
 * the server stand-in that is already listening. It follows the screens that BWelcome opens (BHome and its tabs)
 * and prints each screen's class and visible text, and saves a picture of it under target/screens.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false (with stubs/server/start running).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

	@Test
	public void run() throws Exception {
		// decoded once on the test's thread first: when the app's background image loaders were the first to
		// decode, the JVM at times aborted ("JniConstants: Class not found: java/nio/FloatBuffer")
		BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.b_user_head);
		Activity welcome = AppDriver.start(BWelcome.class);
		show(welcome, "BWelcome");
		Activity screen = AppDriver.follow(welcome);
		show(screen, screen.getClass().getSimpleName());
		if (screen instanceof BHome) {
			for (int tab = 1; tab < 5; tab++) {
				BHome.mBottomTabView.setCurrentItem(tab);
				AppDriver.idle(2000);
				show(screen, "BHome-tab" + tab);
			}
		}
	}

	private static void show(Activity a, String name) throws Exception {
		AppDriver.idle(1000);
		System.out.println("== " + a.getClass().getName() + " (" + name + ")");
		for (String text : AppDriver.texts(a)) {
			System.out.println("   " + text);
		}
		AppDriver.savePicture(a, name);
	}
}
