/*
 * Shows one order's details and the actions allowed on it. initWidget reads the order and two
 * flags from the intent, then fetches a fresh copy of the order by id, and only on that reply does
 * updateUi inflate the layout, bind every view, fill the fields and set which bottom buttons show
 * from orderState and the flags. doGetUser loads the other party of the order for the name, avatar
 * and chat. The bottom buttons start a refund check, a password-confirmed receipt, a delay of the
 * auto time, or the logistics screen. After a confirmed receipt, updateUi runs again on the
 * locally changed order.
 */
package com.xf.b.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BBack;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.global.FileConfig;
import com.xf.b.napi.listener.BBackListener;
import com.xf.b.napi.listener.BOrderListener;
import com.xf.b.napi.listener.BUserListener;
import com.miratra.custom.IOSInput;
import com.miratra.custom.TextMoney;
import com.miratra.custom.TextOldMoney;

public class BOrderDetail extends NewBaseAct {

	private LinearLayout llBack;
	private LinearLayout llDelay;
	private LinearLayout llPost;
	private LinearLayout llRecive;
	private TextView tvAutoTime;
	private ImageView imgChat;
	private ImageView imgPhoto;
	private ImageView imgHead;
	private RelativeLayout rlGoods;
	private RelativeLayout rlBottom;
	private TextView tvOrderTime;
	private TextView tvOrderNum;
	private TextView tvUserName;
	private TextView tvNote;
	private TextView tvTitle;
	private TextView tvPlace;
	private TextMoney tvMoneyNow;
	private TextOldMoney tvMoneyOld;
	private TextView tvRecivedTime;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvWhere;

	private BOrder order;
	private LinearLayout llAuto;
	private LinearLayout llRec;
	/**
	 * When true, doGetUser loads order.userId instead of sailUserId, llBack is hidden, and
	 * updateBottom takes its first branch.
	 */
	private boolean isFromSail = false;
	/**
	 * Read only by updateBottomTui.
	 */
	private boolean isFromTui = false;

	private IOSInput iosInput;
	private EditText etInput;

	/**
	 * Stays null until doGetUser's reply has a user, and goChat does nothing while it is null.
	 */
	private BUser otherUser;

	@Override
	public void initWidget() {
		super.initWidget();
		try {
			// A failed read is swallowed, so the flags keep their false defaults.
			order = (BOrder) getIntent().getExtras().get("order");
			isFromSail = getIntent().getBooleanExtra("isFromSail", false);
			isFromTui = getIntent().getBooleanExtra("isFromTui", false);
		} catch (Exception e) {
		}
		// No layout is set before this reply, because updateUi builds the whole screen from the
		// fetched order.
		napi.getOrder(order.orderId, new BOrderListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onOrder(BOrder newOrder) {
				lDialog.dismiss();
				order = newOrder;
				updateUi();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				lDialog.dismiss();
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
		});
	}

	protected void updateUi() {
		// Each call inflates the layout again, so every view field is replaced and its listener
		// set again; this is why updateUi can be called a second time after a receipt.
		setAbContentView(R.layout.b_act_orderdetail);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		if (isFromSail) {
			llBack.setVisibility(View.GONE);
		}
		llDelay = (LinearLayout) findViewById(R.id.llDelay);
		llDelay.setOnClickListener(this);
		llPost = (LinearLayout) findViewById(R.id.llPost);
		llPost.setOnClickListener(this);
		llRecive = (LinearLayout) findViewById(R.id.llRecive);
		llRecive.setOnClickListener(this);
		imgChat = (ImageView) findViewById(R.id.imgChat);
		imgChat.setOnClickListener(this);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		rlGoods = (RelativeLayout) findViewById(R.id.rlGoods);
		rlGoods.setOnClickListener(this);
		rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		tvAutoTime = (TextView) findViewById(R.id.tvAutoTime);
		tvRecivedTime = (TextView) findViewById(R.id.tvRecivedTime);
		tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvNote = (TextView) findViewById(R.id.tvNote);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvPlace = (TextView) findViewById(R.id.tvPlace);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvWhere = (TextView) findViewById(R.id.tvWhere);
		tvMoneyNow = (TextMoney) findViewById(R.id.tvMoneyNow);
		tvMoneyOld = (TextOldMoney) findViewById(R.id.tvMoneyOld);
		llAuto = (LinearLayout) findViewById(R.id.llAuto);
		llRec = (LinearLayout) findViewById(R.id.llRec);

		// updateBottomTui runs second so it can undo updateBottom for state 6: with isFromTui,
		// updateBottom hides rlBottom, then updateBottomTui shows it again with only llPost.
		updateBottom();
		updateBottomTui();

		updateOne();
		doGetUser();

		// Picks which time row shows: state 5 or more shows the received time, state 4 shows the
		// auto time, and any other state, such as 3, hides both.
		if (order.orderState >=5) {
			llAuto.setVisibility(View.GONE);
			llRec.setVisibility(View.VISIBLE);
		} else {
			llRec.setVisibility(View.GONE);
			if(order.orderState==4){
				llAuto.setVisibility(View.VISIBLE);
			}
			else{
				llAuto.setVisibility(View.GONE);
			}
		}
	}

	private void updateBottomTui() {
		if (isFromTui) {
			if (order.orderState == 6) {
				rlBottom.setVisibility(View.VISIBLE);
				llBack.setVisibility(View.GONE);
				llDelay.setVisibility(View.GONE);
				llRecive.setVisibility(View.GONE);
				llPost.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateBottom() {
		// Example results: at state 6 or more the bar is hidden. On the isFromSail side, state 4
		// keeps llPost and llDelay, state 5 keeps only llPost, and other states hide the bar. On
		// the other side, states 1 and 2 hide the bar, state 3 keeps only llBack, state 4 keeps
		// all four buttons, and state 5 keeps only llPost.
		if (order.orderState >= 6) {
			rlBottom.setVisibility(View.GONE);
		} else {
			if (isFromSail) {
				if (order.orderState == 2) {
					rlBottom.setVisibility(View.GONE);
				} else if (order.orderState == 4) {
					llBack.setVisibility(View.GONE);
					llRecive.setVisibility(View.GONE);
				} else if (order.orderState == 5) {
					llBack.setVisibility(View.GONE);
					llDelay.setVisibility(View.GONE);
					llRecive.setVisibility(View.GONE);
				} else {
					rlBottom.setVisibility(View.GONE);
				}
			} else {
				if (order.orderState == 1 || order.orderState == 2) {
					rlBottom.setVisibility(View.GONE);
				}
				if (order.orderState == 3) {
					llPost.setVisibility(View.GONE);
					llDelay.setVisibility(View.GONE);
					llRecive.setVisibility(View.GONE);
				}
				if (order.orderState == 5 || order.orderState == 9) {
					llBack.setVisibility(View.GONE);
					llDelay.setVisibility(View.GONE);
					llRecive.setVisibility(View.GONE);
				}
			}
		}
	}

	protected void doGetUser() {
		// sailUserId is the default party; isFromSail swaps in the order's userId.
		int uid = order.sailUserId;
		if (isFromSail) {
			uid = order.userId;
		}
		napi.getBUser(uid, new BUserListener() {

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}

			@Override
			public void onUser(BUser bUser) {
				if (bUser != null) {
					otherUser = bUser;
					// A nickname from the current user's care list wins over the other user's own
					// username.
					BCarePersons.CarePerson carePerson = App.bUser.getCarePerson(bUser.getUid());
					if (carePerson != null) {
						tvUserName.setText(carePerson.nickname);
					} else {
						tvUserName.setText(bUser.getUsername());
					}
					String url = bUser.getHeadUrl();
					if (!AbStrUtil.isEmpty(url)) {
						// The file name of the URL without its suffix is the cache key; an empty
						// key skips the download.
						String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
						if (!AbStrUtil.isEmpty(keyCache)) {
							AbImageDownloader down = new AbImageDownloader(BOrderDetail.this);
							down.setType(1);
							// imgHead is measured first so that its measured width and height can
							// be passed to the downloader.
							AbViewUtil.measureView(imgHead);
							down.setWidth(imgHead.getMeasuredWidth()); // 设置图片宽
							down.setHeight(imgHead.getMeasuredHeight());// 设置图片高
							down.display(imgHead, url, keyCache, true);
						}
					}
				} else {
					// A null user, like onUserNone, ends this screen.
					showToast("卖家用户不存在");
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}

			@Override
			public void onUserNone() {
				showToast("卖家用户不存在");
				finish();
			}
		});
	}

	private void updateOne() {
		// Appending "" turns each value into text; a null object would show as "null".
		tvOrderNum.setText(order.orderNum + "");
		tvOrderTime.setText(order.orderTime + "");
		tvAutoTime.setText(order.autoTime + "");
		tvRecivedTime.setText(order.receivedTime + "");

		tvName.setText(order.name);
		tvWhere.setText(order.address);
		tvPhone.setText(order.phone);
		tvNote.setText(order.noteMessage);

		tvMoneyNow.setMoney(order.money);
		tvMoneyOld.setMoney(order.oldMoney);
		tvTitle.setText(order.title);
		tvPlace.setText(order.place);

		// Image errors are caught and printed, so the text fields set above stay filled.
		try {
			String url = order.imgUrl;
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
			// 创建AbImageDownloader对象
			AbImageDownloader down = new AbImageDownloader(this);
			// 设置图片固定宽高
			down.setWidth(imgPhoto.getMeasuredWidth());
			down.setHeight(imgPhoto.getMeasuredHeight());
			// 加载中及加载失败的图片
			down.setLoadingImage(R.drawable.b_jj_findding);
			down.setErrorImage(R.drawable.b_jj_finderror);
			down.display(imgPhoto, url, keyCache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("订单详情");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Views are matched by identity against the fields bound in updateUi.
		if (v == imgChat) {
			goChat();
		} else if (v == rlGoods) {
			goDetail();
		} else if (v == llPost) {
			goWuliu();
		} else if (v == llDelay) {
			doDelay();
		} else if (v == llBack) {
			checkStateForTui();
		} else if (v == llRecive) {
			showPay();
		}
	}

	private void checkStateForTui() {
		// The order is fetched again so the decision uses the server's state, not the cached copy.
		// Cases: state 4 with isExpress false shows a refusal; state 3 or 4 otherwise goes to
		// goTui, whose reply dismisses the loading dialog; any other state shows a refusal.
		napi.getOrder(order.orderId, new BOrderListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onOrder(BOrder bOrder) {
				if (bOrder.orderState == 4 && !bOrder.isExpress) {
					lDialog.dismiss();
					showIOSDialog("该订单没有通过物流发货,不能申请退款");
				} else if (bOrder.orderState == 3 || bOrder.orderState == 4) {
					goTui(bOrder);
				} else {
					showIOSDialog("该订单状态不能申请退款");
				}
			}
		});
	}

	private void showPay() {
		IOSInput.Builder builder = new IOSInput.Builder(this);
		builder.setTitle("请输入您的聚交密码");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the request is sent.
				imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0); 
				// The typed password goes as its AbMd5.MD5 hash, together with the order id and
				// the current user's uid.
				napi.recieved(order.orderId, App.bUser.getUid(), AbMd5.MD5(etInput.getText().toString()),
						new AbStringHttpResponseListener() {
							@Override
							public void on200(BResponse result) {
								super.on200(result);
								disIos();
								showToast("确认收货,卖家将收到您的付款额");
								// The local order is set to state 5 and the screen is rebuilt
								// without fetching the order again.
								order.orderState = 5;
								updateUi();
							}

							@Override
							public void onNot200(BResponse result) {
								super.onNot200(result);
								showToast(result.State);
							}
						});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0); 
				disIos();
			}
		});
		builder.setMessage("请输入您的聚交天下密码");
		iosInput = builder.create();
		// etInput is taken from the builder after create, and both button listeners read it at
		// click time.
		etInput = builder.getEt();
		iosInput.show();
	}

	protected void disIos() {
		if (iosInput != null)
			iosInput.dismiss();
	}

	private void goTui(final BOrder bOrder) {
		// A non-null BBack means a refund request already exists for this order; otherwise BTuiHuo
		// opens with the order from the refund check.
		napi.getBack(order.orderId, new BBackListener() {
			@Override
			public void onBack(BBack back) {
				lDialog.dismiss();
				if (back != null) {
					showIOSDialog("已经申请过了");
				} else {
					Intent intent = new Intent(BOrderDetail.this, BTuiHuo.class);
					intent.putExtra("order", bOrder);
					startActivity(intent);
				}

			}
		});
	}

	private void doDelay() {
		napi.delay(order.orderId, new AbStringHttpResponseListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}

			@Override
			public void on200(BResponse result) {
				super.on200(result);
				showToast("延迟收货时间成功");
				// After a delay succeeds, the order is fetched again and only the auto time text
				// is refreshed, not the whole screen.
				napi.getOrder(order.orderId, new BOrderListener() {
					@Override
					public void onOrder(BOrder newOrder) {
						order = newOrder;
						tvAutoTime.setText(newOrder.autoTime);
					}
				});
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}
		});
	}

	private void goWuliu() {
		Intent intent = new Intent(this, BWuliu.class);
		intent.putExtra("order", order);
		startActivity(intent);
	}

	private void goDetail() {
		Intent intent = new Intent(this, BGoodsDetail.class);
		intent.putExtra("gid", order.goodsId);
		intent.putExtra("isFromQuan", false);
		startActivity(intent);
	}

	private void goChat() {
		if (otherUser != null) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userHead", FileConfig.isStartWith(otherUser.getHeadUrl()));
			intent.putExtra("myHead", FileConfig.isStartWith(App.bUser.getHeadUrl()));
			// The chat title is the text of tvName, which updateOne filled with order.name.
			String title = tvName.getText().toString();
			intent.putExtra("userTitle", title);
			intent.putExtra("userId", otherUser.getHuanxinUsername());
			startActivity(intent);
		}
	}

}
