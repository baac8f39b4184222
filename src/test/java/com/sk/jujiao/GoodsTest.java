/*
 * Drives a goods' detail screen under Robolectric. j13 checks the seller, place, text, price,
 * notes and image viewer, plus an unknown goods id. j14 collects and uncollects from the detail
 * and from the collect grid, checked against the server's id list. j15 covers notes and replies
 * between a buyer and the seller, including text with angle brackets and a third user whose phone
 * shares the buyer's digits. open reaches a detail from the 数码 home tab, and loaded waits until
 * the seller's name is filled before anything is read from the screen. Notes sent straight to the
 * server through SetMessage stand in for other clients.
 */
package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.xf.b.activity.BCollect;
import com.xf.b.activity.BGoodsDetail;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BImgDetail;
import com.xf.b.activity.fragment.BGoodsGridFra;
import com.xf.b.activity.fragment.BQuanWai;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13-J15: a goods' detail, collecting it, notes on it. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	/**
	 * Lets pending requests from each test finish before the next test starts.
	 */
	@After
	public void settle() throws Exception {
		Market.settle();
	}

	/** From the home tab 数码, taps the goods with this title; returns its detail screen once loaded. */
	static Activity open(BHome home, String title) {
		// Goes through the 数码 tab, so only goods that show in that grid can be opened this way.
		Market.tap(Market.shown(home, BQuanWai.class).getView(), "数码");
		GridView grid = ((PullToRefreshGridView) Market.shown(home, BGoodsGridFra.class).getView()
				.findViewById(R.id.gvGoods)).getRefreshableView();
		Market.waitFor(grid, title, true);
		Market.tap(Market.rowView(grid, title));
		return loaded(AppDriver.follow(home));
	}

	/**
	 * The seller's name is filled from the server, so a non-empty tvName marks the detail as
	 * loaded before the tests read other fields.
	 */
	static Activity loaded(final Activity detail) {
		assertEquals(BGoodsDetail.class, detail.getClass());
		AppDriver.waitUntil("the seller", () -> ((TextView) detail.findViewById(R.id.tvName)).length() > 0);
		return detail;
	}

	static String notes(Activity detail) {
		return Market.shows((ListView) detail.findViewById(R.id.lvNotes));
	}

	/**
	 * Returns the collected goods ids as one string. j14 expects them comma-joined in the order
	 * they were collected, and an empty string once none are left.
	 */
	static String collects(int uid) {
		return Market.list(AppDriver.http("GET", "getCollectGoodsIds", "userId", "" + uid)).get("goodsIds").getAsString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void j13DetailShowsTheGoodsItsSellerAndNotes() {
		AppDriver.guest();
		String w = Market.word();
		String sellerPhone = AppDriver.newPhone();
		int seller = Market.user(sellerPhone);
		int gid = Market.publish(seller, w + "相机", 23, 1234, false, 6, 1);
		// A note sent to the server by a new user about this goods, so the detail must load notes
		// it did not send itself.
		AppDriver.http("GET", "SetMessage", "Uid", "" + Market.user(AppDriver.newPhone()), "toUid", "" + seller,
				"pid", "" + gid, "message", "还在吗");
		BHome home = Market.home();
		Activity detail = open(home, w + "相机");
		// No user name was set, so the seller shows as their phone.
		assertEquals(sellerPhone, text(detail, R.id.tvName));
		assertEquals("北京 海淀区", text(detail, R.id.tvPlace));
		assertEquals(w + "相机\n九成新", text(detail, R.id.tvNeirong));
		assertTrue(text(detail, R.id.tvMoneyNow).contains("1234"));
		AppDriver.waitUntil("notes", () -> notes(detail).contains("还在吗"));
		// Tapping the page counter of the slide view opens the image viewer. Its first url must be
		// the image Market gave the goods.
		Market.tap(detail.findViewById(R.id.mAbSlidingPlayView), "1/1");
		Activity img = AppDriver.follow(detail);
		assertEquals(BImgDetail.class, img.getClass());
		assertEquals(Market.image(), ((String[]) img.getIntent().getExtras().get("urls"))[0]);

		// An id with no goods. Tapping llRight must end with the screen finishing and a toast
		// naming the goods as missing.
		Activity none = AppDriver.start(BGoodsDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), BGoodsDetail.class).putExtra("gid", 99999999));
		Market.tap(none, R.id.llRight);
		AppDriver.waitUntil("unknown goods", () -> none.isFinishing());
		assertEquals("不存在的宝贝", AppDriver.toast());
	}

	@Test
	public void j14CollectAndUncollect() {
		AppDriver.guest();
		String w = Market.word();
		int seller = Market.user(AppDriver.newPhone());
		// Holds the goods id of 耳机 and is compared with the collect list below.
		int phones = Market.publish(seller, w + "耳机", 21, 99, true, 3, 1);
		int cam = Market.publish(seller, w + "镜头", 23, 999, false, 6, 1);
		String phone = AppDriver.newPhone();
		int me = Market.user(phone);
		Market.publish(me, w + "自己的", 21, 5, false, 2, 1);
		BHome home = Market.loggedIn(phone);
		// The buyer opens their own goods first, and collecting it must be refused with a toast.
		Activity detail = open(home, w + "自己的");
		Market.tap(detail, R.id.btnCol);
		assertEquals("不需要收藏自己的发布", AppDriver.toast());
		// The previous detail is finished before each open, and each collect is confirmed by its
		// toast before the next.
		for (String title : new String[] { w + "耳机", w + "镜头" }) {
			detail.finish();
			detail = open(home, title);
			Market.tap(detail, R.id.btnCol);
			AppDriver.waitUntil("collected", () -> "添加到收藏".equals(AppDriver.toast()));
		}
		assertEquals(phones + "," + cam, collects(me));
		detail.finish();

		Market.tap(home.getWindow().getDecorView(), "我");
		Market.tap(home, R.id.rlCol);
		Activity collect = AppDriver.follow(home);
		assertEquals(BCollect.class, collect.getClass());
		GridView grid = ((PullToRefreshGridView) collect.findViewById(R.id.gvGoods)).getRefreshableView();
		Market.waitFor(grid, w + "耳机", true);
		// A long press on the item asks to remove it. The null check below makes sure the hold did
		// not also start the detail screen.
		Market.hold(Market.rowView(grid, w + "耳机").findViewById(R.id.llItem));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("移除收藏吗", shadowOf(ask).getMessage().toString());
		assertNull("the detail opened too", shadowOf(collect).getNextStartedActivity());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Market.waitFor(grid, w + "耳机", false);

		// Uncollecting from the detail and going back hands the result to the collect screen. The
		// grid must then drop 镜头, and the server list must be empty.
		Market.tap(Market.rowView(grid, w + "镜头"));
		Activity opened = loaded(AppDriver.follow(collect));
		Market.tap(opened, R.id.btnCol);
		AppDriver.waitUntil("removed", () -> "移除收藏".equals(AppDriver.toast()));
		opened.onBackPressed();
		AppDriver.returnResult(collect, opened);
		assertFalse(Market.shows(grid).contains(w + "镜头"));
		assertEquals("", collects(me));
	}

	@Test
	public void j15NoteOnGoodsAndTheSellersReply() {
		AppDriver.guest();
		String w = Market.word();
		String sellerPhone = AppDriver.newPhone();
		int seller = Market.user(sellerPhone);
		int gid = Market.publish(seller, w + "台灯", 22, 45, false, 4, 1);
		// a name and a note (sent by another app) with angle brackets show as written
		AppDriver.http("PUT", "updateUser", "userId", "" + seller, "userName", "<阿明>");
		String buyerPhone = AppDriver.newPhone();
		int buyer = Market.user(buyerPhone);
		BHome home = Market.loggedIn(buyerPhone);
		Activity detail = open(home, w + "台灯");
		Market.tap(detail, R.id.llNote);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llInput).getVisibility());
		// Whitespace alone counts as no content and gets the same toast as an empty note.
		AppDriver.type(detail, R.id.etInput, "  ");
		Market.tap(detail, R.id.btnSend);
		assertEquals("请输入内容", AppDriver.toast());
		Market.tap(detail, R.id.llNote);
		AppDriver.type(detail, R.id.etInput, "能便宜吗");
		Market.tap(detail, R.id.btnSend);
		AppDriver.waitUntil("the note", () -> notes(detail).contains("能便宜吗"));
		// A second buyer note with angle brackets, sent through the server, not the screen.
		AppDriver.http("GET", "SetMessage", "Uid", "" + buyer, "toUid", "" + seller, "pid", "" + gid, "message", "要<大号>的");

		// Logging out and back in as the seller. The same goods now open with the owner's view of
		// the notes.
		AppDriver.guest();
		Activity mine = open(Market.loggedIn(sellerPhone), w + "台灯");
		AppDriver.waitUntil("the note", () -> notes(mine).contains("能便宜吗"));
		// A row reads writer, then 回复, receiver, colon and text, with the brackets kept as typed.
		assertTrue(notes(mine), notes(mine).contains(buyerPhone + "回复<阿明>:要<大号>的"));
		ListView list = (ListView) mine.findViewById(R.id.lvNotes);
		// The reply link of the row starts a reply to that note. After sending it, the list is
		// still expected to hold one row.
		Market.tap(Market.rowView(list, "回复").findViewById(R.id.tvFb));
		AppDriver.type(mine, R.id.etInput, "可以");
		Market.tap(mine, R.id.btnSend);
		AppDriver.waitUntil("the reply", () -> notes(mine).contains("<阿明>回复" + buyerPhone + ":可以"));
		assertEquals(1, Market.rows(list).size());

		// a reply begun and cancelled; then a buyer whose phone has the same digits notes the seller on this screen
		Market.tap(Market.rowView(list, "回复").findViewById(R.id.tvFb));
		Market.tap(mine, R.id.btnSend);
		// Builds the other phone from the buyer's: the digits after the first two are rotated left
		// by one, and 13 is put in front. For example, 13123456789 gives d = 123456789 and
		// 13234567891.
		String d = buyerPhone.substring(2), otherPhone = "13" + d.substring(1) + d.charAt(0);
		int other = Market.user(otherPhone);
		AppDriver.guest();
		// The login changes user while the seller's detail stays open. The note below must go out
		// as this user, not the seller shown before.
		AppDriver.login(otherPhone, "123456");
		Market.tap(mine, R.id.llNote);
		AppDriver.type(mine, R.id.etInput, "在吗");
		Market.tap(mine, R.id.btnSend);
		AppDriver.waitUntil("the note", () -> notes(mine).contains("在吗"));
		// The server must store the note from the new user to the seller. A uid taken from the
		// matching buyer would fail this.
		String sent = Market.list(AppDriver.http("GET", "GetMessageList", "goodId", "" + gid)).toString();
		assertTrue(sent, sent.contains("\"uid\":" + other + ",\"toUId\":" + seller));
		assertEquals(2, Market.rows(list).size());
	}
}
