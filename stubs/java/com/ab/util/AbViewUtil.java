/*
 * Stands in for AndBase's AbViewUtil (a small replacement written for this project).
 */
package com.ab.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class AbViewUtil {

	/** Measures a view that is not laid out yet, so getMeasuredWidth/Height give its size. */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}

	/** Keeps the input a price: at most two decimals, and "0." for a leading point. */
	public static void setPricePoint(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int dot = s.toString().indexOf('.');
				if (dot == 0) {
					s.insert(0, "0");
				} else if (dot > 0 && s.length() - dot > 3) {
					s.delete(dot + 3, s.length());
				}
			}
		});
	}
}
