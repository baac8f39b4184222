/*
 * Drives the message tab against the server: users, goods, notes and refunds are made through
 * Scene and AppDriver.http as other users would make them, then the app is opened as one of them
 * and its screens are checked. messages() logs in, switches to the 消息 tab and follows the screen
 * that one of its rows starts, and opens() taps a system message and names the screen its intent
 * points to.
 */
package com.sk.jujiao;

import static com.sk.jujiao.AppDriver.follow;
import static com.sk.jujiao.AppDriver.http;
import static com.sk.jujiao.AppDriver.newPhone;
import static com.sk.jujiao.Scene.click;
import static com.sk.jujiao.Scene.goods;
import static com.sk.jujiao.Scene.sees;
import static com.sk.jujiao.Scene.tap;
import static com.sk.jujiao.Scene.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xf.b.activity.BMyBuy;
import com.xf.b.activity.BMySail;
import com.xf.b.activity.BWalletRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34 and J35: the message tab's 宝贝留言 and 系统消息. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Sends a note from one user to another on one goods through SetMessage; the ints go out as
	 * strings through the "" prefix.
	 */
	private static void note(int from, int to, int goodsId, String text) {
		http("GET", "SetMessage", "Uid", "" + from, "toUid", "" + to, "pid", "" + goodsId, "message", text);
	}

	/** One of the message tab's rows (R.id.rlNote or R.id.rlSys). */
	private static Activity messages(String phone, int row) {
		Activity home = Scene.home(phone);
		tap(home, "消息");
		// The row can only be clicked once the tap has switched the home pager to the 消息 tab.
		click(home, row);
		return follow(home);
	}

	/** Taps the system message holding the text; returns the screen it opens. */
	private static String opens(Activity sys, String text) {
		tap(sys, text);
		// Reads the class that the tap's intent names, so the test checks where the message leads
		// without opening that screen.
		return AppDriver.nextIntent(sys).getComponent().getClassName();
	}

	@Test
	public void j34NoteThreadsPerPersonAndGoodsAndReply() {
		String a = newPhone(), b = newPhone(), c = newPhone();
		// The first buyer's name holds angle brackets, so the reply hint and the reply line below
		// prove the name is shown as typed.
		int ua = user(a, "卖家"), ub = user(b, "<买家甲>"), uc = user(c, "买家乙");
		int camera = goods(ua, "旧相机", 50), lamp = goods(ua, "旧台灯", 20);
		// Two people on the camera and one on the lamp make three threads, split by person and
		// goods, which the count at the end checks.
		note(ub, ua, camera, "还在吗");
		note(uc, ua, camera, "能便宜吗");
		note(ub, ua, lamp, "包邮吗<急>");
		Activity notes = messages(a, R.id.rlNote);
		// three threads, which a person scrolls through
		for (String t : new String[] { "能便宜吗", "包邮吗<急>" }) {
			// The rows come from the server and may be below the fold, so each thread is waited
			// for while the list is scrolled to it.
			AppDriver.waitUntil(t, () -> Scene.scrollTo(notes, t) != null);
		}
		// Replies in the thread of 还在吗, the first buyer's note on the camera.
		Scene.tapIn(notes, "还在吗", R.id.btnRep);
		AppDriver.waitUntil("input", () -> notes.findViewById(R.id.llInput).isShown());
		assertEquals("回复留言给<买家甲>", ((TextView) notes.findViewById(R.id.etInput)).getHint().toString());
		AppDriver.type(notes, R.id.etInput, "在的");
		click(notes, R.id.btnSend);
		sees(notes, "卖家回复<买家甲>:在的");
		assertTrue(http("GET", "GetMessageList", "goodId", "" + camera).contains("在的"));
		// The reply joins its thread and adds no row: still three.
		assertEquals(3, ((PullToRefreshListView) notes.findViewById(R.id.lvGoods)).getRefreshableView().getCount());
	}

	@Test
	public void j35SystemMessagesOpenTheListsTheyName() {
		String a = newPhone(), b = newPhone();
		int ua = user(a, "卖家"), ub = user(b, "买家");
		Scene.sale(ub, goods(ua, "台灯", 50));
		int order = Scene.paid(ub, goods(ua, "书架", 30));
		// The buyer asks back the 30 paid on the second order, the server hands back the request's
		// backId, and the seller refuses it.
		http("POST", "tui", "orderId", "" + order, "uid", "" + ub, "money", "30", "note", "", "type", "2", "why", "缺货");
		int back = Market.list(http("GET", "backPacket", "orderId", "" + order)).get("backId").getAsInt();
		http("GET", "refuse", "backId", "" + back);

		Activity sys = messages(a, R.id.rlSys);
		// 请查看 shows once the system messages have loaded, before any row is tapped.
		sees(sys, "请查看");
		assertEquals(BMySail.class.getName(), opens(sys, "买家申请退款"));
		assertEquals(BWalletRecord.class.getName(), opens(sys, "货款已转入您的钱包"));
		sys = messages(b, R.id.rlSys);
		sees(sys, "请查看");
		assertEquals(BMyBuy.class.getName(), opens(sys, "卖家已发货"));
		assertEquals(BMyBuy.class.getName(), opens(sys, "卖家拒绝了您的退款申请"));
	}
}
