package com.sk.jujiao;

import static com.sk.jujiao.AppDriver.http;
import static com.sk.jujiao.Market.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.util.AbMd5;
import com.google.gson.JsonObject;
import com.xf.b.activity.BWelcome;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sets up what other jobs make (users, goods, sales, notes) through the server stand-in's own endpoints as the
 * app sends them, and taps through screens the way a person does.
 */
public class Scene {
	static final String PWD = "123456";
	private static long lastClick;

	/** A registered user named name; returns the uid. */
	static int user(String phone, String name) {
		AppDriver.registerUser(phone, PWD);
		int uid = list(http("GET", "UserLogin", "userName", phone, "password", AbMd5.MD5(PWD))).get("uid").getAsInt();
		http("PUT", "updateUser", "userId", "" + uid, "userName", name);
		return uid;
	}

	/** Goods published as BPubGoods sends them (class 手机, circle 中关村); returns the goodsId. */
	static int goods(int uid, String title, double money, String... imgUrl) {
		JsonObject g = new JsonObject();
		g.addProperty("userId", uid);
		g.addProperty("title", title);
		g.addProperty("des", title);
		g.addProperty("money", money);
		g.addProperty("classId", 21);
		g.addProperty("quanId", 1);
		g.addProperty("place", "北京,海淀区");
		g.add("imgUrl", new com.google.gson.Gson().toJsonTree(imgUrl));
		return list(http("POST", "PostSendGoods", "postjson", g.toString())).get("goodsId").getAsInt();
	}

	/** An order of the goods, paid through the notify URL that BWxPay gives; returns the orderId. */
	static int paid(int buyer, int goodsId) {
		JsonObject o = list(http("POST", "order", "userId", "" + buyer, "goodsId", "" + goodsId, "name", "王五",
				"phone", "13800000000", "address", "北京海淀", "place", "北京,海淀区", "noteMessage", ""));
		http("POST", "payFromWx/" + o.get("orderNum").getAsString(), "return_code", "SUCCESS");
		return o.get("orderId").getAsInt();
	}

	/** A whole sale: ordered, paid, shipped and received, so the seller's wallet is credited. */
	static void sale(int buyer, int goodsId) {
		int orderId = paid(buyer, goodsId);
		http("PUT", "fahuo/" + orderId, "isExpress", "false", "expressName", "", "expressCode", "");
		http("POST", "recived", "orderId", "" + orderId, "userId", "" + buyer, "pwd", AbMd5.MD5(PWD));
	}

	/** Logs the user in on the device, then starts the app: BWelcome, then BHome. */
	static Activity home(String phone) {
		AppDriver.guest();
		AppDriver.login(phone, PWD);
		Activity home = AppDriver.follow(AppDriver.start(BWelcome.class));
		AppDriver.idle(300);
		return home;
	}

	/** A click as a person makes it: BaseActivity drops a second click within 300 ms. */
	static void click(Activity a, int id) {
		pause();
		AppDriver.click(a, id);
	}

	/** Taps (or long-presses) the shown text (else a text holding it): the nearest clickable view or list row holding it. */
	static void tap(Activity a, String text, boolean longPress) {
		View v = find(a.getWindow().getDecorView(), text, true);
		if (v == null) {
			v = scrollTo(a, text);
		}
		if (v == null) {
			throw new AssertionError("no text " + text + " in " + AppDriver.texts(a));
		}
		while (!(longPress ? v.isLongClickable() : v.hasOnClickListeners()) && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		pause();
		if (!longPress && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			list.performItemClick(v, list.getPositionForView(v), 0);
		} else if (longPress) {
			v.performLongClick();
		} else {
			v.performClick();
		}
		AppDriver.idle(50);
	}

	static void tap(Activity a, String text) {
		tap(a, text, false);
	}

	/** Clicks the view of the given id in the row (list item) that shows the text. */
	static void tapIn(Activity a, String text, int id) {
		View v = scrollTo(a, text);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		pause();
		v.findViewById(id).performClick();
		AppDriver.idle(50);
	}

	/** The shown view holding the text, scrolling the screen's lists (as a person does) until one shows it. */
	static View scrollTo(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text, false);
		AbsListView list = v == null ? find(a.getWindow().getDecorView(), AbsListView.class) : null;
		for (int i = 0; v == null && list != null && i < list.getCount(); i++) {
			list.setSelection(i);
			AppDriver.idle(50);
			v = find(a.getWindow().getDecorView(), text, false);
		}
		return v;
	}

	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v) && v.isShown()) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), c);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static View find(View v, String text, boolean exact) {
		if (!v.isShown()) {
			return null;
		}
		String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		if (t != null && (exact ? t.equals(text) : t.contains(text))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, exact);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void pause() {
		long wait = lastClick + 320 - System.currentTimeMillis();
		try {
			Thread.sleep(Math.max(0, wait));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		lastClick = System.currentTimeMillis();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the text. */
	static void shows(final Activity a, final int id, final String text) {
		AppDriver.waitUntil(text, () -> text.equals(text(a, id)));
	}

	/** Waits until the screen shows a text holding the text. */
	static void sees(final Activity a, final String text) {
		AppDriver.waitUntil(text, () -> AppDriver.texts(a).stream().anyMatch(t -> t.contains(text)));
	}

	/** Waits until the latest toast says the text. */
	static void toast(final String text) {
		AppDriver.waitUntil(text, () -> text.equals(AppDriver.toast()));
	}

	/** The message of the dialog shown last. */
	static String dialog() {
		AppDriver.idle(50);
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses a button of the dialog shown last. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		AppDriver.idle(50);
	}
}
