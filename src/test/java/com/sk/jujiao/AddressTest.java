package com.sk.jujiao;

import static com.sk.jujiao.AppDriver.follow;
import static com.sk.jujiao.AppDriver.http;
import static com.sk.jujiao.AppDriver.newPhone;
import static com.sk.jujiao.AppDriver.type;
import static com.sk.jujiao.Scene.click;
import static com.sk.jujiao.Scene.dialog;
import static com.sk.jujiao.Scene.press;
import static com.sk.jujiao.Scene.tap;
import static com.sk.jujiao.Scene.toast;
import static com.sk.jujiao.Scene.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: the shipping addresses of BMe's 收货地址, and the checks of BAddAddress. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * Starts home for the phone's user, switches to the 我 tab and opens whatever screen the
	 * address row starts.
	 */
	private static Activity addresses(String phone) {
		Activity home = Scene.home(phone);
		tap(home, "我");
		click(home, R.id.rlAddress);
		return follow(home);
	}

	/** Fills BAddAddress and saves it; returns the screen (finished when the server took it). */
	private static Activity fill(Activity add, String name, String phone, String where) {
		type(add, R.id.etName, name);
		type(add, R.id.etPhone, phone);
		type(add, R.id.etWhere, where);
		click(add, R.id.btnRight);
		return add;
	}

	/**
	 * The add screen finishes only once the save went through, so the list gets its result and is
	 * checked only after that.
	 */
	private static void saved(final Activity list, final Activity add, final String where) {
		AppDriver.waitUntil("saved", () -> add.isFinishing());
		AppDriver.returnResult(list, add);
		Scene.sees(list, where);
	}

	/**
	 * Reads the user's addresses straight from the server, so assertions check what was saved and
	 * not what the list draws.
	 */
	private static String stored(int uid) {
		return Market.list(http("GET", "address", "userId", "" + uid)).toString();
	}

	@Test
	public void j29AddSetDefaultChangeDeleteAndAtMostSix() {
		String a = newPhone();
		int ua = user(a, "张三");
		Activity list = addresses(a);
		click(list, R.id.btnRight);
		// A seven-digit phone is refused with a toast and the screen stays open, so the same
		// screen is filled again with a full number.
		Activity add = fill(follow(list), "李雷", "1380013", "海淀路1号");
		toast("输入正确的手机号");
		saved(list, fill(add, "李雷", "13800138000", "海淀路1号"), "海淀路1号");
		click(list, R.id.btnRight);
		add = follow(list);
		// Ticking the default box before saving makes the server store this second address as the
		// default one.
		click(add, R.id.cbDefualt);
		saved(list, fill(add, "韩梅梅", "13900139000", "中关村2号"), "中关村2号");
		assertTrue(stored(ua).contains("\"where\":\"中关村2号\",\"isDefault\":true"));

		tap(list, "海淀路1号");
		assertEquals("设为默认的收获地址?", dialog());
		press(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil("default", () -> stored(ua).contains("\"where\":\"海淀路1号\",\"isDefault\":true"));
		assertTrue(stored(ua).contains("\"where\":\"中关村2号\",\"isDefault\":false"));

		View row = Scene.scrollTo(list, "中关村2号");
		// The long-click listener sits on an ancestor of the text view, so the loop climbs parents
		// until it reaches a long-clickable view.
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		Market.hold(row);
		assertEquals("请选择", dialog());
		press(DialogInterface.BUTTON_POSITIVE);
		add = follow(list);
		type(add, R.id.etWhere, "中关村3号");
		click(add, R.id.btnRight);
		saved(list, add, "中关村3号");
		assertTrue(stored(ua).contains("中关村3号"));

		tap(list, "海淀路1号", true);
		press(DialogInterface.BUTTON_NEGATIVE);
		final Activity shown = list;
		AppDriver.waitUntil("deleted", () -> !AppDriver.texts(shown).contains("海淀路1号"));
		assertFalse(stored(ua).contains("海淀路1号"));

		// After the delete only the edited address is left, so these five posts bring the stored
		// count to six. A freshly opened list must load all six before the add button refuses.
		for (int i = 0; i < 5; i++) {
			http("POST", "address", "userId", "" + ua, "name", "n", "phone", "13800138000", "where", "w" + i, "isDefault", "false");
		}
		final Activity six = addresses(a);
		AppDriver.waitUntil("six", () -> ((android.widget.ListView) six.findViewById(R.id.lvAd)).getCount() == 6);
		click(six, R.id.btnRight);
		assertEquals("最多添加6个地址", dialog());
	}

	@Test
	public void addressChecksStopBeforeSending() {
		AppDriver.guest();
		Activity add = AppDriver.start(com.xf.b.activity.BAddAddress.class);
		// Each fill submits again on the same screen: a blank name, an empty phone, twelve digits
		// and a number starting with 2 each get their own toast, and the screen never finishes.
		fill(add, " ", "13800138000", "海淀路1号");
		toast("输入名字");
		fill(add, "李雷", "", "海淀路1号");
		toast("输入手机号");
		fill(add, "李雷", "138001380001", "海淀路1号");
		toast("输入正确的手机号");
		fill(add, "李雷", "23800138000", "海淀路1号");
		assertEquals("输入正确的手机号", AppDriver.toast());
		fill(add, "李雷", "13800138000", " ");
		toast("输入收货地址");
		assertFalse(add.isFinishing());
	}
}
