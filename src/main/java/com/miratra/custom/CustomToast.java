/*
 * Shows a text message in a custom toast placed near the top of the screen, keeping one static
 * Toast and its TextView for reuse across calls. Each call cancels any pending dismissal, updates
 * or builds the toast, shows it and schedules a cancel after the given milliseconds, so a newer
 * message restarts the timer.
 */
package com.miratra.custom;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.jujiao.R;
import com.xf.b.base.BaseActivity;

/**
 * 描述:自定义系统Toast消息框
 */
public class CustomToast {
	private static Toast mToast;
	private static Handler mHandler = new Handler();// 主线程的
	private static TextView tv = null;
	// 到时取消当前toast
	private static Runnable cancelToast = new Runnable() {
		public void run() {
			mToast.cancel();
		}
	};

	/**
	 * 显示toast
	 * 
	 * @param mContext
	 * @param text
	 * @param duration
	 *            持续时间
	 */
	public static void showToast(Context mContext, String text, int duration) {
		if (null == text) {
			return;
		}
		mHandler.removeCallbacks(cancelToast);
		/*
		 * Toast只创建一次，之后复用并覆盖文字内容。
		 */
		if (mToast != null) {
			tv.setText(text);
		} else {
			// Only the first call builds the view, and it casts the context to BaseActivity to
			// reach its inflater; later calls reuse the stored toast.
			View toastRoot = ((BaseActivity) mContext).getLayoutInflater()
					.inflate(R.layout.yyy_custom_toast, null);
			mToast = new Toast(mContext);
			mToast.setView(toastRoot);
			tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
			tv.setText(text);
		}
		// Above 3000 ms picks LENGTH_LONG; exactly 3000, the default, picks LENGTH_SHORT, and the
		// posted cancel still ends the toast after duration ms.
		if (duration > 3000) {
			mToast.setDuration(Toast.LENGTH_LONG);
		} else {
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
		float y = mContext.getResources().getDimension(R.dimen.y160);
		mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) y);//顶部水平居中
		mHandler.postDelayed(cancelToast, duration);
	}

	/**
	 * 显示toast
	 * 
	 * @param mContext
	 * @param resId
	 * @param duration
	 */
	public static void showToast(Context mContext, int resId, int duration) {
		showToast(mContext, mContext.getResources().getString(resId), duration);
	}

	/**
	 * 显示toast
	 * 
	 * @param mContext
	 * @param text
	 */
	public static void showToast(Context mContext, String text) {
		System.out.println("默认3000毫秒");
		showToast(mContext, text, 3000);
	}

}
