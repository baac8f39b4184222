/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * which no registry serves. A vertical LinearLayout: a header label, the list (built from the same XML
 * attributes) and a footer label. Pulling down at the top of the list (or up at its end in Mode.BOTH)
 * further than 60dp and letting go starts a refresh and calls the listener; onRefreshComplete hides
 * the labels again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * This stub has only three modes. The library's Mode also has PULL_FROM_END and a
	 * manual-refresh-only value.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T view;
	private final Label header, footer;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean busy;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		view = createRefreshableView(context, attrs);
		view.setId(NO_ID);
		header = new Label(context, "下拉刷新");
		footer = new Label(context, "上拉加载更多");
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return view;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> l) {
		listener = l;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> l) {
		listener2 = l;
	}

	/**
	 * This stub gives the header alone whenever includeStart is set, and otherwise the footer,
	 * even when includeEnd is false. The library returns a proxy that passes each setter on to
	 * every label whose flag is set, so it reaches both labels when both flags are set.
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return includeStart ? header : footer;
	}

	public void setAdapter(ListAdapter adapter) {
		view.setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		view.setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		view.setOnItemClickListener(l);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		view.setOnScrollListener(l);
	}

	/** Shows the header as refreshing and, on the next pass of the main loop, calls the pull-down listener. */
	public void setRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				refresh(true);
			}
		});
	}

	public void onRefreshComplete() {
		busy = false;
		header.show(null);
		footer.show(null);
	}

	private void refresh(boolean start) {
		if (busy)
			return;
		busy = true;
		header.show(start ? header.refreshText : null);
		footer.show(start ? null : footer.refreshText);
		if (listener2 == null) {
			if (listener != null)
				listener.onRefresh(this);
		} else if (start) {
			listener2.onPullDownToRefresh(this);
		} else {
			listener2.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		boolean handled = super.dispatchTouchEvent(e);
		if (busy || mode == Mode.DISABLED)
			return handled;
		float dy = e.getY() - downY;
		boolean start = dy > 0 && !view.canScrollVertically(-1);
		boolean end = dy < 0 && mode == Mode.BOTH && !view.canScrollVertically(1);
		boolean far = Math.abs(dy) > 60 * getResources().getDisplayMetrics().density;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// the pull is measured from where the list reached its edge
			if (!start && !end)
				downY = e.getY();
			header.show(start ? (far ? header.releaseText : header.pullText) : null);
			footer.show(end ? (far ? footer.releaseText : footer.pullText) : null);
			break;
		case MotionEvent.ACTION_UP:
			if (far && (start || end)) {
				refresh(start);
				break;
			}
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
		}
		return true;
	}

	private static class Label extends TextView implements ILoadingLayout {
		CharSequence pullText, refreshText = "正在载入...", releaseText = "松开刷新";

		Label(Context context, CharSequence pull) {
			super(context);
			pullText = pull;
			setGravity(Gravity.CENTER);
			setPadding(0, 24, 0, 24);
			show(null);
		}

		void show(CharSequence text) {
			setText(text);
			setVisibility(text == null ? GONE : VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			pullText = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			refreshText = label;
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			releaseText = label;
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}
}
