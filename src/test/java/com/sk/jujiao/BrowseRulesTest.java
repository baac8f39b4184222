/*
 * Checks the rules that browsing rests on. The class-tree and area tests feed hand-built trees
 * into the DAOs and check the orders and lookups they return, without the network. The paging test
 * publishes eleven goods under one fresh word and pulls pages on both the grid and the list
 * screens. The price test starts the filter screen with preset extras and reads the result it
 * finishes with.
 */
package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xf.b.activity.BGoodsGridAct;
import com.xf.b.activity.BGoodsListAct;
import com.xf.b.activity.BSelect;
import com.xf.b.dao.BAreaDao;
import com.xf.b.dao.BClassFyDao;
import com.xf.b.entity.json.BArea;
import com.xf.b.entity.json.BBrandList;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The rules that browsing rests on: the class tree, the area list, paging and the price range check. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

	/**
	 * Copies the children into an ArrayList, which, unlike the list from Arrays.asList, can grow
	 * and shrink.
	 */
	static BGoodsClassDao cls(int id, String name, BGoodsClassDao... children) {
		BGoodsClassDao c = new BGoodsClassDao();
		c.classId = id;
		c.className = name;
		c.listClass = new ArrayList<BGoodsClassDao>(Arrays.asList(children));
		return c;
	}

	static BArea area(String name, BArea... children) {
		BArea a = new BArea();
		a.areaName = name;
		a.listArea = new ArrayList<BArea>(Arrays.asList(children));
		return a;
	}

	@Test
	public void classTreePutsNewestFirstAndItsTabTakesEveryClass() {
		BClassFyDao dao = new BClassFyDao(RuntimeEnvironment.getApplication());
		// Given as 数码, 最新, 图书, the first level comes back as 最新, 数码, 图书. The second level holds
		// every child of every class in that order: 21, 22, 52.
		dao.setListClass1(new LinkedList<BGoodsClassDao>(Arrays.asList(cls(2, "数码", cls(21, "手机"), cls(22, "电脑")),
				cls(1, "最新"), cls(5, "图书", cls(52, "小说")))));
		assertEquals(Arrays.asList("最新", "数码", "图书"), dao.getClass1Name());
		List<Integer> all = new ArrayList<Integer>();
		for (BGoodsClassDao c : dao.getAllClass2()) {
			all.add(c.classId);
		}
		assertEquals(Arrays.asList(21, 22, 52), all);
		assertEquals(Arrays.asList("小说"), dao.getClass2Name("图书"));
		// An unknown first-level name gives empty lists, not null, from both lookups.
		assertTrue(dao.getClass2Name("家电").isEmpty());
		assertTrue(dao.getClass2ByClass1(dao.findClass1ByName("家电")).isEmpty());
	}

	@Test
	public void areasSortByPinyinInitialAndListTheirDistricts() {
		BAreaDao dao = new BAreaDao(RuntimeEnvironment.getApplication());
		// Given in no order, the cities come back sorted by the pinyin initial of their names: B,
		// C, G, S.
		dao.setListArea(new LinkedList<BArea>(Arrays.asList(area("上海", area("浦东新区")), area("广州"),
				area("北京", area("海淀区"), area("朝阳区")), area("重庆"))));
		assertEquals(Arrays.asList("北京", "重庆", "广州", "上海"), dao.getClass1());
		// Districts keep their given order. An unknown city gives an empty district list, but
		// findClass1ByName gives null.
		assertEquals(Arrays.asList("海淀区", "朝阳区"), dao.getBArea("北京"));
		assertTrue(dao.getBArea("天津").isEmpty());
		assertNull(dao.findClass1ByName("天津"));
	}

	/** A search's next pages go on from its first page (offset paging), until nothing is left. */
	@Test
	public void searchLoadsTheNextPageAfterTheFirst() {
		AppDriver.guest();
		String w = Market.word();
		int seller = Market.user(AppDriver.newPhone());
		// Eleven goods, 页0 to 页10, so the first page of ten leaves exactly one item for the second
		// page.
		for (int i = 0; i <= 10; i++) {
			Market.publish(seller, w + "页" + i, 51, 20, false, 9999, 1);
		}
		Activity home = Market.home();
		Market.tap(home, R.id.llRight);
		Activity search = AppDriver.follow(home);
		AppDriver.type(search, R.id.etSearch, w);
		((TextView) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Captures the intent the search screen sends without opening its target. It is reused for
		// the grid screen and, with its own copy of the listTotal list, for the list screen.
		Intent it = AppDriver.nextIntent(search);
		@SuppressWarnings("unchecked")
		Intent key = new Intent(it).setClass(search, BGoodsListAct.class)
				.putExtra("listTotal", new ArrayList<BGoods>((ArrayList<BGoods>) it.getSerializableExtra("listTotal")));
		PullToRefreshGridView grid = (PullToRefreshGridView) AppDriver.start(BGoodsGridAct.class, it).findViewById(R.id.gvGoods);
		GridView g = grid.getRefreshableView();
		assertEquals(10, g.getCount());
		// Pulling up loads the next page. 页0 arrives only with it and brings the count from 10 to
		// 11.
		Market.pull(grid, false);
		Market.waitFor(g, w + "页0", true);
		assertEquals(11, g.getCount());
		Market.pull(grid, false);
		// A further pull finds nothing left: the app shows this toast and the count stays 11.
		AppDriver.waitUntil("the end", () -> "没有宝贝发布".equals(AppDriver.toast()));
		assertEquals(11, g.getCount());
		// the goods list screen pages a search the same way (no screen opens it so today): up the next page, down the first
		PullToRefreshListView lv = (PullToRefreshListView) AppDriver.start(BGoodsListAct.class, key).findViewById(R.id.lvGoods);
		// On the list screen, pulling up adds 页0 as the next page. Pulling down reloads the first
		// page, so 页0 goes while 页10 stays.
		Market.pull(lv, false);
		Market.waitFor(lv.getRefreshableView(), w + "页0", true);
		Market.pull(lv, true);
		Market.waitFor(lv.getRefreshableView(), w + "页0", false);
		assertTrue(Market.shows(lv.getRefreshableView()).contains(w + "页10"));
	}

	/** The range is checked only when a maximum is given; a minimum alone, or min = max, passes. */
	@Test
	public void priceRangeIsCheckedOnlyAgainstAGivenMaximum() {
		AppDriver.guest();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BSelect.class);
		it.putExtra("type", 2002);
		it.putExtra("classId", 21);
		BBrandList.BBrand brand = new BBrandList.BBrand();
		brand.brandId = -1;
		BArea city = new BArea();
		city.areaId = -1;
		it.putExtra("tempBrand", brand);
		it.putExtra("tempArea", city);
		Activity select = AppDriver.start(BSelect.class, it);
		// A maximum of 99.5 below the minimum of 100 raises an alert and keeps the screen open.
		// Raising the maximum to 100, equal to the minimum, lets the screen finish.
		AppDriver.type(select, R.id.etMoneyL, "100");
		AppDriver.type(select, R.id.etMoneyH, "99.5");
		Market.tap(select, R.id.btnOk);
		assertEquals("区间范围错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!select.isFinishing());
		AppDriver.type(select, R.id.etMoneyH, "100");
		Market.tap(select, R.id.btnOk);
		assertTrue(select.isFinishing());
		// A fresh screen given only a minimum finishes with result code 10 and minMoney 100.0, and
		// carries no maxMoney extra at all.
		select = AppDriver.start(BSelect.class, it);
		AppDriver.type(select, R.id.etMoneyL, "100");
		Market.tap(select, R.id.btnOk);
		assertTrue(select.isFinishing());
		assertEquals(10, shadowOf(select).getResultCode());
		assertEquals(100.0, shadowOf(select).getResultIntent().getDoubleExtra("minMoney", -1), 0);
		assertFalse(shadowOf(select).getResultIntent().hasExtra("maxMoney"));
	}
}
