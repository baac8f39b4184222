/*
 * Stands in for AndBase's AbTitleBar (a small replacement written for this project).
 */
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of: the logo (back button), a small text, the title and a container for right-side views.
 * Clicking the logo finishes the Activity; isTitleClickDefualt says whether clicking the title and
 * the small text does so too.
 */
public class AbTitleBar extends LinearLayout {

	private final ImageView logoView;
	private final Button smallTextBtn;
	private final Button titleTextBtn;
	private final LinearLayout rightLayout;
	private boolean titleBack, smallTextBack;

	private final OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((v == logoView || (v == titleTextBtn && titleBack) || (v == smallTextBtn && smallTextBack))
					&& getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}
		}
	};

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		logoView = new ImageView(context);
		logoView.setPadding(pad, 0, pad, 0);
		smallTextBtn = newButton(context);
		titleTextBtn = newButton(context);
		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(logoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(smallTextBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(titleTextBtn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		logoView.setOnClickListener(backListener);
		smallTextBtn.setOnClickListener(backListener);
		titleTextBtn.setOnClickListener(backListener);
	}

	private Button newButton(Context context) {
		Button b = new Button(context);
		b.setBackgroundDrawable(null);
		b.setAllCaps(false);
		b.setMinWidth(0);
		b.setMinimumWidth(0);
		b.setMinHeight(0);
		b.setMinimumHeight(0);
		b.setTextColor(Color.BLACK);
		b.setGravity(Gravity.CENTER);
		return b;
	}

	public void setTitleText(String text) {
		titleTextBtn.setText(text);
	}

	public void setTitleText(int resId) {
		titleTextBtn.setText(resId);
	}

	public void setTitleTextColor(int color) {
		titleTextBtn.setTextColor(color);
	}

	public void setTitleTextSize(int sizeSp) {
		titleTextBtn.setTextSize(sizeSp);
	}

	public void setTitleTextBackgroundDrawable(Drawable d) {
		titleTextBtn.setBackgroundDrawable(d);
	}

	public void setTitleTextOnClickListener(OnClickListener l) {
		titleTextBtn.setOnClickListener(l);
	}

	public Button getTitleTextButton() {
		return titleTextBtn;
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
	}

	public ImageView getLogoView() {
		return logoView;
	}

	/** gravity1 places the title horizontally, gravity2 vertically. */
	public void setTitleBarGravity(int gravity1, int gravity2) {
		titleTextBtn.setGravity((gravity1 & Gravity.HORIZONTAL_GRAVITY_MASK)
				| (gravity2 & Gravity.VERTICAL_GRAVITY_MASK));
	}

	public void isTitleClickDefualt(boolean titleBack, boolean smallTextBack) {
		this.titleBack = titleBack;
		this.smallTextBack = smallTextBack;
	}

	/** Shows the small text (beside the back logo) in white, or black. */
	public void isBackWhite(boolean white) {
		smallTextBtn.setTextColor(white ? Color.WHITE : Color.BLACK);
	}

	public void setTitleSmallText(int resId) {
		smallTextBtn.setText(resId);
	}

	/** Shows the text as the back button: clicking it finishes the Activity. */
	public void setTitleSmallTextAsBack(String text) {
		smallTextBtn.setText(text);
		smallTextBtn.setVisibility(VISIBLE);
		smallTextBack = true;
		smallTextBtn.setOnClickListener(backListener);
	}

	public Button getTitleSmallTextButton() {
		return smallTextBtn;
	}

	public void addRightView(View view) {
		rightLayout.addView(view);
	}

	public void clearRightView() {
		rightLayout.removeAllViews();
	}

	/** Closes the title's drop-down window; this title bar opens none, so there is nothing to close. */
	public void hideWindow() {
	}
}
