/*
 * A plain Dialog holding a message, an EditText and a row of buttons, all built in the Builder
 * constructor. Each setter changes that one dialog at once. Button clicks only call the given
 * listener, so the caller reads getEt and dismisses the dialog itself.
 */
package com.miratra.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入对话框: 标题、内容、一个输入框和确定取消按钮; 点击按钮不自动关闭, 由调用者dismiss
 */
public class IOSInput extends Dialog {

	public IOSInput(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private IOSInput dialog;
		private TextView tvMessage;
		private EditText et;
		private LinearLayout llBtn;

		public Builder(Context context) {
			this.context = context;
			dialog = new IOSInput(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			tvMessage = new TextView(context);
			et = new EditText(context);
			llBtn = new LinearLayout(context);
			layout.addView(tvMessage);
			layout.addView(et);
			layout.addView(llBtn);
			dialog.setContentView(layout);
		}

		public Builder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			tvMessage.setText(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			// The positive button is added at the end of the row as it stands now.
			addButton(text, listener, DialogInterface.BUTTON_POSITIVE, llBtn.getChildCount());
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			// The negative button always goes to index 0, so it ends up left of any positive
			// buttons, whichever order they are set in.
			addButton(text, listener, DialogInterface.BUTTON_NEGATIVE, 0);
			return this;
		}

		private void addButton(String text, final DialogInterface.OnClickListener listener, final int which, int index) {
			Button btn = new Button(context);
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called directly with this dialog and the button constant, so
					// a non-null listener is needed here.
					listener.onClick(dialog, which);
				}
			});
			// Width 0 with weight 1 gives every button in the row an equal share of the width.
			llBtn.addView(btn, index, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		public IOSInput create() {
			return dialog;
		}

		public EditText getEt() {
			return et;
		}
	}
}
