/*
 * Binds the current user's own published goods to list rows, each showing price, audit and trade
 * state, text and up to three images. getView reuses a row's cached ViewHolder, then initOneGoods
 * fills it through updateState, updateOpera and initGoodsImg, and shareLis and itemClick attach
 * fresh listeners. Deleting asks for confirmation in an IOSDialog, calls
 * mContext.napi.deleteGoods, and on success removes the item from the shared list and refreshes.
 * The overridden notifyDataSetChanged first grows two parallel lists so they are at least as long
 * as the goods list.
 */
package com.xf.b.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sk.jujiao.R;
import com.xf.b.activity.BGoodsDetail;
import com.xf.b.activity.BRePub;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.TextMoney;

import java.util.ArrayList;

public class BMyPubAda extends ArrayAdapter {

	private BaseActivity mContext;
	/**
	 * Holds the caller's list by reference, so a successful delete also removes the item from the
	 * caller's list.
	 */
	private ArrayList<BGoods> list = null;
	/**
	 * Grown by initBoolean to match the goods list, one false per goods item; entries are never
	 * removed.
	 */
	private ArrayList<Boolean> listLoadUser = new ArrayList<Boolean>();
	private ArrayList<BUser> listUser = new ArrayList<BUser>();
	/**
	 * When true, no-pay items from users the current user cares about show a text in place of
	 * prices.
	 */
	private boolean isShowNopay;
	/**
	 * Keeps the last confirm dialog so its OK button can dismiss it before the delete request
	 * starts.
	 */
	private IOSDialog diaT;

	/**
	 * initBoolean runs here and calls list.size(), so listTotal must not be null.
	 */
	public BMyPubAda(BaseActivity context, ArrayList<BGoods> listTotal,
			boolean isShowNopay) {
		this.mContext = context;
		list = listTotal;
		this.isShowNopay = isShowNopay;
		initBoolean();
	}

	/**
	 * Listeners are set on every bind, not only on inflate, so a recycled row acts on its current
	 * position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.b_item_goodslist_mypub, null);
			viewHolder = new ViewHolder();

			viewHolder.tvMoneyNow = (TextMoney) convertView
					.findViewById(R.id.tvMoneyNow);
			viewHolder.tvMoneyOld = (TextMoney) convertView
					.findViewById(R.id.tvMoneyOld);
			viewHolder.tvGoodsState = (TextView) convertView
					.findViewById(R.id.tvGoodsState);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.tvState = (TextView) convertView
					.findViewById(R.id.tvState);
			viewHolder.tvPlace = (TextView) convertView
					.findViewById(R.id.tvPlace);
			viewHolder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
			viewHolder.tvCol = (TextView) convertView.findViewById(R.id.tvCol);
			viewHolder.tvNeirong = (TextView) convertView
					.findViewById(R.id.tvNeirong);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHead);
			viewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			viewHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			viewHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			viewHolder.llShare = (LinearLayout) convertView
					.findViewById(R.id.llShare);
			viewHolder.llItem = (LinearLayout) convertView
					.findViewById(R.id.llItem);
			viewHolder.llItem2 = (LinearLayout) convertView
					.findViewById(R.id.llItem2);
			viewHolder.llDel = (LinearLayout) convertView
					.findViewById(R.id.llDel);
			viewHolder.llEt = (LinearLayout) convertView.findViewById(R.id.llEt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/*
		 * 单个宝贝的加载
		 */
		initOneGoods(viewHolder, position);
		shareLis(viewHolder);
		itemClick(viewHolder, position);

		return convertView;
	}

	/*
	 * 设置默认的头像（未加载完成，某人没有头像）
	 */
	protected void setDefaltHead(ImageView imgHead) {
		Drawable d = mContext.getResources().getDrawable(
				R.drawable.b_user_head);
		imgHead.setImageBitmap(AbImageUtil.toRoundCorner(
				AbImageUtil.drawableToBitmap(d), 10));
	}

	/*
	 * 初始化单个宝贝的信息
	 */
	private void initOneGoods(ViewHolder viewHolder, int position) {
		// updateState sets the audit label and updateOpera the delete/edit controls, both from the
		// same item.
		BGoods one = list.get(position);
		updateState(viewHolder, one);
		updateOpera(viewHolder, one);

		// App.bUser must be set for the no-pay text; otherwise the row falls back to showing
		// prices.
		if (one.isNoPay() && isShowNopay && App.bUser != null
				&& App.bUser.isCareById(one.getUserId())) {
			String str = one.getNoPayStr();
			if (AbStrUtil.isEmpty(str)) {
				str = "只谈感情不谈钱";
			}
			viewHolder.tvMoneyNow.setText(str);
			viewHolder.tvMoneyOld.setText("");
			// INVISIBLE keeps the old-price space in the layout, so the row height does not
			// change.
			viewHolder.tvMoneyOld.setVisibility(View.INVISIBLE);
		} else {
			// A recycled row may have hidden the old price for a no-pay item, so it is shown again
			// here.
			viewHolder.tvMoneyOld.setVisibility(View.VISIBLE);
			viewHolder.tvMoneyNow.setMoney(one.getMoney());
			viewHolder.tvMoneyOld.setMoney(one.getOldMoney());
		}

		viewHolder.tvTime.setText(AbDateUtil.getRelativeBefore(one
				.getCreateTime()));
		String neirong = one.getTitle() + "\n" + one.getDes();
		viewHolder.tvNeirong.setText(neirong);
		viewHolder.tvTitle.setText(one.getTitle());
		// Commas in the place become spaces, e.g. "A,B" shows as "A B"; getPlace must not return
		// null.
		viewHolder.tvPlace.setText(one.getPlace().replaceAll(",", " "));
		// Appending "" turns the count into a String, since setText(int) would read the number as
		// a resource id.
		viewHolder.tvNote.setText(one.getNoteNum() + "");
		viewHolder.tvCol.setText(one.getCollectNum() + "");

		/*
		 * 以下个宝贝的图片的加载
		 */
		String[] urls = one.getImgUrl();

		ArrayList<ImageView> imgs = new ArrayList<ImageView>();
		imgs.add(viewHolder.img1);
		imgs.add(viewHolder.img2);
		imgs.add(viewHolder.img3);
		// All three slots are hidden first so a recycled row shows only this item's images.
		// Example: 2 URLs leave img3 hidden, no URLs all three.
		for (int j = 0; j < imgs.size(); j++) {
			imgs.get(j).setVisibility(View.INVISIBLE);
		}
		// With no URLs the row keeps all three slots hidden and no downloader is made.
		if (urls == null || urls.length == 0) {
			return;
		}

		// One downloader per bind, sized from img1; measureView gives a size even before the row
		// is laid out.
		AbImageDownloader down = new AbImageDownloader(mContext);
		down.setType(1);
		AbViewUtil.measureView(viewHolder.img1);
		down.setWidth(viewHolder.img1.getMeasuredWidth());
		down.setHeight(viewHolder.img1.getMeasuredHeight());
		down.setLoadingImage(R.drawable.b_jj_findding);
		down.setErrorImage(R.drawable.b_jj_finderror);

		// At most three images show, e.g. 5 URLs fill img1 to img3 with the first three.
		int count = urls.length > 3 ? 3 : urls.length;
		for (int k = 0; k < count; k++) {
			ImageView img = imgs.get(k);
			initGoodsImg(down, img, urls[k]);
		}
	}

	/*
	 * 状态更改为１、２　的时候　操作才显示　　否则，不显示
	 */
	private void updateOpera(ViewHolder viewHolder, BGoods one) {

		// States 1 and 2 show the delete and edit controls; 3 to 5 show a text label instead; any
		// other state leaves these views as they were.
		int state = one.getState();
		switch (state) {
		case 1:
		case 2:
			viewHolder.tvGoodsState.setVisibility(View.GONE);
			viewHolder.llDel.setVisibility(View.VISIBLE);
			viewHolder.llEt.setVisibility(View.VISIBLE);
			break;

		case 3:
		case 4:
		case 5:
			// State 3 shows deleted, 4 in trade and 5 trade completed.
			viewHolder.tvGoodsState.setText(state == 3 ? "已删除"
					: state == 4 ? "宝贝交易中" : "宝贝交易完成");

			viewHolder.tvGoodsState.setVisibility(View.VISIBLE);
			viewHolder.llDel.setVisibility(View.GONE);
			viewHolder.llEt.setVisibility(View.GONE);
			break;
		}
	}

	/*
	 * 获取宝贝状态
	 */
	private void updateState(ViewHolder viewHolder, BGoods one) {
		// Audit 1 hides the label; audit 0 hides it only for state 1 and otherwise shows under
		// review; audit 2 shows not passed; other values leave the label unchanged.
		int audit = one.getAuditState();
		int state = one.getState();
		if (audit == 1) {// 审核通过
			viewHolder.tvState.setVisibility(View.INVISIBLE);
		} else if (audit == 0) {// 正在审核
			if (state == 1) {
				viewHolder.tvState.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.tvState.setVisibility(View.VISIBLE);
				viewHolder.tvState.setText("审核中");
			}

		} else if (audit == 2) {// 未通过审核
			viewHolder.tvState.setVisibility(View.VISIBLE);
			viewHolder.tvState.setText("未通过审核");
		}
	}

	/*
	 * 下载每个宝贝的图片
	 */
	private void initGoodsImg(AbImageDownloader down, ImageView img, String url) {
		// The slot is made visible before the key check, so an empty key leaves it visible without
		// starting a download.
		img.setVisibility(View.VISIBLE);
		// The file name without its suffix is used as the cache key for the download.
		String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
		if (!AbStrUtil.isEmpty(keyCache)) {
			down.display(img, url, keyCache);
		}
	}

	/*
	 * 条目点击侦听
	 */
	private void itemClick(ViewHolder viewHolder, final int position) {
		viewHolder.llDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is read at click time and kept, so on200 removes that object by
				// equality even if positions have shifted.
				final BGoods goods = list.get(position);
				IOSDialog.Builder builder = new IOSDialog.Builder(mContext);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (diaT != null) {
									diaT.dismiss();
								}
								// The request needs App.bUser to be set to supply the uid.
								mContext.napi.deleteGoods(App.bUser.getUid(),
										goods.getGoodsId(),
										new AbStringHttpResponseListener() {
											@Override
											public void on200(BResponse result) {
												super.on200(result);
												// Removing the item and then calling
												// notifyDataSetChanged also runs initBoolean before
												// the list redraws.
												list.remove(goods);
												notifyDataSetChanged();
											}

											@Override
											public void onFailure(
													int statusCode,
													String content,
													Throwable error) {
												super.onFailure(statusCode,
														content, error);
												// Any failure only shows a network-error toast; the
												// item stays in the list.
												mContext.showToast("网络错误");
											}
										});
							}
						});
				builder.setNegativeButton("取消", null);
				builder.setMessage("确定删除吗");
				diaT = builder.create();
				diaT.show();
			}
		});
		viewHolder.llEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goPub(list.get(position));
			}

			private void goPub(BGoods goods) {
				Intent it = new Intent(mContext, BRePub.class);
				it.putExtra("goods", goods);
				// Opens the edit screen with the item under "goods", using request code 0 so the
				// hosting activity gets the result.
				mContext.startActivityForResult(it, 0);
			}
		});
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// State 2 shows an under-review dialog instead of opening detail; llItem2 below
				// repeats the same rule.
				if (list.get(position).getState() == 2) {
					mContext.showIOSDialog("正在审核中...");
				} else {
					goDetail(list.get(position).getGoodsId());
				}

			}
		});
		viewHolder.llItem2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.get(position).getState() == 2) {
					mContext.showIOSDialog("正在审核中...");
				} else {
					goDetail(list.get(position).getGoodsId());
				}
			}
		});
	}

	/**
	 * Opens the detail screen, passing only the goods id under "gid".
	 */
	protected void goDetail(int gid) {
		Intent it = new Intent(mContext, BGoodsDetail.class);
		it.putExtra("gid", gid);
		mContext.startActivity(it);
	}

	/*
	 * 分享 侦听
	 */
	private void shareLis(ViewHolder viewHolder) {
		// The share intent sends a fixed subject and text, with no data from the item.
		viewHolder.llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}

			private void share() {
				Intent intent = new Intent(Intent.ACTION_SEND);// 启动分享发送的属性
				intent.setType("image/*");// 分享发送的数据类型
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");// 分享的主题
				intent.putExtra(Intent.EXTRA_TEXT, "把这个宝贝分享给你哦");// 分享的内容
				// FLAG_ACTIVITY_NEW_TASK lets the chooser start as a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(Intent.createChooser(intent, mContext
						.getString(R.string.app_name)));// 目标应用选择对话框的标题
			}
		});
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, though the constructor already needs a non-null one.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public void notifyDataSetChanged() {
		// The parallel lists are grown before super notifies, so a redraw never finds them shorter
		// than the goods list.
		initBoolean();
		super.notifyDataSetChanged();
	}

	/*
	 * 初始化N个标识，和N个user对象
	 */
	private void initBoolean() {
		// Adds entries only for new positions, e.g. a list going from 3 to 5 items adds false at 3
		// and 4 and two nulls; a shrinking list adds nothing.
		int startU = listLoadUser.size();
		int len = list.size();
		for (int i = startU; i < len; i++) {
			listLoadUser.add(i, false);
		}
		for (int i = listUser.size(); i < len; i++) {
			listUser.add(null);
		}
	}

	/**
	 * Caches the row's view lookups in the row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	static class ViewHolder {
		private TextMoney tvMoneyNow;
		private TextMoney tvMoneyOld;
		private TextView tvGoodsState;
		private TextView tvTime;
		private TextView tvState;
		private TextView tvPlace;
		private TextView tvNote;
		private TextView tvCol;
		private TextView tvNeirong;
		private TextView tvTitle;
		private ImageView imgHead;
		private ImageView img1;
		private ImageView img2;
		private ImageView img3;
		private LinearLayout llShare;
		private LinearLayout llItem;
		private LinearLayout llItem2;
		private LinearLayout llDel;
		private LinearLayout llEt;
	}
}
