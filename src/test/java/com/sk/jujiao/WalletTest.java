/*
 * Drives the app under Robolectric through its wallet and withdrawal screens. Each test turns
 * fresh phone numbers into seller and buyer, records sales between them, and opens the screens
 * through wallet and withdraw. Those helpers click through home, the 我 tab, rlWallet and rlDraw,
 * taking each new activity from follow. Shown amounts, dialogs and toasts are checked, and direct
 * http calls confirm what the server stored.
 */
package com.sk.jujiao;

import static com.sk.jujiao.AppDriver.follow;
import static com.sk.jujiao.AppDriver.http;
import static com.sk.jujiao.AppDriver.newPhone;
import static com.sk.jujiao.AppDriver.smsCode;
import static com.sk.jujiao.AppDriver.type;
import static com.sk.jujiao.Scene.click;
import static com.sk.jujiao.Scene.dialog;
import static com.sk.jujiao.Scene.goods;
import static com.sk.jujiao.Scene.sale;
import static com.sk.jujiao.Scene.shows;
import static com.sk.jujiao.Scene.toast;
import static com.sk.jujiao.Scene.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ab.http.AbHttpUtil;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27 and J28: the wallet after sales, its withdrawal records, and withdrawals with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/** BMe's 我的钱包 of the logged-in user. */
	private static Activity wallet(String phone) {
		// The 我 tab must be shown before rlWallet can be clicked; follow(home) gives the activity
		// that click opened.
		Activity home = Scene.home(phone);
		Scene.tap(home, "我");
		click(home, R.id.rlWallet);
		return follow(home);
	}

	private static Activity withdraw(String phone) {
		Activity wallet = wallet(phone);
		click(wallet, R.id.rlDraw);
		return follow(wallet);
	}

	@Test
	public void j27WalletShowsSaleAndWithdrawal() {
		String a = newPhone(), b = newPhone();
		int ua = user(a, "卖家"), ub = user(b, "买家");
		// The 88.5 from this first sale is withdrawn in full, so after the 20 sale the balance
		// reads 20.00 and imgN2 shows the 88.50 requested.
		sale(ub, goods(ua, "台灯", 88.5));
		http("GET", "getWalletCode", "phone", a);
		http("POST", "wallet", "toId", "" + ua, "des", "提现:支付宝;卖家;s@x.cn;", "money", "88.5", "phone", a, "code",
				smsCode(a));
		sale(ub, goods(ua, "书架", 20));
		// Set before the wallet opens, so its requests get logged in the "METHOD url" form that
		// sent() is checked against.
		AbHttpUtil.getInstance(null).setDebug(true);
		Activity wallet = wallet(a);
		shows(wallet, R.id.imgN1, "20.00");
		assertTrue(AppDriver.sent().contains("POST " + App.BASEURL + "/WebService/cash?")); // the password goes in the body
		shows(wallet, R.id.imgN2, "88.50");
		click(wallet, R.id.rlRecord);
		Activity record = follow(wallet);
		// Records load in the background, so the test waits for the pending 申请中 entry.
		AppDriver.waitUntil("records", () -> AppDriver.texts(record).contains("申请中"));
		assertTrue(AppDriver.texts(record).contains("提现:支付宝;卖家;s@x.cn;"));
	}

	@Test
	public void j28WithdrawToAlipayAndBankCard() {
		String a = newPhone(), b = newPhone();
		int ua = user(a, "卖家"), ub = user(b, "买家");
		Activity draw = withdraw(b);
		// b has sold nothing yet, so even the code request is refused.
		click(draw, R.id.btnCode);
		assertEquals("您的账户没有余额", dialog());

		sale(ub, goods(ua, "台灯", 50));
		draw = withdraw(a);
		shows(draw, R.id.imgN1, "50.00");
		// Submit checks run in order: a code requested, then typed, then the Alipay account
		// filled; each dialog names the first gap.
		click(draw, R.id.btnRight);
		assertEquals("请先获取一次验证码", dialog());
		click(draw, R.id.btnCode);
		toast("验证码发送成功");
		click(draw, R.id.btnRight);
		assertEquals("请输入短信验证码", dialog());
		type(draw, R.id.etCode, smsCode(a));
		type(draw, R.id.etNameZfb, "卖家");
		click(draw, R.id.btnRight);
		assertEquals("请输入支付宝账号", dialog());
		type(draw, R.id.etZfb, "s@x.cn");
		click(draw, R.id.btnRight);
		toast("申请提现成功,请耐心等待系统提现");
		assertTrue(http("GET", "wallets", "toId", "" + ua, "types", "3").contains("提现:支付宝;卖家;s@x.cn;"));

		sale(ub, goods(ua, "书架", 30));
		draw = withdraw(a);
		shows(draw, R.id.imgN1, "30.00");
		// The 50 request is still pending, so the new 30.00 cannot be withdrawn.
		click(draw, R.id.btnCode);
		assertEquals("您当前有申请提现记录,请等待系统打款完成后再申请", dialog());

		// Roles swap so b holds 40.00; rbYhk switches to the bank-card fields, and the record adds
		// the bank after the card number.
		sale(ua, goods(ub, "茶几", 40));
		draw = withdraw(b);
		shows(draw, R.id.imgN1, "40.00");
		click(draw, R.id.btnCode);
		toast("验证码发送成功");
		click(draw, R.id.rbYhk);
		type(draw, R.id.etCode, smsCode(b));
		type(draw, R.id.etNameYhk, "买家");
		type(draw, R.id.etCodeYhk, "6222020200001234");
		click(draw, R.id.btnRight);
		assertEquals("请输入收款卡开户银行", dialog());
		type(draw, R.id.etYinhang, "工商银行");
		click(draw, R.id.btnRight);
		toast("申请提现成功,请耐心等待系统提现");
		assertTrue(http("GET", "wallets", "toId", "" + ub, "types", "3").contains("提现:银行卡;买家;6222020200001234;工商银行;"));
	}

	@Test
	public void withdrawChecksAndWrongCode() {
		String a = newPhone(), b = newPhone();
		int ua = user(a, "卖家"), ub = user(b, "买家");
		sale(ub, goods(ua, "台灯", 50));
		AppDriver.guest();
		AppDriver.login(a, Scene.PWD);
		Activity draw = AppDriver.start(com.xf.b.activity.BWithdraw.class);
		shows(draw, R.id.imgN1, "50.00");
		click(draw, R.id.btnCode);
		toast("验证码发送成功");
		// Any code but the real one: 111111 when that is 000000, else 000000.
		type(draw, R.id.etCode, "000000".equals(smsCode(a)) ? "111111" : "000000");
		type(draw, R.id.etNameZfb, "");
		type(draw, R.id.etZfb, "s@x.cn");
		click(draw, R.id.btnRight);
		assertEquals("请输入支付宝收款人姓名", dialog());
		click(draw, R.id.rbYhk);
		click(draw, R.id.btnRight);
		assertEquals("请输入收款人姓名", dialog());
		type(draw, R.id.etNameYhk, "卖家");
		click(draw, R.id.btnRight);
		assertEquals("请输入收款卡号", dialog());
		type(draw, R.id.etCodeYhk, "6222");
		type(draw, R.id.etYinhang, "工商银行");
		click(draw, R.id.btnRight);
		// The wrong code is refused: the activity stays open, and the cash query, sent with the
		// password's MD5, still reports exactly 50.
		AppDriver.waitUntil("refusal", () -> AppDriver.toast().startsWith("验证码错误"));
		assertFalse(draw.isFinishing());
		assertEquals(50, Market.list(http("GET", "cash", "userId", "" + ua, "pwd", com.ab.util.AbMd5.MD5(Scene.PWD)))
				.get("money").getAsDouble(), 0);
	}
}
