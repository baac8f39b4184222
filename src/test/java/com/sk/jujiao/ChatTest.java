package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbMd5;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BWelcome;
import com.xf.b.activity.ChatActivity;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

/** J32 chat with a seller from a goods detail, J33 the message tab, and a message that comes while logged in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String PWD = "123456";

	/** J32: a logged-in buyer opens chat from a seller's goods and sends a text (an empty one sends nothing). */
	@Test
	public void buyerSendsTextFromGoodsDetail() {
		AppDriver.guest();
		String seller = user(), buyer = user(), title = "聊" + System.nanoTime() % 1000000;
		goods(uid(seller), title);
		AppDriver.http("PUT", "updateUser", "userId", "" + uid(seller), "headUrl", "head.png"); // a plain relative path
		AppDriver.login(buyer, PWD);
		BHome home = (BHome) AppDriver.follow(AppDriver.start(BWelcome.class));
		waitFor(home, title);
		tap(find(home.getWindow().getDecorView(), title));
		Activity detail = AppDriver.follow(home);
		waitFor(detail, seller);
		AppDriver.click(detail, R.id.llMsg);
		ChatActivity chat = (ChatActivity) AppDriver.follow(detail);
		assertTrue(AppDriver.texts(chat).contains(seller));
		assertEquals("head.png", chat.getIntent().getStringExtra("userHead"));
		tap(chat.findViewById(R.id.btnSend));
		assertEquals("请输入内容", AppDriver.toast());
		AppDriver.type(chat, R.id.etChat, "还在吗");
		tap(chat.findViewById(R.id.btnSend));
		waitFor(chat, "还在吗");
		assertEquals("", ((TextView) chat.findViewById(R.id.etChat)).getText().toString());
		assertEquals(1, EMChatManager.getInstance().getConversation("" + uid(seller)).getAllMessages().size());
		String upload = "CHAT " + uid(buyer) + " " + uid(seller) + " 还在吗\n"; // what the server got from uploadMsg
		AppDriver.waitUntil("uploadMsg", () -> serverLog().contains(upload));
	}

	/** J33: the seller, logged in afterwards, sees the buyers' unread conversations by name in the message tab and opens one. */
	@Test
	@Config(qualifiers = "w360dp-h640dp") // room for both rows
	public void sellerOpensConversationFromMessageTab() {
		AppDriver.guest();
		String seller = user(), buyer = user(), other = user();
		receive(buyer, seller, "在的"); // as J32 sends it
		receive(other, seller, "包邮吗");
		AppDriver.login(seller, PWD);
		BHome home = (BHome) AppDriver.follow(AppDriver.start(BWelcome.class));
		AppDriver.idle(500);
		assertTrue(badge(home));
		tap(find(home.getWindow().getDecorView(), "消息"));
		waitFor(home, buyer + "  (1)"); // each row names its writer, without leaving the tab
		waitFor(home, other + "  (1)");
		View row = find(home.getWindow().getDecorView(), "在的");
		AppDriver.idle(500);
		tap(row);
		ChatActivity chat = (ChatActivity) AppDriver.follow(home);
		waitFor(chat, "在的");
		assertTrue(AppDriver.texts(chat).contains(buyer));
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	/** J33: a row whose writer the server does not know yet shows the uid, and the name once the server knows them. */
	@Test
	public void rowOfAWriterNotKnownYet() {
		AppDriver.guest();
		String seller = user(), late = AppDriver.newPhone();
		int next = uid(seller) + 1; // the uid that the next registered user gets
		EMMessage m = EMMessage.createTxtSendMessage("有货吗", "" + uid(seller));
		m.setFrom("" + next);
		EMChatManager.getInstance().sendMessage(m);
		AppDriver.login(seller, PWD);
		BHome home = (BHome) AppDriver.follow(AppDriver.start(BWelcome.class));
		tap(find(home.getWindow().getDecorView(), "消息"));
		waitFor(home, next + "  (1)");
		AppDriver.idle(500); // the server knows nobody by that uid yet
		AppDriver.registerUser(late, PWD);
		assertEquals(next, uid(late));
		waitFor(home, late + "  (1)"); // looked up again at a later refresh
	}

	/**
	 * A guest logs in from BHome, then a message comes: BHome marks the message tab and the tab lists it; with the
	 * app in the background DemoHelper's notifier shows its texts, and a tap opens BHome at the message tab.
	 */
	@Test
	public void messageWhileLoggedInMarksTabAndNotifies() {
		AppDriver.guest();
		String seller = user(), buyer = user();
		BHome home = (BHome) AppDriver.follow(AppDriver.start(BWelcome.class));
		AppDriver.idle(500);
		lifecycle(home, "onPause");
		AppDriver.login(seller, PWD);
		for (Activity a : App.getInstance().allActivitys) { // BWelcome and BLogin are gone
			if (a.getApplication() == RuntimeEnvironment.getApplication() && a.isFinishing()) {
				lifecycle(a, "onPause");
			}
		}
		lifecycle(home, "onResume");
		AppDriver.idle(500);
		assertFalse(badge(home));
		receive(buyer, seller, "便宜点");
		AppDriver.idle(500);
		assertTrue(badge(home));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> "com.action.huanxin.msg".equals(i.getAction()) && "com.sk.jujiao".equals(i.getPackage()))); // kept in the app
		tap(find(home.getWindow().getDecorView(), "消息"));
		waitFor(home, "便宜点");
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size()); // shown only with the app in the background
		lifecycle(home, "onPause");
		receive(buyer, seller, "好吗");
		AppDriver.idle(500);
		List<Notification> ns = shadowOf(nm).getAllNotifications();
		assertEquals(buyer + ": 好吗", ns.get(0).tickerText);
		assertEquals("收到聚交天下消息,点击查看", ns.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(3, shadowOf(ns.get(0).contentIntent).getSavedIntent().getIntExtra("index", -1));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.action.huanxin.msg")));
	}

	/** A text message from one user to another, as the chat service hands it over. */
	static void receive(String from, String to, String text) {
		EMMessage m = EMMessage.createTxtSendMessage(text, "" + uid(to));
		m.setFrom("" + uid(from));
		EMChatManager.getInstance().sendMessage(m);
	}

	/** Runs the activity's onPause or onResume, as leaving it or coming back does. */
	static void lifecycle(Activity a, String step) {
		ReflectionHelpers.callInstanceMethod(Activity.class, a, step);
	}

	/** Whether the message tab shows its badge. */
	static boolean badge(BHome home) {
		View tab = find(home.getWindow().getDecorView(), "消息");
		return ReflectionHelpers.getField(tab.getParent(), "badge");
	}

	static String user() {
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, PWD);
		return phone;
	}

	static int uid(String phone) {
		return list(AppDriver.http("GET", "UserLogin", "userName", phone, "password", AbMd5.MD5(PWD))).get("uid").getAsInt();
	}

	static JsonObject list(String reply) {
		return JsonParser.parseString(JsonParser.parseString(reply).getAsJsonObject().get("List").getAsString()).getAsJsonObject();
	}

	/** Goods on sale in 数码/手机, posted as BPubGoods does. */
	static void goods(int seller, String title) {
		AppDriver.http("POST", "PostSendGoods", "postjson", "{\"userId\":" + seller + ",\"title\":\"" + title
				+ "\",\"des\":\"d\",\"money\":10,\"oldMoney\":20,\"classId\":21,\"areaId\":101,\"quanId\":1,\"place\":\"北京,海淀区\"}");
	}

	static String serverLog() {
		try {
			String path = System.getenv("SERVER_LOG") != null ? System.getenv("SERVER_LOG") : "target/server.log";
			return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(final Activity a, final String text) {
		AppDriver.waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return find(a.getWindow().getDecorView(), text) != null;
			}
		});
	}

	/** The shown text view with the text as one of its lines. */
	static View find(View v, String text) {
		if (v.isShown() && v instanceof TextView && ("\n" + ((TextView) v).getText() + "\n").contains("\n" + text + "\n")) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps the view, or the row or button that holds it. */
	static void tap(View v) {
		try {
			Thread.sleep(310); // a finger taps again no sooner than BaseActivity accepts a click
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof ListView) {
			ListView lv = (ListView) v.getParent();
			lv.performItemClick(v, lv.getPositionForView(v), 0);
		} else {
			v.performClick();
		}
		AppDriver.idle(50);
	}
}
