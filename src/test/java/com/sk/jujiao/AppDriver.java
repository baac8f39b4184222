package com.sk.jujiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.ab.util.AbMd5;
import com.easemob.chat.EMChatManager;
import com.xf.b.activity.BLogin;
import com.xf.b.dao.BLocDao;
import com.xf.b.global.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drives the app under Robolectric as a person would: starts screens, lets the main looper run while the
 * server stand-in answers, follows the screens that one opens, taps, types, reads texts and toasts.
 */
public class AppDriver {

	/** Lets the main looper and its clock run until the condition holds; fails after 15 s. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				idle(100);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper for the given time of its clock, with a little real time for the network. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(Math.min(ms, 30));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> c) {
		return start(c, null);
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(c)
				: Robolectric.buildActivity(c, intent);
		return controller.setup().get();
	}

	/** The intent of the next screen that the activity opens, waited for. */
	public static Intent nextIntent(final Activity from) {
		final Intent[] found = new Intent[1];
		waitUntil("a screen opened from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(from).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Opens, in this process, the screen that the activity starts next. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent intent = nextIntent(from);
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent()
					.getClassName());
			return start(c, intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Delivers the result that a screen finished with back to the one that opened it. */
	public static void returnResult(Activity opener, Activity opened) {
		shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
				shadowOf(opened).getResultIntent());
	}

	private static long lastClick;

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		}
		idle(300);
		// BaseActivity drops a click within 300 ms (of the real clock) of the last one
		long wait = lastClick + 310 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastClick = System.currentTimeMillis();
		v.performClick();
		idle(50);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible text views of the screen, in tree order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The last SMS code that the server stand-in printed for the phone ("SMS phone code"). */
	public static String smsCode(String phone) {
		try {
			String path = System.getenv("SERVER_LOG") != null ? System.getenv("SERVER_LOG") : "target/server.log";
			String log = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("SMS " + phone + " (\\S+)").matcher(log);
			String code = null;
			while (m.find()) {
				code = m.group(1);
			}
			return code;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Begins a test on a device where nobody is logged in: statics of the app's process outlive a test under
	 * Robolectric, so the user of an earlier test and the saved login are dropped.
	 */
	public static void guest() {
		App.bUser = null;
		new BLocDao(RuntimeEnvironment.getApplication()).clearUserLogin();
		EMChatManager.getInstance().logout();
	}

	/** A new phone number, unused on the server stand-in. */
	public static String newPhone() {
		return "13" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
	}

	/**
	 * Calls the server stand-in directly, the way the app sends a form (for setting up what another job made), and
	 * returns the reply body.
	 */
	public static String http(String method, String path, String... keysAndValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			boolean query = method.equals("GET") || method.equals("DELETE");
			HttpURLConnection c = (HttpURLConnection) new URL(App.BASEURL + "/WebService/" + path
					+ (query ? "?" + form : "")).openConnection();
			c.setRequestMethod(method);
			if (!query) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a user on the server stand-in as BRegFirst, BRegTwo and BPwd do, with the code it prints. */
	public static void registerUser(String phone, String password) {
		http("POST", "GetPhoneVerificationCode", "phone", phone);
		http("GET", "VerlidatePhoneCode", "phone", phone, "code", smsCode(phone));
		String reply = http("POST", "PhoneRegister", "phone", phone, "password", AbMd5.MD5(password));
		if (!reply.contains("\"Code\":200")) {
			throw new AssertionError("register failed: " + reply);
		}
	}

	/** Logs the user in through the app's own BLogin screen and waits until BLogin has finished its work. */
	public static void login(String phone, String password) {
		BLogin login = start(BLogin.class);
		type(login, R.id.etMobile, phone);
		type(login, R.id.etPwd, password);
		click(login, R.id.btnLogin);
		waitUntil("login of " + phone, new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && App.bUser != null && phone.equals(App.bUser.getPhone());
			}
		});
	}

	/** The request lines (method and url) that the app sent while AbHttpUtil logged them (its debug switch). */
	public static List<String> sent() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("AbHttpUtil")) {
			lines.add(l.msg.split(" -> ")[0]);
		}
		return lines;
	}

	/** Draws the screen to a PNG under target/ (needs the native graphics mode). */
	public static void savePicture(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
