/*
 * A header view with two summary rows, followed circles and nearby circles, each showing a count
 * and a summed goods total, above a horizontally scrolling strip of equal-width tabs. Tab texts
 * accumulate through addItemViews, and notifyTabDataSetChanged rebuilds every tab from them.
 * Tapping a tab highlights it, scrolls it to the centre of the strip and reports its index to the
 * onPageChange listener, while setPage only highlights and scrolls. The header height is measured
 * once, at construction.
 */
package com.xf.b.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.ab.view.sliding.AbTabItemView;
import com.sk.jujiao.R;
import com.xf.b.entity.json.BQuanList;

import java.util.ArrayList;
import java.util.List;

public class BQuanNeiTOP extends LinearLayout implements View.OnClickListener {

	/**
	 * May be null, in which case tab taps only change the highlight.
	 */
	private onPageChange pListener;

	private LinearLayout llTop, llNear, llCarequan;
	private TextView tvCare, tvNear, tvGoodsNum1, tvGoodsNum2;
	private LinearLayout mTabLayout;
	private HorizontalScrollView mTabScrollView;
	/**
	 * At most one centring scroll is pending; a newer selection cancels the older one.
	 */
	private Runnable mTabSelector;
	private List<String> tabItemTextList = null;
	/**
	 * When non-empty it is read at every tab index, so it must then hold one drawable per tab
	 * text.
	 */
	private ArrayList<Drawable> tabItemDrawableList;
	/**
	 * The text views of the current tabs, in tab order, rebuilt on every notifyTabDataSetChanged.
	 */
	private ArrayList<TextView> tabItemList = null;
	private int mSelectedTabIndex;
	private int tabTextColor = Color.BLACK;
	private int tabSelectColor = Color.BLACK;
	private int tabTextSize = 40;
	private int headHight;
	/**
	 * -1 means no background was set, so tabs keep AbTabItemView's default.
	 */
	private int tabBackgroundResource = -1;

	private Context context;

	public BQuanNeiTOP(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BQuanNeiTOP(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.b_fra_quannei_top, this);

		llTop = (LinearLayout) view.findViewById(R.id.llTop);
		llNear = (LinearLayout) view.findViewById(R.id.llNear);
		llCarequan = (LinearLayout) view.findViewById(R.id.llCarequan);
		tvCare = (TextView) view.findViewById(R.id.tvCare);
		tvNear = (TextView) view.findViewById(R.id.tvNear);
		tvGoodsNum1 = (TextView) view.findViewById(R.id.tvGoodsNum1);
		tvGoodsNum2 = (TextView) view.findViewById(R.id.tvGoodsNum2);

		// The top rows are measured before any layout pass so getHeader has a value right after
		// construction; later changes to those rows are not reflected.
		AbViewUtil.measureView(llTop);
		headHight = llTop.getMeasuredHeight() + 1;

		mTabScrollView = (HorizontalScrollView) this
				.findViewById(R.id.mTabScrollView);
		mTabLayout = (LinearLayout) this.findViewById(R.id.llTab);

		mTabScrollView.setHorizontalScrollBarEnabled(false);
		mTabScrollView.setSmoothScrollingEnabled(true);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTabLayout.setGravity(Gravity.CENTER);

		tabItemTextList = new ArrayList<String>();
		tabItemList = new ArrayList<TextView>();
		tabItemDrawableList = new ArrayList<Drawable>();
	}

	public int getHeader() {
		return headHight;
	}

	public void setTabTextColor(int tabColor) {
		this.tabTextColor = tabColor;
	}

	public void setTabSelectColor(int tabColor) {
		this.tabSelectColor = tabColor;
	}

	public void setTabBackgroundResource(int resid) {
		this.tabBackgroundResource = resid;
	}

	public void setTabLayoutBackgroundResource(int resid) {
		mTabLayout.setBackgroundResource(resid);
	}

	/**
	 * Texts are appended, not replaced, so passing the same list twice doubles the tabs.
	 */
	public void addItemViews(ArrayList<String> tabTexts) {
		tabItemTextList.addAll(tabTexts);
		notifyTabDataSetChanged();
	}

	public void notifyTabDataSetChanged() {
		mTabLayout.removeAllViews();
		tabItemList.clear();
		final int count = tabItemTextList.size();
		for (int i = 0; i < count; i++) {
			// Tabs added before this point keep no state, because every tab is built anew each
			// time.
			if (tabItemDrawableList.size() > 0) {
				addTab(tabItemTextList.get(i), i, tabItemDrawableList.get(i));
			} else {
				addTab(tabItemTextList.get(i), i);
			}
		}
		// Only an index past the end is clamped, e.g. selection 5 with 3 tabs becomes 2; an index
		// equal to the count is kept and then matches no tab.
		if (mSelectedTabIndex > count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	private void addTab(String text, int index) {
		addTab(text, index, null);
	}

	private void addTab(String text, int index, Drawable top) {
		AbTabItemView tabView = new AbTabItemView(context);
		if (tabBackgroundResource != -1) {
			tabView.setTabBackgroundResource(tabBackgroundResource);
		}
		if (top != null) {
			tabView.setTabCompoundDrawables(null, top, null, null);
		}
		tabView.setTabTextColor(tabTextColor);
		tabView.setTabTextSize(tabTextSize);
		tabView.init(index, text);
		tabItemList.add(tabView.getTextView());
		tabView.setOnClickListener(mTabClickListener);

		// Zero width with weight 1 makes all tabs share the strip width equally.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f));
	}

	/**
	 * Applies only to tabs that exist now; padding is lost when the tabs are rebuilt and must be
	 * set again.
	 */
	public void setTabPadding(int left, int top, int right, int bottom) {
		for (int i = 0; i < tabItemList.size(); i++) {
			TextView tv = tabItemList.get(i);
			tv.setPadding(left, top, right, bottom);
		}
	}

	private OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AbTabItemView tabView = (AbTabItemView) view;
			// Highlight first, then notify the listener, so the tab already looks selected when
			// onChange runs.
			setCurrentItem(tabView.getIndex());
			changePage(tabView.getIndex());
		}
	};

	protected void changePage(int index) {
		if (pListener != null) {
			pListener.onChange(index);
		}
	}

	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View v = mTabLayout.getChildAt(i);
			if (v instanceof AbTabItemView) {
				// Only the matching child gets the select colour and starts the scroll; children
				// of other types are skipped.
				AbTabItemView child = (AbTabItemView) mTabLayout.getChildAt(i);
				final boolean isSelected = (i == item);
				child.setSelected(isSelected);
				if (isSelected) {
					child.setTabTextColor(tabSelectColor);
					animateToTab(item);
				} else {
					child.setTabTextColor(tabTextColor);
				}
			}
		}
	}

	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		// Posting defers the scroll until after layout, when the tab's position and width are
		// known. Example: tab left 300, tab width 100, header width 500 gives 300 - 200 = 100,
		// which centres the tab.
		mTabSelector = new Runnable() {
			public void run() {
				final int scrollPos = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				mTabScrollView.smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	public interface onPageChange {
		public void onChange(int index);
	}

	public void setOnPageChanger(onPageChange pListener) {
		this.pListener = pListener;
	}

	/**
	 * Unlike a tap, this does not call the onPageChange listener.
	 */
	public void setPage(int item) {
		setCurrentItem(item);
	}

	@Override
	public void onClick(View v) {
	}

	public LinearLayout getNearLayout() {
		return llNear;
	}

	public LinearLayout getCareQuanLayout() {
		return llCarequan;
	}

	/**
	 * Example: two circles with goodsNum 3 and 5 show a count of 2 and a total of 8; an empty list
	 * shows 0 for both.
	 */
	public void updateCareQuan(ArrayList<BQuanList.BQuan> listQuans) {
		int len = listQuans.size();
		tvCare.setText("关注的圈(" + len + ")");
		int total = 0;
		for (BQuanList.BQuan bQuan : listQuans) {
			total += bQuan.goodsNum;
		}
		tvGoodsNum1.setText("宝贝" + total);
	}

	public void updateNearQuan(ArrayList<BQuanList.BQuan> listQuans) {
		int len = listQuans.size();
		tvNear.setText("附近的圈(" + len + ")");
		int total = 0;
		for (BQuanList.BQuan bQuan : listQuans) {
			total += bQuan.goodsNum;
		}
		tvGoodsNum2.setText("宝贝" + total);
	}

	/**
	 * Resets the count and total to zero through the same path as an empty update.
	 */
	public void restCareQuan() {
		updateCareQuan(new ArrayList<BQuanList.BQuan>());
	}

	public void restNearQuan() {
		updateNearQuan(new ArrayList<BQuanList.BQuan>());
	}

}
