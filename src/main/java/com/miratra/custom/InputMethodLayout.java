/*
 * A RelativeLayout that reports keyboard show and hide from its own size changes, which follow the
 * keyboard only when the window resizes for it.
 */
package com.miratra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘显示/隐藏的布局(窗口需为adjustResize)
 */
public class InputMethodLayout extends RelativeLayout {
	private onKeyboardsChangeListener listener;

	public InputMethodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度不变, 高度变小为键盘弹出(-3), 变大为键盘收起(-2)
		if (listener != null && oldh != 0 && w == oldw && h != oldh) {
			listener.onKeyBoardStateChange(h < oldh ? -3 : -2);
		}
	}

	public interface onKeyboardsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
