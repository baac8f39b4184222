/*
 * A picker view with eight image slots; each slot is a layout, a delete button and an image, held
 * in three parallel lists that share the index 0 to 7. setData takes the caller's path list and
 * redraws: slots before the path count show their image and a delete button, the next slot is the
 * empty, tappable add slot, and later slots are hidden. Tapping a slot opens PicSelActivity for a
 * result with the current paths, and a delete button removes that path and redraws. The hosting
 * context must be a BaseActivity, and setData must run before any delete.
 */
package com.xf.b.activity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mark.imageloader.PicSelActivity;
import com.mark.utils.ImageLoader;
import com.sk.jujiao.R;
import com.xf.b.base.BaseActivity;

import java.util.ArrayList;

/**
 * 图片选择控制器
 *
 */
public class BPubPickImgView extends LinearLayout implements
		View.OnClickListener {
	private BaseActivity context;

	private RelativeLayout rlImg1, rlImg2, rlImg3, rlImg4, rlImg5, rlImg6,
			rlImg7, rlImg8;
	private ArrayList<RelativeLayout> listRl;

	private Button btnImg1, btnImg2, btnImg3, btnImg4, btnImg5, btnImg6,
			btnImg7, btnImg8;
	private ArrayList<Button> listBtn;

	private ImageView img1, img2, img3, img4, img5, img6, img7, img8;
	private ArrayList<ImageView> listImg;

	private ArrayList<String> picPaths;

	public BPubPickImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast fails at construction if the view is inflated in any context that is not a
		// BaseActivity.
		this.context = (BaseActivity) context;
		init();
	}

	private void init() {
		View popview = LayoutInflater.from(context).inflate(
				R.layout.b_view_pickimg, this);
		initView(popview);
	}

	private void initView(View popview) {
		rlImg1 = (RelativeLayout) popview.findViewById(R.id.rlImg1);
		rlImg1.setOnClickListener(this);

		rlImg2 = (RelativeLayout) popview.findViewById(R.id.rlImg2);
		rlImg2.setOnClickListener(this);

		rlImg3 = (RelativeLayout) popview.findViewById(R.id.rlImg3);
		rlImg3.setOnClickListener(this);

		rlImg4 = (RelativeLayout) popview.findViewById(R.id.rlImg4);
		rlImg4.setOnClickListener(this);

		rlImg5 = (RelativeLayout) popview.findViewById(R.id.rlImg5);
		rlImg5.setOnClickListener(this);

		rlImg6 = (RelativeLayout) popview.findViewById(R.id.rlImg6);
		rlImg6.setOnClickListener(this);

		rlImg7 = (RelativeLayout) popview.findViewById(R.id.rlImg7);
		rlImg7.setOnClickListener(this);

		rlImg8 = (RelativeLayout) popview.findViewById(R.id.rlImg8);
		rlImg8.setOnClickListener(this);

		listRl = new ArrayList<RelativeLayout>();
		listRl.add(rlImg1);
		listRl.add(rlImg2);
		listRl.add(rlImg3);
		listRl.add(rlImg4);
		listRl.add(rlImg5);
		listRl.add(rlImg6);
		listRl.add(rlImg7);
		listRl.add(rlImg8);

		btnImg1 = (Button) popview.findViewById(R.id.btnImg1);
		btnImg1.setOnClickListener(this);

		btnImg2 = (Button) popview.findViewById(R.id.btnImg2);
		btnImg2.setOnClickListener(this);

		btnImg3 = (Button) popview.findViewById(R.id.btnImg3);
		btnImg3.setOnClickListener(this);

		btnImg4 = (Button) popview.findViewById(R.id.btnImg4);
		btnImg4.setOnClickListener(this);

		btnImg5 = (Button) popview.findViewById(R.id.btnImg5);
		btnImg5.setOnClickListener(this);

		btnImg6 = (Button) popview.findViewById(R.id.btnImg6);
		btnImg6.setOnClickListener(this);

		btnImg7 = (Button) popview.findViewById(R.id.btnImg7);
		btnImg7.setOnClickListener(this);

		btnImg8 = (Button) popview.findViewById(R.id.btnImg8);
		btnImg8.setOnClickListener(this);

		listBtn = new ArrayList<Button>();
		listBtn.add(btnImg1);
		listBtn.add(btnImg2);
		listBtn.add(btnImg3);
		listBtn.add(btnImg4);
		listBtn.add(btnImg5);
		listBtn.add(btnImg6);
		listBtn.add(btnImg7);
		listBtn.add(btnImg8);

		img1 = (ImageView) popview.findViewById(R.id.img1);
		img2 = (ImageView) popview.findViewById(R.id.img2);
		img3 = (ImageView) popview.findViewById(R.id.img3);
		img4 = (ImageView) popview.findViewById(R.id.img4);
		img5 = (ImageView) popview.findViewById(R.id.img5);
		img6 = (ImageView) popview.findViewById(R.id.img6);
		img7 = (ImageView) popview.findViewById(R.id.img7);
		img8 = (ImageView) popview.findViewById(R.id.img8);
		listImg = new ArrayList<ImageView>();
		listImg.add(img1);
		listImg.add(img2);
		listImg.add(img3);
		listImg.add(img4);
		listImg.add(img5);
		listImg.add(img6);
		listImg.add(img7);
		listImg.add(img8);

		// Start with no images: only slot 0 is shown, as the clickable add slot with its delete
		// button hidden.
		setRlVisi(0, true);
	}

	/**
	 * maxVisi is the number of filled slots and must be 0 to 8, or the list lookups go out of
	 * bounds; with isVisi false the visible and invisible states swap.
	 */
	public void setRlVisi(int maxVisi, boolean isVisi) {
		int v = View.VISIBLE;
		int xv = View.INVISIBLE;
		if (isVisi == false) {
			v = View.INVISIBLE;
			xv = View.VISIBLE;
		}

		// All eight slots full: every slot shows its delete button and none is clickable, so no
		// add slot remains.
		if (maxVisi == 8) {
			for (int i = 0; i < listRl.size(); i++) {
				listRl.get(i).setVisibility(v);
				listRl.get(i).setClickable(false);
				listBtn.get(i).setVisibility(v);
			}
		} else {
			// Example with maxVisi 2: slots 0 and 1 show their buttons and are not clickable, slot
			// 2 hides its button and is clickable, and slots 3 to 7 are hidden.
			for (int i = 0; i <= maxVisi; i++) {
				listRl.get(i).setVisibility(v);
				if (i != maxVisi) {
					listBtn.get(i).setVisibility(v);
				} else {
					listBtn.get(i).setVisibility(xv);
				}

				if (i < maxVisi) {
					listRl.get(i).setClickable(false);
				} else {
					listRl.get(i).setClickable(true);
				}
			}

			// Buttons of these later slots are left untouched; hiding the parent slot is what
			// keeps them out of sight.
			for (int i = maxVisi + 1; i < listRl.size(); i++) {
				listRl.get(i).setVisibility(xv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the add slot stays clickable after setRlVisi, so in practice only that slot reaches
		// goSelect.
		if (v == rlImg1 || v == rlImg2 || v == rlImg3 || v == rlImg4
				|| v == rlImg5 || v == rlImg6 || v == rlImg7 || v == rlImg8) {
			goSelect();
		} else if (v == btnImg1) {
			removeImg(0);
		} else if (v == btnImg2) {
			removeImg(1);
		} else if (v == btnImg3) {
			removeImg(2);
		} else if (v == btnImg4) {
			removeImg(3);
		} else if (v == btnImg5) {
			removeImg(4);
		} else if (v == btnImg6) {
			removeImg(5);
		} else if (v == btnImg7) {
			removeImg(6);
		} else if (v == btnImg8) {
			removeImg(7);
		}
	}

	/**
	 * The index follows the button's slot; the path list must be set and longer than i, and the
	 * removal changes the list the caller passed to setData.
	 */
	private void removeImg(int i) {
		picPaths.remove(i);
		updateImgs();
	}

	/**
	 * Throws if the paths are null or more than eight.
	 */
	private void updateImgs() {
		int num = picPaths.size();
		setRlVisi(num, true);

		// Every image is reset to the placeholder first, so a slot freed by a delete does not keep
		// the picture it showed before.
		for (int i = 0; i < listImg.size(); i++) {
			listImg.get(i).setImageResource(R.drawable.b_pub_img_n);
			listImg.get(i).setScaleType(ImageView.ScaleType.FIT_XY);

		}

		// Filled slots switch to CENTER_INSIDE and have their file loaded through ImageLoader.
		for (int i = 0; i < num; i++) {
			listImg.get(i).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
					picPaths.get(i), listImg.get(i));
		}
	}

	private void goSelect() {
		Intent it = new Intent(context, PicSelActivity.class);
		// The first selection sends no extra, so the picker starts empty.
		if (picPaths != null) {
			it.putExtra("RESULT_PICS_ARRAY", picPaths);
		}
		// The result with request code 100 is delivered to the hosting activity, not to this view,
		// which has no result handler.
		context.startActivityForResult(it, 100);

	}

	public void setData(ArrayList<String> pics) {
		// The list itself is kept, not a copy, so the caller and this view share it.
		picPaths = pics;
		updateImgs();
	}

}
