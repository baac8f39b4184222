package com.sk.jujiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.util.AbMd5;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miratra.custom.IOSInput;
import com.xf.b.activity.BWelcome;
import com.xf.b.global.App;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Set-up through the server's own endpoints, sent as the app sends them (users, goods, addresses, orders and their
 * later steps), and the taps the order jobs share: the home screen, the "我" tab, list rows, dialogs.
 */
public class Trade {
	static final String PWD = "123456";

	/** A registered user's phone. */
	static String user() {
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, PWD);
		return phone;
	}

	static JsonObject list(String reply) {
		return JsonParser.parseString(JsonParser.parseString(reply).getAsJsonObject().get("List").getAsString())
				.getAsJsonObject();
	}

	/** The user as the server holds him (uid, money). */
	static JsonObject account(String phone) {
		return list(AppDriver.http("GET", "UserLogin", "userName", phone, "password", AbMd5.MD5(PWD)));
	}

	static String uid(String phone) {
		return account(phone).get("uid").getAsString();
	}

	static double money(String phone) {
		return account(phone).get("money").getAsDouble();
	}

	/** Goods on sale in 数码/手机 at 99, as BPubGoods posts it; returns its id. */
	static String goods(String seller, String title) {
		String json = "{\"userId\":" + uid(seller) + ",\"title\":\"" + title + "\",\"des\":\"d\",\"money\":99,"
				+ "\"oldMoney\":199,\"classId\":21,\"areaId\":101,\"quanId\":1,\"place\":\"北京,海淀区\"}";
		return list(AppDriver.http("POST", "PostSendGoods", "postjson", json)).get("goodsId").getAsString();
	}

	static void address(String phone, String name, boolean isDefault) {
		String id = list(AppDriver.http("POST", "address", "userId", uid(phone))).get("addressId").getAsString();
		AppDriver.http("PUT", "address", "addressId", id, "name", name, "phone", "13800000000", "where", "某路1号",
				"isDefault", "" + isDefault);
	}

	/**
	 * New goods of the seller named title, ordered by the buyer as BBuy sends it, and taken on to the state: 1 unpaid,
	 * 3 paid, 4 shipped by express, 5 received; returns the order id.
	 */
	static int order(String buyer, String seller, String title, int state) {
		JsonObject o = list(AppDriver.http("POST", "order", "userId", uid(buyer), "goodsId", goods(seller, title),
				"sailUserId", uid(seller), "place", "北京 海淀区", "name", "收货人", "phone", "13800000000", "address",
				"某路1号", "noteMessage", ""));
		String id = o.get("orderId").getAsString();
		if (state >= 3) {
			notifyPaid(App.BASEURL + "/WebService/payFromWx/" + o.get("orderNum").getAsString());
		}
		if (state >= 4) {
			AppDriver.http("PUT", "fahuo/" + id, "isExpress", "true", "expressName", "顺丰快递", "expressCode", "SF1");
		}
		if (state >= 5) {
			AppDriver.http("POST", "recived", "userId", uid(buyer), "pwd", AbMd5.MD5(PWD), "orderId", id);
		}
		return Integer.parseInt(id);
	}

	static JsonObject order(int orderId) {
		return list(AppDriver.http("GET", "order/" + orderId));
	}

	static int state(int orderId) {
		return order(orderId).get("orderState").getAsInt();
	}

	/** The refund of the order as the server holds it. */
	static JsonObject back(int orderId) {
		return list(AppDriver.http("GET", "backPacket", "orderId", "" + orderId));
	}

	/** WeChat's payment service posting its notice that the order is paid to the notify URL that BWxPay gives it. */
	static void notifyPaid(String notifyUrl) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("<xml><return_code><![CDATA[SUCCESS]]></return_code><result_code><![CDATA["
					+ "SUCCESS]]></result_code></xml>").getBytes(StandardCharsets.UTF_8));
			if (!new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("SUCCESS")) {
				throw new AssertionError("not paid: " + notifyUrl);
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	static Activity home() {
		return AppDriver.follow(AppDriver.start(BWelcome.class));
	}

	/** Taps the "我" tab of BHome, then the view with the id, and opens the screen it starts. */
	static Activity me(Activity home, int id) {
		press(home, "我");
		click(home, id);
		return AppDriver.follow(home);
	}

	static List<View> views(View v) {
		List<View> out = new ArrayList<View>();
		if (v.isShown()) {
			out.add(v);
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.addAll(views(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return out;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static long lastTap;

	/** Waits until 300 ms have passed since the last tap: BaseActivity drops a tap that comes sooner. */
	static void pause() {
		AppDriver.idle(100);
		long wait = lastTap + 310 - System.currentTimeMillis();
		try {
			Thread.sleep(Math.max(0, wait));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		lastTap = System.currentTimeMillis();
	}

	static void click(Activity a, int id) {
		pause();
		AppDriver.click(a, id);
	}

	/** Taps the shown view with the text (or the list item or view around it that takes the tap), once it shows. */
	static void press(final Activity a, final String text) {
		pause();
		try {
			AppDriver.waitUntil(text, () -> shown(a, text) != null);
		} catch (AssertionError e) {
			throw new AssertionError("no " + text + " in " + AppDriver.texts(a));
		}
		View v = shown(a, text);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			list.performItemClick(v, list.getPositionForView(v), 0);
		}
		AppDriver.idle(50);
	}

	static View shown(Activity a, String text) {
		for (View v : views(a.getWindow().getDecorView())) {
			if (v instanceof TextView && text.equals(text(v))) {
				return v;
			}
		}
		return null;
	}

	/** The view with the id in the shown row (or item) that holds the text, waited for. */
	static View in(final Activity a, final String text, final int id) {
		AppDriver.waitUntil("a row with " + text, () -> row(a, text, id) != null);
		return row(a, text, id);
	}

	private static View row(Activity a, String text, int id) {
		for (View v : views(a.getWindow().getDecorView())) {
			if (v instanceof TextView && text.equals(text(v))) {
				for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
					if (p.findViewById(id) != null) {
						return p.findViewById(id);
					}
				}
			}
		}
		return null;
	}

	static void tap(Activity a, String text, int id) {
		pause();
		in(a, text, id).performClick();
		AppDriver.idle(50);
	}

	/** The state text of the row that holds the text. */
	static String state(Activity a, String text) {
		AppDriver.idle(100);
		return text(in(a, text, R.id.tvState));
	}

	/** The latest alert dialog's message. */
	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits until a dialog or a toast says the message. */
	static void sees(final String msg) {
		try {
			AppDriver.waitUntil(msg, () -> msg.equals(dialog()) || msg.equals(AppDriver.toast()));
		} catch (AssertionError e) {
			throw new AssertionError("expected " + msg + ", dialog " + dialog() + ", toast " + AppDriver.toast());
		}
	}

	/** Types the password into the shown IOSInput, confirms it and waits for the answer; returns what it says. */
	static List<String> password(String password) {
		Dialog input = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			input = d instanceof IOSInput && d.isShowing() ? d : input;
		}
		List<String> texts = new ArrayList<String>();
		for (View v : views(input.getWindow().getDecorView())) {
			texts.add(v instanceof TextView ? text(v) : "");
			if (v instanceof EditText) {
				((EditText) v).setText(password);
			} else if (v instanceof Button && "确认".equals(text(v))) {
				ShadowToast.reset();
				v.performClick();
				AppDriver.waitUntil("the server's answer", () -> AppDriver.toast() != null);
			}
		}
		return texts;
	}

	/** Picks the item with the text in the latest list dialog. */
	static void pick(String item) {
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		list.clickOnItem(java.util.Arrays.asList(list.getItems()).indexOf(item));
		AppDriver.idle(50);
	}

	/** A refund of the order asked for as BTuiHuo sends it. */
	static void tui(String buyer, int orderId, int type, int money) {
		AppDriver.http("POST", "tui", "orderId", "" + orderId, "uid", uid(buyer), "money", "" + money, "note", "",
				"type", "" + type, "why", "其他");
	}

	/** Presses the latest alert dialog's positive button. */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(50);
	}
}
