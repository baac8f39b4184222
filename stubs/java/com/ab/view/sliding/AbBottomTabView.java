/*
 * Stands in for AndBase's AbBottomTabView, as customised by this project (a small replacement
 * written for this project).
 */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of fragments above a row of tabs. Each tab has a text and two drawables (normal,
 * selected); clicking a tab shows its page. The badge marks the message tab (the fourth).
 */
public class AbBottomTabView extends LinearLayout {

	private static final int MSG_TAB = 3;
	private final SwipeViewPager pager;
	private final LinearLayout tabLayout;
	private final List<AbTabItemView> tabs = new ArrayList<AbTabItemView>();
	private final List<Drawable> drawables = new ArrayList<Drawable>();
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private int tabTextColor = Color.BLACK, tabSelectColor = Color.BLACK, tabBackgroundResource;
	private Rect drawableBounds;

	public AbBottomTabView(Context context) {
		this(context, null);
	}

	public AbBottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pager = new SwipeViewPager(context);
		pager.setId(View.generateViewId());
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	public void setSlidingEnabled(boolean enabled) {
		pager.sliding = enabled;
	}

	public ViewPager getViewPager() {
		return pager;
	}

	public void setTabTextColor(int color) {
		tabTextColor = color;
		selectTab(pager.getCurrentItem());
	}

	public void setTabSelectColor(int color) {
		tabSelectColor = color;
		selectTab(pager.getCurrentItem());
	}

	public void setTabBackgroundResource(int resid) {
		tabBackgroundResource = resid;
		for (AbTabItemView tab : tabs) {
			tab.setTabBackgroundResource(resid);
		}
	}

	public void setTabLayoutBackground(int resid) {
		tabLayout.setBackgroundResource(resid);
	}

	/** The bounds given to the tab drawables added later. */
	public void setTabCompoundDrawablesBounds(int left, int top, int right, int bottom) {
		drawableBounds = new Rect(left, top, right, bottom);
	}

	/** Adds one tab per text, with its fragment and two drawables (normal, selected). */
	public void addItemViews(List<String> texts, List<Fragment> fragmentList, List<Drawable> tabDrawables) {
		fragments.addAll(fragmentList);
		for (Drawable d : tabDrawables) {
			if (drawableBounds != null) {
				d.setBounds(drawableBounds);
			}
			drawables.add(d);
		}
		for (int i = 0; i < texts.size(); i++) {
			AbTabItemView tab = new AbTabItemView(getContext());
			tab.init(tabs.size(), texts.get(i));
			if (tabBackgroundResource != 0) {
				tab.setTabBackgroundResource(tabBackgroundResource);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(((AbTabItemView) v).getIndex());
				}
			});
			tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
		}
		pager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		selectTab(pager.getCurrentItem());
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		for (AbTabItemView tab : tabs) {
			tab.getTextView().setPadding(left, top, right, bottom);
		}
	}

	public void setCurrentItem(int index) {
		pager.setCurrentItem(index, false);
		selectTab(index);
	}

	public void showFraMsgBage() {
		tabs.get(MSG_TAB).setBadge(true);
	}

	public void hideBage() {
		tabs.get(MSG_TAB).setBadge(false);
	}

	private void selectTab(int selected) {
		for (int i = 0; i < tabs.size(); i++) {
			AbTabItemView tab = tabs.get(i);
			boolean on = i == selected;
			tab.setSelected(on);
			tab.setTabTextColor(on ? tabSelectColor : tabTextColor);
			if (drawables.size() > 2 * i + 1) {
				tab.setTabCompoundDrawables(null, drawables.get(2 * i + (on ? 1 : 0)), null, null);
			}
		}
	}

	/** A ViewPager whose swiping can be turned off. */
	private static class SwipeViewPager extends ViewPager {
		boolean sliding = true;

		SwipeViewPager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return sliding && super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return sliding && super.onTouchEvent(ev);
		}
	}
}
