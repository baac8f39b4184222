package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xf.b.activity.BPayWay;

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

	private static void as(String phone) {
		AppDriver.guest();
		AppDriver.login(phone, Trade.PWD);
	}

	/** J18: not one's own goods; an empty receiver; the default address, then one chosen in BAddress. */
	@Test
	public void placeOrder() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), title = "手机" + seller;
		Trade.goods(seller, title);
		as(seller);
		Activity home = Trade.home();
		Trade.tap(home, title, R.id.llItem);
		Activity detail = AppDriver.follow(home);
		Trade.click(detail, R.id.llBuy);
		assertEquals("不需要购买自己发布的宝贝", AppDriver.toast());

		as(buyer);
		Trade.click(detail, R.id.llBuy);
		Activity buy = AppDriver.follow(detail);
		Trade.click(buy, R.id.btnOk);
		assertEquals("遗漏收货人名字", Trade.dialog());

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
		Trade.ok();
		BPayWay pay = (BPayWay) AppDriver.follow(buy);
		pay.getTitleBar().getLogoView().performClick();
		AppDriver.returnResult(buy, pay);
		Activity myBuy = AppDriver.follow(buy);
		assertEquals("等待付款", Trade.state(myBuy, title));
		assertTrue(AppDriver.texts(myBuy).contains("北京 海淀区"));

		as(seller);
		assertEquals("等待买家付款", Trade.state(Trade.me(home, R.id.rlMysail), title));
	}

	/** J19: WeChat and Alipay leave the order unpaid; once the notify URL pays it, it shows paid. */
	@Test
	public void pay() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), title = "相机" + seller;
		int id = Trade.order(buyer, seller, title, 1);
		as(buyer);
		Activity home = Trade.home();
		Activity myBuy = Trade.me(home, R.id.rlBuy);
		Trade.tap(myBuy, title, R.id.btnPay);
		Activity pay = AppDriver.follow(myBuy);
		Trade.click(pay, R.id.rlWx);
		Trade.sees("抱歉,您的手机不支持微信支付");
		Trade.click(pay, R.id.rlZfb);
		Activity alipay = AppDriver.follow(pay);
		Trade.press(alipay, "确认付款");
		AppDriver.returnResult(pay, alipay);
		assertEquals(1, Trade.state(id));

		Trade.tap(myBuy, title, R.id.btnPay);
		pay = AppDriver.follow(myBuy);
		Trade.notifyPaid(Trade.order(id).get("orderNum").getAsString());
		Trade.click(pay, R.id.rlZfb);
		Trade.sees("该订单支付过了");
		assertEquals("已付款", Trade.state(Trade.me(home, R.id.rlBuy), title));
	}

	/** J20: the buyer cancels an unpaid order; a shipped one: logistics, delay, receipt with the password. */
	@Test
	public void buyerOrders() {
		AppDriver.guest();
		String seller = Trade.user(), buyer = Trade.user(), unpaid = "电视" + seller, sent = "冰箱" + seller;
		int a = Trade.order(buyer, seller, unpaid, 1), b = Trade.order(buyer, seller, sent, 4);
		String autoTime = Trade.order(b).get("autoTime").getAsString();
		as(buyer);
		Activity myBuy = Trade.me(Trade.home(), R.id.rlBuy);
		Trade.tap(myBuy, unpaid, R.id.btnCancel);
		Trade.ok();
		Trade.sees("买家关闭交易成功");
		assertEquals("交易已取消", Trade.state(myBuy, unpaid));
		assertEquals(2, Trade.state(a));

		Trade.tap(myBuy, sent, R.id.btnWuliu);
		Activity wuliu = AppDriver.follow(myBuy);
		assertEquals("SF1", Trade.text(wuliu.findViewById(R.id.tvPost)));
		Trade.tap(myBuy, sent, R.id.llItem);
		Activity detail = AppDriver.follow(myBuy);
		Trade.click(detail, R.id.llDelay);
		AppDriver.waitUntil("the new time", () -> !Trade.text(detail.findViewById(R.id.tvAutoTime)).equals(autoTime));
		assertEquals("延迟收货时间成功", AppDriver.toast());
		assertEquals(Trade.order(b).get("autoTime").getAsString(), Trade.text(detail.findViewById(R.id.tvAutoTime)));

		Trade.click(detail, R.id.llRecive);
		Trade.password("654321");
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
		int oa = Trade.order(buyer, seller, a, 3), ob = Trade.order(buyer, seller, b, 3);
		as(seller);
		Activity mySail = Trade.me(Trade.home(), R.id.rlMysail);
		Trade.tap(mySail, a, R.id.btnPost);
		Activity post = AppDriver.follow(mySail);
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
		AppDriver.waitUntil("shipped", post::isFinishing);
		AppDriver.returnResult(mySail, post);
		assertEquals("您已发货,等待买家收货", Trade.state(mySail, a));
		assertEquals("DB2024", Trade.order(oa).get("expressCode").getAsString());
		assertEquals("顺丰快递", Trade.order(oa).get("expressName").getAsString());

		Trade.tap(mySail, b, R.id.btnPost);
		post = AppDriver.follow(mySail);
		Trade.click(post, R.id.btnP);
		assertEquals("直接发货吗(不需要物流信息)?", Trade.dialog());
		Trade.ok();
		AppDriver.waitUntil("shipped", post::isFinishing);
		AppDriver.returnResult(mySail, post);
		assertEquals("您已发货,等待买家收货", Trade.state(mySail, b));
		assertEquals(4, Trade.state(ob));
		assertFalse(Trade.order(ob).get("isExpress").getAsBoolean());
	}
}
