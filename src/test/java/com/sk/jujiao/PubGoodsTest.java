package com.sk.jujiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BWelcome;
import com.xf.b.api.BNetAPI;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

/** J16 and J17: a logged-in user publishes goods with photos from the device, then manages them in BMyPub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class PubGoodsTest {
	/** Tells this run's goods and circles from those of earlier runs on the same server. */
	static final String RUN = String.valueOf(System.currentTimeMillis() / 1000 % 10000);

	/** J16: BHome's publish button, BPubGoods filled through its screens; the goods show on the home tab and in the detail. */
	@Test
	public void publishTwoGoodsWithPhotos() throws Exception {
		String[] pics = devicePictures(3);
		String camera = "九成新相机" + RUN, book = "大学英语教材" + RUN;
		Activity home = startLoggedIn();
		Activity pub = publish(home, camera, "95", "70", pics[0], pics[1], "数码", "相机", "佳能", "北京", "海淀区", "中关村");
		assertEquals("恭喜您,发布成功啦", closeSuccess(pub));
		pub = publish(home, book, "12.5", "40", pics[2], pics[1], "图书", "教材", "其他", "上海", "徐汇区", "徐家汇");
		assertEquals("恭喜您,发布成功啦", closeSuccess(pub));
		// the picture over 500 KB went up compressed to a JPEG, the small ones as they are
		List<BGoods> mine = serverGoods();
		assertEquals(Arrays.asList(book, camera), titles(mine));
		byte[] up = download(mine.get(1).getImgUrl()[0]);
		assertTrue(up.length < 512000 && (up[0] & 0xff) == 0xff && (up[1] & 0xff) == 0xd8);
		assertEquals(new File(pics[1]).length(), download(mine.get(1).getImgUrl()[1]).length);
		assertEquals(9999, mine.get(0).getBrandId());

		pullDown(home, R.id.gvGoods);
		AppDriver.waitUntil("the goods on the home tab", () -> AppDriver.texts(home).containsAll(Arrays.asList(book, camera)));
		clickIn(home, camera, R.id.llItem);
		Activity detail = AppDriver.follow(home);
		AppDriver.waitUntil("the pictures of the detail", () -> pictureWidths(detail).equals(Arrays.asList(600, 120)));
		assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("1/2", "2/2", "￥95.0", camera + "\n" + camera + "，自用，无划痕")));
	}

	/** J17: BMe, BMyPub: a goods under review, share, delete after confirming, edit in BRePub with the old pictures. */
	@Test
	public void manageMyPublishedGoods() throws Exception {
		String[] pics = devicePictures(2);
		Activity home = startLoggedIn();
		AppDriver.http("POST", "PostSendGoods", "postjson", "{\"userId\":" + App.bUser.getUid()
				+ ",\"title\":\"女装长裙\",\"money\":60,\"classId\":41,\"brandId\":13,\"areaId\":101,\"quanId\":1}");
		assertEquals("恭喜您,发布成功啦", closeSuccess(publish(home, "旧款手机", "300", "1000", pics[0], pics[1], "数码", "手机", "小米",
				"北京", "朝阳区", "三里屯")));
		assertEquals("您的宝贝已上传啦,通过审核即可显示哦", closeSuccess(publish(home, "闲置冰箱", "500", "2000", pics[1], pics[0], "家电",
				"冰箱", "海尔", "广州", "天河区", "我家" + RUN)));
		AppDriver.http("POST", "PostSendGoods", "postjson", "{\"userId\":" + App.bUser.getUid()
				+ ",\"title\":\"男装外套\",\"money\":80,\"classId\":41,\"brandId\":13,\"areaId\":101,\"quanId\":1}");
		BHome.mBottomTabView.setCurrentItem(4);
		AppDriver.idle(500);
		tap(home, R.id.rlMyPub);
		Activity my = AppDriver.follow(home);
		AppDriver.waitUntil("my goods", () -> AppDriver.texts(my).containsAll(Arrays.asList("旧款手机", "闲置冰箱", "男装外套", "审核中")));
		// a pull down empties the list at once: in the second before the reload no stale row is left to tap
		pullDown(my, R.id.lvGoods);
		assertTrue(!AppDriver.texts(my).contains("闲置冰箱"));
		AppDriver.waitUntil("my goods again", () -> AppDriver.texts(my).containsAll(Arrays.asList("旧款手机", "闲置冰箱", "男装外套")));

		clickIn(my, "闲置冰箱", R.id.llItem);
		assertEquals("正在审核中...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		clickIn(my, "旧款手机", R.id.llShare);
		Intent chooser = shadowOf(my).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND + " 把这个宝贝分享给你哦", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

		// two rows deleted quickly: the second is confirmed as the first one's answer comes in
		for (String gone : Arrays.asList("男装外套", "闲置冰箱")) {
			View row = views(my.getWindow().getDecorView(), showing(gone)).get(0);
			while (!(row.getParent() instanceof AbsListView)) {
				row = (View) row.getParent();
			}
			row.findViewById(R.id.llDel).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定删除吗", shadowOf(confirm).getMessage());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 50 && mineJson().contains(gone); i++) {
				Thread.sleep(20);
			}
			Thread.sleep(200);
		}
		Market.settle();
		AppDriver.idle(100);
		assertEquals(Arrays.asList("旧款手机", "女装长裙"), titles(serverGoods()));
		assertEquals(Arrays.asList("旧款手机", "女装长裙"), AppDriver.texts(my).stream().filter(t -> t.matches("旧款手机|闲置冰箱|男装外套|女装长裙")).toList());
		// the row that showed the fridge's pictures now shows the dress, which has none
		View dress = views(my.getWindow().getDecorView(), showing("女装长裙")).get(0);
		while (!(dress.getParent() instanceof AbsListView)) {
			dress = (View) dress.getParent();
		}
		assertTrue("pictures of other goods", views(dress, v -> v instanceof ImageView && v.getId() != R.id.imgHead && v.isShown()).isEmpty());

		clickIn(my, "旧款手机", R.id.llEt);
		Activity re = AppDriver.follow(my);
		AppDriver.waitUntil("the old pictures", () -> Collections.frequency(AppDriver.texts(re), "删") == 2);
		assertEquals("旧款手机", ((TextView) re.findViewById(R.id.etTitle)).getText().toString());
		tap(re, R.id.rlImg3);
		Activity picker = AppDriver.follow(re);
		Button done = find(picker.getWindow().getDecorView(), Button.class);
		assertEquals("完成(2/8)", done.getText().toString());
		done.performClick();
		AppDriver.returnResult(re, picker);
		AppDriver.type(re, R.id.etTitle, "旧款手机 降价");
		input(re, R.id.llCost, "250");
		// an old picture that the server refuses (emptied on the device): the user is told and may try again
		File old = new File(picker.getIntent().getStringArrayListExtra("RESULT_PICS_ARRAY").get(0));
		byte[] kept = Files.readAllBytes(old.toPath());
		new FileOutputStream(old).close();
		tap(re, R.id.btnPub);
		AppDriver.waitUntil("the failed upload", () -> "上传图片失败,请重试".equals(AppDriver.toast()));
		assertTrue(!((BaseActivity) re).lDialog.isShowing());
		Files.write(old.toPath(), kept);
		tap(re, R.id.btnPub);
		assertEquals("恭喜您,发布成功啦", closeSuccess(re));
		AppDriver.returnResult(my, re);
		AppDriver.waitUntil("the edited goods", () -> AppDriver.texts(my).containsAll(Arrays.asList("旧款手机 降价", "￥250.0")));
		BGoods edited = serverGoods().get(0);
		assertEquals("旧款手机 降价 250.0 2", edited.getTitle() + " " + edited.getMoney() + " " + edited.getImgUrl().length);
	}

	/**
	 * The publish checks come in the code's order (brand needs a class first, circle an area first); a failed upload
	 * is told and leaves the screen usable.
	 */
	@Test
	public void publishChecksInOrderAndFailedUpload() throws Exception {
		String[] pics = devicePictures(1);
		Activity home = startLoggedIn();
		tap(home, R.id.btnPublish);
		Activity pub = AppDriver.follow(home);
		assertEquals("至少上传一张图片", tapPublish(pub));
		pickPictures(pub, pics[0]);
		assertEquals("请输入标题", tapPublish(pub));
		AppDriver.type(pub, R.id.etTitle, "台灯");
		assertEquals("请输入宝贝介绍", tapPublish(pub));
		AppDriver.type(pub, R.id.etDes, "护眼台灯");
		assertEquals("请输入想要卖出的价格(含邮费)", tapPublish(pub));
		tap(pub, R.id.llCost);
		Activity in = AppDriver.follow(pub);
		AppDriver.type(in, R.id.etNumber, "0");
		tap(in, R.id.btnRight);
		assertEquals("必须大于0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(!in.isFinishing());
		input(pub, R.id.llCost, "30");
		assertEquals("请选择分类", tapPublish(pub));
		tap(pub, R.id.rlBrand);
		assertEquals("请先选择分类", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		chooseClass(pub, "家电", "电视");
		assertEquals("请选择品牌", tapPublish(pub));
		chooseBrand(pub, "TCL");
		assertEquals("请选择区域", tapPublish(pub));
		tap(pub, R.id.rlQuan);
		assertEquals("请先选择区域", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		chooseArea(pub, "广州", "越秀区");
		assertEquals("请选择圈", tapPublish(pub));
		chooseQuan(pub, "北京路");
		// a picture that the server refuses (emptied on the device): the user is told and may try again
		new FileOutputStream(pics[0]).close();
		tap(pub, R.id.btnPub);
		AppDriver.waitUntil("the failed upload", () -> "上传图片失败,请重试".equals(AppDriver.toast()));
		assertTrue(!((BaseActivity) pub).lDialog.isShowing());
	}

	/** BNetAPI sends BGoods as Gson JSON in postjson: the server stand-in must read every field the screens set. */
	@Test
	public void goodsJsonIsWhatTheServerReads() throws Exception {
		AppDriver.guest();
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, "123456");
		AppDriver.login(phone, "123456");
		BGoods g = new BGoods();
		g.setUserId(App.bUser.getUid());
		g.setTitle("自行车");
		g.setDes("八成新");
		g.setMoney(120.5);
		g.setOldMoney(800);
		g.setNew(true);
		g.setNoPay(true);
		g.setNoPayStr("换一本书");
		g.setPlace("北京,海淀区");
		g.setClassId(21);
		g.setBrandId(3);
		g.setAreaId(101);
		g.setQuanId(0);
		g.setQuanName("清华园");
		g.setImgUrl(new String[] { App.BASEURL + "/upload/a.jpg", App.BASEURL + "/upload/b.jpg" });
		BGoods.BGPS gps = new BGoods.BGPS();
		gps.x = 39.99;
		gps.y = 116.31;
		g.setGps(gps);
		String[] status = new String[1];
		AbStringHttpResponseListener done = new AbStringHttpResponseListener() {
			public void onSuccess(int code, String content) {
				status[0] = code + "";
			}
		};
		BNetAPI napi = BNetAPI.getInstance(RuntimeEnvironment.getApplication());
		napi.uploadPub(g.getUserId(), g, done);
		AppDriver.waitUntil("the publish", () -> status[0] != null);
		BGoods s = serverGoods().get(0);
		assertEquals("自行车|八成新|120.5|800.0|true|true|换一本书|北京,海淀区|21|手机|3|小米|101|清华园|2", fields(s));
		assertTrue(mineJson().contains("\"gps\":{\"x\":39.99,\"y\":116.31}"));
		assertEquals(Arrays.asList(g.getImgUrl()), Arrays.asList(s.getImgUrl()));
		g.setGoodsId(s.getGoodsId());
		g.setTitle("山地自行车");
		g.setMoney(99);
		g.setNew(false);
		g.setQuanId(s.getQuanId());
		status[0] = null;
		napi.updatePub(g.getUserId(), g, done);
		AppDriver.waitUntil("the update", () -> status[0] != null);
		assertEquals("山地自行车|八成新|99.0|800.0|false|true|换一本书|北京,海淀区|21|手机|3|小米|101|清华园|2",
				fields(serverGoods().get(0)));
	}

	static String fields(BGoods s) {
		return s.getTitle() + "|" + s.getDes() + "|" + s.getMoney() + "|" + s.getOldMoney() + "|" + s.isNew() + "|" + s.isNoPay() + "|"
				+ s.getNoPayStr() + "|" + s.getPlace() + "|" + s.getClass2Id() + "|" + s.getClass2Name() + "|" + s.getBrandId() + "|"
				+ s.getBrandName() + "|" + s.getAreaId() + "|" + s.getQuanName() + "|" + s.getState();
	}

	// ---- the user's steps ----

	static Activity startLoggedIn() {
		AppDriver.guest();
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, "123456");
		Activity home = AppDriver.follow(AppDriver.start(BWelcome.class));
		assertEquals(BHome.class, home.getClass());
		AppDriver.login(phone, "123456");
		return home;
	}

	/** Fills BPubGoods as a user does and taps 发布; a circle name that the area lacks is typed as a new one. */
	static Activity publish(Activity home, String title, String price, String oldPrice, String picA, String picB, String c1,
			String c2, String brand, String city, String area, String quan) {
		tap(home, R.id.btnPublish);
		Activity pub = AppDriver.follow(home);
		pickPictures(pub, picA, picB);
		AppDriver.type(pub, R.id.etTitle, title);
		AppDriver.type(pub, R.id.etDes, title + "，自用，无划痕");
		input(pub, R.id.llCost, price);
		input(pub, R.id.llCostOld, oldPrice);
		chooseClass(pub, c1, c2);
		chooseBrand(pub, brand);
		chooseArea(pub, city, area);
		chooseQuan(pub, quan);
		tap(pub, R.id.btnPub);
		return pub;
	}

	static void chooseClass(Activity pub, String c1, String c2) {
		tap(pub, R.id.rlClass);
		Activity cls = AppDriver.follow(pub);
		tapText(cls, R.id.lvClass1, c1);
		tapText(cls, R.id.gvClass2, c2);
		AppDriver.returnResult(pub, cls);
	}

	/** BBrandAct: the brand's row, or the title button for 其他. */
	static void chooseBrand(Activity pub, String brand) {
		tap(pub, R.id.rlBrand);
		Activity brandAct = AppDriver.follow(pub);
		if (!tapText(brandAct, R.id.country_lvcountry, brand)) {
			tap(brandAct, R.id.btnRight);
		}
		AppDriver.returnResult(pub, brandAct);
	}

	/** BCityAct, then BChoiceArea2. */
	static void chooseArea(Activity pub, String city, String area) {
		tap(pub, R.id.rlPlace);
		Activity cityAct = AppDriver.follow(pub);
		tapText(cityAct, R.id.country_lvcountry, city);
		Activity areaAct = AppDriver.follow(cityAct);
		tapText(areaAct, R.id.classify_morelist, area);
		AppDriver.returnResult(cityAct, areaAct);
		AppDriver.returnResult(pub, cityAct);
	}

	/** BQuanAct: the circle's row, or a new circle typed under the title button 其他. */
	static void chooseQuan(Activity pub, String quan) {
		tap(pub, R.id.rlQuan);
		Activity quanAct = AppDriver.follow(pub);
		if (!tapText(quanAct, R.id.country_lvcountry, quan)) {
			tap(quanAct, R.id.btnRight);
			Dialog in = ShadowDialog.getLatestDialog();
			find(in.getWindow().getDecorView(), EditText.class).setText(quan);
			views(in.getWindow().getDecorView(), Button.class::isInstance).get(1).performClick();
		}
		AppDriver.returnResult(pub, quanAct);
	}

	/** Waits for the dialog that ends a publish, taps its 确定 and returns its message. */
	static String closeSuccess(Activity pub) {
		AppDriver.waitUntil("the end of the publish", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && !pub.isFinishing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = String.valueOf(shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(50);
		assertTrue(pub.isFinishing());
		return msg;
	}

	/** Taps the add slot of BPubPickImgView and ticks the pictures in the image picker. */
	static void pickPictures(Activity pub, String... paths) {
		tap(pub, R.id.rlImg1);
		Activity picker = AppDriver.follow(pub);
		AbsListView grid = find(picker.getWindow().getDecorView(), AbsListView.class);
		for (String path : paths) {
			for (int p = 0; p < grid.getCount(); p++) {
				if (path.equals(grid.getAdapter().getItem(p))) {
					grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
				}
			}
		}
		find(picker.getWindow().getDecorView(), Button.class).performClick();
		AppDriver.returnResult(pub, picker);
	}

	static void input(Activity pub, int row, String number) {
		tap(pub, row);
		Activity in = AppDriver.follow(pub);
		AppDriver.type(in, R.id.etNumber, number);
		tap(in, R.id.btnRight);
		AppDriver.returnResult(pub, in);
	}

	/** Taps the row of the list that shows the text; false if none does. */
	static boolean tapText(Activity a, int listId, String text) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (!views(row, showing(text)).isEmpty()) {
				list.performItemClick(row, i, i);
				AppDriver.idle(50);
				return true;
			}
		}
		return false;
	}

	/** A pull down on the pull-to-refresh list or grid, by touch, the screen drawn as the finger moves. */
	static void pullDown(Activity a, int id) {
		View v = a.findViewById(id);
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
			AppDriver.idle(100);
		}
	}

	/** Clicks the view of the given id in the list row that shows the text. */
	static void clickIn(Activity a, String text, int id) {
		View row = views(a.getWindow().getDecorView(), showing(text).and(View::isShown)).get(0);
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		row.findViewById(id).performClick();
		AppDriver.idle(50);
	}

	static long lastTap;

	/** A tap on the view, past BaseActivity's guard that drops a click within 300 ms (of real time) of the last. */
	static void tap(Activity a, int id) {
		while (System.currentTimeMillis() - lastTap < 310) {
			AppDriver.idle(30);
		}
		lastTap = System.currentTimeMillis();
		AppDriver.click(a, id);
	}

	/** Taps 发布 and returns the message of the dialog that shows. */
	static CharSequence tapPublish(Activity pub) {
		tap(pub, R.id.btnPub);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/** The JSON of the logged-in user's goods (states 1 and 2) on the server, newest first. */
	static String mineJson() {
		String reply = AppDriver.http("GET", "getGoodsListByUserId", "userId", "" + App.bUser.getUid(), "states", "1,2");
		return JsonParser.parseString(reply).getAsJsonObject().get("List").getAsString();
	}

	static List<BGoods> serverGoods() {
		return new Gson().fromJson(mineJson(), BGoodsList.class).listGoods;
	}

	static List<String> titles(List<BGoods> l) {
		List<String> out = new ArrayList<String>();
		for (BGoods g : l) {
			out.add(g.getTitle());
		}
		return out;
	}

	static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	/** The widths of the pictures that the detail's slider shows (-1: none yet). */
	static List<Integer> pictureWidths(Activity detail) {
		List<Integer> out = new ArrayList<Integer>();
		for (View v : views(detail.getWindow().getDecorView(), x -> x.getId() == R.id.mPlayImage)) {
			Drawable d = ((ImageView) v).getDrawable();
			out.add(d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1);
		}
		return out;
	}

	/** The views of the tree that match, in tree order. */
	static List<View> views(View v, Predicate<View> match) {
		List<View> out = new ArrayList<View>();
		if (match.test(v)) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(views(((ViewGroup) v).getChildAt(i), match));
		}
		return out;
	}

	static Predicate<View> showing(String text) {
		return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> c) {
		return (T) views(v, c::isInstance).get(0);
	}

	// ---- the device's images ----

	/** Media store of the device: an images table behind the "media" authority. */
	public static class Media extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _data text, date_modified integer)");
			return true;
		}

		public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
			return db.query("images", cols, sel, args, null, null, order);
		}

		public Uri insert(Uri u, ContentValues v) {
			return Uri.withAppendedPath(u, "" + db.insert("images", null, v));
		}

		public String getType(Uri u) {
			return "image/jpeg";
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Puts n pictures on the device, newest last; the first is over 500 KB. Returns their paths. */
	static String[] devicePictures(int n) throws Exception {
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Media.class).create(info);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		String[] paths = new String[n];
		Random rnd = new Random(n);
		for (int i = 0; i < n; i++) {
			int side = i == 0 ? 600 : 120;
			int[] px = new int[side * side];
			for (int k = 0; k < px.length; k++) {
				px[k] = 0xff000000 | (i == 0 ? rnd.nextInt() : k * 97 + i * 60);
			}
			Bitmap b = Bitmap.createBitmap(px, side, side, Bitmap.Config.ARGB_8888);
			File f = new File(dir, "IMG_" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			paths[i] = f.getPath();
			// decoded once on the test's thread first: when the app's background image loaders were the first to
			// decode, the JVM at times aborted ("JniConstants: Class not found: java/nio/FloatBuffer")
			BitmapFactory.decodeFile(f.getPath());
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			v.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		return paths;
	}
}
