package com.nl.quickviewpage.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed: pinch to scale (1x to 4x), drag to
 * move while zoomed, double-tap to switch between 1x and 2x. A single tap is passed on as a click
 * of this view, or of its parent when this view has no click listener.
 */
public class PhotoView extends ImageView {
	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (!performClick() && getParent() instanceof View) {
					((View) getParent()).performClick();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While zoomed the picture is dragged here instead of the pager turning.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	/** Centres the picture at 1x, fitted inside the view. */
	private void fit() {
		scale = 1f;
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float x, float y) {
		if (getDrawable() == null) {
			return;
		}
		factor = Math.max(1f, Math.min(4f, scale * factor)) / scale;
		scale *= factor;
		matrix.postScale(factor, factor, x, y);
		apply();
	}

	/** Keeps the zoomed picture over the view, and back in place at 1x. */
	private void apply() {
		if (scale <= 1f) {
			fit();
			return;
		}
		RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(r);
		float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
		float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
