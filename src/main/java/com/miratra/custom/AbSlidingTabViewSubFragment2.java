/*
 * A tab strip over a ViewPager, for use inside a Fragment. The top row holds horizontally
 * scrolling text tabs plus a "more" view, and the pager below fills the remaining height.
 * Fragments and tab labels are added in matching order through addItemViews, and a tab's index is
 * its page position. The pager adapter is created on the first attach to a window, using the child
 * FragmentManager of the innermost fragment whose view contains this one. Selecting a page, by
 * swipe or by tapping a tab, restyles every tab and scrolls the selected tab to the centre of the
 * strip.
 */
package com.miratra.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.jujiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 放在Fragment里的滑动标签页: 上面一排可横向滚动的标签和右边的"更多"(R.layout.b_tab_more),
 * 下面是ViewPager; 页面由所在Fragment的子FragmentManager管理
 */
public class AbSlidingTabViewSubFragment2 extends LinearLayout {
	private LinearLayout mTabLayoutRoot;// 标签栏(标签+更多)
	private HorizontalScrollView mTabScrollView;
	private LinearLayout mTabLayout;
	private View moreView;
	private SlidingViewPager mViewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private int tabTextColor = Color.BLACK;
	private int tabSelectColor = Color.BLACK;
	private int tabBackgroundResource;
	private int[] tabPadding = new int[4];

	public AbSlidingTabViewSubFragment2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabLayoutRoot = new LinearLayout(context);
		mTabLayoutRoot.setGravity(Gravity.CENTER_VERTICAL);
		mTabScrollView = new HorizontalScrollView(context);
		mTabScrollView.setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabScrollView.addView(mTabLayout);
		// A width of 0 with weight 1 lets the scroll view take whatever width the more view leaves
		// free.
		mTabLayoutRoot.addView(mTabScrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		moreView = LayoutInflater.from(context).inflate(R.layout.b_tab_more, mTabLayoutRoot, false);
		mTabLayoutRoot.addView(moreView);
		addView(mTabLayoutRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new SlidingViewPager(context);
		// FragmentPagerAdapter needs the pager to have a real id for its fragment container and
		// fragment tags, so an id is generated here.
		mViewPager.setId(generateViewId());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs();
				View tab = mTabLayout.getChildAt(position);
				// Centres the tab in the strip. For example, with tab left 300, tab width 100 and
				// strip width 400, it scrolls to 300 - (400 - 100) / 2 = 150.
				mTabScrollView.smoothScrollTo(tab.getLeft() - (mTabScrollView.getWidth() - tab.getWidth()) / 2, 0);
			}
		});
		// Height 0 with weight 1 makes the pager fill the height left under the tab row.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * 所在Fragment的view出现后才能取到它的子FragmentManager
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The adapter is built only once. A later detach and reattach keeps the first adapter and
		// its FragmentManager.
		if (mViewPager.getAdapter() == null) {
			FragmentActivity activity = (FragmentActivity) getContext();
			Fragment host = findHost(activity.getSupportFragmentManager().getFragments());
			mViewPager.setAdapter(new FragmentPagerAdapter(host != null ? host.getChildFragmentManager()
					: activity.getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// Pages come from the shared fragments list, so page i is the i-th fragment
					// passed to addItemViews.
					return fragments.get(position);
				}

				@Override
				public int getCount() {
					return fragments.size();
				}
			});
		}
	}

	/** 包含本view的最里层Fragment */
	private Fragment findHost(List<Fragment> list) {
		// Searches depth first. It takes the first fragment whose view is an ancestor of this
		// view, then looks among that fragment's children and returns the deepest match, or null.
		if (list != null) {
			for (Fragment f : list) {
				if (f != null && f.getView() != null && isInside(f.getView())) {
					Fragment child = findHost(f.getChildFragmentManager().getFragments());
					return child != null ? child : f;
				}
			}
		}
		return null;
	}

	private boolean isInside(View v) {
		// The walk starts at the parent, so a view counts as containing this one only when it is a
		// strict ancestor.
		for (ViewParent p = getParent(); p != null; p = p.getParent()) {
			if (p == v) {
				return true;
			}
		}
		return false;
	}

	public void addItemViews(List<String> tabTexts, List<Fragment> fragments) {
		this.fragments.addAll(fragments);
		for (String text : tabTexts) {
			// The index is read before the tab is added, so tabs from several calls keep numbering
			// on from earlier ones. For example, a second call with two labels after three tabs
			// gives indexes 3 and 4.
			final int index = mTabLayout.getChildCount();
			TextView tab = new TextView(getContext());
			tab.setText(text);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab);
		}
		updateTabs();
		// Before the first attach there is no adapter yet. It is created later and reads the list
		// as it stands then.
		if (mViewPager.getAdapter() != null) {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
	}

	private void updateTabs() {
		// Every tab is restyled from the current fields, so each setter below can call this method
		// to apply its change at once.
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == mViewPager.getCurrentItem();
			tab.setSelected(selected);
			tab.setTextColor(selected ? tabSelectColor : tabTextColor);
			// A value of 0 means no background was set, and the tab keeps its own.
			if (tabBackgroundResource != 0) {
				tab.setBackgroundResource(tabBackgroundResource);
			}
			tab.setPadding(tabPadding[0], tabPadding[1], tabPadding[2], tabPadding[3]);
		}
	}

	public void setTabTextColor(int color) {
		tabTextColor = color;
		updateTabs();
	}

	public void setTabSelectColor(int color) {
		tabSelectColor = color;
		updateTabs();
	}

	public void setTabBackgroundResource(int resid) {
		tabBackgroundResource = resid;
		updateTabs();
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		// A new array replaces the old one. The order is left, top, right, bottom, as used in
		// updateTabs.
		tabPadding = new int[] { left, top, right, bottom };
		updateTabs();
	}

	public void setTabLayoutBackgroundResource(int resid) {
		mTabLayoutRoot.setBackgroundResource(resid);
	}

	public LinearLayout getmTabLayoutRoot() {
		return mTabLayoutRoot;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/** 右边的"更多", 含btnTabMore和btnDrap */
	public View getMoreView() {
		return moreView;
	}

	public void setMoreVisiable(int visibility) {
		moreView.setVisibility(visibility);
	}

	public void setSlidingEnabled(boolean enabled) {
		mViewPager.slidingEnabled = enabled;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// This sets the pager's single plain listener. The tab-syncing listener, added with
		// addOnPageChangeListener in the constructor, keeps running beside it.
		mViewPager.setOnPageChangeListener(listener);
	}

	/** 可禁止手指滑动的ViewPager */
	private static class SlidingViewPager extends ViewPager {
		private boolean slidingEnabled = true;

		SlidingViewPager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// When sliding is off, the pager neither intercepts nor handles touches, so a finger
			// cannot turn the page. setCurrentItem from a tab tap still works.
			return slidingEnabled && super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return slidingEnabled && super.onTouchEvent(ev);
		}
	}
}
