/*
 * End-to-end Robolectric tests of the account jobs: registering, logging in, a failing chat login,
 * forgot password, logout, profile editing and account security. Each starts from BWelcome and
 * BHome and moves screen to screen with next, which builds whatever activity the current one
 * started. AppDriver reaches the server over HTTP and also supplies fresh phone numbers, the last
 * SMS code sent to a phone, toasts and a record of sent requests. Replies arrive asynchronously,
 * so the tests poll with waitUntil rather than assert at once. AccountRulesTest imports the static
 * helpers at the end.
 */
package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.util.AbMd5;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BLogin;
import com.xf.b.activity.BWelcome;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J1-J6: the account jobs, each from BWelcome and BHome through the screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerTwoPhonesThenMistakesRegisterNothing() {
		AppDriver.guest();
		Activity home = home().get();
		// The whole registration runs twice from the same BHome.
		for (String phone : new String[] { AppDriver.newPhone(), AppDriver.newPhone() }) {
			Activity pwd = toPwd(home, phone);
			AppDriver.type(pwd, R.id.etPwd1, "secret1");
			AppDriver.type(pwd, R.id.etPwd2, "secret1");
			AppDriver.click(pwd, R.id.btnOk);
			// Success opens BLogin with the new phone already in the mobile field.
			Activity login = next(pwd).get();
			assertEquals("注册成功", AppDriver.toast());
			assertEquals(BLogin.class, login.getClass());
			assertEquals(phone, ((TextView) login.findViewById(R.id.etMobile)).getText().toString());
			// The server accepts the new password: its reply carries "Code":200.
			assertTrue(serverLogin(phone, "secret1").contains("\"Code\":200"));
		}
		String phone = AppDriver.newPhone();
		Activity two = toRegTwo(home, phone);
		// Appending a digit makes the code wrong; the toast joins the screen's text with the
		// server phrase.
		AppDriver.type(two, R.id.etCode, AppDriver.smsCode(phone) + "1");
		AppDriver.click(two, R.id.btnOk);
		waitToast("验证码错误 verification code mismatched");
		// The code screen stays open for another try.
		assertFalse(two.isFinishing());
		// Starts over from home with the same phone, this time reaching the password screen with
		// the right code.
		Activity pwd = toPwd(home, phone);
		AppDriver.type(pwd, R.id.etPwd1, "12345");
		AppDriver.type(pwd, R.id.etPwd2, "12345");
		AppDriver.click(pwd, R.id.btnOk);
		// Five characters are refused before anything is sent.
		assertEquals("密码至少6位", AppDriver.toast());
		AppDriver.type(pwd, R.id.etPwd2, "123456");
		AppDriver.type(pwd, R.id.etPwd1, "1234567");
		// Both fields now pass the length check but differ, so the mismatch text shows.
		again(pwd, R.id.btnOk);
		assertEquals(s(R.string.b_pwd_input_mismatch), AppDriver.toast());
		// The server knows neither password, so nothing was registered for this phone.
		assertTrue(serverLogin(phone, "123456").contains("用户名或密码错误"));
		assertTrue(serverLogin(phone, "1234567").contains("用户名或密码错误"));
	}

	@Test
	public void loginBringsCollectsFollowsAndChatWrongOrEmptyPasswordDoesNot() {
		AppDriver.guest();
		String seller = AppDriver.newPhone(), phone = AppDriver.newPhone();
		AppDriver.registerUser(seller, "secret1");
		AppDriver.registerUser(phone, "secret1");
		AbHttpUtil.getInstance(null).setDebug(true);
		int sellerId = uid(seller, "secret1"), uid = uid(phone, "secret1");
		// The seller posts a goods item straight through the API. The buyer then collects it and
		// follows the seller, so the login below must bring both back.
		int goodsId = list(AppDriver.http("POST", "PostSendGoods", "postjson", "{\"userId\":" + sellerId
				+ ",\"title\":\"旧相机\",\"quanId\":1}")).get("goodsId").getAsInt();
		AppDriver.http("POST", "collect", "userId", "" + uid, "goodsId", "" + goodsId);
		AppDriver.http("POST", "carePerson", "userId", "" + uid, "carePersonId", "" + sellerId);
		Activity login = me(home().get(), R.id.rlUserinfo).get();
		AppDriver.type(login, R.id.etMobile, phone);
		AppDriver.click(login, R.id.btnLogin);
		// An empty password is caught on the screen.
		assertEquals(s(R.string.input_pwd), AppDriver.toast());
		AppDriver.type(login, R.id.etPwd, "secret2");
		again(login, R.id.btnLogin);
		waitToast("用户名或密码错误");
		// A failed login leaves no current user.
		assertNull(App.bUser);
		AppDriver.type(login, R.id.etPwd, "secret1");
		again(login, R.id.btnLogin);
		waitToast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals(uid, App.bUser.getUid());
		// The login fills in the collected goods and followed persons from the server.
		assertTrue(App.bUser.isCollect(goodsId));
		assertTrue(App.bUser.isCareById(sellerId));
		// The chat user id is the app uid as a string.
		assertEquals("" + uid, EMChatManager.getInstance().getCurrentUser());
		// The recorded request line ends at "?", so no query parameters go with it.
		assertTrue(AppDriver.sent().contains("POST " + App.BASEURL + "/WebService/UserLogin?")); // the password goes in the body
	}

	/** The chat service holds the user's account under another password: one retry, then the error, no loop. */
	@Test
	public void chatLoginThatFailsStopsWithAnErrorAndATapAfterTheAccountIsGoneRegistersIt() {
		AppDriver.guest();
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, "secret1");
		String chat = "" + uid(phone, "secret1");
		// The chat manager's private accounts map, read by reflection; giving this user another
		// password there makes the chat login fail.
		Map<String, String> accounts = ReflectionHelpers.getField(EMChatManager.getInstance(), "accounts");
		accounts.put(chat, "other");
		Activity login = me(home().get(), R.id.rlUserinfo).get();
		AppDriver.type(login, R.id.etMobile, phone);
		AppDriver.type(login, R.id.etPwd, "secret1");
		AppDriver.click(login, R.id.btnLogin);
		waitToast("网络错误");
		// Gives 500 ms for any further attempt to run before the check.
		AppDriver.idle(500);
		// The screen is neither closed nor still showing its progress dialog.
		assertFalse(login.isFinishing() || ((BLogin) login).lDialog.isShowing());
		// With the account gone, the next tap registers it with the chat service and the login
		// completes.
		accounts.remove(chat);
		again(login, R.id.btnLogin);
		waitToast("登录成功");
		assertEquals(chat, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void forgotPasswordResendsCodeSetsNewPasswordThatLogsIn() {
		AppDriver.guest();
		final String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, "secret1");
		Activity login = me(home().get(), R.id.rlUserinfo).get();
		AppDriver.click(login, R.id.tvForgot);
		Activity first = next(login).get();
		AppDriver.type(first, R.id.etMobile, phone);
		AppDriver.click(first, R.id.btnOk);
		Activity re = next(first).get();
		assertEquals(s(R.string.b_varify_sendok), AppDriver.toast());
		final String sent = AppDriver.smsCode(phone);
		// Lets 61000 ms pass before tapping the resend button.
		AppDriver.idle(61000);
		AppDriver.click(re, R.id.btnCode);
		// The new code arrives asynchronously; wait until it differs from the first.
		AppDriver.waitUntil("a new code", new Callable<Boolean>() {
			public Boolean call() {
				return !sent.equals(AppDriver.smsCode(phone));
			}
		});
		AppDriver.type(re, R.id.etCode, AppDriver.smsCode(phone));
		AppDriver.type(re, R.id.etPwd, "secret2");
		again(re, R.id.btnOk);
		// Setting the new password returns to BLogin.
		login = next(re).get();
		assertEquals("已设置新的密码", AppDriver.toast());
		// The phone is not typed; the checks after login confirm that this phone's user is the one
		// logged in.
		AppDriver.type(login, R.id.etPwd, "secret2");
		AppDriver.click(login, R.id.btnLogin);
		waitToast("登录成功");
		assertEquals(phone, App.bUser.getPhone());
		// The old password no longer works on the server.
		assertTrue(serverLogin(phone, "secret1").contains("用户名或密码错误"));
	}

	@Test
	public void logoutFromSetLeavesMeAndNextStartAsGuest() {
		AppDriver.guest();
		String phone = AppDriver.newPhone();
		ActivityController<Activity> home = loggedInHome(phone);
		// Home's first text is the phone's first seven digits plus "...", for example
		// "13800138000" gives "1380013...".
		assertEquals(phone.substring(0, 7) + "...", AppDriver.texts(home.get()).get(0));
		Activity set = me(home.get(), R.id.rlSet).get();
		AppDriver.click(set, R.id.rlLogout);
		assertEquals(BLogin.class, next(set).get().getClass());
		assertNull(App.bUser);
		// Once home is in front again, its first text is back to the 我 title.
		back(home);
		assertEquals(s(R.string.b_title_me), AppDriver.texts(home.get()).get(0));
		// A fresh start from BWelcome also comes up as a guest, so logout reached the saved state
		// too.
		home();
		assertNull(App.bUser);
	}

	@Test
	public void editProfileNameGenderSignAndHeadPicture() throws Exception {
		AppDriver.guest();
		String phone = AppDriver.newPhone();
		Activity home = loggedInHome(phone).get();
		// Kept so that fetched can tell when BPerson replaces App.bUser.
		BUser before = App.bUser;
		ActivityController<Activity> person = me(home, R.id.rlUserinfo);
		Activity a = person.get();
		fetched(before);
		AppDriver.click(a, R.id.rlName);
		Activity upd = next(a).get();
		// An empty name gives the unname dialog.
		AppDriver.type(upd, R.id.etName, "");
		AppDriver.click(upd, R.id.btnRight);
		assertEquals(s(R.string.b_person_input_unname), dialog());
		AppDriver.type(upd, R.id.etName, "小明");
		again(upd, R.id.btnRight);
		// Waits for the update screen to close and for BPerson to fetch the user again.
		refresh(person, upd);
		AppDriver.click(a, R.id.rlGender);
		upd = next(a).get();
		// A new user shows the male mark; tapping the 女 row moves it.
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), marks(upd));
		AppDriver.click(upd, R.id.rlFaMale);
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), marks(upd));
		again(upd, R.id.btnRight);
		waitToast(s(R.string.updateuser_suc));
		refresh(person, upd);
		AppDriver.click(a, R.id.rlSign);
		upd = next(a).get();
		AppDriver.type(upd, R.id.etName, "爱好摄影");
		AppDriver.click(upd, R.id.btnRight);
		refresh(person, upd);
		// All three edits show on BPerson.
		assertTrue(AppDriver.texts(a).containsAll(Arrays.asList("小明", s(R.string.b_person_sex_famale), "爱好摄影")));
		JsonObject u = list(AppDriver.http("GET", "GetUserById", "id", "" + App.bUser.getUid()));
		// The server holds the name, sexy 1 and the sign; the number prints without quotes, giving
		// "1".
		assertEquals("小明 1 爱好摄影", u.get("username").getAsString() + " " + u.get("sexy") + " "
				+ u.get("selfSign").getAsString());

		again(a, R.id.rlPhoto);
		pause();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
		// The camera choice only starts the capture intent, which the test does not follow.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppDriver.nextIntent(a).getAction());
		again(a, R.id.rlPhoto);
		pause();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
		Intent pick = AppDriver.nextIntent(a);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "p.png");
		picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Puts a 300×200 PNG into the media store and returns it as the picked content.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		OutputStream out = a.getContentResolver().openOutputStream(uri);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Activity clip = next(a).get();
		AppDriver.click(clip, R.id.id_action_clip);
		closed(clip);
		// The clip screen's result is handed back to BPerson.
		AppDriver.returnResult(a, clip);
		// The shown head is 128 px wide after clipping a 300 px wide picture.
		assertEquals(128, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap().getWidth());
		String head = list(AppDriver.http("GET", "GetUserById", "id", "" + App.bUser.getUid())).get("headUrl").getAsString();
		// The server now holds a head URL that answers with HTTP 200.
		assertEquals(200, ((HttpURLConnection) new URL(head).openConnection()).getResponseCode());
		refresh(person, clip);
		// After BPerson fetches the user again, the head still shows at 128 px.
		assertEquals(128, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void accountSecuritySetsEmailAndChangesPasswordThatNextStartUses() {
		AppDriver.guest();
		String phone = AppDriver.newPhone();
		ActivityController<Activity> home = loggedInHome(phone);
		Activity set = me(home.get(), R.id.rlSet).get();
		AppDriver.click(set, R.id.rlAcount);
		ActivityController<Activity> acount = next(set);
		AppDriver.click(acount.get(), R.id.rlEmail);
		Activity upd = next(acount.get()).get();
		// Without an "@" the address is refused with the unemailok dialog.
		AppDriver.type(upd, R.id.etEmail, "xiaoming.example.com");
		AppDriver.click(upd, R.id.btnRight);
		assertEquals(s(R.string.b_person_input_unemailok), dialog());
		AppDriver.type(upd, R.id.etEmail, "xiaoming@example.com");
		again(upd, R.id.btnRight);
		closed(upd);
		assertEquals(s(R.string.email_saved), AppDriver.toast());
		back(acount);
		assertTrue(AppDriver.texts(acount.get()).contains("xiaoming@example.com"));
		// The saved email also comes back in the server's login reply.
		assertEquals("xiaoming@example.com", list(serverLogin(phone, "secret1")).get("email").getAsString());

		AppDriver.click(acount.get(), R.id.rlPwd);
		upd = next(acount.get()).get();
		AppDriver.type(upd, R.id.etPwdOld, "secret9");
		AppDriver.type(upd, R.id.etPwd1, "secret2");
		AppDriver.type(upd, R.id.etPwd2, "secret2");
		AppDriver.click(upd, R.id.btnRight);
		// A wrong old password gives the old_error dialog.
		assertEquals(s(R.string.b_person_pwd_old_error), dialog());
		AppDriver.type(upd, R.id.etPwdOld, "secret1");
		again(upd, R.id.btnRight);
		closed(upd);
		assertEquals(s(R.string.updateuser_suc), AppDriver.toast());
		assertTrue(serverLogin(phone, "secret2").contains("\"Code\":200"));
		// Clearing the in-memory user makes the next start bring it back from what was saved,
		// which must still log in after the password change.
		App.bUser = null;
		home();
		assertEquals(phone, App.bUser.getPhone());
	}

	// ---- helpers ----

	/** BPerson in front again when the screen above it has closed. */
	static void refresh(ActivityController<Activity> person, Activity above) {
		closed(above);
		BUser before = App.bUser;
		// Pausing and resuming brings BPerson back to the front, where it fetches the user again.
		person.pause().resume();
		fetched(before);
	}

	/** The visibility of the check mark in the 男 row, then in the 女 row. */
	static List<Integer> marks(Activity gender) {
		return Arrays.asList(((ViewGroup) gender.findViewById(R.id.rlMale)).getChildAt(1).getVisibility(),
				((ViewGroup) gender.findViewById(R.id.rlFaMale)).getChildAt(1).getVisibility());
	}

	/** BPerson has the user from the server (it replaces App.bUser, then builds its views anew). */
	static void fetched(final BUser before) {
		AppDriver.waitUntil("the user fetched", new Callable<Boolean>() {
			public Boolean call() {
				// Compares identity, not equals, so a new BUser with the same values still ends
				// the wait.
				return App.bUser != before;
			}
		});
	}

	/** A registered user who logs in from BMe's login gate; BHome is in front again. */
	static ActivityController<Activity> loggedInHome(final String phone) {
		AppDriver.registerUser(phone, "secret1");
		ActivityController<Activity> home = home();
		Activity login = me(home.get(), R.id.rlUserinfo).get();
		AppDriver.type(login, R.id.etMobile, phone);
		AppDriver.type(login, R.id.etPwd, "secret1");
		AppDriver.click(login, R.id.btnLogin);
		// Waits for BLogin to finish after the server's reply, then brings home back to the front.
		closed(login);
		back(home);
		return home;
	}

	/** A second tap on the same screen, after the 300 ms in which BaseActivity drops one. */
	static void again(Activity a, int id) {
		pause();
		AppDriver.click(a, id);
	}

	static void closed(final Activity a) {
		AppDriver.waitUntil(a.getClass().getSimpleName() + " closed", new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing is true once finish() has been called, before the activity is
				// destroyed.
				return a.isFinishing();
			}
		});
	}

	static void pause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A start: BWelcome, then the BHome it opens. */
	static ActivityController<Activity> home() {
		ActivityController<Activity> home = next(AppDriver.start(BWelcome.class));
		assertEquals(BHome.class, home.get().getClass());
		return home;
	}

	/** Opens the screen that the activity starts next, keeping its controller to bring it back later. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> next(Activity from) {
		// The intent the activity started last; its component's class name picks the activity to
		// build.
		Intent it = AppDriver.nextIntent(from);
		try {
			// setup runs the lifecycle through resume, so the new screen is ready for input.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(it.getComponent().getClassName()), it)
					.setup();
		} catch (ClassNotFoundException e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** The screen comes to the front again (the one above it closed). */
	static void back(ActivityController<Activity> c) {
		c.pause().resume();
		// Lets work posted during the resume run before the caller goes on.
		AppDriver.idle(300);
	}

	/** Taps the view that shows the text (or the clickable view around it). */
	static void tap(Activity a, String text) {
		// find gives null when no shown TextView has this exact text; the loop then throws.
		View v = find(a.getWindow().getDecorView(), text);
		// Walks up until some ancestor has a click listener, for rows whose label itself is not
		// clickable.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppDriver.idle(50);
	}

	private static View find(View v, String text) {
		// Depth-first, first match in child order; isShown skips views hidden themselves or
		// through a parent.
		if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** BHome's tab 我, then one of its rows. */
	static ActivityController<Activity> me(Activity home, int row) {
		// The 我 tab is found by its label text.
		tap(home, "我");
		AppDriver.click(home, row);
		// The row opens its next screen, which is BLogin while no one is logged in.
		return next(home);
	}

	/** BLogin from BMe (its login gate), then 注册 up to BRegTwo with the code sent to the phone. */
	static Activity toRegTwo(Activity home, String phone) {
		Activity login = me(home, R.id.rlUserinfo).get();
		AppDriver.click(login, R.id.tvNewUser);
		Activity first = next(login).get();
		AppDriver.type(first, R.id.etMobile, phone);
		AppDriver.click(first, R.id.btnOk);
		return next(first).get();
	}

	static Activity toPwd(Activity home, String phone) {
		Activity two = toRegTwo(home, phone);
		// Types the code that was really sent, so this step succeeds.
		AppDriver.type(two, R.id.etCode, AppDriver.smsCode(phone));
		AppDriver.click(two, R.id.btnOk);
		return next(two).get();
	}

	static String serverLogin(String phone, String pwd) {
		// The password goes to the server as its MD5, the same form the tests store in BUser.
		return AppDriver.http("GET", "UserLogin", "userName", phone, "password", AbMd5.MD5(pwd));
	}

	/** The payload of a server reply ("List", itself JSON). */
	static JsonObject list(String reply) {
		// The reply's List field is a string holding JSON, so it is parsed twice.
		return JsonParser.parseString(JsonParser.parseString(reply).getAsJsonObject().get("List").getAsString())
				.getAsJsonObject();
	}

	static int uid(String phone, String pwd) {
		return list(serverLogin(phone, pwd)).get("uid").getAsInt();
	}

	static void waitToast(final String text) {
		AppDriver.waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// toast() gives the latest toast, so the wait ends once it shows this text.
				return text.equals(AppDriver.toast());
			}
		});
	}

	static String dialog() {
		// Throws if no alert dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String s(int id) {
		// Reads a string resource from the application under test.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
