/*
 * Robolectric tests of three account rules: how BNApiString turns a reply code and server phrase
 * into the shown text, how BLocDao saves the logged-in user and what logout leaves in that file,
 * and which message each account screen gives for bad input. They drive screens through AppDriver
 * and read toasts and dialogs through helpers imported from AccountTest. Each test begins with
 * AppDriver.guest().
 */
package com.sk.jujiao;

import static com.sk.jujiao.AccountTest.again;
import static com.sk.jujiao.AccountTest.dialog;
import static com.sk.jujiao.AccountTest.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ab.util.AbMd5;
import com.xf.b.activity.BLogin;
import com.xf.b.activity.BPersonUpdate;
import com.xf.b.activity.BPwd;
import com.xf.b.activity.BRePwd;
import com.xf.b.activity.BRegFirst;
import com.xf.b.activity.BRegTwo;
import com.xf.b.api.BNApiString;
import com.xf.b.dao.BLocDao;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** The rules the account jobs rest on: the server phrases' texts, the saved user, the input checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void serverPhrasesMapToTextsFirstMatchWinsRawWhenFlagged() {
		AppDriver.guest();
		Context c = RuntimeEnvironment.getApplication();
		// Code 200 gives the success text whatever the phrase, even null.
		assertEquals(s(R.string.updateuser_suc), BNApiString.updateUser(200, null, c));
		// A 400 reply is matched against known phrases. Here "none user" is known to updateUser.
		assertEquals(s(R.string.noneuser), BNApiString.updateUser(400, "none user", c));
		// An unknown phrase gives this call's fallback text.
		assertEquals(s(R.string.updateuser_unkonw), BNApiString.updateUser(400, "busy", c));
		// The phrase holds two known parts and gives emailcode_none, the first that matches.
		assertEquals(s(R.string.emailcode_none), BNApiString.sendCodeEmail(400,
				"none email, verification code mismatched", c));
		assertEquals(s(R.string.emailcode_fail), BNApiString.sendCodeEmail(400, "sent failed", c));
		assertEquals(s(R.string.code_expired), BNApiString.sendCodeEmail(400, "verification code expired", c));
		// "none user" is not a phrase sendCodeEmail knows, so the fallback text is shown.
		assertEquals(s(R.string.emailcode_unknow), BNApiString.sendCodeEmail(400, "none user", c));
		// getCode has no fallback text: an unknown phrase gives an empty string.
		assertEquals("", BNApiString.getCode(400, "busy", c));
		// With the flag on, the raw server phrase is shown instead. The finally block resets this
		// static flag so later tests see the default.
		App.isShowOrginCodeTip = true;
		try {
			assertEquals("none user", BNApiString.updateUser(400, "none user", c));
			assertEquals("busy", BNApiString.getCode(400, "busy", c));
		} finally {
			App.isShowOrginCodeTip = false;
		}
		// what the server stand-in answers for a user it does not know, as BPersonUpdate shows it
		App.bUser = new BUser();
		// No user has this uid on the server, so the name update comes back with the "none user"
		// phrase.
		App.bUser.setUid(999999);
		Activity upd = AppDriver.start(BPersonUpdate.class,
				new Intent().putExtra("user", App.bUser).putExtra("update", "name"));
		AppDriver.type(upd, R.id.etName, "小明");
		AppDriver.click(upd, R.id.btnRight);
		// The reply comes back asynchronously, so the test polls until a dialog appears.
		AppDriver.waitUntil("the failure shown", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(s(R.string.noneuser), dialog());
	}

	@Test
	public void savedUserIsEncryptedReadBackAndClearedOnLogout() throws Exception {
		AppDriver.guest();
		Context c = RuntimeEnvironment.getApplication();
		BLocDao dao = new BLocDao(c);
		App.bUser = new BUser();
		App.bUser.setUid(42);
		App.bUser.setPhone("13800138000");
		App.bUser.setUsername("小明");
		App.bUser.setPassword(AbMd5.MD5("secret1"));
		dao.updateUser();
		String file = new String(Files.readAllBytes(Paths.get(App.file_local_info)), "UTF-8");
		// The phone must not appear as plain text, so the file holds the user in encrypted form.
		assertFalse(file.contains("13800138000"));
		BUser saved = dao.readFile().getUser();
		// All four fields come back as written, with the password still as its MD5.
		assertEquals("42 13800138000 小明 " + AbMd5.MD5("secret1"), saved.getUid() + " " + saved.getPhone() + " "
				+ saved.getUsername() + " " + saved.getPassword());
		((com.xf.b.global.BApplication) c).logout();
		assertNull(App.bUser);
		saved = dao.readFile().getUser();
		assertEquals("13800138000", saved.getPhone());
		assertEquals("", saved.getPassword());
	}

	@Test
	public void inputChecksShowTheirMessages() {
		AppDriver.guest();
		Activity a = AppDriver.start(BLogin.class);
		// Ten digits, one short, so login is refused with the mobile message.
		AppDriver.type(a, R.id.etMobile, "1380013800");
		AppDriver.click(a, R.id.btnLogin);
		assertEquals(s(R.string.b_login_input_mobile), AppDriver.toast());
		a = AppDriver.start(BRegFirst.class, new Intent().putExtra("opera", 1));
		// Eleven digits starting with 2 are refused as not a phone number.
		AppDriver.type(a, R.id.etMobile, "23800138000");
		AppDriver.click(a, R.id.btnOk);
		assertEquals("请输入正确的手机号码", AppDriver.toast());
		Intent it = new Intent().putExtra("mobile", "13800138000").putExtra("code", "123456").putExtra("opera", 1);
		a = AppDriver.start(BRegTwo.class, it);
		// The code in the intent does not fill the field, so tapping asks for the code.
		AppDriver.click(a, R.id.btnOk);
		assertEquals("请输入验证码", AppDriver.toast());
		a = AppDriver.start(BPwd.class, it);
		// Only the first password field is filled, so the input check message appears.
		AppDriver.type(a, R.id.etPwd1, "secret1");
		AppDriver.click(a, R.id.btnOk);
		assertEquals(s(R.string.b_pwd_input_check), AppDriver.toast());

		a = AppDriver.start(BRePwd.class, it.putExtra("opera", 2));
		AppDriver.click(a, R.id.btnOk);
		// This screen gives a missing code as a toast, but the later checks as dialogs.
		assertEquals("请输入验证码", AppDriver.toast());
		AppDriver.type(a, R.id.etCode, "123456");
		// again waits out the 300 ms in which a second tap is dropped.
		again(a, R.id.btnOk);
		assertEquals("请输入密码", dialog());
		// Five characters, one below the six-character minimum.
		AppDriver.type(a, R.id.etPwd, "12345");
		again(a, R.id.btnOk);
		assertEquals("密码至少为6位", dialog());

		App.bUser = new BUser();
		App.bUser.setPassword(AbMd5.MD5("secret1"));
		a = AppDriver.start(BPersonUpdate.class, new Intent().putExtra("user", App.bUser).putExtra("update", "pwd"));
		// With nothing typed, the old password is the first thing asked for.
		AppDriver.click(a, R.id.btnRight);
		assertEquals(s(R.string.b_person_pwd_old), dialog());
		AppDriver.type(a, R.id.etPwdOld, "secret1");
		AppDriver.type(a, R.id.etPwd1, "secret2");
		// The second new-password field is still empty, so the input check fires.
		again(a, R.id.btnRight);
		assertEquals(s(R.string.b_pwd_input_check), dialog());
		// secret2 against secret3 gives the mismatch message.
		AppDriver.type(a, R.id.etPwd2, "secret3");
		again(a, R.id.btnRight);
		assertEquals(s(R.string.b_pwd_input_mismatch), dialog());
		a = AppDriver.start(BPersonUpdate.class, new Intent().putExtra("user", App.bUser).putExtra("update", "email"));
		// An empty email field gives the unemail message.
		AppDriver.click(a, R.id.btnRight);
		assertEquals(s(R.string.b_person_input_unemail), dialog());
	}
}
