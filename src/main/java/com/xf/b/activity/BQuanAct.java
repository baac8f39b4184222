/*
 * Shows a searchable list of circles passed in through the Intent as a BQuanList under "quanList".
 * Each entry is sorted under the first letter of its pinyin, with an A–Z side bar that jumps the
 * list. A floating overlay window flashes the touched letter and hides it 1.5 s later. Tapping a
 * row returns a BQuan with its id and name under result code RESULT_INPUT. The "其他" title button
 * opens an input dialog instead, and its typed name comes back with quanId 0.
 */
package com.xf.b.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.map.city.CharacterParser;
import com.xf.b.activity.map.city.MyLetterAlistView;
import com.xf.b.activity.map.city.PinyinComparator;
import com.xf.b.activity.map.city.SortAdapter;
import com.xf.b.activity.map.city.SortModel;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BQuanList;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.IOSInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BQuanAct extends NewBaseAct {
	/**
	 * Result code for both a list pick and a custom name. The Intent extra "BQuan" holds the
	 * chosen circle.
	 */
	public static final int RESULT_INPUT = 10;
	private ListView sortListView;
	private MyLetterAlistView letterListView;
	private Handler handler;
	private OverlayThread overlayThread;
	private TextView overlay;

	private ClearEditText editText;

	private LinearLayout llTop;
	private LinearLayout llLoc;
	private TextView btnRight;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The full, unfiltered list. filterData always searches this list, and an empty filter shows
	 * it directly.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;
	private WindowManager windowManager;

	private BQuanList quanList;

	private EditText etInput;
	private IOSInput iosInput;

	private void initView() {
		llTop = (LinearLayout) findViewById(R.id.llTop);
		// The shared b_act_city layout has a top section and a location section, and this screen
		// hides both.
		llTop.setVisibility(View.GONE);
		llLoc = (LinearLayout) findViewById(R.id.llLoc);
		llLoc.setVisibility(View.GONE);

		handler = new Handler();
		overlayThread = new OverlayThread();
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		editText = (ClearEditText) findViewById(R.id.editText);
		editText.setHint("按首字母查询");
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		letterListView = (MyLetterAlistView) findViewById(R.id.cityLetterListView);

		quanList = (BQuanList) getIntent().getExtras().get("quanList");
		// names and oldId are parallel arrays, so index i in one belongs to the same circle as
		// index i in the other.
		String[] names = new String[quanList.listQuans.size()];
		int[] oldId = new int[quanList.listQuans.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = quanList.listQuans.get(i).quanName;
			oldId[i] = quanList.listQuans.get(i).quanId;
		}

		SourceDateList = filledData(names, oldId);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		initOverlay();

		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = ((SortModel) adapter.getItem(position))
						.getName();
				BQuanList.BQuan quan = new BQuanList.BQuan();
				// The id comes from the SortModel built by filledData, so it is the quanId from
				// the incoming list.
				quan.quanId = ((SortModel) adapter.getItem(position)).getOldId();
				quan.quanName = name;
				
				Intent data = new Intent();
				data.putExtra("BQuan", quan);
				setResult(RESULT_INPUT, data);
				finish();
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void initOverlay() {
		try {
			overlay = (TextView) LayoutInflater.from(this).inflate(
					R.layout.b_city_overlay, null);
			overlay.setVisibility(View.INVISIBLE);
			// The overlay is a separate window, and its NOT_TOUCHABLE and NOT_FOCUSABLE flags let
			// touches and key focus pass to the activity beneath. It has to be removed in
			// onDestroy.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class LetterListViewListener implements
			MyLetterAlistView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Jumps to the first row whose section matches the touched letter. When no row has
			// that letter the position is -1, and nothing changes.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
				String letter = ((SortModel) adapter.getItem(position)).getSortLetters();
				if (letter.equals("#"))
					letter = "#";
				overlay.setText(letter);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide before posting a new one restarts the timer. Sliding
				// across several letters keeps the overlay up until 1.5 s after the last one.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}

		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// GONE rather than INVISIBLE, though initOverlay starts it INVISIBLE. Either way
			// nothing is drawn.
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] names, int[] oldId) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(names[i]);
			sortModel.setOldId(oldId[i]);
			String sortString = "";
			// This one name gets the sort string "C" directly instead of going through
			// characterParser.
			if (names[i].equals("重庆")) {
				sortString = "C";
			}
			else {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(names[i]);
				// A name whose pinyin comes back empty is skipped, so the list can be shorter than
				// the input arrays.
				if(AbStrUtil.isEmpty(pinyin))
					continue;
				// Only the first pinyin character is kept, upper-cased. For example, pinyin
				// starting with "b" gives "B".
				sortString = pinyin.substring(0, 1).toUpperCase();
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			else {
				sortModel.setSortLetters("#");
				sortModel.setName(names[i].replace("#", ""));
			}

			mSortList.add(sortModel);
		}
		return 	mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses SourceDateList itself, so the sort below reorders the source
			// list in place.
			filterDateList = SourceDateList;
		}
		else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches when its name contains the text or when its pinyin starts with it.
				// Both checks are case-sensitive.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover a destroy that happens before initOverlay has set these fields.
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
	}

	@Override
	public void initWidget() {
		// The content view must be set before initView, since initView looks up its views by id.
		setAbContentView(R.layout.b_act_city);

		initView();
	}

	@Override
	public void widgetClick(View v) {
		// btnRight is the "其他" text view added to the title bar in initBar.
		if (v == btnRight) {
			showIOSInput();
		}
	}

	protected void disIos() {
		if (iosInput != null)
			iosInput.dismiss();
	}

	private void showIOSInput() {
		IOSInput.Builder builder = new IOSInput.Builder(this);
		builder.setTitle("输入圈子名");
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// An empty name shows a toast, and nothing is returned to the caller.
						if (AbStrUtil.isEmpty(etInput.getText().toString())) {
							showToast("请输入自定义的圈子名");
						}
						else {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden before finishing so it doesn't stay over the
							// screen being returned to.
							imm.hideSoftInputFromWindow(
									etInput.getWindowToken(), 0); // 强制隐藏键盘

							BQuanList.BQuan quan = new BQuanList.BQuan();
							// A custom name has no id from the list, so it is returned with quanId
							// 0.
							quan.quanId = 0;
							quan.quanName = etInput.getText().toString();
							
							Intent data = new Intent();
							data.putExtra("BQuan", quan);
							setResult(RESULT_INPUT, data);
							finish();
						}

					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				///隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0); //强制隐藏键盘
				
				disIos();
			}
		});
		builder.setMessage("");
		iosInput = builder.create();

		// etInput comes from the builder after create. Both button listeners read it later, when
		// they are clicked.
		etInput = builder.getEt();
		etInput.setHint("校园、公司、社区...");
		// Custom circle names are cut off at 10 characters as they are typed.
		etInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		etInput.setSingleLine();
		etInput.requestFocus();
		iosInput.show();
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("选择圈子");
		// The inflated right-hand view carries the "其他" button, and widgetClick routes its clicks
		// to showIOSInput.
		View rightViewMore = LayoutInflater.from(this).inflate(R.layout.b_right_text, null);
		btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
		btnRight.setText("其他");
		btnRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
}
