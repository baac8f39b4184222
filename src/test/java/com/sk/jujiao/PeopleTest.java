/*
 * Tests following people and the list of those one follows. A buyer follows and unfollows from the
 * goods detail, the seller's page and the followed list, and cares() reads the server's list after
 * each step to check the change. overlayShows() and remark() reach the letter overlay and the
 * remark dialog, which live outside the activity's view tree. The last test holds AbHttpUtil's
 * request threads with Market.slowNetwork and sends one request to a dead address to check that
 * the loading dialog closes after a failure.
 */
package com.sk.jujiao;

import static com.sk.jujiao.AppDriver.follow;
import static com.sk.jujiao.AppDriver.http;
import static com.sk.jujiao.AppDriver.newPhone;
import static com.sk.jujiao.Scene.click;
import static com.sk.jujiao.Scene.goods;
import static com.sk.jujiao.Scene.sees;
import static com.sk.jujiao.Scene.tap;
import static com.sk.jujiao.Scene.toast;
import static com.sk.jujiao.Scene.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xf.b.activity.BCarePersonAct;
import com.xf.b.base.BaseActivity;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.CountDownLatch;

/** J30 and J31: following people, and the list of the people one follows. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * The people the user follows, as the JSON text of the reply's List, for tests to search for
	 * "userId":N.
	 */
	private static String cares(int uid) {
		return Market.list(http("GET", "getCarePersons", "userId", "" + uid)).toString();
	}

	/** The message tab's title button: 关注好友. */
	private static Activity followed(Activity home) {
		tap(home, "消息");
		click(home, R.id.llRight);
		return follow(home);
	}

	/** Whether the letter bar's overlay (a window of its own) shows the letter. */
	private static boolean overlayShows(Activity list, String letter) {
		boolean shows = false;
		// The overlay is a window of its own, so it is sought among the window manager's root
		// views; the |= keeps any match found.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(list.getWindowManager())).getViews()) {
			shows |= v instanceof TextView && v.getVisibility() == View.VISIBLE && letter.equals(((TextView) v).getText().toString());
		}
		return shows;
	}

	/** Types into the input dialog shown last (IOSInput) and presses its last button, 确定. */
	private static void remark(String text) {
		// The dialog's layout is the content view's first child; its child 1 is the text field and
		// child 2 the button row.
		ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((TextView) root.getChildAt(1)).setText(text);
		ViewGroup buttons = (ViewGroup) root.getChildAt(2);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		AppDriver.idle(50);
	}

	@Test
	public void j30FollowAndUnfollowFromGoodsPersonAndFollowedPerson() {
		String a = newPhone(), b = newPhone();
		int ua = user(a, "卖家"), ub = user(b, "买家");
		goods(ua, "旧相机" + ua, 50);
		goods(ub, "旧台灯" + ub, 20);
		Activity home = Scene.home(b);
		tap(home, "旧相机" + ua);
		Activity detail = follow(home);
		sees(detail, "卖家");
		click(detail, R.id.btnCare);
		toast("已关注");
		assertTrue(cares(ub).contains("\"userId\":" + ua));

		click(detail, R.id.imgHead);
		Activity person = follow(detail);
		// The title button toggles: the person is followed from the detail already, so the first
		// click unfollows and the second follows again.
		click(person, R.id.llRight);
		toast("取消关注");
		assertFalse(cares(ub).contains("\"userId\":" + ua));
		click(person, R.id.llRight);
		toast("已关注");
		assertTrue(cares(ub).contains("\"userId\":" + ua));

		Activity list = followed(home);
		tap(list, "卖家");
		Activity care = follow(list);
		sees(care, "设置备注");
		click(care, R.id.llRight);
		toast("取消关注");
		assertFalse(cares(ub).contains("\"userId\":" + ua));
		care.onBackPressed();
		// The result of the closed page goes back to the list, which reloads without the person.
		AppDriver.returnResult(list, care);
		AppDriver.idle(100);
		assertFalse(AppDriver.texts(list).contains("卖家"));

		tap(home, "首页");
		tap(home, "旧台灯" + ub);
		detail = follow(home);
		sees(detail, "买家");
		click(detail, R.id.btnCare);
		// The buyer's own goods: following oneself is refused with a toast and nothing is saved.
		toast("不能关注自己");
		assertFalse(cares(ub).contains("\"userId\":" + ub));
	}

	@Test
	public void j31FollowedPeopleLetterBarFilterRemarkAndGoods() {
		String a = newPhone(), c = newPhone(), b = newPhone(), d = newPhone();
		// The fourth name is the phone number, which files under "#".
		int ua = user(a, "张三"), uc = user(c, "李四"), ub = user(b, "买家"), ud = user(d, d); // d goes under "#"
		goods(ua, "旧相机" + ua, 50);
		// Followed in the order d, 张三, 李四; the list must show them by letter instead: "#" first,
		// then 李四 (L) before 张三 (Z).
		http("POST", "carePerson", "userId", "" + ub, "carePersonId", "" + ud);
		http("POST", "carePerson", "userId", "" + ub, "carePersonId", "" + ua);
		http("POST", "carePerson", "userId", "" + ub, "carePersonId", "" + uc);
		Activity home = Scene.home(b);
		Activity list = followed(home);
		sees(list, "张三");
		assertTrue(AppDriver.texts(list).indexOf("李四") < AppDriver.texts(list).indexOf("张三"));
		sees(list, d);
		assertTrue(AppDriver.texts(list).indexOf(d) < AppDriver.texts(list).indexOf("李四")); // "#" first, as on the bar

		View bar = list.findViewById(R.id.cityLetterListView);
		// With "#" and 26 letters the bar has 27 equal slots; 26.5/27 of its height is the middle
		// of the last one, Z, e.g. height 540 gives y = 530.
		float y = bar.getHeight() * 26.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertTrue(overlayShows(list, "Z"));

		AppDriver.type(list, R.id.editText, "张");
		AppDriver.idle(100);
		assertFalse(AppDriver.texts(list).contains("李四"));
		// over the filtered list too, the bar names the letter of the row it jumps to
		for (int action : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN }) {
			// UP ends the first touch so that DOWN starts a new one over the filtered list.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0));
		}
		assertTrue(overlayShows(list, "Z"));
		tap(list, "张三");
		Activity care = follow(list);
		sees(care, "设置备注");
		assertEquals("张三", Scene.text(care, R.id.tvName));
		click(care, R.id.tvBeizhu);
		// A remark with "<" is refused with a toast; the plain one is shown in place of the name
		// and saved on the server as the nickname.
		remark("老张<");
		toast("输入了非法符号");
		remark("老张");
		Scene.shows(care, R.id.tvName, "老张");
		assertTrue(cares(ub).contains("\"nickname\":\"老张\""));

		click(care, R.id.llHis);
		sees(follow(care), "旧相机" + ua);
		care.onBackPressed();
		AppDriver.returnResult(list, care);
		sees(list, "老张");
	}

	/** A person's page, and one's own, close their loading dialog when the goods request ends, also when it fails. */
	@Test
	public void j31PersonPageEndsItsLoadingAlsoOnAFailure() throws Exception {
		String a = newPhone(), b = newPhone();
		int ua = user(a, "王五"), ub = user(b, "买家");
		http("POST", "carePerson", "userId", "" + ub, "carePersonId", "" + ua);
		Activity list = followed(Scene.home(b));
		sees(list, "王五");
		// All four request threads are held, so the page's goods request waits in the queue.
		CountDownLatch go = Market.slowNetwork();
		String url = App.BASEURL;
		// The address is swapped only while the page starts, so its request goes to a local port
		// that refuses it, and is restored before any other call.
		App.BASEURL = "http://127.0.0.1:1";
		tap(list, "王五");
		BaseActivity care = (BaseActivity) follow(list);
		App.BASEURL = url;
		AppDriver.idle(600);
		// The held request has not run yet, so the page still shows its loading dialog.
		assertTrue(care.lDialog.isShowing());
		go.countDown();
		// Released, the request fails and the page shows 网络错误; the dialog must be closed by then.
		toast("网络错误");
		assertFalse(care.lDialog.isShowing());

		go = Market.slowNetwork();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BCarePersonAct.class).putExtra("userId", ub);
		// Opened with the logged-in user's own id; this request goes to the real server and
		// succeeds.
		BaseActivity mine = (BaseActivity) AppDriver.start(BCarePersonAct.class, it);
		AppDriver.idle(600);
		assertTrue(mine.lDialog.isShowing());
		go.countDown();
		// Waits until the request threads are idle, so the reply has been handled before the
		// dialog is checked.
		Market.settle();
		AppDriver.idle(100);
		assertFalse(mine.lDialog.isShowing());
	}
}
