/*
 * Drives the app under Robolectric through browsing goods by home tab, searching by keyword, and
 * filtering on the select screen. Each test first publishes its own goods, then checks what the
 * grids show. The titles carry the word from Market.word(), or the prices carry a base taken from
 * the clock, so only this test's goods match. Helpers find the pull-to-refresh grid in a
 * fragment's view or an activity's window, open a class grid through the home tab's popup picker,
 * and count the windows whose root is a bare TextView.
 */
package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.xf.b.activity.BCityAct;
import com.xf.b.activity.BGoodsGridAct;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BSearch;
import com.xf.b.activity.fragment.BGoodsGridFra;
import com.xf.b.activity.fragment.BQuanWai;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** J7-J9: browsing the home tabs, searching and filtering goods that users published. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Works for any root view, so the same lookup serves a BGoodsGridFra's view and an activity's
	 * decor view.
	 */
	static PullToRefreshGridView grid(View root) {
		return (PullToRefreshGridView) root.findViewById(R.id.gvGoods);
	}

	/** Taps the home tab's "more" button and picks a class, which opens its grid. */
	static Activity pick(BHome home, String class1, String class2) {
		// The popup read on the next line is the latest one the application has shown, so this tap
		// must come right before it.
		Market.tap(Market.shown(home, BQuanWai.class).getView().findViewById(R.id.btnTabMore));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The first-level class is picked in the list before the second-level one in the grid, and
		// only the second pick starts the grid activity followed below.
		Market.tapRow((ListView) pop.findViewById(R.id.lvClass1), class1);
		Market.tapRow((GridView) pop.findViewById(R.id.gvClass2), class2);
		Activity act = AppDriver.follow(home);
		assertEquals(BGoodsGridAct.class, act.getClass());
		return act;
	}

	/** The windows that show a bare letter overlay (BCityAct's), as the window manager holds them. */
	static long overlays() {
		// Counts every root the window manager holds whose view is a TextView. j9 compares this
		// count before and after the city screen, so windows of other kinds do not disturb the
		// check.
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		return Arrays.stream(g.getViewRootNames()).filter(n -> g.getRootView(n) instanceof TextView).count();
	}

	/**
	 * Goes through the decor view, so it finds the grid wherever the activity's layout puts it.
	 */
	static PullToRefreshGridView grid(Activity a) {
		return grid(a.getWindow().getDecorView());
	}

	@Test
	public void j7BrowseByClassTabsPagesAndPicker() {
		// Every title below starts with w, so the grid checks match only goods this test
		// published.
		AppDriver.guest();
		String w = Market.word();
		int seller = Market.user(AppDriver.newPhone());
		Market.publish(seller, w + "手机", 21, 800, false, 2, 1);
		Market.publish(seller, w + "衬衫", 41, 60, true, 13, 1);
		// Publishes eleven books, one more than a page of ten. The first page holds 书1 to 书10, and
		// 书0, the oldest, only shows after pulling up.
		for (int i = 0; i <= 10; i++) {
			Market.publish(seller, w + "书" + i, 52, 10 + i, false, 9999, 1);
		}
		BHome home = Market.home();
		View wai = Market.shown(home, BQuanWai.class).getView();
		Market.tap(wai, "数码");
		// The grid is looked up again after each tab tap instead of reusing g, so each check reads
		// the grid shown for that tab.
		GridView g = grid(Market.shown(home, BGoodsGridFra.class).getView()).getRefreshableView();
		Market.waitFor(g, w + "手机", true);
		assertFalse(Market.shows(g).contains(w + "衬衫"));
		Market.tap(wai, "服饰");
		g = grid(Market.shown(home, BGoodsGridFra.class).getView()).getRefreshableView();
		Market.waitFor(g, w + "衬衫", true);
		assertFalse(Market.shows(g).contains(w + "手机"));

		// one page is the newest ten; pulling up brings the next, pulling down reloads the first
		Market.tap(wai, "图书");
		PullToRefreshGridView books = grid(Market.shown(home, BGoodsGridFra.class).getView());
		Market.waitFor(books.getRefreshableView(), w + "书10", true);
		assertFalse(Market.shows(books.getRefreshableView()).contains(w + "书0"));
		Market.pull(books, false);
		Market.waitFor(books.getRefreshableView(), w + "书0", true);
		// Published after both pages are shown, so only the pull-down reload can bring it in.
		// After that reload the count is ten again, not the twelve books on the server and not the
		// eleven rows of two pages. So the reload replaces the rows, with the newest first.
		Market.publish(seller, w + "书新", 52, 9, false, 9999, 1);
		Market.pull(books, true);
		Market.waitFor(books.getRefreshableView(), w + "书新", true);
		assertTrue(Market.rows(books.getRefreshableView()).get(0).contains(w + "书新"));
		assertEquals(10, books.getRefreshableView().getCount());

		// the "more" picker: 数码, then 手机, opens that class's grid
		Market.waitFor(grid(pick(home, "数码", "手机")).getRefreshableView(), w + "手机", true);
	}

	@Test
	public void j8SearchByKeyword() throws Exception {
		AppDriver.guest();
		String w = Market.word();
		int seller = Market.user(AppDriver.newPhone());
		Market.publish(seller, "红色" + w + "台灯", 22, 30, false, 4, 1);
		Market.publish(seller, w + "蓝色外套", 41, 90, true, 14, 5);
		Market.publish(seller, "绿色台灯", 22, 30, false, 4, 1);
		BHome home = Market.home();
		// Starts BSearch. The next statement builds that activity from the intent the tap queued,
		// so it can be given window focus.
		Market.tap(home, R.id.llRight);
		// a focused window, as on a device, where the editor turns an unconsumed SEND into an Enter key
		Activity search = Robolectric.buildActivity(BSearch.class, AppDriver.nextIntent(home)).setup()
				.windowFocusChanged(true).get();
		search.findViewById(R.id.etSearch).requestFocus();
		// This keyword matches none of the three goods, so the search must end with the not-found
		// toast and open no result screen.
		AppDriver.type(search, R.id.etSearch, "无此" + w);
		((TextView) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		AppDriver.waitUntil("nothing found", () -> "没有搜索到相关宝贝".equals(AppDriver.toast()));
		// w is in the first two titles but not in 绿色台灯, so exactly two goods are found, whatever
		// their colour words.
		AppDriver.type(search, R.id.etSearch, w);
		((TextView) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		GridView found = grid(AppDriver.follow(search)).getRefreshableView();
		String shows = Market.shows(found);
		assertTrue(shows, shows.contains("红色" + w + "台灯") && shows.contains(w + "蓝色外套"));
		assertEquals(2, found.getCount());
		// After pending work is drained, no second start may be queued. One SEND that is also
		// turned into an Enter key must still open only one result screen.
		Market.settle();
		AppDriver.idle(100);
		assertEquals("one search, one result screen", null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void j9FilterAndSortByNewPriceBrandCity() {
		AppDriver.guest();
		// Gives a base from 20000 upward in steps of 100. For example, a nanoTime remainder of 3
		// gives 20300. Every price below lies from base+1 to base+50, so a range built on the base
		// matches only this run's goods.
		int base = 20000 + (int) (System.nanoTime() % 700) * 100;
		int seller = Market.user(AppDriver.newPhone());
		// Each title differs from the first only in the part its name shows. The filter below is
		// expected to keep just 廉 at base+1 and 贵 at base+3, with the cheaper first.
		Market.publish(seller, "新华为上海贵", 21, base + 3, true, 2, 5);
		Market.publish(seller, "新华为上海廉", 21, base + 1, true, 2, 5);
		Market.publish(seller, "旧华为上海", 21, base + 2, false, 2, 5);
		Market.publish(seller, "新苹果上海", 21, base + 2, true, 1, 5);
		Market.publish(seller, "新华为北京", 21, base + 2, true, 2, 1);
		Market.publish(seller, "新华为上海太贵", 21, base + 50, true, 2, 5);
		Activity gridAct = pick(Market.home(), "数码", "手机");
		Market.tap(gridAct.findViewById(R.id.btnRight));
		Activity select = AppDriver.follow(gridAct);
		// The low bound is typed above the high one, so pressing OK must raise the range error
		// dialog instead of returning.
		AppDriver.type(select, R.id.etMoneyL, "" + (base + 10));
		AppDriver.type(select, R.id.etMoneyH, "" + base);
		Market.tap(select, R.id.btnOk);
		assertEquals("区间范围错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Retyping the bounds in order gives the range base to base+10, which holds base+1 to
		// base+3 but leaves out base+50.
		AppDriver.type(select, R.id.etMoneyL, "" + base);
		AppDriver.type(select, R.id.etMoneyH, "" + (base + 10));
		Market.tap(select.findViewById(R.id.bskNew), "全新");
		Market.tap(select.findViewById(R.id.bskOrder), "价位最低");
		Market.tap(select, R.id.rlBrand);
		Activity brands = AppDriver.follow(select);
		Market.tapRow((ListView) brands.findViewById(R.id.country_lvcountry), "华为");
		// The brand screen's result is handed back to the select screen by hand, as it would
		// arrive when the picker closes.
		AppDriver.returnResult(select, brands);
		Market.tap(select, R.id.rlPlace);
		// the city list's letter overlay stays while it is shown and goes when it is destroyed
		long overlays = overlays();
		// Built through a controller, not followed like the other screens, so the test can later
		// pause, stop and destroy it itself.
		ActivityController<BCityAct> city = Robolectric.buildActivity(BCityAct.class, AppDriver.nextIntent(select))
				.setup();
		Activity cities = city.get();
		Market.tapRow((ListView) cities.findViewById(R.id.country_lvcountry), "上海");
		AppDriver.returnResult(select, cities);
		// The overlay is still there after the city result went back, because the city screen has
		// not been destroyed yet.
		assertEquals(overlays + 1, overlays());
		city.pause().stop().destroy();
		// The idle lets the window removal queued by destroy run before counting again.
		AppDriver.idle(50);
		assertEquals(overlays, overlays());
		assertTrue(AppDriver.texts(select).containsAll(Arrays.asList("华为", "上海")));
		Market.tap(select, R.id.btnOk);
		// The select screen's result reaches the grid activity, which must reload with all the
		// chosen filters.
		AppDriver.returnResult(gridAct, select);
		GridView g = grid(gridAct).getRefreshableView();
		Market.waitFor(g, "新华为上海廉", true);
		List<String> rows = Market.rows(g);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).contains("新华为上海廉") && rows.get(1).contains("新华为上海贵"));
	}
}
