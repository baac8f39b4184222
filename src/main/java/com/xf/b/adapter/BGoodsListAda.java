/*
 * Binds each goods item in a list to a reused row: getView inflates or recycles a row and keeps
 * its child views in a ViewHolder, then fills the goods fields, the author fields and the click
 * listeners, in that order. Author data comes from the mapUser cache or from an asynchronous
 * napi.getBUser call. The uid stored as tvName's tag lets a late reply update only a row that
 * still shows that author. isShowNopay chooses both how the price is shown and whether the place
 * line holds the circle name or the address. Tapping a row opens BGoodsDetail, and the share area
 * opens a system chooser.
 */
package com.xf.b.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbDateUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sk.jujiao.R;
import com.xf.b.activity.BGoodsDetail;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BUserListener;
import com.miratra.custom.TextMoney;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 宝贝列表页面，也是圈子也面
 */
public class BGoodsListAda extends ArrayAdapter {
	/**
	 * Used to inflate rows, build image downloaders, read resources, start activities and reach
	 * napi for user lookups.
	 */
	private BaseActivity mContext;
	/**
	 * The constructor stores the caller's list reference, so getCount and getView read whatever
	 * the caller holds at that moment.
	 */
	private ArrayList<BGoods> list = null;
	/**
	 * Keyed by the uid as a decimal string, e.g. uid 42 becomes "42", and filled only by onUser
	 * replies.
	 */
	private HashMap<String, BUser> mapUser = new HashMap<String, BUser>();
	private HashMap<String, Boolean> mapIsLoad = new HashMap<String, Boolean>();

	/**是否显示不谈钱信息和圈子名称*/
	private boolean isShowNopay = false;

	public BGoodsListAda(BaseActivity context, ArrayList<BGoods> listTotal, boolean isShowNopay) {
		super();
		// 将类变量的地址指向get传过来的地址
		this.mContext = context;
		this.list = listTotal;
		this.isShowNopay = isShowNopay;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// No recycled row, so a new one is inflated with a null parent and its child views are
		// looked up once.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.b_item_goodslist, null);
			viewHolder = new ViewHolder();
			viewHolder.tvMoneyNow = (TextMoney) convertView.findViewById(R.id.tvMoneyNow);
			viewHolder.tvMoneyOld = (TextMoney) convertView.findViewById(R.id.tvMoneyOld);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
			viewHolder.tvCol = (TextView) convertView.findViewById(R.id.tvCol);
			viewHolder.tvNeirong = (TextView) convertView.findViewById(R.id.tvNeirong);

			viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			viewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			viewHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			viewHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			viewHolder.imgLoc = (ImageView) convertView.findViewById(R.id.imgLoc);

			viewHolder.llShare = (LinearLayout) convertView.findViewById(R.id.llShare);
			viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
			// The tag lets a recycled row hand its ViewHolder back without repeating findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		initOneGoods(viewHolder, position);
		initOneUser(viewHolder, position);

		// Listeners are attached again on every bind because a recycled row now stands for a
		// different position.
		shareLis(viewHolder);
		itemClick(viewHolder, position);

		return convertView;
	}

	private void initOneUser(final ViewHolder viewHolder, final int position) {
		// With no logged-in user, the name and head keep whatever the recycled row showed before.
		if (App.bUser != null) {
			final int uid = list.get(position).getUserId();
			// Set before the lookup so that a later async reply can check which author the row
			// shows now.
			viewHolder.tvName.setTag(uid);
			BUser cached = mapUser.get(uid + "");
			if (cached != null) {
				mapUser.put(uid + "", cached);
				updateUiUser(viewHolder, cached);
			} else {
				// On a cache miss the user is fetched asynchronously. The result goes into mapUser
				// and App.setUser before the row is updated, unless the row now shows another
				// author's item. onUserNone leaves the row as it is.
				mContext.napi.getBUser(uid, new BUserListener() {

					@Override
					public void onUserNone() {
					}

					@Override
					public void onUser(final BUser bUser) {
						mapUser.put(uid + "", bUser);
						App.setUser(bUser);//更新缓存

						// The tag holds a boxed Integer, so equals with the boxed uid matches only
						// when the row still shows this author.
						if (viewHolder.tvName.getTag().equals(uid)) {
							updateUiUser(viewHolder, bUser);
						}
					}
				});
			}
		}
	}

	protected void updateUiUser(ViewHolder viewHolder, BUser bUser) {
		// A non-empty nickname from the logged-in user's care list wins over the username; a
		// missing entry or an empty nickname falls back to the username.
		BCarePersons.CarePerson ca = App.bUser.getCarePerson(bUser.getUid());
		if (ca == null) {
			viewHolder.tvName.setText(bUser.getUsername());// 更新作者
		} else {
			if (AbStrUtil.isEmpty(ca.nickname)) {
				viewHolder.tvName.setText(bUser.getUsername());// 更新作者
			} else {
				viewHolder.tvName.setText(ca.nickname);// 更新作者
			}
		}

		initHead(viewHolder.imgHead, bUser);
	}

	private void initHead(ImageView imgHead, final BUser bUser) {
		if (bUser == null) {
			setDefaltHead(imgHead);
		} else {
			String url = bUser.getHeadUrl();
			if (!AbStrUtil.isEmpty(url)) {
				// Only URLs ending in png or jpg are downloaded; "a.jpeg" or "a.webp" get the
				// default head.
				if (url != null && (url.endsWith("png") || url.endsWith("jpg"))) {
					updateUserHead(imgHead, url);
				} else {
					setDefaltHead(imgHead);
				}
			} else {
				setDefaltHead(imgHead);
			}
		}
	}

	private void updateUserHead(ImageView imgHead, String url) {
		// The file name without its suffix is the cache key; an empty key falls back to the
		// default head.
		String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
		if (AbStrUtil.isEmpty(keyCache)) {
			setDefaltHead(imgHead);
		} else {
			AbImageDownloader down = new AbImageDownloader(mContext);
			down.setType(1);
			// Measuring first gives the downloader a target size even before the row has been laid
			// out.
			AbViewUtil.measureView(imgHead);
			down.setWidth(imgHead.getMeasuredWidth());
			down.setHeight(imgHead.getMeasuredHeight());
			down.display(imgHead, url, keyCache, true);
		}
	}

	protected void setDefaltHead(ImageView imgHead) {
		Drawable d = mContext.getResources().getDrawable(R.drawable.b_user_head);
		// The bundled head drawable is turned into a bitmap with corners rounded by radius 10.
		imgHead.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(d), 10));
	}

	private void initOneGoods(ViewHolder viewHolder, int position) {
		BGoods one = list.get(position);

		// 当前价格
		if (one.isNoPay() && isShowNopay && App.bUser != null) {
			String str = one.getNoPayStr();
			if (AbStrUtil.isEmpty(str)) {
				str = "只谈感情不谈钱";
			}
			viewHolder.tvMoneyNow.setText(str);
			viewHolder.tvMoneyOld.setText("");

			// INVISIBLE keeps the old-price slot's space, so the row layout does not shift.
			viewHolder.tvMoneyOld.setVisibility(View.INVISIBLE);
		} else {
			// Needed because a recycled row may have hidden this view for a no-pay item.
			viewHolder.tvMoneyOld.setVisibility(View.VISIBLE);
			viewHolder.tvMoneyNow.setMoney(one.getMoney());// 当前价格
			viewHolder.tvMoneyOld.setMoney(one.getOldMoney());// 原价

		}

		// 更新时间
		viewHolder.tvTime.setText(AbDateUtil.getRelativeBefore(one.getCreateTime()));

		// 内容
		String neirong = one.getTitle() + "\n" + one.getDes();
		viewHolder.tvNeirong.setText(neirong);

		String quanName = one.getQuanName();
		if (isShowNopay) {
			viewHolder.tvPlace.setText(one.getQuanName());// 更新圈子名称
			if (!AbStrUtil.isEmpty(quanName)) {
				viewHolder.imgLoc.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgLoc.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.imgLoc.setVisibility(View.VISIBLE);
			// Commas in the place become spaces, e.g. "A,B,C" shows as "A B C"; the location icon
			// is always shown in this mode.
			viewHolder.tvPlace.setText(one.getPlace().replaceAll(",", " "));// 更新地址信息
		}

		// Appending "" passes a String; setText(int) would treat the count as a resource id.
		viewHolder.tvNote.setText(one.getNoteNum() + "");// 更新留言数量
		viewHolder.tvCol.setText(one.getCollectNum() + "");// 更新收藏

		// 图片
		String[] urls = one.getImgUrl();

		ArrayList<ImageView> imgs = new ArrayList<ImageView>();
		imgs.add(viewHolder.img1);
		imgs.add(viewHolder.img2);
		imgs.add(viewHolder.img3);

		// All three slots are hidden first so a recycled row never keeps images from its previous
		// item.
		for (int j = 0; j < imgs.size(); j++) {
			imgs.get(j).setVisibility(View.INVISIBLE);
		}

		// With no URLs the method returns with all the image slots hidden.
		if (urls == null || urls.length == 0) {
			return;
		}

		// One downloader serves all slots and is sized from img1's measured size.
		AbImageDownloader down = new AbImageDownloader(mContext);
		down.setType(1);
		AbViewUtil.measureView(viewHolder.img1);
		down.setWidth(viewHolder.img1.getMeasuredWidth());
		down.setHeight(viewHolder.img1.getMeasuredHeight());
		down.setLoadingImage(R.drawable.b_jj_findding);
		down.setErrorImage(R.drawable.b_jj_finderror);

		// At most three images are shown: 5 URLs fill all slots, while 2 URLs fill img1 and img2
		// and leave img3 hidden.
		int count = urls.length > 3 ? 3 : urls.length;
		for (int k = 0; k < count; k++) {
			ImageView img = imgs.get(k);
			initGoodsImg(down, img, urls[k]);
		}
	}

	private void initGoodsImg(AbImageDownloader down, ImageView img, String url) {
		// The slot becomes visible before the key check, so with an empty key it stays visible and
		// no download starts.
		img.setVisibility(View.VISIBLE);
		String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
		if (!AbStrUtil.isEmpty(keyCache)) {
			down.display(img, url, keyCache);
		}
	}

	private void itemClick(final ViewHolder viewHolder, final int position) {
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The item is read from list when the tap happens, using the position captured at
				// bind time.
				goDetail(list.get(position).getGoodsId(), list.get(position).getQuanName());
			}
		});
	}

	protected void goDetail(int gid, String quanName) {
		Intent it = new Intent(mContext, BGoodsDetail.class);
		it.putExtra("gid", gid);
		// isFromQuan is always sent as true from this adapter, along with the goods id and circle
		// name.
		it.putExtra("isFromQuan", true);
		it.putExtra("quanName", quanName);
		mContext.startActivity(it);
	}

	private void shareLis(ViewHolder viewHolder) {
		viewHolder.llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share();
			}

			private void share() {
				// The intent carries only the fixed subject and text; nothing from the row's item
				// is attached.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");

				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, "把这个宝贝分享给你哦");
				// NEW_TASK lets the chooser start even when mContext is not an activity task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.app_name)));
			}
		});
	}

	static class ViewHolder {
		private TextMoney tvMoneyNow; // 当前价格
		private TextMoney tvMoneyOld; // 原价
		private TextView tvTime; // 更新时间
		private TextView tvPlace; // 更新地址
		private TextView tvName; // 发布人
		private ImageView imgHead; // 头像
		private TextView tvNote; // 留言数量
		private TextView tvCol; // 收藏数量
		private ImageView img1; // 图1
		private ImageView img2; // 图2
		private ImageView img3; // 图3
		private TextView tvNeirong; // 内容
		private ImageView imgLoc;

		private LinearLayout llShare; // 分享
		private LinearLayout llItem; // 整个条目
	}

	/**
	 * Rows are bound straight from list inside getView; callers get no item object and no distinct
	 * id here.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
