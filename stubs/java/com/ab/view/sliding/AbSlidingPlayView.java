/*
 * Stands in for AndBase's AbSlidingPlayView (a small replacement written for this project).
 */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of the views given to addView, with a "page/count" indicator at the bottom.
 * Clicking a page calls the AbOnItemClickListener with its position.
 */
public class AbSlidingPlayView extends FrameLayout {

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private final ViewPager pager;
	private final TextView navi;
	private final List<View> pages = new ArrayList<View>();
	private AbOnItemClickListener itemClickListener;

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setAdapter(adapter);
		super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		navi = new TextView(context);
		navi.setTextColor(Color.WHITE);
		navi.setShadowLayer(2, 1, 1, Color.BLACK);
		super.addView(navi, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNavi();
			}
		});
	}

	/** Adds a page. */
	@Override
	public void addView(View child) {
		final int position = pages.size();
		pages.add(child);
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(position);
				}
			}
		});
		adapter.notifyDataSetChanged();
		updateNavi();
	}

	public void setNaviVisiable(boolean visible) {
		navi.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	private void updateNavi() {
		// Shows the position as text, such as "2/5" on the second of five pages, whereas AndBase's
		// view marks it with a row of dot images.
		navi.setText((pager.getCurrentItem() + 1) + "/" + pages.size());
	}
}
