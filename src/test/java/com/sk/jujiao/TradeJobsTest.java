/*
 * Drives the order jobs end to end in Robolectric: each test makes fresh users and orders through
 * Trade's server calls, logs one side in with as(), opens BHome and walks the screens by taps,
 * then checks both the screen text and the server's record. Orders are taken to a state before the
 * UI starts (1 unpaid, 3 paid, 4 shipped, 5 received), and the jobs then drive them to 2
 * cancelled, 6 refund asked or 7 refunded. Each child screen opened with AppDriver.follow is
 * handed back to its opener with AppDriver.returnResult before the opener is used again. fillPost,
 * refund and act hold the step sequences that several jobs repeat.
 */
package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.xf.b.activity.BPayWay;
import com.xf.b.activity.BPost;
import com.xf.b.activity.BTuiHuo;
import com.xf.b.entity.json.BRate;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BRatesListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The order jobs J18-J26, each from BWelcome and BHome, the buyer and the seller logged in on the device in turn;
 * what a job does not cover is set up through the server's endpoints (Trade).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TradeJobsTest {

	/** Picks the company in BGongsi and types the number in BInputNumber, from BPost. */
	private static void fillPost(Activity post, String company, String number) {
		// Both the company screen and the number screen start from BPost and come back to it; the
		// returnResult after each one has to run before the next tap, so BPost holds the company
		// before it asks for the number.
		Trade.click(post, R.id.rlGs);
		Activity gs = AppDriver.follow(post);
		Trade.press(gs, company);
		AppDriver.returnResult(post, gs);
		Trade.click(post, R.id.rlNum);
		Activity num = AppDriver.follow(post);
		AppDriver.type(num, R.id.etNumber, number);
		Trade.click(num, R.id.btnRight);
		AppDriver.returnResult(post, num);
	}

	/**
	 * Resets to guest and then logs in with the shared password, so later screens act as that
	 * user; screens opened earlier stay open and are used again under the new account, as
	 * placeOrder does when it taps llBuy on the same detail screen after switching.
	 */
	private static void as(String phone) {
		AppDriver.guest();
		AppDriver.login(phone, Trade.PWD);
	}

	/** J18: not one's own goods; an empty receiver; the default address, then one chosen in BAddress. */
	@Test
	public void placeOrder() {
		// The seller is logged in first, so tapping llBuy on his own goods hits the own-goods rule
		// and shows its toast.
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), title = "手机" + seller;
		Trade.goods(seller, title);
		as(seller);
		Activity home = Trade.home();
		Trade.tap(home, title, R.id.llItem);
		Activity detail = AppDriver.follow(home);
		// Waiting for the seller's phone on the detail screen makes sure the goods have loaded
		// before llBuy is tapped.
		AppDriver.waitUntil("the seller", () -> AppDriver.texts(detail).contains(seller));
		Trade.click(detail, R.id.llBuy);
		assertEquals("不需要购买自己发布的宝贝", AppDriver.toast());

		// As the buyer with no saved address, the order form has no receiver, so btnOk stops with
		// the missing-name dialog.
		as(buyer);
		Trade.click(detail, R.id.llBuy);
		Activity buy = AppDriver.follow(detail);
		Trade.click(buy, R.id.btnOk);
		assertEquals("遗漏收货人名字", Trade.dialog());

		// 张三 is saved as the default, so the reopened form fills tvName with it; choosing 李四 in
		// BAddress then replaces it before the order is sent.
		Trade.address(buyer, "张三", true);
		Trade.address(buyer, "李四", false);
		Trade.click(detail, R.id.llBuy);
		buy = AppDriver.follow(detail);
		assertEquals("张三", Trade.text(buy.findViewById(R.id.tvName)));
		Trade.click(buy, R.id.llAddress);
		Activity address = AppDriver.follow(buy);
		Trade.tap(address, "李四", R.id.llItem);
		AppDriver.returnResult(buy, address);
		Trade.click(buy, R.id.btnOk);
		// The confirm dialog sends the order and opens BPayWay; pressing its title bar logo leaves
		// without paying, and the buy screen then opens the buyer's list, where the row waits for
		// payment and shows the place.
		Trade.ok();
		BPayWay pay = (BPayWay) AppDriver.follow(buy);
		pay.getTitleBar().getLogoView().performClick();
		AppDriver.returnResult(buy, pay);
		Activity myBuy = AppDriver.follow(buy);
		assertEquals("等待付款", Trade.state(myBuy, title));
		assertTrue(AppDriver.texts(myBuy).contains("北京 海淀区"));

		// On the same home screen, now as the seller, the "我" tab leads to the seller's list,
		// which shows the same order from his side.
		as(seller);
		assertEquals("等待买家付款", Trade.state(Trade.me(home, R.id.rlMysail), title));
	}

	/** J19: WeChat and Alipay leave the order unpaid; once the notify URL pays it, it shows paid. */
	@Test
	public void pay() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), title = "相机" + seller;
		// State 1: ordered but not paid, so the row in the buyer's list offers btnPay.
		int id = Trade.order(buyer, seller, title, 1);
		as(buyer);
		Activity home = Trade.home();
		Activity myBuy = Trade.me(home, R.id.rlBuy);
		Trade.tap(myBuy, title, R.id.btnPay);
		Activity pay = AppDriver.follow(myBuy);
		// WeChat is refused with a message, and the Alipay confirm screen returns without touching
		// the server, whose order state stays 1.
		Trade.click(pay, R.id.rlWx);
		Trade.sees("抱歉,您的手机不支持微信支付");
		Trade.click(pay, R.id.rlZfb);
		Activity alipay = AppDriver.follow(pay);
		Trade.press(alipay, "确认付款");
		AppDriver.returnResult(pay, alipay);
		assertEquals(1, Trade.state(id));

		Trade.tap(myBuy, title, R.id.btnPay);
		pay = AppDriver.follow(myBuy);
		// The order is paid through the notify URL while BPayWay is still open, so the next Alipay
		// tap finds it paid and the list shows 已付款.
		Trade.notifyPaid(App.BASEURL + "/WebService/payFromWx/" + Trade.order(id).get("orderNum").getAsString());
		Trade.click(pay, R.id.rlZfb);
		Trade.sees("该订单支付过了");
		assertEquals("已付款", Trade.state(Trade.me(home, R.id.rlBuy), title));
	}

	/** J20: the buyer cancels an unpaid order; a shipped one: logistics, delay, receipt with the password. */
	@Test
	public void buyerOrders() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), unpaid = "电视" + seller, sent = "冰箱" + seller;
		// One unpaid order to cancel and one shipped order (state 4); its autoTime is read first
		// so the delay can be seen to change it.
		int a = Trade.order(buyer, seller, unpaid, 1), b = Trade.order(buyer, seller, sent, 4);
		String autoTime = Trade.order(b).get("autoTime").getAsString();
		as(buyer);
		Activity myBuy = Trade.me(Trade.home(), R.id.rlBuy);
		Trade.tap(myBuy, unpaid, R.id.btnCancel);
		Trade.ok();
		Trade.sees("买家关闭交易成功");
		assertEquals("交易已取消", Trade.state(myBuy, unpaid));
		// The buyer's cancel moves the server's order from state 1 to 2.
		assertEquals(2, Trade.state(a));

		// The logistics screen shows SF1, the express code that Trade.order set when it shipped
		// the order.
		Trade.tap(myBuy, sent, R.id.btnWuliu);
		Activity wuliu = AppDriver.follow(myBuy);
		assertEquals("SF1", Trade.text(wuliu.findViewById(R.id.tvPost)));
		Trade.tap(myBuy, sent, R.id.llItem);
		Activity detail = AppDriver.follow(myBuy);
		Trade.click(detail, R.id.llDelay);
		// Waits for tvAutoTime to differ from the value read before, then checks the new text
		// equals the server's new autoTime.
		AppDriver.waitUntil("the new time", () -> !Trade.text(detail.findViewById(R.id.tvAutoTime)).equals(autoTime));
		assertEquals("延迟收货时间成功", AppDriver.toast());
		assertEquals(Trade.order(b).get("autoTime").getAsString(), Trade.text(detail.findViewById(R.id.tvAutoTime)));

		// Receipt asks for the password in an IOSInput: a wrong one only gives the error toast,
		// the right one moves the order to 5 and the seller's balance then reads the 99 price.
		Trade.click(detail, R.id.llRecive);
		assertTrue(Trade.password("654321").contains("请输入您的聚交天下密码"));
		assertEquals("密码错误", AppDriver.toast());
		Trade.password(Trade.PWD);
		assertEquals("确认收货,卖家将收到您的付款额", AppDriver.toast());
		assertEquals(5, Trade.state(b));
		assertEquals(99, Trade.money(seller), 0);
	}

	/** J21: the seller's orders by state; cancelling a paid one returns the money to the buyer. */
	@Test
	public void sellerOrders() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), t = "电脑" + seller;
		// One order in each of the states 1, 3, 4 and 5, titled t plus its state, so each row is
		// found by that text.
		Trade.order(buyer, seller, t + 1, 1);
		int paid = Trade.order(buyer, seller, t + 3, 3);
		Trade.order(buyer, seller, t + 4, 4);
		Trade.order(buyer, seller, t + 5, 5);
		as(seller);
		Activity mySail = Trade.me(Trade.home(), R.id.rlMysail);
		assertEquals("等待买家付款", Trade.state(mySail, t + 1));
		assertEquals("已付款", Trade.state(mySail, t + 3));
		assertEquals("您已发货,等待买家收货", Trade.state(mySail, t + 4));
		assertEquals("买家已确认收货", Trade.state(mySail, t + 5));
		// Cancelling the paid order (state 3) moves it to 2 and the buyer's balance then reads the
		// 99 he paid.
		Trade.tap(mySail, t + 3, R.id.btnCancel);
		Trade.ok();
		Trade.sees("卖家关闭交易成功");
		assertEquals("交易已取消", Trade.state(mySail, t + 3));
		assertEquals(2, Trade.state(paid));
		assertEquals(99, Trade.money(buyer), 0);
	}

	/** J22: shipping with a company and a number (each missing one says so), and with no logistics. */
	@Test
	public void ship() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), a = "耳机" + seller, b = "音箱" + seller;
		// Two paid orders: a is shipped with a company and a number, b with no logistics.
		int oa = Trade.order(buyer, seller, a, 3), ob = Trade.order(buyer, seller, b, 3);
		as(seller);
		Activity mySail = Trade.me(Trade.home(), R.id.rlMysail);
		Trade.tap(mySail, a, R.id.btnPost);
		Activity post = AppDriver.follow(mySail);
		// After BPost loads, each press of 发货 reports the first missing field, the company before
		// the number.
		AppDriver.idle(500);
		Trade.press(post, "发货");
		assertEquals("请选择物流公司", Trade.dialog());
		Trade.click(post, R.id.rlGs);
		Activity gs = AppDriver.follow(post);
		Trade.press(gs, "顺丰快递");
		AppDriver.returnResult(post, gs);
		Trade.press(post, "发货");
		assertEquals("请输入快递单号", Trade.dialog());
		Trade.click(post, R.id.rlNum);
		Activity num = AppDriver.follow(post);
		AppDriver.type(num, R.id.etNumber, "DB2024");
		Trade.click(num, R.id.btnRight);
		AppDriver.returnResult(post, num);
		Trade.press(post, "发货");
		// BPost finishes once the server takes the shipment; its result goes back to the list,
		// whose row then shows shipped.
		AppDriver.waitUntil("shipped", post::isFinishing);
		AppDriver.returnResult(mySail, post);
		assertEquals("您已发货,等待买家收货", Trade.state(mySail, a));
		assertEquals("DB2024", Trade.order(oa).get("expressCode").getAsString());
		assertEquals("顺丰快递", Trade.order(oa).get("expressName").getAsString());

		Trade.tap(mySail, b, R.id.btnPost);
		post = AppDriver.follow(mySail);
		// btnP ships without logistics after its confirm dialog; the server then holds state 4
		// with isExpress false.
		Trade.click(post, R.id.btnP);
		assertEquals("直接发货吗(不需要物流信息)?", Trade.dialog());
		Trade.ok();
		AppDriver.waitUntil("shipped", post::isFinishing);
		AppDriver.returnResult(mySail, post);
		assertEquals("您已发货,等待买家收货", Trade.state(mySail, b));
		assertEquals(4, Trade.state(ob));
		assertFalse(Trade.order(ob).get("isExpress").getAsBoolean());
	}

	/** J23: service, reason, amount (over the order's is refused), note; a second request is refused. */
	@Test
	public void askRefund() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), title = "平板" + seller;
		// A shipped order (state 4); the refund starts from its detail screen.
		int id = Trade.order(buyer, seller, title, 4);
		as(buyer);
		Activity myBuy = Trade.me(Trade.home(), R.id.rlBuy);
		Trade.tap(myBuy, title, R.id.llItem);
		Activity detail = AppDriver.follow(myBuy);
		Trade.click(detail, R.id.llBack);
		Activity tui = AppDriver.follow(detail);
		// Tapping the reason before a service is chosen only shows a dialog, so the service has to
		// be picked first.
		Trade.click(tui, R.id.rlWhy);
		assertEquals("请选择申请服务", Trade.dialog());
		Trade.click(tui, R.id.rlClass);
		Trade.pick("退货退款");
		Trade.click(tui, R.id.rlWhy);
		Trade.pick("发错货");
		// 150 is over the 99 order and refused, 60 is taken, so tvCost ends at ￥60.0.
		for (String amount : new String[] { "150", "60" }) {
			Trade.click(tui, R.id.llCost);
			Activity input = AppDriver.follow(tui);
			AppDriver.type(input, R.id.etNumber, amount);
			Trade.click(input, R.id.btnRight);
			AppDriver.returnResult(tui, input);
		}
		assertEquals("￥60.0", Trade.text(tui.findViewById(R.id.tvCost)));
		AppDriver.type(tui, R.id.etFb, "颜色不对");
		Trade.press(tui, "提交");
		Trade.ok();
		Trade.sees("申请成功,请等待卖家处理");
		assertTrue(tui.isFinishing());
		JsonObject back = Trade.back(id);
		// The server's record: type 1 for 退货退款, money 60, the reason and the note kept apart, and
		// the order at state 6.
		assertEquals(1, back.get("type").getAsInt());
		assertEquals(60, back.get("money").getAsDouble(), 0);
		assertEquals("发错货颜色不对", back.get("why").getAsString() + back.get("note").getAsString());
		assertEquals(6, Trade.state(id));

		// Even after the request is withdrawn on the server, a second tap on llBack is refused
		// with 已经申请过了.
		AppDriver.http("GET", "buyCancelbackPacket", "backId", back.get("backId").getAsString());
		Trade.click(detail, R.id.llBack);
		Trade.sees("已经申请过了");
		// opened without an order, the refund screen only closes
		assertTrue(AppDriver.start(BTuiHuo.class).isFinishing());
	}

	/** J24: the seller agrees to a return, the buyer posts the goods back, the seller receives them and pays back. */
	@Test
	public void refundByReturn() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), title = "手表" + seller;
		int id = Trade.order(buyer, seller, title, 4);
		// A type 1 refund of the full 99 is asked for through the server before the seller opens
		// the UI.
		Trade.tui(buyer, id, 1, 99);
		as(seller);
		Activity home = Trade.home();
		// The seller's refund screen offers both refusing and agreeing; act agrees and waits for
		// the actions to be rebuilt.
		Activity sail = refund(Trade.me(home, R.id.rlMysail), title);
		assertTrue(AppDriver.texts(sail).contains("拒绝退货"));
		act(sail, "同意退货");

		as(buyer);
		// The buyer finds the same order in the rlTuikuan list and posts the goods back through
		// BPost with fillPost.
		Activity buy = refund(Trade.me(home, R.id.rlTuikuan), title);
		Trade.press(buy, "填写退货物流");
		Activity post = AppDriver.follow(buy);
		fillPost(post, "中通快递", "ZT88");
		Trade.press(post, "发货");
		Trade.sees("已发货");
		AppDriver.returnResult(buy, post);
		Trade.press(buy, "查看退货物流");
		assertEquals("ZT88", Trade.text(AppDriver.follow(buy).findViewById(R.id.tvPost)));

		as(seller);
		// The seller confirms the return; the refund shows as paid, the order reaches 7 and the
		// buyer gets 99 back.
		sail = refund(Trade.me(home, R.id.rlMysail), title);
		act(sail, "确认收到退货");
		assertTrue(Trade.text(sail.findViewById(R.id.tvInfo)).contains("退款状态:已退款"));
		assertEquals(7, Trade.state(id));
		assertEquals(99, Trade.money(buyer), 0);
	}

	/** J24: a refused refund, the buyer's call for help, his withdrawal, and the seller shipping instead. */
	@Test
	public void refundRefusedOrWithdrawn() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), t = "鼠标" + seller;
		// Three paid orders, each with a type 2 refund: t+1 is refused, t+2 withdrawn by the
		// buyer, t+3 refused and shipped.
		int[] ids = { Trade.order(buyer, seller, t + 1, 3), Trade.order(buyer, seller, t + 2, 3),
				Trade.order(buyer, seller, t + 3, 3) };
		for (int id : ids) {
			Trade.tui(buyer, id, 2, 99);
		}
		as(seller);
		Activity home = Trade.home();
		Activity mySail = Trade.me(home, R.id.rlMysail);
		act(refund(mySail, t + 1), "拒绝退款");
		Activity sail = refund(mySail, t + 3);
		Trade.press(sail, "拒绝退款并发货");
		// without its refund record the page cannot ship the goods back: it closes, as for an order it may not ship
		Intent it = AppDriver.nextIntent(sail), bare = new Intent(it);
		bare.removeExtra("back");
		Activity noBack = AppDriver.start(BPost.class, bare);
		AppDriver.waitUntil("no shipping without the refund", noBack::isFinishing);
		Trade.sees("该订单不能发货");
		Activity post = AppDriver.start(BPost.class, it);
		fillPost(post, "韵达快递", "YD7");
		Trade.press(post, "发货");
		Trade.sees("拒绝退款,已给买家已发货");
		assertEquals(4, Trade.state(ids[2]));

		as(buyer);
		// The buyer sees the refusal and calls for help; the button goes away and the server
		// records a PartformTime.
		Activity myTui = Trade.me(home, R.id.rlTuikuan);
		Activity buy = refund(myTui, t + 1);
		assertTrue(Trade.text(buy.findViewById(R.id.tvInfo)).contains("退款状态:卖家已拒绝"));
		act(buy, "申请客服介入");
		assertFalse(AppDriver.texts(buy).contains("申请客服介入"));
		assertFalse(Trade.back(ids[0]).get("PartformTime").getAsString().isEmpty());
		// Withdrawing the refund puts the order back to 3 and the refund's backState at 6.
		act(refund(myTui, t + 2), "取消退款");
		assertEquals(3, Trade.state(ids[1]));
		assertEquals(6, Trade.back(ids[1]).get("backState").getAsInt());
	}

	/** J25: the buyer rates a completed order; both sides read the rating again. */
	@Test
	public void rate() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), title = "键盘" + seller;
		// A received order (state 5): its rate button reads 评价订单 before the rating and 查看评价 after.
		Trade.order(buyer, seller, title, 5);
		as(buyer);
		Activity home = Trade.home();
		Activity myBuy = Trade.me(home, R.id.rlBuy);
		assertEquals("评价订单", Trade.text(Trade.in(myBuy, title, R.id.btnRate)));
		Trade.tap(myBuy, title, R.id.btnRate);
		Activity rate = AppDriver.follow(myBuy);
		// The middle rating is chosen, so reading it later shows only rbZhong.
		Trade.click(rate, R.id.rbZhong);
		AppDriver.type(rate, R.id.etRate, "还行");
		Trade.press(rate, "发表");
		Trade.sees("评价完毕");
		AppDriver.returnResult(myBuy, rate);
		assertEquals("完成交易,已评价卖家", Trade.state(myBuy, title));
		assertEquals("查看评价", Trade.text(Trade.in(myBuy, title, R.id.btnRate)));
		// Side 0 reads from the buyer's list; the as(seller) at the end of that pass makes side 1
		// open the seller's list on the same home screen.
		for (int side = 0; side < 2; side++) {
			Activity list = side == 0 ? myBuy : Trade.me(home, R.id.rlMysail);
			Trade.tap(list, title, R.id.btnRate);
			Activity read = AppDriver.follow(list);
			assertEquals("还行", Trade.text(read.findViewById(R.id.tvRate)));
			assertEquals(Arrays.asList(false, true, false), Arrays.asList(read.findViewById(R.id.rbHao).isShown(),
					read.findViewById(R.id.rbZhong).isShown(), read.findViewById(R.id.rbCha).isShown()));
			as(seller);
		}
	}

	/** J26: the seller's counters in BMe and his lists in BMyRate; another user sees them from BPersonIndex. */
	@Test
	public void ratings() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), t = "显示器" + seller;
		String[] rates = { "很好", "太差" };
		// rateValue is 1 for i = 0 (很好) and 1 + 2 = 3 for i = 1 (太差), so the seller's counters
		// read 1, 0 and 1.
		for (int i = 0; i < 2; i++) {
			AppDriver.http("POST", "rate", "orderId", "" + Trade.order(buyer, seller, t + i, 5), "rateValue",
					"" + (1 + 2 * i), "rateContent", rates[i]);
		}
		// Goods on sale give the buyer a way from the home screen to the seller's page.
		Trade.goods(seller, t);
		as(seller);
		Activity home = Trade.home();
		Trade.press(home, "我");
		AppDriver.waitUntil("the counters", () -> Trade.text(home.findViewById(R.id.tvHao)).equals("1"));
		assertEquals("0", Trade.text(home.findViewById(R.id.tvZhong)));
		assertEquals("1", Trade.text(home.findViewById(R.id.tvCha)));
		// llCha opens the seller's rating list filtered to the bad one.
		Trade.click(home, R.id.llCha);
		assertRates(AppDriver.follow(home), "太差");

		as(buyer);
		Trade.press(home, "首页");
		Trade.tap(home, t, R.id.llItem);
		final Activity detail = AppDriver.follow(home);
		AppDriver.waitUntil("the seller", () -> AppDriver.texts(detail).contains(seller));
		// The head image on the detail screen opens the seller's page, which shows the same
		// counters to another user.
		Trade.click(detail, R.id.imgHead);
		final Activity person = AppDriver.follow(detail);
		AppDriver.waitUntil("the counters", () -> Trade.shown(person, "好评") != null);
		assertEquals("1", Trade.text(person.findViewById(R.id.tvHao)));
		assertEquals("0", Trade.text(person.findViewById(R.id.tvZhong)));
		assertEquals("1", Trade.text(person.findViewById(R.id.tvCha)));
		Trade.click(person, R.id.llHao);
		assertRates(AppDriver.follow(person), "很好");
		final Object[] got = new Object[1];
		// on200 with an empty BResponse hands onRates an empty list rather than null.
		new BRatesListener() {
			public void onRates(ArrayList<BRate> list) {
				got[0] = list;
			}
		}.on200(new BResponse()); // an empty body: no ratings
		assertEquals(new ArrayList<BRate>(), got[0]);
	}

	/**
	 * Waits for the expected text, then checks the two ratings are not both shown, so the list is
	 * filtered.
	 */
	private static void assertRates(final Activity list, String only) {
		AppDriver.waitUntil(only, () -> AppDriver.texts(list).contains(only));
		assertFalse(AppDriver.texts(list).containsAll(Arrays.asList("很好", "太差")));
	}

	/** Opens BTuiDetail from the row's refund button. */
	private static Activity refund(Activity list, String title) {
		// tvInfo stays empty until the refund has loaded, so the wait keeps callers from reading
		// or pressing actions too soon.
		Trade.tap(list, title, R.id.btnBack);
		Activity detail = AppDriver.follow(list);
		AppDriver.waitUntil("the refund", () -> !Trade.text(detail.findViewById(R.id.tvInfo)).isEmpty());
		return detail;
	}

	/** Presses the refund action, confirms it and waits for the refund to be shown again. */
	private static void act(Activity detail, String action) {
		// The first action view is kept before pressing; after success the actions are rebuilt, so
		// the wait ends once that child is replaced or none are left.
		final ViewGroup actions = detail.findViewById(R.id.llAction);
		final View first = actions.getChildAt(0);
		Trade.press(detail, action);
		assertEquals("确定" + action + "?", Trade.dialog());
		Trade.ok();
		Trade.sees("操作成功");
		AppDriver.waitUntil("the refund again", () -> actions.getChildCount() == 0 || actions.getChildAt(0) != first);
	}
}
