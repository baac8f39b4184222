/*
 * A dialog with no title, showing a spinner beside a text. The text starts as "加载中", and setTitle
 * replaces it.
 */
package com.miratra.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: 转圈和文字, setTitle设置文字
 */
public class LoadingDialog extends Dialog {
	private TextView tvMsg;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		// 16 dp converted to pixels. For example, a density of 2 gives 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(new ProgressBar(context));
		tvMsg = new TextView(context);
		tvMsg.setPadding(pad, 0, 0, 0);
		tvMsg.setText("加载中");
		layout.addView(tvMsg);
		setContentView(layout);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overridden because the window has no title feature, so the title text goes into the
		// message view instead.
		tvMsg.setText(title);
	}
}
