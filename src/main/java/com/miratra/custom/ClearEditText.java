/*
 * An EditText that shows an icon on its right side while it has text and focus; a tap on the icon
 * clears the text. changeClearImg can switch the icon to a success mark, which stays visible
 * without focus. Focus changes and text edits both lead to update, which decides whether the icon
 * is shown.
 */
package com.miratra.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有焦点且有内容时右边显示删除图标, 点击清空
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable mClearDrawable;
	private Drawable mOkDrawable;// 匹配成功图标
	private Drawable mIcon;
	private boolean clearEnable = true;
	private boolean focused;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The icons are squares as wide as the text size in pixels, so they match the text height.
		int size = (int) getTextSize();
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		mClearDrawable.setBounds(0, 0, size, size);
		mOkDrawable = getResources().getDrawable(android.R.drawable.checkbox_on_background);
		mOkDrawable.setBounds(0, 0, size, size);
		mIcon = mClearDrawable;
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
		// The icon starts hidden. Other compound drawables set in the layout are kept.
		setVisiable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift counts, and only when the right drawable is showing and the touch
		// lands in the right padding area where that drawable is drawn.
		if (event.getAction() == MotionEvent.ACTION_UP && clearEnable && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Clearing the text fires onTextChanged, which calls update and hides the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		focused = hasFocus;
		update();
	}

	/** 是否可以点击清除 */
	public void setClearEnable(boolean enable) {
		clearEnable = enable;
	}

	/** true 显示匹配成功图标, false 显示删除图标 */
	public void changeClearImg(boolean ok) {
		mIcon = ok ? mOkDrawable : mClearDrawable;
		update();
	}

	/** 显示或隐藏右边图标 */
	public void setVisiable(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mIcon : null, d[3]);
	}

	private void update() {
		// The success icon ignores focus, but either icon is hidden while the text is empty.
		setVisiable(length() > 0 && (focused || mIcon == mOkDrawable));
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		update();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
