/*
 * An AlertDialog with a builder that configures a single dialog instance, created in the Builder
 * constructor, as each setter is called. The int overloads turn string resource ids into text with
 * the builder's context, and create hands back that same instance. Calling create twice returns
 * the same dialog.
 */
package com.miratra.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框: 标题、内容、确定和取消按钮, 点击按钮后关闭
 */
public class IOSDialog extends AlertDialog {

	public IOSDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private IOSDialog dialog;

		public Builder(Context context) {
			this.context = context;
			dialog = new IOSDialog(context);
		}

		public Builder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		/** listener 可为null, 只关闭 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public IOSDialog create() {
			return dialog;
		}
	}
}
