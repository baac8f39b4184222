/*
 * Binds a seller's list of orders to rows of an Android list, one BOrder per row. For each row,
 * getView reuses or inflates the row layout and then runs three steps against the same list entry:
 * initOne fills the price, title, place and image, initState picks the status text and visible
 * buttons from orderState, and initClick wires the buttons to screens or network calls. The
 * adapter shares the caller's ArrayList and reads it by position on every bind. A successful
 * cancel changes the entry in place and redraws the list.
 */
package com.xf.b.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sk.jujiao.R;
import com.xf.b.activity.BOrderDetail;
import com.xf.b.activity.BPost;
import com.xf.b.activity.BRateAct;
import com.xf.b.activity.BTuiDetail;
import com.xf.b.activity.BWuliu;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BRate;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BOneRateListener;
import com.xf.b.napi.listener.BOrderListener;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.TextMoney;

import java.util.ArrayList;

/**
 * Rows are built only from the shared list; the base ArrayAdapter's own storage is not used by any
 * method here.
 */
public class BMySailAda extends ArrayAdapter {

	// ///声明变量///////////////////////////////////////
	private BaseActivity mContext;

	/**
	 * Same list object the caller passed in, not a copy, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<BOrder> list = null;

	/**
	 * Holds the most recent cancel dialog so the positive-button handler can dismiss it through
	 * dissD before the network call starts.
	 */
	private IOSDialog eDialog;

	// ///声明变量///////////////////////////////////////

	public BMySailAda(BaseActivity context, ArrayList<BOrder> listTotal) {
		this.mContext = context;
		this.list = listTotal;
	}

	/**
	 * Standard view-holder pattern: findViewById runs only when a row is first inflated, and later
	 * recycled rows get their holder back from the view tag.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.b_item_mysail,
					null);
			holder = new ViewHolder();

			holder.llItem = (LinearLayout) view.findViewById(R.id.llItem);
			holder.tvMoneyNow = (TextMoney) view
					.findViewById(R.id.tvMoneyNow);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvPlace = (TextView) view.findViewById(R.id.tvPlace);
			holder.txWait = (TextView) view.findViewById(R.id.txWait);
			holder.tvState = (TextView) view.findViewById(R.id.tvState);
			holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);

			holder.btnCancel = (Button) view.findViewById(R.id.btnCancel);
			holder.btnWuliu = (Button) view.findViewById(R.id.btnWuliu);
			holder.btnRecive = (Button) view.findViewById(R.id.btnRecive);
			holder.btnPay = (Button) view.findViewById(R.id.btnPay);
			holder.btnPost = (Button) view.findViewById(R.id.btnPost);
			holder.btnRate = (Button) view.findViewById(R.id.btnRate);

			holder.btnBack = (Button) view.findViewById(R.id.btnBack);
			// Set once at inflation because the label never changes, so recycled rows keep it.
			holder.btnRate.setText("查看评价");

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Order matters only for readability; each step fetches list.get(position) itself, and all
		// three run on every bind because a recycled view still carries the previous row's data,
		// visibility and listeners.
		initOne(holder, position);

		initState(holder, position);

		initClick(holder, position);

		return view;
	}

	/**
	 * A null check guards the case where no cancel dialog has been built yet.
	 */
	private void dissD() {
		if (eDialog != null) {
			eDialog.dismiss();
		}
	}

	/**
	 * Listeners are replaced on every bind and capture this row's order and position, so a
	 * recycled view never acts on a stale order.
	 */
	private void initClick(ViewHolder holder, final int position) {

		final BOrder one = list.get(position);

		holder.btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCancel();
			}

			private void showCancel() {
				IOSDialog.Builder builder = new IOSDialog.Builder(mContext);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dissD();
								// Asks the server to cancel the order for the logged-in user; the
								// result arrives later through the listener.
								mContext.napi.cancelOrder(one.orderId,
										App.bUser.getUid(), true,
										new BOrderListener() {

											@Override
											public void onOrder(BOrder order) {
												mContext.showToast("卖家关闭交易成功");
												// Marks the local order cancelled (state 2) without
												// reloading; the redraw sends the row through
												// initState case 2, which hides every action button.
												one.orderState = 2;
												notifyDataSetChanged();
											}

											@Override
											public void onNot200(
													BResponse result) {
												super.onNot200(result);
												// On a non-200 reply, the server's State text is
												// shown as the toast.
												mContext.showToast(result.State);
											}

										});
							}
						});
				builder.setNegativeButton("取消", null);
				builder.setMessage("确定取消此次订单?如买家已支付,退款会返回到买家的聚交账户");
				eDialog = builder.create();
				eDialog.show();
			}

		});

		holder.llItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goOrderDetail(one);
			}

			private void goOrderDetail(BOrder one) {
				Intent it = new Intent(mContext, BOrderDetail.class);
				it.putExtra("order", one);
				it.putExtra("isFromSail", true);
				mContext.startActivity(it);
			}
		});

		holder.btnPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, BPost.class);
				it.putExtra("order", one);
				it.putExtra("position", position);
				it.putExtra("isFromSail", true);
				// Opened for a result with request code 256; the row position travels with the
				// order so the result can be matched to a row.
				mContext.startActivityForResult(it, 256);
			}
		});

		holder.btnWuliu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, BWuliu.class);
				it.putExtra("order", one);
				mContext.startActivity(it);
			}
		});

		holder.btnRate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goLookRate();
			}

			private void goLookRate() {
				// A loading dialog on the host activity is shown from onTimeArrived; onFailure and
				// onRate both dismiss it, and on success the fetched BRate is handed to BRateAct.
				mContext.napi.getRate(one.orderId, new BOneRateListener() {
					@Override
					public void onTimeArrived() {
						super.onTimeArrived();
						mContext.lDialog.show();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						mContext.lDialog.dismiss();
					}

					@Override
					public void onRate(BRate one) {
						goOneRate(one);
					}

					private void goOneRate(BRate one) {
						mContext.lDialog.dismiss();
						Intent it = new Intent(mContext, BRateAct.class);
						it.putExtra("rate", one);
						mContext.startActivity(it);
					}
				});

			}
		});

		holder.btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goTuiDetail();
			}

			private void goTuiDetail() {
				Intent it = new Intent(mContext, BTuiDetail.class);
				it.putExtra("order", one);
				it.putExtra("isFromSail", true);
				it.putExtra("isFromTui", true);
				mContext.startActivity(it);
			}
		});

	}

	/**
	 * Maps orderState to a status label and to which buttons are visible. For example, state 3
	 * shows btnCancel and btnPost and hides the rest, while state 4 shows only btnWuliu. Each
	 * handled case sets every button explicitly so recycled rows don't keep old visibility. btnPay
	 * and btnRecive are hidden in every handled case.
	 */
	private void initState(ViewHolder holder, int position) {

		BOrder one = list.get(position);
		switch (one.orderState) {
		case 1:
			holder.tvState.setText("等待买家付款");

			holder.btnPay.setVisibility(View.GONE);
			holder.btnRate.setVisibility(View.GONE);
			holder.btnRecive.setVisibility(View.GONE);
			holder.txWait.setVisibility(View.GONE);

			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnWuliu.setVisibility(View.GONE);
			holder.btnPost.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.GONE);
			break;
		case 2:
			holder.tvState.setText("交易已取消");

			holder.btnPay.setVisibility(View.GONE);
			holder.btnRate.setVisibility(View.GONE);
			holder.btnRecive.setVisibility(View.GONE);
			holder.txWait.setVisibility(View.GONE);

			holder.btnCancel.setVisibility(View.GONE);
			holder.btnWuliu.setVisibility(View.GONE);
			holder.btnPost.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.GONE);
			break;
		case 3:
			holder.tvState.setText("已付款");

			holder.btnPay.setVisibility(View.GONE);
			holder.btnRate.setVisibility(View.GONE);
			holder.btnRecive.setVisibility(View.GONE);
			holder.txWait.setVisibility(View.GONE);

			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnWuliu.setVisibility(View.GONE);
			holder.btnPost.setVisibility(View.VISIBLE);
			holder.btnBack.setVisibility(View.GONE);
			break;
		case 4:
			holder.tvState.setText("您已发货,等待买家收货");

			holder.btnPay.setVisibility(View.GONE);
			holder.btnRate.setVisibility(View.GONE);
			holder.btnRecive.setVisibility(View.GONE);
			holder.txWait.setVisibility(View.GONE);

			holder.btnCancel.setVisibility(View.GONE);
			holder.btnWuliu.setVisibility(View.VISIBLE);
			holder.btnPost.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.GONE);
			break;
		case 5:
			holder.tvState.setText("买家已确认收货");

			holder.btnPay.setVisibility(View.GONE);
			holder.btnRate.setVisibility(View.GONE);
			holder.btnRecive.setVisibility(View.GONE);
			holder.txWait.setVisibility(View.GONE);

			holder.btnCancel.setVisibility(View.GONE);
			holder.btnWuliu.setVisibility(View.GONE);
			holder.btnPost.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.GONE);
			break;
		case 6:
			// States 6 and 7 both expose btnBack, which opens BTuiDetail for the order.
			holder.tvState.setText("买家申请退单,请处理");

			holder.btnPay.setVisibility(View.GONE);
			holder.btnRate.setVisibility(View.GONE);
			holder.btnRecive.setVisibility(View.GONE);
			holder.txWait.setVisibility(View.GONE);

			holder.btnCancel.setVisibility(View.GONE);
			holder.btnWuliu.setVisibility(View.GONE);
			holder.btnPost.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.VISIBLE);
			break;
		case 7:
			holder.tvState.setText("退单处理完成");

			holder.btnPay.setVisibility(View.GONE);
			holder.btnRate.setVisibility(View.GONE);
			holder.btnRecive.setVisibility(View.GONE);
			holder.txWait.setVisibility(View.GONE);

			holder.btnCancel.setVisibility(View.GONE);
			holder.btnWuliu.setVisibility(View.GONE);
			holder.btnPost.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.VISIBLE);
			break;
		case 9:
			holder.btnPay.setVisibility(View.GONE);
			// In state 9, isExpress chooses between two labels and decides whether btnRate, the
			// only route to the rate screen, is shown.
			if (!one.isExpress) {
				holder.btnRate.setVisibility(View.GONE);
				holder.tvState.setText("买家已确认收货,交易完成");
			} else {
				holder.btnRate.setVisibility(View.VISIBLE);
				holder.tvState.setText("买家已确认收货,且已评价");
			}
			holder.btnRecive.setVisibility(View.GONE);
			holder.txWait.setVisibility(View.GONE);

			holder.btnCancel.setVisibility(View.GONE);
			holder.btnWuliu.setVisibility(View.GONE);
			holder.btnPost.setVisibility(View.GONE);
			holder.btnBack.setVisibility(View.GONE);

			break;
		}
	}

	/**
	 * 设置默认头像
	 * 
	 * @param imgHead
	 */
	protected void setDefaltHead(ImageView imgHead) {
		// Shows the bundled b_user_head drawable with corners rounded at radius 10; used when an
		// order has no usable image URL or cache key.
		Drawable d = mContext.getResources().getDrawable(R.drawable.b_user_head);
		imgHead.setImageBitmap(AbImageUtil.toRoundCorner(
				AbImageUtil.drawableToBitmap(d), 10));
	}

	/**
	 * Fills the row's static content. With an empty URL the default image is shown. Otherwise an
	 * AbImageDownloader is sized to the ImageView and given loading and error placeholders.
	 */
	private void initOne(ViewHolder holder, int position) {

		BOrder one = list.get(position);
		holder.tvMoneyNow.setMoney(one.money);

		String url = one.imgUrl;

		if (AbStrUtil.isEmpty(url)) {
			setDefaltHead(holder.imgPhoto);
		} else {
			AbImageDownloader down = new AbImageDownloader(mContext);
			down.setType(1);
			// Forces a measure pass so getMeasuredWidth and getMeasuredHeight hold real sizes for
			// the downloader even before the row is laid out.
			AbViewUtil.measureView(holder.imgPhoto);

			down.setWidth(holder.imgPhoto.getMeasuredWidth());
			down.setHeight(holder.imgPhoto.getMeasuredHeight());
			down.setLoadingImage(R.drawable.b_jj_findding);
			down.setErrorImage(R.drawable.b_jj_finderror);

			// The cache key comes from the URL's file name without its suffix; if that yields an
			// empty key, the default image is used instead of downloading.
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);

			if (AbStrUtil.isEmpty(keyCache)) {
				setDefaltHead(holder.imgPhoto);
			} else {
				down.display(holder.imgPhoto, url, keyCache);
			}
		}

		// String concatenation turns a null title or place into the text "null" rather than
		// throwing.
		holder.tvTitle.setText(one.title + "");
		holder.tvPlace.setText(one.place + "");

	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows empty instead of failing.
		return list == null ? 0 : list.size();
	}

	/**
	 * Caches the row's child views; one instance is stored as each inflated row's tag.
	 */
	static class ViewHolder {
		private LinearLayout llItem;
		private TextMoney tvMoneyNow;
		private TextView tvTitle;
		private TextView tvPlace;
		private TextView txWait;
		private TextView tvState;
		private ImageView imgPhoto;

		private Button btnCancel;
		private Button btnWuliu;
		private Button btnRecive;
		private Button btnPay;
		private Button btnRate;
		private Button btnPost;

		private Button btnBack;
	}

}
