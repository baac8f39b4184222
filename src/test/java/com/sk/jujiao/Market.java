package com.sk.jujiao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.util.AbMd5;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BWelcome;
import com.xf.b.entity.json.BGoods;
import com.xf.b.global.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/**
 * Sets up what other users made through the server's own endpoints, as BNetAPI sends them (UploadImage,
 * PostSendGoods), and finds, taps and pulls what the screens show.
 */
class Market {
	static String img;

	/** A registered user's id. */
	static int user(String phone) {
		AppDriver.registerUser(phone, "123456");
		return list(AppDriver.http("GET", "UserLogin", "userName", phone, "password", AbMd5.MD5("123456")))
				.get("uid").getAsInt();
	}

	/** The registered user logs in through BLogin, then starts the app: BWelcome, then BHome. */
	static BHome loggedIn(String phone) {
		AppDriver.login(phone, "123456");
		return home();
	}

	static BHome home() {
		return (BHome) AppDriver.follow(AppDriver.start(BWelcome.class));
	}

	/** The location the device knows (none when lat is null), with the location permission granted. */
	static void locate(Double lat, Double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		if (lat != null) {
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
		}
		ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, lat == null ? null : l);
	}

	/** Publishes goods as BPubGoods does; quan 1 is in 北京 海淀区, 5 in 上海 浦东新区. Returns its id. */
	static int publish(int uid, String title, int classId, double money, boolean isNew, int brandId, int quan) {
		BGoods g = new BGoods();
		g.setTitle(title);
		g.setDes("九成新");
		g.setMoney(money);
		g.setOldMoney(money * 2);
		g.setNew(isNew);
		g.setNoPay(false);
		g.setNoPayStr("");
		g.setPlace(quan == 5 ? "上海,浦东新区" : "北京,海淀区");
		g.setAreaId(quan == 5 ? 201 : 101);
		g.setUserId(uid);
		g.setClassId(classId);
		g.setBrandId(brandId);
		g.setQuanId(quan);
		g.setImgUrl(new String[] { image() });
		g.setGps(new BGoods.BGPS());
		String json = new GsonBuilder().setVersion(1.0).create().toJson(g);
		return list(AppDriver.http("POST", "PostSendGoods", "postjson", json)).get("goodsId").getAsInt();
	}

	static JsonObject list(String reply) {
		return JsonParser.parseString(JsonParser.parseString(reply).getAsJsonObject().get("List").getAsString())
				.getAsJsonObject();
	}

	/** Uploads one picture as a multipart form, as BNetAPI.uploadImg does, and returns its URL. */
	static String image() {
		if (img != null) {
			return img;
		}
		try {
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
			HttpURLConnection c = (HttpURLConnection) new URL(App.BASEURL + "/WebService/UploadImage?type=0")
					.openConnection();
			String b = "jjboundary";
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			OutputStream out = c.getOutputStream();
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n0\r\n--" + b
					+ "\r\nContent-Disposition: form-data; name=\"Image\"; filename=\"a.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(jpg.toByteArray());
			out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			InputStream in = c.getInputStream();
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			img = JsonParser.parseString(reply).getAsJsonObject().get("List").getAsString().replaceAll("\"", "");
			return img;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits until the requests that the screens sent have come back: a late reply would reach the next test, after
	 * its AppDriver.guest() (a list row asks for its author only while somebody is logged in).
	 */
	static void settle() throws Exception {
		final ThreadPoolExecutor pool = pool();
		AppDriver.waitUntil("replies", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** AbHttpUtil's request threads. */
	private static ThreadPoolExecutor pool() throws Exception {
		Field f = AbHttpUtil.class.getDeclaredField("executor");
		f.setAccessible(true);
		return (ThreadPoolExecutor) f.get(AbHttpUtil.getInstance(null));
	}

	/** Holds the app's requests back, as a slow network does, until the returned latch counts down: its four request threads wait. */
	static CountDownLatch slowNetwork() throws Exception {
		final CountDownLatch go = new CountDownLatch(1);
		for (int i = 0; i < 4; i++) {
			pool().execute(() -> {
				try {
					go.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		return go;
	}

	/** A word no goods of an earlier run has. */
	static String word() {
		return "词" + Long.toString(System.nanoTime() % 1000000000L, 36);
	}

	/** The page of the home pager, or of a page's own tabs, that the user sees now. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T shown(FragmentActivity a, Class<T> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return (T) f;
			}
			for (Fragment child : f.getChildFragmentManager().getFragments()) {
				if (c.isInstance(child) && child.getUserVisibleHint()) {
					return (T) child;
				}
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	static View find(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the text (or the row or button that holds it), a little after the last tap, as a finger does. */
	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " shown");
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		tap(v);
	}

	static void tap(View v) {
		try {
			Thread.sleep(310);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		v.performClick();
		AppDriver.idle(50);
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** A finger held on the view past the long-press time, then lifted. */
	static void hold(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppDriver.idle(ViewConfiguration.getLongPressTimeout() + 200);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		AppDriver.idle(50);
	}

	/** The texts of each row the list shows, in order. */
	static List<String> rows(AbsListView list) {
		List<String> out = new ArrayList<String>();
		Adapter ada = list.getAdapter();
		for (int i = 0; ada != null && i < ada.getCount(); i++) {
			List<String> t = new ArrayList<String>();
			collect(ada.getView(i, null, list), t);
			out.add(String.join(" ", t));
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The position of the first row that shows exactly this text. */
	static int row(AbsListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if ((" " + rows.get(i) + " ").contains(" " + text + " ")) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** The row that shows this text, scrolled onto the screen. */
	static View rowView(AbsListView list, String text) {
		list.setSelection(row(list, text));
		AppDriver.idle(50);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " on screen");
	}

	/** Taps the row that shows this text. */
	static void tapRow(AbsListView list, String text) {
		int i = row(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		AppDriver.idle(50);
	}

	/** The row texts joined, to look words up in. */
	static String shows(AbsListView list) {
		return String.join("\n", rows(list));
	}

	/** Waits until the list shows the word (or, when present is false, no longer shows it). */
	static void waitFor(final AbsListView list, final String word, final boolean present) {
		AppDriver.waitUntil((present ? "" : "no ") + word, new Callable<Boolean>() {
			public Boolean call() {
				return shows(list).contains(word) == present;
			}
		});
	}

	/** A finger scrolls the list to its top and pulls it down (or to its end and pulls it up), and lets go. */
	static void pull(PullToRefreshBase<?> v, boolean down) {
		AbsListView list = v.getRefreshableView();
		for (int i = 0; i < 100 && list.canScrollVertically(down ? -1 : 1); i++) {
			list.scrollListBy((down ? -1 : 1) * list.getHeight() / 2);
			AppDriver.idle(20);
		}
		long t = SystemClock.uptimeMillis();
		float y = 400, to = down ? 800 : 0;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
		AppDriver.idle(50);
	}
}
