/*
 * Drives the 聚交圈 side of the app under Robolectric. j10 covers the feed of followed circles, with
 * its class tabs, counters and recycled rows. j11 covers nearby circles found from a mocked device
 * location, and their goods. j12 covers following and unfollowing a circle from three screens.
 * Each test sets the location, publishes goods or follows circles straight through the server,
 * then drives the screens. It checks the screens' text and the raw getQuanByCare reply. The settle
 * after each test lets that test's pending work finish before the next one starts.
 */
package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xf.b.activity.BCareQuan;
import com.xf.b.activity.BGoodsListAct;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BNearQuan;
import com.xf.b.activity.fragment.BGoodsListFra;
import com.xf.b.activity.fragment.BQuanNei;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J10-J12: the circle feed, nearby circles and their goods, following circles. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	/**
	 * Runs after every test, so work a test left pending does not spill into the next one.
	 */
	@After
	public void settle() throws Exception {
		Market.settle();
	}

	/** Taps the 聚交圈 tab of the home screen; returns the page. */
	static View quanNei(BHome home) {
		// The tab is found by its text on the whole home window, and the page returned is the
		// BQuanNei fragment shown after the tap.
		Market.tap(home.getWindow().getDecorView(), "聚交圈");
		return Market.shown(home, BQuanNei.class).getView();
	}

	/** The goods list of the 聚交圈 class tab shown. */
	static ListView feed(BHome home) {
		// Looked up in the BGoodsListFra shown at the time of the call, so callers fetch it again
		// after switching class tabs.
		return ((PullToRefreshListView) Market.shown(home, BGoodsListFra.class).getView().findViewById(R.id.lvGoods))
				.getRefreshableView();
	}

	/**
	 * The same list id serves both BNearQuan and BCareQuan, so one helper reads either screen.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lvCareQuan);
	}

	/**
	 * Returns the raw reply. Callers check follow state by whether a circle's name appears
	 * anywhere in it.
	 */
	static String careQuans(int uid) {
		return AppDriver.http("GET", "getQuanByCare", "userId", "" + uid);
	}

	@Test
	public void j10FeedShowsGoodsOfFollowedCirclesByClassWithCounters() throws Exception {
		AppDriver.guest();
		Market.locate(39.99, 116.33);
		String w = Market.word();
		String other = AppDriver.newPhone(), sellerPhone = AppDriver.newPhone();
		// Goods from another user, titled as having no picture. Later in the test the rows with
		// pictures must not lend it theirs, and its author's name must not leak into other rows.
		Scene.goods(Market.user(other), w + "无图", 10);
		int seller = Market.user(sellerPhone);
		Market.publish(seller, w + "手机", 21, 500, false, 2, 1);
		for (int i = 0; i < 3; i++) {
			Market.publish(seller, w + "相机" + i, 21, 900, false, 2, 1);
		}
		Market.publish(seller, w + "外套", 41, 80, true, 13, 1);
		// It differs from the 手机 goods above only in its last publish argument. The feed, built
		// from the one circle followed below, must show 手机 but not this.
		Market.publish(seller, w + "上海货", 21, 500, false, 2, 5);
		String phone = AppDriver.newPhone();
		int me = Market.user(phone);
		// The follow goes straight to the server before login, so the feed is built from it as
		// soon as the home screen opens.
		AppDriver.http("GET", "careQuan", "userId", "" + me, "quanId", "1");
		BHome home = Market.loggedIn(phone);
		View nei = quanNei(home);
		ListView list = feed(home);
		Market.waitFor(list, w + "外套", true);
		assertTrue(Market.shows(list).contains(w + "手机"));
		assertFalse(Market.shows(list).contains(w + "上海货"));
		// The goods count comes from the server's first followed circle, so the counter check
		// holds however many goods that circle already had.
		int goods = Market.list(careQuans(me)).getAsJsonArray("listQuans").get(0).getAsJsonObject().get("goodsNum").getAsInt();
		AppDriver.waitUntil("counters", () -> AppDriver.texts(home).containsAll(Arrays.asList("关注的圈(1)",
				"宝贝" + goods, "附近的圈(2)")));
		// The label must carry its count. A bare label alone would mean the counters never
		// replaced it.
		assertFalse(AppDriver.texts(home).contains("关注的圈"));

		// 数码 scrolled down to goods without pictures, then back before its author is known: rows show their own
		Market.tap(nei.findViewById(R.id.bTop), "数码");
		ListView digital = feed(home);
		AppDriver.waitUntil("the seller", () -> Market.find(digital, sellerPhone) != null);
		Market.settle();
		AppDriver.idle(100);
		// Scrolls one list height less a pixel per step, up to 100 steps, until a row shows the
		// no-picture title on two lines. steps keeps the count so the same scrolls can be undone.
		int steps = 0;
		View none = null;
		for (; steps < 100 && (none = Market.find(digital, w + "无图\n" + w + "无图")) == null; steps++) {
			digital.scrollListBy(digital.getHeight() - 1);
		}
		// Climbs from the matched text view to the list's direct child, so the picture view is
		// looked up within that row only.
		while (none.getParent() != digital) {
			none = (View) none.getParent();
		}
		assertFalse("pictures of other goods", none.findViewById(R.id.img1).isShown());
		// Each step reverses one earlier scroll exactly, so the list returns to its first rows.
		// Those rows have been recycled by then, and their author must not be the other user.
		for (; steps > 0; steps--) {
			digital.scrollListBy(1 - digital.getHeight());
		}
		Market.settle();
		AppDriver.idle(100);
		assertNull("the name of another author", Market.find(digital, other));

		Market.tap(nei.findViewById(R.id.bTop), "服饰");
		ListView clothes = feed(home);
		Market.waitFor(clothes, w + "外套", true);
		assertFalse(Market.shows(clothes).contains(w + "手机"));
	}

	@Test
	public void j11NearbyCirclesFromTheDeviceLocationAndTheirGoods() {
		AppDriver.guest();
		// Without coordinates there is no fix. Opening the nearby screen must then end with the
		// location-failed toast.
		Market.locate(null, null);
		BHome lost = Market.home();
		Market.tap(quanNei(lost).findViewById(R.id.llNear));
		AppDriver.follow(lost);
		AppDriver.waitUntil("no fix", () -> "定位失败".equals(AppDriver.toast()));

		Market.locate(39.99, 116.33);
		String w = Market.word();
		Market.publish(Market.user(AppDriver.newPhone()), w + "单车", 21, 150, false, 3, 1);
		BHome home = Market.home();
		Market.tap(quanNei(home).findViewById(R.id.llNear));
		Activity near = AppDriver.follow(home);
		assertEquals(BNearQuan.class, near.getClass());
		// Only the first circle name is waited for. The others are read once that reply has filled
		// the list.
		AppDriver.waitUntil("circles", () -> Market.shows(list(near)).contains("五道口"));
		assertTrue(Market.shows(list(near)).contains("中关村"));
		assertFalse(Market.shows(list(near)).contains("三里屯"));
		Market.tap(Market.rowView(list(near), "中关村"));
		Activity goods = AppDriver.follow(near);
		assertEquals(BGoodsListAct.class, goods.getClass());
		Market.waitFor(((PullToRefreshListView) goods.findViewById(R.id.lvGoods)).getRefreshableView(), w + "单车", true);
	}

	@Test
	public void j12FollowAndUnfollowACircle() {
		AppDriver.guest();
		Market.locate(39.99, 116.33);
		String phone = AppDriver.newPhone();
		int me = Market.user(phone);
		BHome home = Market.loggedIn(phone);
		Market.tap(quanNei(home).findViewById(R.id.llNear));
		Activity near = AppDriver.follow(home);
		AppDriver.waitUntil("circles", () -> Market.shows(list(near)).contains("中关村"));
		// The follow button inside the row is tapped, not the row itself, so no goods screen
		// opens. The server reply confirms the follow.
		Market.tap(Market.rowView(list(near), "中关村").findViewById(R.id.btnCare));
		AppDriver.waitUntil("followed", () -> careQuans(me).contains("中关村"));

		Market.tap(Market.rowView(list(near), "中关村"));
		Activity goods = AppDriver.follow(near);
		// The same button toggles. The circle is followed at this point, so the first tap
		// unfollows and the second follows again.
		Market.tap(goods, R.id.llRight);
		AppDriver.waitUntil("unfollowed", () -> !careQuans(me).contains("中关村"));
		Market.tap(goods, R.id.llRight);
		AppDriver.waitUntil("followed again", () -> careQuans(me).contains("中关村"));

		Market.tap(Market.shown(home, BQuanNei.class).getView().findViewById(R.id.llCarequan));
		Activity care = AppDriver.follow(home);
		assertEquals(BCareQuan.class, care.getClass());
		AppDriver.waitUntil("listed", () -> Market.shows(list(care)).contains("中关村"));
		// Unfollowing from the followed-circles list is checked only on the server, not in the
		// list.
		Market.tap(Market.rowView(list(care), "中关村").findViewById(R.id.btnCare));
		AppDriver.waitUntil("unfollowed", () -> !careQuans(me).contains("中关村"));

		// the screen brought back with nobody logged in (the app's process restarted) opens without a list
		AppDriver.guest();
		// No assertion follows. The test fails only if opening this screen with nobody logged in
		// throws.
		AppDriver.start(BCareQuan.class);
	}
}
