/*
 * Binds a buyer's order list, one row per BOrder. getView fills each row in three passes: initOne
 * sets money, image, title and place; initState sets the status label and which action buttons
 * show; initClick attaches listeners. Listeners call the host's napi for cancel, payment checks,
 * receipt and rating lookups. On success they write the new orderState into the shared BOrder and
 * call notifyDataSetChanged, so initState redraws the row in its new layout. The fields eDialog
 * and iosInput are shared by all rows and hold the most recently created dialog so it can be
 * dismissed later.
 */
package com.xf.b.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sk.jujiao.R;
import com.xf.b.activity.BOrderDetail;
import com.xf.b.activity.BPayWay;
import com.xf.b.activity.BRateAct;
import com.xf.b.activity.BTuiDetail;
import com.xf.b.activity.BWuliu;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BRate;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BGoodsListener;
import com.xf.b.napi.listener.BOneRateListener;
import com.xf.b.napi.listener.BOrderListener;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.IOSInput;
import com.miratra.custom.TextMoney;

import java.util.ArrayList;

public class BMyBuyAda extends ArrayAdapter{
	private BaseActivity mContext;
	private ArrayList<BOrder> list = null;
	/**
	 * Keeps the caller's list reference; the listeners below change orderState on these same
	 * BOrder objects.
	 */
	public BMyBuyAda(BaseActivity mContext, ArrayList<BOrder> listTotal) {
		this.mContext = mContext;
		this.list = listTotal;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.b_item_mybuy, null);
			viewHolder = new ViewHolder();
			viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
			viewHolder.tvMoneyNow = (TextMoney) convertView.findViewById(R.id.tvMoneyNow);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
			viewHolder.txWait = (TextView) convertView.findViewById(R.id.txWait);
			viewHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);
			viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			viewHolder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
			viewHolder.btnWuliu = (Button) convertView.findViewById(R.id.btnWuliu);
			viewHolder.btnRecive = (Button) convertView.findViewById(R.id.btnRecive);
			viewHolder.btnPost = (Button) convertView.findViewById(R.id.btnPost);
			viewHolder.btnPay = (Button) convertView.findViewById(R.id.btnPay);
			viewHolder.btnRate = (Button) convertView.findViewById(R.id.btnRate);
			viewHolder.btnBack = (Button) convertView.findViewById(R.id.btnBack);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All three passes run on every bind, recycled or not, so each row's visibility and
		// listeners match its current position and order.
		initOne(viewHolder,position);
		initState(viewHolder, position);
		initClick(viewHolder, position);
		return convertView;
	}
	
	/**
	 * Only one confirmation dialog is tracked; opening a second one replaces the reference to the
	 * first.
	 */
	private IOSDialog eDialog;
	private void dissD() {
		if(eDialog!=null){
			eDialog.dismiss();
		}
	}
	private void initClick(final ViewHolder viewHolder, final int position) {
		// Captured by every listener below, so a click acts on the order bound when the row was
		// last drawn.
		final BOrder oneOrder = list.get(position);
		viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCancel();
			}
			private void showCancel() {
				IOSDialog.Builder builder = new IOSDialog.Builder(mContext);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed before the request is sent, so a failed cancel
					// leaves only a toast.
					dissD();
						mContext.napi.cancelOrder(oneOrder.orderId,App.bUser.getUid(),false,new BOrderListener(){
							@Override
							public void onOrder(BOrder order) {
								mContext.showToast("买家关闭交易成功");
								// Setting state 2 locally makes initState hide every action button
								// on redraw, without reloading the list.
								oneOrder.orderState = 2;
								notifyDataSetChanged();
							}
							@Override
							public void onNot200(BResponse result) {
								super.onNot200(result);
								// On a non-200 reply the server's State text is shown as the
								// message.
								mContext.showToast(result.State);
							}
						});
					}
				});
				builder.setNegativeButton("取消", null);
				builder.setMessage("确定取消此次订单?如已支付,退款会返回到您的聚交账户");
				eDialog = builder.create();
				eDialog.show();
			}
		});
		viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Payment goes through two server checks in order: the goods must report state 4,
				// then the order must still be in state 1. Only then does BPayWay open.
				doGetGoods(oneOrder.goodsId);
			}
			private void doGetGoods(int goodsId) {
				mContext.napi.getGoodsById(goodsId, new BGoodsListener(){
					@Override
					public void onGoods(BGoods one) {
						if(one==null){
							mContext.showToast("宝贝不存在或已经卖出了");
							return;
						}
						if(one.getState()==4){
							doGetOrder(oneOrder.orderId);
						}else{
							mContext.showToast("宝贝不存在或已经卖出了");
						}
						
					}
					private void doGetOrder(int orderId) {
						mContext.napi.getOrder(orderId, new BOrderListener(){
							@Override
							public void onOrder(BOrder order) {
								if(order.orderState == 1){
									goPay();
								}else{
									mContext.showToast("宝贝已经支付了");
								}
							}
							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								super.onFailure(statusCode, content, error);
								mContext.showToast("网络错误");
							}
						});
					}
					private void goPay() {
						Intent it = new Intent(mContext, BPayWay.class);
						it.putExtra("order", oneOrder);
						// Started for a result with request code 256, the same code used by the
						// rate screen, so the host's onActivityResult receives both.
						mContext.startActivityForResult(it,
								256);
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						mContext.showToast("宝贝不存在或已经卖出了");
					}
				});
			}
		});
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goOrderDetail(oneOrder);
			}
			private void goOrderDetail(BOrder one) {
				Intent it = new Intent(mContext,BOrderDetail.class);
				it.putExtra("order", one);
				// Orders in state 6 or 7 also send isFromTui; isFromSail is false for every row
				// here.
				if(oneOrder.orderState == 6||oneOrder.orderState == 7){
					it.putExtra("isFromTui", true);
				}
				it.putExtra("isFromSail", false);
				mContext.startActivity(it);
			}
		});
		viewHolder.btnWuliu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(mContext,BWuliu.class);
				it.putExtra("order", oneOrder);
				mContext.startActivity(it);
			}
		});
		viewHolder.btnRecive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPay();
			}

			// Set only after the dialog is built in showPay; both button callbacks read it to hide
			// the keyboard.
			private EditText etInput;
			private void showPay() {
				IOSInput.Builder builder = new IOSInput.Builder(mContext);
				builder.setTitle("请输入您的聚交密码");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d,int which) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
						// The typed password is MD5-hashed before it is sent. In this code the
						// input dialog is closed only on a 200 reply or by the cancel button.
						mContext.napi.recieved(oneOrder.orderId,App.bUser.getUid(),AbMd5.MD5(etInput.getText().toString()),new AbStringHttpResponseListener(){
							@Override
							public void on200(BResponse result) {
								super.on200(result);
								disIos();
								mContext.showToast("确认收货,卖家将收到您的付款额");
								// State 5 makes initState show the rate button on the next redraw.
								oneOrder.orderState = 5;
								notifyDataSetChanged();
							}
							@Override
							public void onNot200(BResponse result) {
								super.onNot200(result);
								mContext.showToast(result.State);
							}
						});
					};
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d,int which) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
						disIos();
					};
				});
				builder.setMessage("请输入您的聚交天下密码");
				iosInput = builder.create();
				// Read from the builder after create so it refers to the dialog's actual input
				// field.
				etInput = builder.getEt();
				iosInput.show();
			}
		});
		viewHolder.btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// State 9 fetches the existing rating and opens BRateAct just to show it. Any
				// other state opens BRateAct for a result with the row position, for writing a
				// rating.
				if(oneOrder.orderState==9){
					goLookRate();
				}else{
					Intent it = new Intent(mContext,BRateAct.class);
					it.putExtra("position", position);
					it.putExtra("order", oneOrder);
					mContext.startActivityForResult(it, 256);
				}
			}
			private void goLookRate() {
				mContext.napi.getRate(oneOrder.orderId, new BOneRateListener(){
					@Override
					public void onTimeArrived() {
						super.onTimeArrived();
						// The host's loading dialog is shown when the request starts; both the
						// failure and success paths dismiss it.
						mContext.lDialog.show();
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						mContext.lDialog.dismiss();
					}
					@Override
					public void onRate(BRate one) {
						goOneRate(one);
					}
					private void goOneRate(BRate one) {
						mContext.lDialog.dismiss();
						Intent it = new Intent(mContext,BRateAct.class);
						it.putExtra("rate", one);
						mContext.startActivity(it);
					}
				});
			}
		});
		viewHolder.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goTuiDetail();
			}
			private void goTuiDetail() {
				Intent it = new Intent(mContext,BTuiDetail.class);
				it.putExtra("order", oneOrder);
				mContext.startActivity(it);
			}
		});
	}
	protected void disIos() {
		if(iosInput!=null){
			iosInput.dismiss();
		}
	}

	private IOSInput iosInput;
	
	private void initState(ViewHolder viewHolder, int position) {
		final BOrder one = list.get(position);
		// btnPost is hidden before the switch because only cases 6 and 7 set it. Every case sets
		// the other buttons explicitly because recycled rows keep the previous order's visibility.
		// An orderState outside 1 to 7 and 9 leaves the label and buttons as the recycled view had
		// them.
		viewHolder.btnPost.setVisibility(View.GONE);
		switch(one.orderState){
			case 1:
				viewHolder.tvState.setText("等待付款");
				viewHolder.btnPay.setVisibility(View.VISIBLE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.VISIBLE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			case 2:
				viewHolder.tvState.setText("交易已取消");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			case 3:
				viewHolder.tvState.setText("已付款");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.VISIBLE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			case 4:
				viewHolder.tvState.setText("卖家已发货");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.VISIBLE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.VISIBLE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			case 5:
				viewHolder.tvState.setText("完成交易");
				viewHolder.btnPay.setVisibility(View.GONE);
				if(!one.isExpress){
					viewHolder.btnRate.setVisibility(View.GONE);
				}else{
					viewHolder.btnRate.setVisibility(View.VISIBLE);
					viewHolder.btnRate.setText("评价订单");
				}
				viewHolder.btnRate.setVisibility(View.VISIBLE);
				viewHolder.btnRate.setText("评价订单");
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			case 6:
				viewHolder.tvState.setText("已申请退单,等待处理");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.VISIBLE);
				break;
			case 7:
				viewHolder.tvState.setText("退单处理完成");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.VISIBLE);
				break;
			case 9:
				viewHolder.tvState.setText("完成交易,已评价卖家");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.VISIBLE);
				viewHolder.btnRate.setText("查看评价");
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
		}
	}


	/**
	 * Falls back to the b_user_head drawable, converted to a bitmap with corners rounded at radius
	 * 10.
	 */
	protected void setDefaltHead(ImageView imgHead){
		Drawable drawable =  mContext.getResources() .getDrawable(R.drawable.b_user_head) ;
		imgHead.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(drawable), 10));
	}

	private void initOne(ViewHolder viewHolder, int position) {
		final BOrder one =  list.get(position);
		viewHolder.tvMoneyNow.setMoney(one.money);
		String url = one.imgUrl;
		if(AbStrUtil.isEmpty(url)){
			setDefaltHead(viewHolder.imgPhoto);
		}else{
			AbImageDownloader down = new AbImageDownloader(mContext);
			down.setType(1);
			// The view is measured first so the downloader gets a size even when the row has not
			// been laid out yet.
			AbViewUtil.measureView(viewHolder.imgPhoto);
			down.setWidth(viewHolder.imgPhoto.getMeasuredWidth());
			down.setHeight(viewHolder.imgPhoto.getMeasuredHeight());
			down.setLoadingImage(R.drawable.b_jj_findding);
			down.setErrorImage(R.drawable.b_jj_finderror);
			// The cache key is the URL's file name without its suffix; for example ".../a1.jpg"
			// gives "a1". An empty key uses the default image instead of downloading.
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
			if(AbStrUtil.isEmpty(keyCache)){
				setDefaltHead(viewHolder.imgPhoto);
			}else{
				down.display(viewHolder.imgPhoto, url, keyCache);
			}
		}
		// Concatenating with "" makes a null title or place display as the text "null" instead of
		// throwing.
		viewHolder.tvTitle.setText(one.title+"");
		viewHolder.tvPlace.setText(one.place+"");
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
		return list==null?0:list.size();
	}
	static class ViewHolder {
		private TextView tvTitle,tvPlace,txWait;
		public TextView tvState;
		private TextMoney tvMoneyNow;
		private ImageView imgPhoto;
		private Button btnCancel,btnWuliu,btnRecive,btnPost,btnPay,btnRate,btnBack;
		private LinearLayout llItem;
	}
	
}
