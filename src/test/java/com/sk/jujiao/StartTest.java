package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.easemob.chat.EMChatManager;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BWelcome;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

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
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再点击一次退出到桌面", AppDriver.toast());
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

		// the chat service holds the account under another password: one retry, then the error on the screen
		App.bUser = null;
		EMChatManager.getInstance().logout();
		ReflectionHelpers.<Map<String, String>>getField(EMChatManager.getInstance(), "accounts").put("" + uid, "other");
		Activity welcome = AppDriver.start(BWelcome.class);
		AppDriver.waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "网络错误".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AppDriver.idle(1500);
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
