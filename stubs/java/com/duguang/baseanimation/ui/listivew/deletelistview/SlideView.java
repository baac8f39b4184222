/*
 * Stand-in for the slide-to-delete list's SlideView (com.duguang...deletelistview): a row whose content
 * is scrolled sideways to show its actions. The app builds no such rows (BAdressAda inflates plain
 * ones), so only what BAddress names is here: shrink() scrolls the row back closed, and
 * OnSlideListener (status 2 = open).
 */
package com.duguang.baseanimation.ui.listivew.deletelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void shrink() {
		scrollTo(0, 0);
	}
}
