package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.easemob.chat.EMChatManager;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BWelcome;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J0: a first start loads the goods classes from the server and reaches BHome as a guest; after a login, the next
 * start logs the saved user (locInfo.json) in again.
 */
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

	@Test
	public void nextStartLogsSavedUserInAgain() {
		AppDriver.guest();
		String phone = AppDriver.newPhone();
		AccountTest.loggedInHome(phone);
		int uid = App.bUser.getUid();
		// a new start: nothing is left in memory but the saved file
		App.bUser = null;
		EMChatManager.getInstance().logout();
		AccountTest.home();
		assertEquals(uid, App.bUser.getUid());
		assertEquals(phone, App.bUser.getPhone());
		assertEquals("" + uid, EMChatManager.getInstance().getCurrentUser());
	}
}
