/*
 * Shows a brand list that arrives in the "brandList" extra, sorted by pinyin initial through
 * CharacterParser and PinyinComparator. A letter sidebar jumps to a section and briefly shows that
 * letter in an overlay window, and a text box filters the rows. Tapping a row finishes with
 * RESULT_INPUT and a BBrand under "BBrand". The "@其他" entry found by getQita is renamed with a
 * leading "#". It is either left in the list or moved to a title bar button, depending on
 * typeBrand. The overlay is added to the WindowManager in initOverlay and removed in onDestroy or
 * goBMapInput.
 */
package com.xf.b.activity;

import android.annotation.SuppressLint;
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
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.jujiao.R;
import com.xf.b.activity.map.city.CharacterParser;
import com.xf.b.activity.map.city.MyLetterAlistView;
import com.xf.b.activity.map.city.PinyinComparator;
import com.xf.b.activity.map.city.SortAdapter;
import com.xf.b.activity.map.city.SortModel;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BBrandList;
import com.xf.b.entity.json.BBrandList.BBrand;
import com.xf.b.global.App;
import com.miratra.custom.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 品牌选择
 * 
 */
@SuppressLint("DefaultLocale")
public class BBrandAct extends NewBaseAct {

	private TextView btnRight;
	private boolean isHaveQita = false;
	private int typeBrand;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	public static final int RESULT_INPUT = 10;
	private Handler handler;
	private OverlayThread overlayThread;
	private ArrayList<BBrand> listBrands;
	private SortAdapter adapter;
	private MyLetterAlistView letterListView;
	private TextView overlay;
	private ClearEditText editText;
	private ListView sortListView;

	/**
	 * Holds the full sorted list. filterData builds its subsets from it, and for an empty query it
	 * hands this same list back to the adapter.
	 */
	private List<SortModel> SourceDateList;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	private WindowManager windowManager;
	private LinearLayout llLoc;
	private BBrand qita;

	@SuppressLint("InflateParams")
	private void initView() {
		// Defaults to -1 when absent. Type REQ_CHOICEBRAND_OVER keeps the "@其他" entry in the
		// list and gives the title bar a "不限" button. initBar also branches on this value and on
		// isHaveQita.
		typeBrand = getIntent().getIntExtra("typeBrand", -1);
		LinearLayout llTop = (LinearLayout) findViewById(R.id.llTop);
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
		BBrandList bList = (BBrandList) this.getIntent().getExtras()
				.get("brandList");
		listBrands = bList.listBrands;
		// A missing list in the extra becomes an empty one, so the arrays below have length 0 and
		// the screen shows no rows.
		if (listBrands == null) {
			listBrands = new ArrayList<BBrand>();
		}
		qita = getQita(listBrands);
		System.out.println("type:" + typeBrand);
		if (typeBrand == BSelect.REQ_CHOICEBRAND_OVER) {
			
		} else {
			if(qita!=null){
				// Outside type REQ_CHOICEBRAND_OVER, the matched entry is taken out of the list and
				// kept for the title bar button. isHaveQita is only ever set true on this path.
				listBrands.remove(qita);
				isHaveQita = true;
			}else{
				isHaveQita = false;
			}
		}

		// These are parallel arrays: names[i] and ids[i] come from the same brand, so filledData
		// pairs name and id by index.
		String[] names = new String[listBrands.size()];
		int[] ids = new int[listBrands.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = listBrands.get(i).brandName;
			ids[i] = listBrands.get(i).brandId;
		}
		SourceDateList = filledData(names, ids);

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
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				String name = ((SortModel) adapter.getItem(position)).getName();
				// 转给项目
				BBrand b = new BBrand();
				// getOldId carries the original brandId through sorting and filtering, so the
				// position in the sorted list is never used as the id.
				b.brandId = ((SortModel) adapter.getItem(position)).getOldId();
				b.brandName = name;
				Intent data = new Intent();
				data.putExtra("BBrand", b);
				// The picked brand goes back under "BBrand".
				setResult(RESULT_INPUT, data);

				finish();
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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

	private BBrand getQita(ArrayList<BBrand> listBrands) {
		int len = listBrands.size();
		BBrand brand = null;
		for(int i=0;i<len;i++){
			brand = listBrands.get(i);
			if(brand.brandName.equals("@其他")){
				break;
			}
			brand = null;
		}
		if(brand != null)
			brand.brandName = brand.brandName.replaceFirst("@", "#");
		return brand;
	}

	/**
	 * 设置输入集合
	 * 
	 * @param city
	 */
	protected void goBMapInput(String city) {
		// Removes the overlay window before finishing, then stores the given value in
		// App.currentCity.
		windowManager.removeView(overlay);
		App.currentCity = city;
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	/**
	 * 显示一个遮罩 <br>
	 * // a-z选中遮罩显示
	 */
	private void initOverlay() {
		// Any exception while inflating or adding the window is swallowed, and the screen then
		// runs without a visible letter overlay.
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			overlay = (TextView) inflater
					.inflate(R.layout.b_city_overlay, null);
			overlay.setVisibility(View.INVISIBLE);
			// The NOT_TOUCHABLE and NOT_FOCUSABLE flags let touches and key input pass through to
			// the list below the floating letter.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
					LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (windowManager != null && overlay != null)
			windowManager.removeView(overlay);
	}

	/**
	 * 读取name，拼音，并转化存到SourceDateList
	 * 
	 * @param names
	 * @return
	 */
	private List<SortModel> filledData(String[] names, int[] ids) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(names[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(names[i]);
			// Only the first pinyin character decides the section. For example, a pinyin of
			// "baoma" gives "B". A first character outside A–Z puts the entry under "#" and
			// removes every "#" from its displayed name.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
				sortModel.setName(names[i].replace("#", ""));// 删除#号

			}
			// The id is paired by index with the name, so names and ids must stay parallel.
			sortModel.setOldId(ids[i]);
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// For an empty query the adapter gets SourceDateList itself, and the sort below
			// reorders that shared list in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches if the query occurs anywhere in its name or begins its pinyin. For
				// example, "bao" matches a name whose pinyin is "baoma". Both checks are
				// case-sensitive as written.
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
			// The section is looked up by the first character of the touched letter. A result of
			// -1 means no row has that initial, so nothing moves and no overlay is shown.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
				String str = ((SortModel) adapter.getItem(position)).getSortLetters();
				// A "热门" section is shown in the overlay as the single character "热".
				if (str.equals("热门"))
					str = "热";
				overlay.setText(str);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide before posting a new one restarts the 1.5-second
				// timer. Quick letter changes therefore keep the overlay visible until 1.5 seconds
				// after the last change.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Hides the overlay with GONE, whereas initOverlay started it as INVISIBLE. The letter
			// handler sets it back to VISIBLE either way.
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void initWidget() {
		setAbContentView(R.layout.b_act_city);
		initView();
	}

	@Override
	public void widgetClick(View v) {
		// btnRight is null unless initBar created it, so the comparison only matches when the
		// title bar button exists.
		if (v == btnRight) {
			if (typeBrand == BSelect.REQ_CHOICEBRAND_OVER) {
				Intent data = new Intent();
				BBrand b = new BBrand();
				// For type REQ_CHOICEBRAND_OVER the result is brandId -1 with an empty name.
				// isHaveQita stays false on this path, so no second result follows.
				b.brandId = -1;
				b.brandName = "";
				data.putExtra("BBrand", b);
				setResult(RESULT_INPUT, data);
				finish();
			} 
			if (isHaveQita) {
				// The qita object is returned as getQita left it, so its name still starts with
				// "#". A row tap instead returns the name with the "#" removed by filledData.
				if(qita != null){
					Intent data = new Intent();
					data.putExtra("BBrand", qita);
					setResult(RESULT_INPUT, data);
					finish();
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("选择品牌");
		// btnRight exists only for type REQ_CHOICEBRAND_OVER or when "@其他" was found. Otherwise
		// it stays null and widgetClick never matches it.
		if (typeBrand == BSelect.REQ_CHOICEBRAND_OVER) {
			// The inflated view gets a null parent here and is attached by addRightView.
			View rightViewMore = LayoutInflater.from(this).inflate(
					R.layout.b_right_text, null);
			btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
			btnRight.setOnClickListener(this);
			btnRight.setText("不限");
			mAbTitleBar.addRightView(rightViewMore);
		} else {
			if (isHaveQita) {
				View rightViewMore = LayoutInflater.from(this).inflate(
						R.layout.b_right_text, null);
				btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
				btnRight.setOnClickListener(this);
				btnRight.setText("其他");
				mAbTitleBar.addRightView(rightViewMore);
			}
		}
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

}
