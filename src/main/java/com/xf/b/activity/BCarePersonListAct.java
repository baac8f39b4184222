/*
 * Shows the signed-in user's followed people as a list sorted by the pinyin of each display name,
 * with a side letter bar for jumping and a text box for filtering. initWidget sets the layout and
 * calls doGetCare, and its network callback builds the rows in initView once data arrives. Because
 * of this, the adapter, list and overlay exist only after that callback. Each row pairs a
 * CarePerson with its display name and first letter. Tapping a row opens that person for a result,
 * and onActivityResult writes the returned name back into SourceDateList or removes the row.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.map.city.CharacterParser;
import com.xf.b.activity.map.city.MyLetterAlistView;
import com.xf.b.activity.map.city.MyLetterAlistView.OnTouchingLetterChangedListener;
import com.xf.b.activity.map.city.PinyinComparator;
import com.xf.b.activity.map.city.SortModel;
import com.xf.b.adapter.BCarePersonAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BBrandList.BBrand;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BCarePersons.CarePerson;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BCareListener;
import com.miratra.custom.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BCarePersonListAct extends NewBaseAct {
	/**
	 * RESULT_INPUT is the result code returned when btnRight is clicked. REQ_CARE_PERSON is the
	 * request code used to open a person and to recognise the answer in onActivityResult.
	 */
	public static final int RESULT_INPUT = 10;
	public static final int REQ_CARE_PERSON = 11;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full row list in pinyin order. The positions sent to the person screen are indexes into this
	 * list, not into the possibly filtered list the adapter shows.
	 */
	private List<HeadSort> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private ClearEditText editText;
	private ListView sortListView;
	private TextView overlay;
	private MyLetterAlistView letterListView;
	private Handler handler;

	/**
	 * One Runnable is reused for every hide, so removeCallbacks can cancel a pending hide before a
	 * new one is posted.
	 */
	private OverlayThread overlayThread;

	/**
	 * Called from the network callback with the fetched people; an empty list leaves tvNoItem
	 * showing through setEmptyView.
	 */
	private void initView(ArrayList<CarePerson> listPerson) {// 控件初始化
		llLoc = (LinearLayout) findViewById(R.id.llLoc);
		llLoc.setVisibility(View.GONE);

		handler = new Handler();
		overlayThread = new OverlayThread();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		editText = (ClearEditText) findViewById(R.id.editText);
		editText.setHint("首字母查询");

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		letterListView = (MyLetterAlistView) findViewById(R.id.cityLetterListView);

		// persons and names are parallel arrays: index i holds a person and the name shown for that
		// person, and filledData joins them again by index.
		CarePerson[] persons = new CarePerson[listPerson.size()];
		for (int i = 0; i < persons.length; i++) {
			persons[i] = listPerson.get(i);
		}

		String[] names = new String[listPerson.size()];
		for (int i = 0; i < names.length; i++) {
			CarePerson one = listPerson.get(i);
			// The display name is the nickname unless it is empty, else the username; e.g.
			// nickname "" and username "bob" gives "bob".
			if (!AbStrUtil.isEmpty(one.nickname))
				names[i] = one.nickname;
			else
				names[i] = one.username;
		}
		// filledData joins names and persons by index, so each row keeps the person its name came
		// from.
		SourceDateList = filledData(names, persons);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new BCarePersonAda(this, SourceDateList);
		sortListView.setAdapter(adapter);
		sortListView.setEmptyView(findViewById(R.id.tvNoItem));
		initOverlay();
		// 设置右侧触摸监听
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// ListView的点击事件
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter may hold a filtered list, so position is only valid there; indexOf
				// maps the row back to its SourceDateList index, which onActivityResult receives
				// again as the position extra.
				HeadSort row = (HeadSort) adapter.getItem(position);
				goCarePerson(row.one, SourceDateList.indexOf(row));
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		editText.addTextChangedListener(new TextWatcher() {
			// Refilters on every keystroke; an empty box brings back the full list.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initOverlay() {
		try {
			// Inflated with no parent and added straight to the window as a floating letter box.
			// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and keys pass through to the
			// list underneath.
			overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.b_city_overlay, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
		}
	}

	private class LetterListViewListener implements OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Looks up the first row whose section matches the touched letter; -1 means no row
			// starts with it, and then nothing changes.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
				String str = ((HeadSort) adapter.getItem(position)).getSortLetters();
				if (str.equals("#"))
					str = "#";
				overlay.setText(str);
				overlay.setVisibility(View.VISIBLE);
				// Cancels the hide left from an earlier touch, so the overlay stays up a full 1.5
				// s after the last letter. E.g. touching A and then C 1 s later hides it at 2.5 s,
				// not at 1.5 s.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}

		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * 为ListView填充数据
	 */
	private List<HeadSort> filledData(String[] names, CarePerson[] persons) {
		List<HeadSort> mSortList = new ArrayList<HeadSort>();

		for (int i = 0; i < names.length; i++) {
			// getSelling turns the name into pinyin and only its first character is kept,
			// upper-cased. A name whose pinyin starts with "zhang" gets "Z"; one starting with a
			// digit or symbol gets "#".
			HeadSort sortModel = new HeadSort();
			sortModel.setName(names[i]);
			sortModel.one = persons[i];
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(names[i]).substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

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
		// A row matches if the typed text appears anywhere in the name, or if the name's pinyin
		// starts with it; e.g. "zh" keeps names whose pinyin begins with zh. Neither side is
		// lowercased, so the match is case-sensitive.
		List<HeadSort> filterDateList = new ArrayList<HeadSort>();

		if (TextUtils.isEmpty(filterStr)) {
			// With no filter the adapter is given SourceDateList itself, so the sort below
			// reorders that list in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (HeadSort sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private WindowManager windowManager;
	private BCarePersonAda adapter;

	private LinearLayout llLoc;
	private TextView btnRight;

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the overlay from the window on pause; any exception thrown by removeView is
		// caught and ignored.
		try {
			if (windowManager != null) {
				if (overlay != null) {
					windowManager.removeView(overlay);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initWidget() {
		// Only sets the layout and starts the fetch; the rest of the screen is built later in
		// initView.
		setAbContentView(R.layout.b_act_carepersonlist);
		llLoc = (LinearLayout) findViewById(R.id.llLoc);
		llLoc.setVisibility(View.GONE);
		doGetCare();
	}

	@Override
	public void widgetClick(View v) {
		// Returns RESULT_INPUT with a placeholder BBrand whose brandId is -1 and whose name is
		// empty.
		if (v == btnRight) {
			Intent data = new Intent();
			BBrand b = new BBrand();
			b.brandId = -1;
			b.brandName = "";
			data.putExtra("BBrand", b);
			setResult(RESULT_INPUT, data);
			this.finish();
		}
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("关注好友");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	/**
	 * 获取关注的好友列表
	 */
	private void doGetCare() {
		// App.bUser must be set before this runs. On success the list is also cached on App.bUser.
		// A null response or null list still calls initView with an empty list. The error
		// callbacks only show a toast and never build the view.
		napi.getCarePerson(App.bUser.getUid(), new BCareListener() {
			@Override
			public void onCare(BCarePersons cares) {
				ArrayList<CarePerson> listPerson = new ArrayList<CarePerson>();
				if (cares != null && cares.listCarePerson != null) {
					for (int i = 0; i < cares.listCarePerson.size(); i++) {
						CarePerson one = cares.listCarePerson.get(i);
						listPerson.add(one);
					}
					App.bUser.setCarePerson(cares.listCarePerson);
				}
				initView(listPerson);
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}

			// onTimeArrived shows the loading dialog and onFinish dismisses it, so the dialog
			// spans the request.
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
	 * position is the SourceDateList index; the person screen is expected to send it back with the
	 * possibly changed person.
	 */
	private void goCarePerson(CarePerson carePerson, int position) {
		Intent it = new Intent(this, BCarePersonAct.class);
		it.putExtra("carePerson", carePerson);
		it.putExtra("position", position);
		it.putExtra("isActivityResult", true);
		startActivityForResult(it, REQ_CARE_PERSON);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CARE_PERSON:
			// Applies the returned name to the row at position and recomputes its letter the same
			// way filledData does. The row is removed only after this, and only when isRemove is
			// set.
			if (data != null && data.getExtras() != null) {
				CarePerson carePerson = (CarePerson) data.getExtras().get("carePerson");
				int position = data.getIntExtra("position", -1);
				boolean isRemove = data.getBooleanExtra("isRemove", false);
				SourceDateList.get(position).one.nickname = carePerson.nickname;
				String name = "";
				if (!AbStrUtil.isEmpty(carePerson.nickname))
					name = carePerson.nickname;
				else
					name = carePerson.username;
				SourceDateList.get(position).setName(name);
				// 汉字转换成拼音
				String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					SourceDateList.get(position).setSortLetters(sortString.toUpperCase());
				} else {
					SourceDateList.get(position).setSortLetters("#");
				}
				// Redraws with the full list so the edited row shows its new name and letter; the
				// list is not resorted here.
				adapter.updateListView(SourceDateList);
				if (carePerson != null && position != -1 && isRemove) {
					remove(position);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Drops the row at this SourceDateList index and redraws the adapter.
	 */
	private void remove(int position) {
		SourceDateList.remove(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A sort row that also carries the CarePerson it was built from, so clicks and results can
	 * reach the person.
	 */
	public class HeadSort extends SortModel {
		public CarePerson one;
	}

}
