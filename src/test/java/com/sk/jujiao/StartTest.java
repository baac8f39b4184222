package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xf.b.activity.BHome;
import com.xf.b.activity.BWelcome;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J0: a first start loads the goods classes from the server and reaches BHome as a guest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartReachesHomeAsGuest() {
		AppDriver.guest();
		Activity welcome = AppDriver.start(BWelcome.class);
		Activity home = AppDriver.follow(welcome);
		assertEquals(BHome.class, home.getClass());
		assertTrue(App.bUser == null);
		AppDriver.idle(500);
		assertTrue(AppDriver.texts(home).contains("数码"));
	}
}
