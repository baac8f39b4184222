/*
 * A home fragment that shows the user's followed circles and nearby circles in a header strip,
 * with one goods-list page per first-level category in a tab pager below it. Loading depends on
 * visibility. Becoming visible rebuilds the title bar, builds the tabs once per view, fetches
 * followed circles each time and fetches nearby circles only once unless forced. Becoming hidden
 * removes what the title bar setup added. The header strip (bTop) and the pager get the same tab
 * texts. Each one moves the other through onChange and onPageSelected, so tab i in either always
 * means page i.
 */
package com.xf.b.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.jujiao.R;
import com.xf.b.activity.BCareQuan;
import com.xf.b.activity.BNearQuan;
import com.xf.b.activity.view.BQuanNeiTOP;
import com.xf.b.base.BaseFragment;
import com.xf.b.dao.BClassFyDao;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BQuanList;
import com.xf.b.global.App;
import com.xf.b.global.BApplication;
import com.xf.b.napi.listener.BQuanLisenter;
import com.miratra.custom.AbSlidingTabViewSubFragment2;
import com.miratra.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * It implements both the header's onPageChange and ViewPager.OnPageChangeListener, so the strip
 * and the pager each receive the other's selection changes.
 */
public class BQuanNei extends BaseFragment implements View.OnTouchListener, BQuanNeiTOP.onPageChange, ViewPager.OnPageChangeListener {
	private AbSlidingTabViewSubFragment2 mAbSlidingTabView;
	private TextView tvDiv;
	private RelativeLayout btnTabMore;
	private ImageView btnDrap;
	private LinearLayout tab;
	private PopupWindow popupWindow;
	private LinearLayout llRoot;
	private TextView tvNoItem;
	private BQuanNeiTOP bTop;
	private LinearLayout llNear;
	private LinearLayout llCareQuan;
	private ImageView imgLogo;
	private LinearLayout llRight;
	private GestureDetector mGestureDetector;
	/**
	 * Set on the first updateUI() call with a view so tabs and pages are built only once per
	 * view of this fragment.
	 */
	private boolean isLoad;
	/**
	 * Runs on every visible transition. Each run inflates and adds a new right view, which
	 * clearBar removes on hide. The logo and llRight both pass their clicks to this fragment.
	 */
	@Override
	public void initActionBar() {
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleText("聚交圈");
		View rightViewMore = LayoutInflater.from(mActivity).inflate(R.layout.b_right_near, null);
		llRight = (LinearLayout) rightViewMore.findViewById(R.id.llRight);
		llRight.setOnClickListener(this);
		mAbTitleBar.setLogo(R.drawable.b_quannei_care);
		imgLogo = mAbTitleBar.getLogoView();
		imgLogo.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	/**
	 * Two views lead to each screen. The header's near layout and the title bar's right view both
	 * open the nearby screen. The header's follow layout and the logo both open the
	 * followed-circles screen.
	 */
	@Override
	public void widgetClick(View v) {
		if (v == btnTabMore) {
			showTabMore();
		} else if (v == llNear) {
			goNearQuan();
		} else if (v == llCareQuan) {
			goCareQuan();
		} else if (v == llRight) {
			goNearQuan();
		}else if(v==imgLogo){
			goCareQuan();
		}
	}

	/**
	 * Navigation happens only when showLogin() returns false. A true result leaves the user on
	 * this page.
	 */
	private void goCareQuan() {
		if (!mActivity.showLogin()) {
			Intent it = new Intent(mActivity, BCareQuan.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void goNearQuan() {
		Intent it = new Intent(mActivity, BNearQuan.class);
		startActivity(it);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void showTabMore() {
		L.d("显示tab更多");
		hideWindow();

	}

	/**
	 * Inflates from mActivity with no parent and attachToRoot false, so the fragment machinery
	 * attaches the returned view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.b_fra_quannei, null, false);
		initWidget(view);
		// A new view has no tabs yet; a page already shown builds them now.
		isLoad = false;
		if (getUserVisibleHint()) {
			updateUI();
		}
		return view;
	}

	/**
	 * This can run before onCreateView, while mAbSlidingTabView is still null. In that case
	 * updateUI and doGetCareQuan do nothing, and onCreateView builds the tabs later. Followed
	 * circles are fetched on every show. Nearby circles are fetched only the first time, because
	 * false is passed.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			initActionBar();
			updateUI();
			doGetCareQuan();
			doGetNearQuan(false);
		} else {
			clearBar();
		}
	}

	/**
	 * Reverses initActionBar on hide. It removes the added right view so repeated shows don't
	 * stack copies, and it hides the logo. The null check covers a hide that arrives before the
	 * title bar exists.
	 */
	private void clearBar() {
		if (mAbTitleBar != null) {
			mAbTitleBar.getLogoView().setVisibility(View.INVISIBLE);
			mAbTitleBar.setVisibility(View.VISIBLE);
			mAbTitleBar.clearRightView();
		}
	}

	@Override
	public void initWidget(View view) {
		mAbSlidingTabView = (AbSlidingTabViewSubFragment2) view.findViewById(R.id.mAbSlidingTabView);
		tab = mAbSlidingTabView.getmTabLayoutRoot();
		mAbSlidingTabView.setSlidingEnabled(false);
		tvNoItem = (TextView) view.findViewById(R.id.tvNoItem);
		tvDiv = (TextView) view.findViewById(R.id.tvDiv);
		llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
		bTop = (BQuanNeiTOP) view.findViewById(R.id.bTop);
		llNear = bTop.getNearLayout();
		llCareQuan = bTop.getCareQuanLayout();
		llNear.setOnClickListener(this);
		llCareQuan.setOnClickListener(this);
	}

	/**
	 * With no logged-in user, or when the reply or its listQuans is null, the header's follow
	 * section is reset instead of filled.
	 */
	private void doGetCareQuan() {
		if (mAbSlidingTabView != null) {

			if (App.bUser != null) {
				napi.getQuanByCare(App.bUser.getUid(), new BQuanLisenter() {

					@Override
					public void onQuanList(BQuanList quanList) {
						if (quanList == null) {
							restCareQuan();
						} else {
							if (quanList.listQuans == null) {
								restCareQuan();
							} else {
								updateCareQuan(quanList.listQuans);
							}
						}
					}
				});
			} else {
				restCareQuan();
			}

		}
	}

	private void restCareQuan() {
		bTop.restCareQuan();
	}

	private void restNearQuan() {
		bTop.restNearQuan();
	}

	/**
	 * Set before the request is sent, so a missing location or an empty reply still counts as
	 * loaded. Only doGetNearQuan(true) fetches again.
	 */
	private boolean isLoadNear = false;

	public void doGetNearQuan(boolean enforce) {
		try {
			if (!enforce) {
				if (isLoadNear) {
					return;
				}
			}
			isLoadNear = true;

			// The location is read from the application object. If it is null, no request is made
			// and the near section is reset. Any exception along the way is printed and swallowed.
			BGoods.BGPS gps = ((BApplication) mActivity.getApplication()).bgps;
			if (gps != null) {

				napi.getQuanByNear(gps, 10_000, new BQuanLisenter() {

					@Override
					public void onQuanList(BQuanList quanList) {
						if (quanList == null) {
							restNearQuan();
						} else {
							if (quanList.listQuans == null) {
								restNearQuan();
							} else {
								updateNearQuan(quanList.listQuans);
							}
						}
					}
				});
			} else {
				restNearQuan();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateNearQuan(ArrayList<BQuanList.BQuan> listQuans) {
		bTop.updateNearQuan(listQuans);
	}

	private void updateCareQuan(ArrayList<BQuanList.BQuan> listQuans) {
		bTop.updateCareQuan(listQuans);
	}

	/**
	 * Returns early until a view exists, and after the first build. Each first-level class gets
	 * one BGoodsListFra, which receives its class under the "classfy" key, and its className
	 * becomes the tab text. The same tabTexts list feeds both the pager and bTop, keeping their
	 * indexes aligned.
	 */
	private void updateUI() {

		if (isLoad || mAbSlidingTabView == null) {
			return;
		}
		isLoad = true;
		List<Fragment> mFragments = new ArrayList<Fragment>();
		ArrayList<BGoodsClassDao> list = BClassFyDao.getInstance(mActivity).getClass1();
		ArrayList<String> tabTexts = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			BGoodsListFra fragment = new BGoodsListFra();
			Bundle args = new Bundle();
			args.putSerializable("classfy", list.get(i));
			fragment.setArguments(args);
			mFragments.add(fragment);
			tabTexts.add(list.get(i).className);
		}

		// Keeps every page alive. With 6 classes the limit is 6, so switching tabs never recreates
		// a list page.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(list.size());
		mAbSlidingTabView.setTabTextColor(Color.BLACK);
		mAbSlidingTabView.setTabSelectColor(Color.BLACK);
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.yyy_tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.b_bg_grey);
		int padH = (int) getResources().getDimension(R.dimen.x50);
		int padV = (int) getResources().getDimension(R.dimen.y18);
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView.setTabPadding(padH, padV, padH, padV);
		// The more button is looked up from the pager's more view and given a click listener. The
		// more view itself is set GONE just below.
		btnTabMore = (RelativeLayout) mAbSlidingTabView.getMoreView().findViewById(R.id.btnTabMore);
		mAbSlidingTabView.setMoreVisiable(View.GONE);

		btnDrap = (ImageView) mAbSlidingTabView.getMoreView().findViewById(R.id.btnDrap);
		btnTabMore.setOnClickListener(this);


		// Pager swipes are reported to onPageSelected. The matching bTop listener is set at the
		// end of this method.
		mAbSlidingTabView.setOnPageChangeListener(this);

		bTop.setTabTextColor(Color.BLACK);
		bTop.setTabSelectColor(Color.BLACK);
		bTop.setTabBackgroundResource(R.drawable.yyy_tab_bg);
		bTop.setTabLayoutBackgroundResource(R.drawable.b_bg_grey);

		bTop.addItemViews(tabTexts);
		bTop.setTabPadding(padH, padV, padH, padV);


		bTop.setOnPageChanger(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		updateTip();
	}

	/**
	 * Called on each resume, so tvNoItem shows whenever App.bUser is null at that moment and hides
	 * otherwise.
	 */
	private void updateTip() {
		if (tvNoItem != null) {
			if (App.bUser == null) {
				tvNoItem.setVisibility(View.VISIBLE);
			} else {
				tvNoItem.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returning false leaves the touch event to other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}



	public void hideWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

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


	public void hideTop(float distance) {

	}

	public void finishTop() {
		bTop.getY();
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
		}
	}

	/**
	 * bTop calls this when its tab changes, and the pager moves to the same index.
	 */
	@Override
	public void onChange(int index) {
		mAbSlidingTabView.getViewPager().setCurrentItem(index);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Mirrors a pager change back into bTop and puts the strip back at Y 0, so it is fully in
	 * place on the new page.
	 */
	@Override
	public void onPageSelected(int index) {
		bTop.setPage(index);
		bTop.setY(0);
	}

}
