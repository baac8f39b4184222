/*
 * Checks the rules under the jobs without walking whole flows: the order-row adapters get
 * hand-built BOrder objects, BTuiHuo is started straight with an order extra, and
 * BNetAPI.orderToWx is replaced by the WeChat shadow so the signed request can be read back.
 * Orders made on the server through Trade give real order numbers where a check needs them.
 */
package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbMd5;
import com.google.gson.Gson;
import com.xf.b.activity.BMyBuy;
import com.xf.b.activity.BTuiHuo;
import com.xf.b.activity.wx.BWxPay;
import com.xf.b.adapter.BMyBuyAda;
import com.xf.b.adapter.BMySailAda;
import com.xf.b.api.BNetAPI;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BOrder;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules the order jobs rest on: the actions each order state offers, the refund amounts, WeChat's request. */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {

	private static BOrder order(int state, boolean isExpress) {
		// A bare order at 99 whose title t plus the state tells the rows apart.
		BOrder o = new BOrder();
		o.orderState = state;
		o.isExpress = isExpress;
		o.money = 99;
		o.title = "t" + state;
		return o;
	}

	/** The buttons a row shows, in layout order. */
	private static String buttons(View row) {
		// Depth-first: each visible Button adds a comma and its text, so a row with cancel and pay
		// gives ",取消订单,付款" and a row with none gives "".
		if (row instanceof Button) {
			return row.getVisibility() == View.VISIBLE ? "," + Trade.text(row) : "";
		}
		String out = "";
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			out += buttons(((ViewGroup) row).getChildAt(i));
		}
		return out;
	}

	/** Each state of the buyer's and the seller's order rows offers its actions, also in a row reused from another. */
	@Test
	public void orderRowsOfferTheActionsOfTheirState() {
		AppDriver.guest();
		AppDriver.login(Trade.user(), Trade.PWD);
		// BMyBuy serves as the Context for both adapters.
		BaseActivity a = (BaseActivity) AppDriver.start(BMyBuy.class);
		ArrayList<BOrder> orders = new ArrayList<BOrder>();
		// States 1 to 7 and 9 with express, then 5 and 9 without, give indexes 0 to 9 that match
		// the two arrays below.
		for (int s : new int[] { 1, 2, 3, 4, 5, 6, 7, 9 }) {
			orders.add(order(s, true));
		}
		orders.add(order(5, false));
		orders.add(order(9, false));
		BMyBuyAda buyer = new BMyBuyAda(a, orders);
		BMySailAda seller = new BMySailAda(a, orders);
		// Index 3 is state 4: the buyer sees logistics and receipt, the seller logistics; index 8
		// is state 5 without express, rated by the buyer and empty for the seller.
		String[] buyerSees = { ",取消订单,付款", "", "", ",查看物流,确认收货", ",评价订单", ",查看退款", ",查看退款", ",查看评价",
				",评价订单", ",查看评价" };
		String[] sellerSees = { ",取消订单", "", ",取消订单,发货", ",查看物流", "", ",处理退款", ",处理退款", ",查看评价", "", "" };
		ViewGroup parent = new android.widget.FrameLayout(a);
		for (int i = 0; i < orders.size(); i++) {
			assertEquals("buyer " + i, buyerSees[i], buttons(buyer.getView(i, null, parent)));
			assertEquals("seller " + i, sellerSees[i], buttons(seller.getView(i, null, parent)));
		}
		// A view reused from another state must drop that state's buttons: index 8 built on index
		// 7's view shows only 评价订单, index 3 on index 0's only its two.
		assertEquals(",评价订单", buttons(buyer.getView(8, buyer.getView(7, null, parent), parent)));
		assertEquals(",查看物流,确认收货", buttons(buyer.getView(3, buyer.getView(0, null, parent), parent)));
		assertEquals("", buttons(seller.getView(8, seller.getView(7, null, parent), parent)));
	}

	/** The amount asked back: not over the order's, and the whole of it when the goods never came. */
	@Test
	public void refundAmountChecks() {
		AppDriver.guest();
		String buyer = Trade.user(), seller = Trade.user();
		AppDriver.login(buyer, Trade.PWD);
		BOrder paid = new Gson().fromJson(Trade.order(Trade.order(buyer, seller, "书" + buyer, 3)), BOrder.class);
		Activity tui = AppDriver.start(BTuiHuo.class, new Intent().putExtra("order", paid));
		// For a paid order the service is fixed to 未收到货退款 and llCost opens no screen, since the
		// whole amount is refunded.
		assertEquals("未收到货退款", Trade.text(tui.findViewById(R.id.tvC)));
		Trade.click(tui, R.id.llCost);
		assertNull(Shadows.shadowOf(tui).getNextStartedActivity());

		BOrder sent = new Gson().fromJson(Trade.order(Trade.order(buyer, seller, "笔" + buyer, 4)), BOrder.class);
		tui = AppDriver.start(BTuiHuo.class, new Intent().putExtra("order", sent));
		// Each step: the service, the amount typed, the toast expected (null for none) and the
		// tvCost after; 150 over 99 keeps ￥99.0, 30.5 is taken, 未收到货退款 forces the full 99.
		String[][] steps = { { "收到货仅退款", "150", "输入的价格超出订单款了", "￥99.0" }, { "收到货仅退款", "30.5", null, "￥30.5" }, { "未收到货退款", "30", "申请服务为:未收到货退款,则为全额退款", "￥99.0" } };
		for (String[] step : steps) {
			Trade.click(tui, R.id.rlClass);
			Trade.pick(step[0]);
			Trade.click(tui, R.id.llCost);
			Activity input = AppDriver.follow(tui);
			AppDriver.type(input, R.id.etNumber, step[1]);
			Trade.click(input, R.id.btnRight);
			// Clearing toasts before returnResult makes the check read only the toast the returned
			// amount causes.
			org.robolectric.shadows.ShadowToast.reset();
			AppDriver.returnResult(tui, input);
			assertEquals(step[1], step[2], AppDriver.toast());
			assertEquals(step[1], step[3], Trade.text(tui.findViewById(R.id.tvCost)));
		}
	}

	/** Stands in for WeChat's unifiedorder service, which BNetAPI.orderToWx posts to: keeps the request, answers it. */
	@Implements(BNetAPI.class)
	public static class WeChat {
		/**
		 * Holds the last XML posted; only the one test with this shadow reads it.
		 */
		static String request;

		@Implementation
		protected void orderToWx(String xml, AbStringHttpResponseListener callBack) {
			request = xml;
			// A success answer with a prepay id lets BWxPay go on as if WeChat took the order.
			callBack.onSuccess(200, "<xml><return_code><![CDATA[SUCCESS]]></return_code><result_code><![CDATA[SUCCESS]]>"
					+ "</result_code><prepay_id><![CDATA[wx201410272009395522657a690389285100]]></prepay_id></xml>");
		}
	}

	/**
	 * BWxPay's unified order: the amount in fen, the order number, and a sign over all its fields in ASCII order with
	 * the key; the notify URL it gives pays the order.
	 */
	@Test
	@Config(shadows = WeChat.class)
	public void weChatOrderIsSignedAndItsNotifyPays() throws Exception {
		AppDriver.guest();
		String buyer = Trade.user(), seller = Trade.user();
		AppDriver.login(buyer, Trade.PWD);
		int id = Trade.order(buyer, seller, "耳机" + buyer, 1);
		BOrder o = new Gson().fromJson(Trade.order(id), BOrder.class);
		// 19.99 yuan is 1999 fen, the total_fee that the request must carry.
		o.money = 19.99;
		BWxPay pay = (BWxPay) AppDriver.start(BWxPay.class, new Intent().putExtra("order", o));
		// The TreeMap keeps tag names sorted, the ASCII order the sign is built in; the pattern
		// takes each element holding plain text.
		Map<String, String> fields = new TreeMap<String, String>();
		Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(WeChat.request);
		while (m.find()) {
			fields.put(m.group(1), m.group(2));
		}
		assertEquals("1999", fields.get("total_fee"));
		assertEquals(o.orderNum, fields.get("out_trade_no"));
		// The sign is taken out, as it is not part of its own input; the rest is joined as
		// name=value& pairs, key= and the key are added, and the upper-case MD5 must match.
		String sign = fields.remove("sign");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> f : fields.entrySet()) {
			signed.append(f.getKey()).append('=').append(f.getValue()).append('&');
		}
		// The key is read by reflection from the BWxPay instance.
		java.lang.reflect.Field key = BWxPay.class.getDeclaredField("key");
		key.setAccessible(true);
		assertEquals(AbMd5.MD5(signed + "key=" + key.get(pay)).toUpperCase(), sign);

		// The notify URL ends in the order number; posting the success notice to it moves the
		// order from 1 to 3.
		String notify = fields.get("notify_url");
		assertEquals(App.BASEURL + "/WebService/payFromWx/" + o.orderNum, notify);
		Trade.notifyPaid(notify);
		assertEquals(3, Trade.state(id));
	}
}
