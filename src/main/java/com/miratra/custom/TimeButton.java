/*
 * A button that counts down 60 seconds and stays disabled meanwhile. Each second the tick Runnable
 * redraws the seconds left from an end time on the elapsedRealtime clock. The end time is also
 * stored in the static App.mapForTimeButton under the activity class name plus view id, so
 * onCreate on a new instance of the same page resumes a countdown that has not finished. The tick
 * is removed on detach, and the map entry is removed when the time runs out.
 */
package com.miratra.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import com.xf.b.global.App;

import java.util.HashMap;

/**
 * 获取验证码的倒计时按钮; 结束时间存在App.mapForTimeButton, 离开页面再进入时继续倒计时
 */
public class TimeButton extends Button {
	private static final long LENGTH = 60 * 1000;// 倒计时时长
	private CharSequence textBefore;
	private long endTime;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			if (left > 0) {
				// Rounds up, so the button shows 60 at the start and 1 in the last second. For
				// example, 59001 ms left gives 60.
				setText((left + 999) / 1000 + "秒后重新获取");
				postDelayed(this, 1000);
			} else {
				setText(textBefore);
				setEnabled(true);
				App.mapForTimeButton.remove(getKey());
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 页面创建时调用, 恢复未结束的倒计时
	 */
	public void onCreate(Bundle savedInstanceState) {
		// A missing or already expired end time leaves the button as it is.
		Long end = App.mapForTimeButton == null ? null : App.mapForTimeButton.get(getKey());
		if (end != null && end > SystemClock.elapsedRealtime()) {
			start(end);
		}
	}

	/** 开始倒计时, 期间不可点击 */
	public void startDisable() {
		start(SystemClock.elapsedRealtime() + LENGTH);
	}

	private void start(long end) {
		// The text is saved only the first time, so a restart during a countdown does not save the
		// countdown text as the normal label.
		if (textBefore == null) {
			textBefore = getText();
		}
		endTime = end;
		if (App.mapForTimeButton == null) {
			App.mapForTimeButton = new HashMap<String, Long>();
		}
		App.mapForTimeButton.put(getKey(), end);
		setEnabled(false);
		// Removing any queued tick first keeps a restart from running two update loops.
		removeCallbacks(tick);
		tick.run();
	}

	private String getKey() {
		// Two buttons with the same id in the same activity class share a countdown.
		return getContext().getClass().getName() + getId();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(tick);
	}
}
