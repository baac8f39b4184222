/*
 * Stand-in for the head-photo clip view (com.byl.clipheadphoto.clip.ClipImageLayout), which no registry
 * serves. Shows the whole bitmap with a frame round its centre square; clip() returns that square.
 */
package com.byl.clipheadphoto.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClipImageLayout extends ImageView {
	private final Paint paint = new Paint();
	private Bitmap bitmap;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
	}

	/** The square from the middle of the bitmap, as wide as its shorter side. */
	public Bitmap clip() {
		int w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.min(w, h);
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null)
			return;
		// half the shown side of the square: the fit-centre scale times half the shorter side
		float r = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight())
				* Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
		canvas.drawRect(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r, paint);
	}
}
