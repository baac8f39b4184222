/*
 * A category browsing fragment with a tab pager of goods-grid pages, one per first-level class. A
 * "more" button opens a full-screen chooser popup, and a choice made there opens a grid activity.
 * That activity shows either one second-level class, or every second-level class of a first-level
 * class when "全部" was picked. The title bar's logo opens the about screen and its right view opens
 * search. Visibility changes only swap the title bar. Tabs are built once, from initWidget, when
 * the fragment is visible at view creation.
 */
package com.xf.b.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.jujiao.R;
import com.xf.b.activity.BAbout;
import com.xf.b.activity.BGoodsGridAct;
import com.xf.b.activity.BSearch;
import com.xf.b.activity.view.BGoodsClassView;
import com.xf.b.base.BaseFragment;
import com.xf.b.dao.BClassFyDao;
import com.xf.b.entity.json.BGoodsClassDao;
import com.miratra.custom.AbSlidingTabViewSubFragmentPage1;
import com.miratra.utils.L;

import java.util.ArrayList;
import java.util.List;

public class BQuanWai extends BaseFragment implements View.OnTouchListener, BGoodsClassView.OnItemChoice, TextView.OnEditorActionListener {
	private static final int REQ_Select = 1001;
	private AbSlidingTabViewSubFragmentPage1 mAbSlidingTabView;
	private TextView tvDiv;
	private RelativeLayout btnTabMore;
	private ImageView btnDrap;
	private PopupWindow popupWindow;
	private ImageView btnLogo;
	private LinearLayout llRight;
	private boolean isLoad;
	/**
	 * The logo leads to the about screen and llRight leads to search. A new right view is added on
	 * each visible transition, and clearBar removes it on hide.
	 */
	@Override
	public void initActionBar() {
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleText("聚交天下");

		View rightViewMore = LayoutInflater.from(mActivity).inflate(R.layout.b_right_search, null);
		llRight=(LinearLayout) rightViewMore.findViewById(R.id.llRight);
		llRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);

		mAbTitleBar.setLogo(R.drawable.b_title_logo_jj);
		btnLogo = mAbTitleBar.getLogoView();
		btnLogo.setOnClickListener(this);

		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void widgetClick(View v) {
		if (v == btnTabMore) {
			showTabMore();
		}else if(v==llRight){
			goSearch();
		}else if(v==btnLogo){
			goAbout();
		}
	}

	private void goAbout() {
		Intent it=new Intent(mActivity,BAbout.class);
		mActivity.startActivity(it);
	}

	private void goSearch() {
		Intent it=new Intent(mActivity,BSearch.class);
		mActivity.startActivity(it);
	}

	/**
	 * Inflates a new chooser view on every tap. Both llCancel and the chooser's btnTabClose
	 * dismiss it. A selection arrives in onChoice through setOnitemChoice. The popup is
	 * full-screen, anchored under tvDiv.
	 */
	private void showTabMore() {
		L.d("显示tab更多");
		View popview = LayoutInflater.from(mActivity).inflate(R.layout.b_pop_choicegoods, null);
		popview.findViewById(R.id.llCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideWindow();
			}
		});
		BGoodsClassView bChoice = (BGoodsClassView) popview.findViewById(R.id.bChoice);
		bChoice.setOnitemChoice(this);
		bChoice.findViewById(R.id.btnTabClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideWindow();
			}
		});
		showWindow(tvDiv, popview, true, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.b_fra_quanwai, null, false);
		initWidget(view);
		return view;
	}

	/**
	 * Tabs are not built here. updateUI runs only from initWidget, so this method only sets up or
	 * clears the title bar.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			initActionBar();
		} else {
			clearBar();
		}
	}

	private void clearBar() {
		if(mAbTitleBar!=null){
		mAbTitleBar.getLogoView().setVisibility(View.INVISIBLE);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		}
	}

	@Override
	public void initWidget(View view) {
		mAbSlidingTabView = (AbSlidingTabViewSubFragmentPage1) view.findViewById(R.id.mAbSlidingTabView);
		tvDiv = (TextView) view.findViewById(R.id.tvDiv);
		// If building the tabs throws, the stack trace is printed and every activity is finished
		// through finishAll().
		if (getUserVisibleHint()) {
			try{
			updateUI();
			}catch(Exception e){
				e.printStackTrace();
				mActivity.finishAll();
			}
		}
	}

	/**
	 * Follows the same steps as the list pager but builds BGoodsGridFra pages. This class never
	 * resets isLoad, so tabs are built at most once per fragment instance.
	 */
	private void updateUI() {
		if (isLoad) {
			return;
		}
		isLoad = true;
		List<Fragment> mFragments = new ArrayList<Fragment>();
		ArrayList<BGoodsClassDao> list = BClassFyDao.getInstance(mActivity).getClass1();
		int max = list.size();
		ArrayList<String> tabTexts = new ArrayList<String>();
		for (int i = 0; i < max; i++) {
			BGoodsGridFra fragment = new BGoodsGridFra();
			Bundle args = new Bundle();
			args.putSerializable("classfy", list.get(i));
			fragment.setArguments(args);
			mFragments.add(fragment);
			tabTexts.add(list.get(i).className);
		}

		// The limit equals the class count, so all grid pages stay alive. For example, 8 classes
		// give a limit of 8.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(list.size());
		mAbSlidingTabView.setTabTextColor(Color.BLACK);
		mAbSlidingTabView.setTabSelectColor(Color.BLACK);
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.yyy_tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.b_bg_grey);
		int padH = (int) getResources().getDimension(R.dimen.x50);
		int padV = (int) getResources().getDimension(R.dimen.y18);
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView.setTabPadding(padH, padV, padH, padV);
		btnTabMore = (RelativeLayout) mAbSlidingTabView.getMoreView().findViewById(R.id.btnTabMore);
		btnTabMore.setOnClickListener(this);
		btnDrap = (ImageView) mAbSlidingTabView.getMoreView().findViewById(R.id.btnDrap);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void hideWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Replaces popupWindow on each call. With isFullSceen true the popup fills the screen below
	 * parent; otherwise it wraps its content height. It drops 1 pixel below the anchor. A
	 * background drawable is set along with outside touch, which PopupWindow needs on older
	 * Android versions to dismiss when touched outside.
	 */
	private void showWindow(View parent, View view, boolean isfocus, boolean isFullSceen) {
		if (isFullSceen) {
			this.popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		} else {
			this.popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setFocusable(isfocus);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		popupWindow.showAsDropDown(parent, 0, 1);

		this.popupWindow.setOnDismissListener(new poponDismissListener());
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
		}
	}

	/**
	 * Closes the popup first. If c2Name contains "全部", the first-level class is looked up by
	 * c1Name and all of its second-level classes are opened together. Any other name opens the
	 * single class given by c2.
	 */
	@Override
	public void onChoice(int c1, String c1Name, int c2, String c2Name) {
		hideWindow();

		if (!c2Name.contains("全部")) {
			goActGrid(c1, c1Name, c2, c2Name);
		} else {

			BGoodsClassDao one = BClassFyDao.getInstance(mActivity).findClass1ByName(c1Name);
			ArrayList<BGoodsClassDao> listClass2 = BClassFyDao.getInstance(mActivity).getClass2ByClass1(one);
			gpActGridForAll(listClass2, c2Name);
		}

	}
	
	/**
	 * Uses type 2003 with the whole second-level list and the brand filter hidden. The title is
	 * the chosen second-level name.
	 */
	private void gpActGridForAll(ArrayList<BGoodsClassDao> listClass2, String c2Name) {
		Intent it = new Intent(mActivity, BGoodsGridAct.class);
		it.putExtra("title", c2Name);
		it.putExtra("type", 2003);
		it.putExtra("listClass2", listClass2);
		it.putExtra("isHideBrand", true);
		mActivity.startActivity(it);
	}

	/**
	 * Uses type 2002 with cId set to the second-level id. The brand filter is hidden if either
	 * name contains "其他" or "其它", and shown otherwise. c1 itself is not sent.
	 */
	private void goActGrid(int c1, String c1Name, int c2, String c2Name) {
		Intent it = new Intent(mActivity, BGoodsGridAct.class);
		it.putExtra("cId", c2);
		it.putExtra("title", c2Name);
		if (c1Name.contains("其他") || c2Name.contains("其他") || c1Name.contains("其它") || c2Name.contains("其它")) {
			it.putExtra("isHideBrand", true);
		} else {
			it.putExtra("isHideBrand", false);
		}
		it.putExtra("type", 2002);
		mActivity.startActivity(it);
	}

	/**
	 * The null check is needed because an IME action can arrive without a KeyEvent. A send action
	 * or the Enter key shows lDialog and returns true to consume the event. Anything else returns
	 * false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

			lDialog.show();

			return true;
		}
		return false;
	}

}
