/*
 * Shows the cities passed in the "cityList" extra, sorted by the first letter of their pinyin,
 * with a letter bar on the right that jumps to a letter's first row and briefly shows that letter
 * in a floating overlay. Tapping a city either returns it at once (type REQ_CHOICECITY_OVER) or
 * opens BChoiceArea2 to pick sub-areas. In that second case the reply under request 800 is merged
 * with the chosen city and passed back. Every path returns RESULT_INPUT with extras "BArea1", plus
 * "BArea2" and "BArea3" when sub-areas were chosen. The overlay lives in the window manager, so it
 * is added in initOverlay and removed in onDestroy or goBMapInput.
 */
package com.xf.b.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.jujiao.R;
import com.xf.b.activity.map.city.CharacterParser;
import com.xf.b.activity.map.city.MyLetterAlistView;
import com.xf.b.activity.map.city.PinyinComparator;
import com.xf.b.activity.map.city.SortModel;
import com.xf.b.adapter.BCityAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.dao.BAreaDao;
import com.xf.b.entity.json.BArea;
import com.xf.b.entity.json.BCityList;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BAreaListener;
import com.miratra.custom.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BCityAct extends NewBaseAct {

	private ClearEditText editText;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	/**
	 * Full sorted list; row positions from the list view and from the adapter's section lookup are
	 * used as indexes into it.
	 */
	private List<CItySort> SourceDateList;
	private TextView overlay;
	private OverlayThread overlayThread;
	private Handler handler;

	private TextView btnRight;

	private ListView sortListView;
	private MyLetterAlistView letterListView;
	private BCityList cityList;
	private BCityAda adapter;
	private int type;
	/**
	 * The city picked on this screen; it goes back as "BArea1" both when returned directly and
	 * when relaying sub-area results.
	 */
	private BArea selectedArea;

	/**
	 * The one result code the caller sees, whether a city alone or a city with sub-areas comes
	 * back.
	 */
	public static final int RESULT_INPUT = 10;
	/**
	 * Set only inside initOverlay; stays null if getting the service fails.
	 */
	private WindowManager windowManager;

	private LinearLayout llLoc;

	private void initView() {
		llLoc = (LinearLayout) findViewById(R.id.llLoc);
		llLoc.setVisibility(View.GONE);

		handler = new Handler();
		overlayThread = new OverlayThread();
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// 实例化控件
		editText = (ClearEditText) findViewById(R.id.editText);
		editText.setHint("按首字母查询");
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		letterListView = (MyLetterAlistView) findViewById(R.id.cityLetterListView);

		// 获取区域列表
		cityList = (BCityList) getIntent().getExtras().get("cityList");
		// Falls back to -1 when absent; only REQ_CHOICECITY_OVER returns the city at once and adds
		// the "不限" button in the title bar.
		type = getIntent().getIntExtra("type", -1);
		// 将list转为数组
		BArea[] areas = new BArea[cityList.listArea.size()];
		for (int i = 0; i < areas.length; i++) {
			areas[i] = cityList.listArea.get(i);
		}

		// 数据填充
		SourceDateList = filledData(areas);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new BCityAda(this, SourceDateList);
		sortListView.setAdapter(adapter);

		// The overlay must exist before the letter listener is set, because that listener writes
		// to it on the first touch.
		initOverlay();
		// 设置右侧触摸监听
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// ListView listView的点击事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes SourceDateList, which the adapter was built from in the
				// same sorted order.
				selectedArea = SourceDateList.get(position).one;
				System.out.println("b1:" + selectedArea.areaId);
				System.out.println("b1:" + selectedArea.areaName);
				// Any type other than REQ_CHOICECITY_OVER opens BChoiceArea2 for sub-areas, and its
				// reply arrives in onActivityResult under request 800.
				if (type == BSelect.REQ_CHOICECITY_OVER)
					returnCity();
				else
					goChoiceArea(selectedArea);
			}
		});

		// 按首字母搜索时，隐藏搜索框
		((View) editText.getParent()).setVisibility(View.GONE);
		// 根据输入框输入值的改变来过滤搜索
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Returns only "BArea1"; a caller reading "BArea2" or "BArea3" finds nothing in this case.
	 */
	protected void returnCity() {
		Intent d = new Intent();
		d.putExtra("BArea1", selectedArea);
		setResult(RESULT_INPUT, d);
		finish();
	}

	/**
	 * Fetches areas and stores a non-empty result in BAreaDao; a null or empty list only shows a
	 * toast. The loading dialog is shown when the listener's timer fires and dismissed in
	 * onFinish.
	 */
	private void doGetArea(int cityId, final int position) {
		napi.getAreaByCityId(0, new BAreaListener() {

			@Override
			public void onArea(LinkedList<BArea> areas) {
				if (areas == null) {
					showToast("没有数据");
				} else {
					if (areas.size() == 0) {
						showToast("没有数据");
					} else {
						BAreaDao.getInstance(BCityAct.this).setListArea(areas);
					}
				}
			}

			@Override
			public void onNot200(BResponse rp) {
				super.onNot200(rp);
				showToast("网络错误");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}

			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}
		});
	}

	/**
	 * Sends the chosen city to the sub-area screen; its reply is handled under request 800.
	 */
	private void goChoiceArea(BArea b) {
		Intent it = new Intent(this, BChoiceArea2.class);
		it.putExtra("barea", b);
		startActivityForResult(it, 800);
	}

	/**
	 * Opens BChoiceArea with a list position under the same request code 800, so its reply goes
	 * through the same merge in onActivityResult.
	 */
	private void goChoiceArea(int position) {
		Intent it = new Intent(this, BChoiceArea.class);
		it.putExtra("position", position);
		startActivityForResult(it, 800);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_INPUT with request 800 is acted on; any other result leaves this screen
		// open.
		switch (resultCode) {
		case RESULT_INPUT:
			switch (requestCode) {
			case 800:
				// The sub-area screen's two choices are joined with this screen's city so the
				// caller gets all three levels in one result.
				BArea b2 = (BArea) data.getExtras().get("BArea2");
				BArea b3 = (BArea) data.getExtras().get("BArea3");
				Intent d = new Intent();
				d.putExtra("BArea1", selectedArea);
				d.putExtra("BArea2", b2);
				d.putExtra("BArea3", b3);
				setResult(RESULT_INPUT, d);
				finish();
				break;
			}
		}

	}

	protected void goBMapInput(String city) {
		// The overlay has to leave the window manager before finishing, because it is not part of
		// the activity layout.
		windowManager.removeView(overlay);
		App.currentCity = city;
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<CItySort> filledData(BArea[] areas) {
		List<CItySort> mSortList = new ArrayList<CItySort>();

		for (int i = 0; i < areas.length; i++) {
			CItySort sortModel = new CItySort();
			sortModel.setName(areas[i].areaName);
			sortModel.one = areas[i];
			// 汉字转换成拼音
			String sortString;
			// 处理重庆字符判断异常
			if ("重庆".equals(areas[i].areaName)) {
				sortString = "C";
			} else {
				// Takes the first character of the pinyin and uppercases it; if getSelling returns
				// a string starting with "b", the key is "B".
				sortString = characterParser.getSelling((areas[i].areaName))
						.substring(0, 1).toUpperCase();
			}
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
				sortModel.setName(areas[i].areaName.replace("#", ""));
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<CItySort> filterDateList = new ArrayList<CItySort>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses the full list itself, so the sort below works on
			// SourceDateList in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (CItySort sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches if the text occurs anywhere in the name, or if the name's pinyin
				// starts with it; for example "shang" matches names whose pinyin begins "shang".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private class LetterListViewListener implements
			MyLetterAlistView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// -1 means no row has that section letter; the touch is then ignored and the overlay
			// is left as it is.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
				String str = SourceDateList.get(position).getSortLetters();
				// The "热门" section is shortened to one character so it fits the overlay.
				if (str.equals("热门")) {
					str = "热";
				}
				overlay.setText(str);
				overlay.setVisibility(View.VISIBLE);
				// Dropping the pending hide first means each new touch restarts the full 1.5 s,
				// instead of an older timer hiding the overlay early.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}

		}
	}

	/**
	 * 设置overlay不可见
	 * 
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private void initOverlay() {
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			overlay = (TextView) inflater.inflate(R.layout.b_city_overlay, null);
			// Kept invisible until a letter is touched.
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			// If adding fails, the exception is ignored; the overlay then has no parent, which
			// onDestroy checks before removing it.
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay sits in the window manager, not in the layout, so it goes with the screen.
		if (overlay != null && overlay.getParent() != null) {
			windowManager.removeView(overlay);
		}
	}

	@Override
	public void initWidget() {
		setAbContentView(R.layout.b_act_city);
		initView();
	}

	@Override
	public void widgetClick(View v) {
		if (v == btnRight) {
			// "不限" returns a placeholder area with id -1 and an empty name in place of a real
			// city.
			selectedArea = new BArea();
			selectedArea.areaId = -1;
			selectedArea.areaName = "";
			returnCity();
		}
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("选择城市");

		// btnRight exists only in this case, so widgetClick can match it only when type is
		// REQ_CHOICECITY_OVER.
		if (type == BSelect.REQ_CHOICECITY_OVER) {
			// 添加右侧更多按钮
			View rightViewMore = LayoutInflater.from(this).inflate(R.layout.b_right_text, null);
			btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
			btnRight.setOnClickListener(this);
			btnRight.setText("不限");
			mAbTitleBar.addRightView(rightViewMore);
		}

		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

	}

	/**
	 * Pairs the sort name and letter from SortModel with the BArea the row came from, so a click
	 * can return the original area.
	 */
	public class CItySort extends SortModel {
		public BArea one;
	}

}
