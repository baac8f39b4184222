/*
 * Drives the settings screens of a logged-in user and checks that their choices persist and take
 * effect. Helpers create a user through Scene, open the 我 tab and its 设置 row, and reopen child
 * screens from the same parent so the new instance shows stored state. Push switches are written
 * to shared preferences and reread through BApplication.initVariable into App's static fields,
 * which all tests share. The notification test shifts the JVM default time zone to move the clock
 * into and out of quiet hours, and restores it afterwards.
 */
package com.sk.jujiao;

import static com.sk.jujiao.AppDriver.follow;
import static com.sk.jujiao.AppDriver.newPhone;
import static com.sk.jujiao.Scene.click;
import static com.sk.jujiao.Scene.dialog;
import static com.sk.jujiao.Scene.tap;
import static com.sk.jujiao.Scene.toast;
import static com.sk.jujiao.Scene.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ab.bitmap.AbFileCache;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.xf.b.api.BNetAPI;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.global.BApplication;
import com.xf.b.global.DemoHelper;
import com.xf.b.napi.listener.BUploadImgListener;
import com.xf.b.napi.listener.BVersonLis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Random;
import java.util.Scanner;
import java.util.TimeZone;

/** J36 to J39: BSet's push options, picture mode, image cache and about; and when DemoHelper notifies. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** BMe's 设置 of a logged-in user. */
	private static Activity settings() {
		// Each call uses a fresh phone, so every test registers its own user instead of reusing
		// one.
		String a = newPhone();
		user(a, "张三");
		Activity home = Scene.home(a);
		tap(home, "我");
		// Scene.click waits until 320 ms have passed since the last click, because BaseActivity
		// drops a second click within 300 ms.
		click(home, R.id.rlSet);
		return follow(home);
	}

	/**
	 * Opening again from the same parent gives a new screen instance, so j36 and j37 can see
	 * whether a choice was stored rather than only held in the old screen.
	 */
	private static Activity open(Activity from, int id) {
		click(from, id);
		return follow(from);
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void j36PushSwitchesAreSavedAndReadAtTheNextStart() {
		Activity set = settings();
		Activity push = open(set, R.id.rlPush);
		assertFalse(checked(push, R.id.cbNo));
		assertTrue(checked(push, R.id.cbTrade) && checked(push, R.id.cbNote) && checked(push, R.id.cbSay));
		// These clicks toggle each box: cbNo goes to checked, cbTrade and cbSay go to unchecked,
		// and cbNote stays checked.
		click(push, R.id.cbNo);
		click(push, R.id.cbTrade);
		click(push, R.id.cbSay);
		// The statics are first set against the expected result, so the assertion below passes
		// only if initVariable really rereads the saved values.
		App.pushNoTime = false;
		App.pushNoTrade = App.pushNoNote = App.pushNoSay = true;
		((BApplication) RuntimeEnvironment.getApplication()).initVariable();
		assertTrue(App.pushNoTime && !App.pushNoTrade && App.pushNoNote && !App.pushNoSay);
		push = open(set, R.id.rlPush);
		assertTrue(checked(push, R.id.cbNo) && !checked(push, R.id.cbTrade) && checked(push, R.id.cbNote));
		assertFalse(checked(push, R.id.cbSay));
	}

	@Test
	public void j37PictureModeIsShownCheckedAgain() {
		Activity set = settings();
		Activity mode = open(set, R.id.rlPic);
		// Before any choice, imgRightF is the shown mark.
		assertTrue(visible(mode, R.id.imgRightF));
		click(mode, R.id.rlFaMale2);
		assertTrue(visible(mode, R.id.imgRightM2) && !visible(mode, R.id.imgRightF));
		mode = open(set, R.id.rlPic);
		assertTrue(visible(mode, R.id.imgRightM2));
		assertFalse(visible(mode, R.id.imgRightF) || visible(mode, R.id.imgRightM));
	}

	@Test
	public void j38ClearingTheImageCacheShowsZero() throws Exception {
		String a = newPhone();
		int ua = user(a, "张三");
		File picture = File.createTempFile("camera", ".jpg");
		// The upload is 204800 bytes, about 0.2 MB, which is the size form the label check below
		// waits for.
		byte[] bytes = new byte[200 * 1024];
		new Random().nextBytes(bytes);
		Files.write(picture.toPath(), bytes);
		// A one-element array lets the anonymous listener hand back the URL, since it can only
		// capture effectively final locals.
		final String[] url = new String[1];
		BNetAPI.getInstance(RuntimeEnvironment.getApplication()).uploadImg(picture, new BUploadImgListener() {
			public void onImgFinish(String imgurl) {
				url[0] = imgurl;
			}
		});
		AppDriver.waitUntil("upload", () -> url[0] != null);
		Scene.goods(ua, "旧相机" + ua, 50, url[0]);
		Activity home = Scene.home(a);
		// Waiting until a file is cached keeps the size label from being read as 0MB before the
		// home list has loaded the goods image.
		AppDriver.waitUntil("image cached", () -> AbFileCache.getCacheDir().list().length > 0);
		tap(home, "我");
		click(home, R.id.rlSet);
		Activity set = follow(home);
		// A label such as 0.2MB or 1.5MB matches, while 0MB or 0.0xMB matches neither alternative.
		AppDriver.waitUntil("size", () -> Scene.text(set, R.id.tvCache).matches("0\\.[1-9].*MB|[1-9].*MB"));
		click(set, R.id.rlCache);
		assertEquals("清空缓存", dialog());
		Scene.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0MB", Scene.text(set, R.id.tvCache));
		assertEquals(0, AbFileCache.getCacheDir().list().length);
	}

	/** The page a BWeb screen shows, fetched from its URL. */
	private static String page(Activity web) throws Exception {
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes next() return the whole stream as a single token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void j39AboutVersionAgreementFeedbackRulesHelp() throws Exception {
		Activity about = open(settings(), R.id.rlAbout);
		assertEquals("1.0", Scene.text(about, R.id.tvV1));
		click(about, R.id.rlCheckV);
		toast("已是最新版本");
		final String[] got = new String[1];
		// on200 is called directly with an empty response, so the test expects the failure path to
		// report 地址解析错误.
		new BVersonLis() {
			public void onOk(String des, String url, String version) {
				got[0] = version;
			}

			public void onFailure(int statusCode, String content, Throwable error) {
				got[0] = content;
			}
		}.on200(new BResponse()); // an empty body
		assertEquals("地址解析错误", got[0]);
		Activity web = open(about, R.id.rlProl);
		assertTrue(AppDriver.texts(web).contains("服务协议"));
		assertTrue(page(web).contains("聚交用户协议"));
		Activity fb = open(about, R.id.rlFb);
		click(fb, R.id.btnOk);
		assertEquals("请输入内容", dialog());
		AppDriver.type(fb, R.id.etFb, "很好用");
		click(fb, R.id.btnOk);
		toast("意见发送成功");
		assertTrue(fb.isFinishing());
		web = open(about, R.id.rlGuize);
		assertTrue(AppDriver.texts(web).contains("交易规则"));
		assertTrue(page(web).contains("交易规则"));
		web = open(about, R.id.rlHelp);
		assertTrue(AppDriver.texts(web).contains("帮助"));
		assertTrue(page(web).contains("怎样发布宝贝"));
		// Lowering the installed versionName below the server's 1.0 makes the next check show the
		// update dialog instead of a toast.
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionName = "0.9.1";
		click(about, R.id.rlCheckV);
		AppDriver.waitUntil("the offer", () -> ("新版本:1.0\n当前已是最新版本").equals(dialog()));
	}

	/** Sets the default time zone so that the clock reads hour:30 now. */
	private static void at(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The result is how far local time must be ahead of UTC. For example, with UTC at 03:10
		// and hour 12, 750 − 190 = 560 minutes, so GMT+09:20 and the clock reads 12:30.
		int minutes = Math.floorMod(hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
		// This keeps offsets within −719..720. For example, with UTC at 03:10 and hour 22, 1160
		// becomes −280, so GMT−04:40 and the clock reads 22:30.
		minutes = minutes > 720 ? minutes - 1440 : minutes;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
				Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
	}

	/** The switches as BPush saves them, read as at the next start. */
	private static void push(boolean noTime, boolean trade, boolean note, boolean say) {
		// commit writes synchronously, so initVariable right after reads the new values. The
		// parameters map in order to pushNoTime, pushNoTrade, pushNoNote and pushNoSay.
		RuntimeEnvironment.getApplication().getSharedPreferences("app_share", Context.MODE_PRIVATE).edit()
				.putBoolean("pushNoTime", noTime).putBoolean("pushNoTrade", trade).putBoolean("pushNoNote", note)
				.putBoolean("pushNoSay", say).commit();
		((BApplication) RuntimeEnvironment.getApplication()).initVariable();
	}

	/**
	 * Whether a message from the sender, arriving while no screen is in front, gives a notification. The event goes
	 * to DemoHelper's listener alone: listeners of earlier tests' screens stay registered with the chat stand-in.
	 */
	private static boolean notifies(String from, String me) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Clearing first means any notification found afterwards came from this message alone.
		nm.cancelAll();
		EMMessage m = EMMessage.createTxtSendMessage("你好", me);
		m.setFrom(from);
		// eventListener is private, so reflection is the only way to reach the listener itself.
		Field listener = DemoHelper.class.getDeclaredField("eventListener");
		listener.setAccessible(true);
		((EMEventListener) listener.get(DemoHelper.getInstance())).onEvent(new EMNotifierEvent(
				EMNotifierEvent.Event.EventNewMessage, m));
		AppDriver.idle(50);
		return !shadowOf(nm).getAllNotifications().isEmpty();
	}

	@Test
	public void notificationsFollowTheSwitchesAndQuietHours() throws Exception {
		AppDriver.guest();
		String me = "u" + System.nanoTime();
		// TimeZone.setDefault changes the whole JVM, so the finally block restores the zone for
		// later tests.
		TimeZone zone = TimeZone.getDefault();
		try {
			// 12:30 lies outside quiet hours, so only the switches decide.
			at(12);
			push(false, true, true, true);
			assertTrue(notifies("admin", me) && notifies("note", me) && notifies("1001", me));
			// Turning off the second switch silences admin only. The next pairs show the third
			// switch governs note and the fourth governs 1001.
			push(false, false, true, true);
			assertFalse(notifies("admin", me));
			assertTrue(notifies("note", me) && notifies("1001", me));
			push(false, true, false, true);
			assertFalse(notifies("note", me));
			assertTrue(notifies("admin", me));
			push(false, true, true, false);
			assertFalse(notifies("1001", me));
			assertTrue(notifies("note", me));

			// With quiet hours on, 21:30 and 09:30 notify while 22:30 and 08:30 do not.
			push(true, true, true, true);
			at(21);
			assertTrue(notifies("note", me));
			at(22);
			assertFalse(notifies("note", me));
			at(8);
			assertFalse(notifies("admin", me));
			at(9);
			assertTrue(notifies("admin", me));
			// With quiet hours off again, even 23:30 notifies.
			push(false, true, true, true);
			at(23);
			assertTrue(notifies("1001", me));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
