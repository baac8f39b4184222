/*
 * Binds per-user note entries from listN into rows that show the writer's name (a care-list
 * nickname when one is set), time, HTML message, head image, goods title and first goods image.
 * Tapping the goods area opens BGoodsDetail. The reply button first fetches the goods and opens
 * the input only when its state is 1, casting the host to BNoteAct. Tapping the head opens
 * BPersonIndex with a CarePerson built from the entry.
 */
package com.xf.b.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbDateUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.easemob.util.DateUtils;
import com.sk.jujiao.R;
import com.xf.b.activity.BGoodsDetail;
import com.xf.b.activity.BNoteAct;
import com.xf.b.activity.personpub.BPersonIndex;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BNoteForByUidAda;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BGoodsListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 留言消息列表的adapter
 */
public class BMsgNoteAda extends BaseAdapter {
	private BaseActivity mContext;
	private ArrayList<BNoteForByUidAda> listN;
	private HashMap<String, BNoteForByUidAda> mapByUid = new HashMap<String, BNoteForByUidAda>();// 每一个用户的留言

	/**
	 * listKey is not stored and listN stays null here, so getCount reports zero rows.
	 */
	public BMsgNoteAda(BaseActivity mContext, ArrayList<String> listKey, HashMap<String, BNoteForByUidAda> mapByUid) {
		// 将类变量的地址指向get传过来的地址
		this.mContext = mContext;
		this.mapByUid = mapByUid;
	}

	public BMsgNoteAda(BaseActivity mContext, ArrayList<BNoteForByUidAda> listN) {
		this.mContext = mContext;
		this.listN = listN;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.b_item_msg_note, null);
			viewHolder = new ViewHolder();

			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.tvWords = (TextView) convertView.findViewById(R.id.tvWords);
			viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			viewHolder.imgGoods = (ImageView) convertView.findViewById(R.id.imgGoods);

			viewHolder.tvFb = (TextView) convertView.findViewById(R.id.tvFb);
			viewHolder.llGoods = (LinearLayout) convertView.findViewById(R.id.llGoods);
			viewHolder.btnRep = (Button) convertView.findViewById(R.id.btnRep);

			convertView.setTag(viewHolder);// 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}

		// Data first, then listeners, on every bind, since a recycled row now stands for another
		// entry.
		initOnePersonNode(viewHolder, position);
		initClick(viewHolder, position);

		return convertView;
	}

	private void initClick(final ViewHolder viewHolder, final int position) {
		// Captured at bind time for the goods and head clicks; the reply handler reads listN again
		// when tapped.
		final BNoteForByUidAda obj = listN.get(position);
		viewHolder.llGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int gid = obj.goodsId;
				goDetail(gid);
			}

			private void goDetail(int gid) {
				Intent it = new Intent(mContext, BGoodsDetail.class);
				it.putExtra("gid", gid);
				mContext.startActivity(it);
			}
		});
		viewHolder.btnRep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final BNoteForByUidAda obj = listN.get(position);
				// Asynchronous; state 1 allows a reply, and any other state or a non-200 response
				// shows the same toast.
				mContext.napi.getGoodsById(obj.goodsId, new BGoodsListener() {

					@Override
					public void onGoods(BGoods one) {
						if (one.getState() == 1) {
							((BNoteAct) mContext).showInput(position, obj.toUserId, obj.goodsId, obj.toUsername);
						} else {
							mContext.showToast("该宝贝已经卖掉或者过期,不能再留言了");
						}
					}

					@Override
					public void onNot200(BResponse result) {
						// Calls super first so BGoodsListener's own handling still runs before the
						// toast.
						super.onNot200(result);
						mContext.showToast("该宝贝已经卖掉或者过期,不能再留言了");
					}
				});

			}
		});

		viewHolder.imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, BPersonIndex.class);
				// Built from the entry, with a nickname only when the logged-in user's care list
				// has a non-empty one for obj.uid.
				BCarePersons.CarePerson carePerson = new BCarePersons.CarePerson();
				carePerson.username = obj.firstUsername;
				carePerson.userId = obj.uid;
				carePerson.headUrl = obj.headUrl;
				if (App.bUser != null) {
					BCarePersons.CarePerson caT = App.bUser.getCarePerson(obj.uid);
					if (caT != null) {
						if (!AbStrUtil.isEmpty(caT.nickname)) {
							carePerson.nickname = caT.nickname;
						}
					}
				}
				it.putExtra("carePerson", carePerson);
				mContext.startActivity(it);
			}
		});

	}

	private void initOnePersonNode(ViewHolder viewHolder, int position) {
		BNoteForByUidAda obj = listN.get(position);
		String firstman = obj.firstUsername;

		if (App.bUser != null) {
			BCarePersons.CarePerson caF = App.bUser.getCarePerson(obj.uid);
			if (caF != null) {
				if (!AbStrUtil.isEmpty(caF.nickname)) {
					firstman = caF.nickname;
				}
			}
		}
		viewHolder.tvUserName.setText(firstman);// 第一个人名

		// firstTime is parsed with the year-month-day hour-minute-second format and then
		// reformatted for display.
		Date d0 = AbDateUtil.getDateByFormat(obj.firstTime, AbDateUtil.dateFormatYMDHMS);
		String t = DateUtils.getTimestampString(d0);
		viewHolder.tvTime.setText(t);

		// The message is read as HTML, so its markup is rendered rather than shown as text.
		viewHolder.tvWords.setText(Html.fromHtml(obj.getMsg()));
		initImg(viewHolder.imgPhoto, obj.headUrl, true);// 留言人的头像

		// Appending "" shows a null title as the text "null".
		viewHolder.tvTitle.setText(obj.title + "");// 宝贝
		String[] imgs = obj.imgUrl;
		// Only the first goods image is used; with none, the view turns INVISIBLE and keeps its
		// space.
		if (imgs != null && imgs.length > 0) {
			initImg(viewHolder.imgGoods, imgs[0], false);// 宝贝图
			viewHolder.imgGoods.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgGoods.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The URL is trimmed before keying and downloading, so " a.jpg " loads "a.jpg"; round is true
	 * for heads and false for goods images. An empty URL or key shows the default head, even in
	 * the goods slot.
	 */
	private void initImg(final ImageView img, String url, boolean round) {
		if (!AbStrUtil.isEmpty(url)) {
			String trimmed = url.trim();
			String keyCache = AbFileUtil.getFileNameWithoutSuff(trimmed);
			if (AbStrUtil.isEmpty(keyCache)) {
				setDefaltHead(img);
			} else {
				AbImageDownloader down = new AbImageDownloader(mContext);
				down.setType(1);
				AbViewUtil.measureView(img);
				down.setWidth(img.getMeasuredWidth());
				down.setHeight(img.getMeasuredHeight());
				down.display(img, trimmed, keyCache, round);
			}
		} else {
			setDefaltHead(img);
		}
	}

	protected void setDefaltHead(ImageView imgHead) {
		Drawable d = mContext.getResources().getDrawable(R.drawable.b_user_head);
		// Same default as the goods list: the bundled head drawable with corners rounded by radius
		// 10.
		imgHead.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(d), 10));
	}

	static class ViewHolder {
		private ImageView imgPhoto; // 头像
		private TextView tvTitle; // 标题
		private TextView tvUserName;
		private TextView tvTime;
		private TextView tvWords;
		private TextView tvFb;
		private ImageView imgGoods; // 宝贝图
		private LinearLayout llGoods;
		private Button btnRep;// 回复按钮

	}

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
		// A null listN, as left by the first constructor, gives zero rows.
		return listN == null ? 0 : listN.size();
	}
}
