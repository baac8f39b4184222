/*
 * Builds a dialog around one layout inflated once by the Builder; callers can fetch that view
 * through getView to wire its controls, then call create to get a dialog with a fixed style.
 */
package com.miratra.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sk.jujiao.R;

/**
 * @Decription: 发布选择
 */
public class PublishDialog extends Dialog {

	public PublishDialog(Context context) {
		super(context);
	}

	public PublishDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private View layout;

		public Builder(Context context) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			layout = inflater.inflate(R.layout.b_dialog_publish, null);
		}

		public PublishDialog create() {
			final PublishDialog dialog = new PublishDialog(context,
					R.style.iosDialog);
			// Detaching the view from any earlier parent lets create run more than once with the
			// same layout, since a view can have only one parent.
			if (layout.getParent() != null) {
				((ViewGroup) layout.getParent()).removeView(layout);
			}
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);
			return dialog;
		}

		public View getView() {
			return layout;
		}
	}
}
