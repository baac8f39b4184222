package com.xf.b.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbDateUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.sliding.AbSlidingPlayView;
import com.sk.jujiao.R;
import com.xf.b.activity.personpub.BPersonIndex;
import com.xf.b.adapter.BNoteAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BAdressItem;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BNoteList;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;
import com.xf.b.entity.json.BaddressList;
import com.xf.b.global.App;
import com.xf.b.global.FileConfig;
import com.xf.b.napi.listener.BAddressListListener;
import com.xf.b.napi.listener.BGoodsListener;
import com.xf.b.napi.listener.BNotesListener;
import com.xf.b.napi.listener.BUserListener;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.ScrollListView;
import com.miratra.custom.TextMoney;
import com.miratra.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

public class BGoodsDetail extends NewBaseAct implements
		AbSlidingPlayView.AbOnItemClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Result code set by back() when the activity was started for a result.
	 */
	public static final int RES_DETAIL = 100;
	private LinearLayout btnRight;
	/** 是否是从记录里面调用的 */
	private boolean isActivityResult = false;
	private RelativeLayout rlOpera;
	/** 是否是从圈子里面来的 */
	private boolean isFromQuan = false;
	/**
	 * Set when a collection removal succeeds and cleared when it is collected again. back()
	 * reports gid to the caller only while it is true.
	 */
	private boolean isRemove = false;

	private ImageButton btnShare;
	private ImageButton btnCol;
	private ImageButton btnCare;
	private ImageView imgHead;
	private LinearLayout llImg;
	private TextView tvNone;
	private TextMoney tvMoneyNow;
	private TextMoney tvMoneyOld;
	private TextView tvNeirong;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvPlace;
	private ScrollListView lvNotes;
	private ScrollView slTop;
	private LinearLayout llNote;
	private LinearLayout llMsg;
	private LinearLayout llBuy;
	private TextView tvNoPayStr;

	private Button btnSend;
	private ClearEditText etInput;
	private LinearLayout llInput;
	private LinearLayout llBottom;
	private BNoteAda noteAda;
	private IOSDialog dialogD;

	private BUser seller;

	private BGoods goods;

	private AbSlidingPlayView mSlidingPlayView = null;
	/** 图片url */
	private String[] urls = {
			"http://www0.autoimg.cn/zx/newspic/2015/11/3/400x300_0_2015110309002068955.jpg",
			"http://www1.autoimg.cn/zx/newspic/2015/11/3/620x0_0_2015110308550181402.jpg",
			"http://zebra-files.oss-cn-qingdao.aliyuncs.com/i/appearance5.jpg",
			"http://zebra-files.oss-cn-qingdao.aliyuncs.com/i/home1.jpg",
			"http://zebra-files.oss-cn-qingdao.aliyuncs.com/i/function1.jpg",
			"http://zebra-files.oss-cn-qingdao.aliyuncs.com/i/function3.jpg",
			"http://zebra-files.oss-cn-qingdao.aliyuncs.com/i/appearance6.jpg",
			"http://image.tianjimedia.com/uploadImages/2015/287/59/REDY601DT8TC_680x500.jpg" };

	/** 宝贝id */
	private int gid = 0;
	/** 是否收藏 */
	private boolean isCollect = false;
	/** 是否已关注卖家 */
	private boolean isCare = false;
	/** 界面是否已滚动到顶部 */
	private boolean isScoll;
	/** 卖家用户id */
	private int sailUserId = 0;
	/**
	 * -1 means no reply target is chosen. doSendNote then falls back to the seller, and a
	 * successful send resets it to -1.
	 */
	private int tempSendToUid = -1;

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_goodsdetail);
		gid = getIntent().getIntExtra("gid", 0);
		isActivityResult = getIntent().getBooleanExtra("isActivityResult",
				false);
		isFromQuan = getIntent().getBooleanExtra("isFromQuan", false);
		if (gid == 0) {
			showToast("不存在的宝贝");
			finish();
		} else {
			rlOpera = (RelativeLayout) findViewById(R.id.rlOpera);
			llImg = (LinearLayout) findViewById(R.id.llImg);
			tvNone = (TextView) findViewById(R.id.tvNone);
			lvNotes = (ScrollListView) findViewById(R.id.lvNotes);
			lvNotes.setEmptyView(tvNone);
			slTop = (ScrollView) findViewById(R.id.slTop);

			imgHead = (ImageView) findViewById(R.id.imgHead);
			imgHead.setOnClickListener(this);

			mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);

			tvMoneyNow = (TextMoney) findViewById(R.id.tvMoneyNow);
			tvMoneyOld = (TextMoney) findViewById(R.id.tvMoneyOld);

			tvNoPayStr = (TextView) findViewById(R.id.tvNoPayStr);
			tvName = (TextView) findViewById(R.id.tvName);
			tvNeirong = (TextView) findViewById(R.id.tvNeirong);
			tvTime = (TextView) findViewById(R.id.tvTime);
			tvPlace = (TextView) findViewById(R.id.tvPlace);
			btnShare = (ImageButton) findViewById(R.id.btnShare);
			btnShare.setOnClickListener(this);
			btnCol = (ImageButton) findViewById(R.id.btnCol);
			btnCol.setOnClickListener(this);
			btnCare = (ImageButton) findViewById(R.id.btnCare);
			btnCare.setOnClickListener(this);

			btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setOnClickListener(this);
			etInput = (ClearEditText) findViewById(R.id.etInput);
			etInput.addTextChangedListener(mTextWatcher);
			llBottom = (LinearLayout) findViewById(R.id.llBottom);

			llInput = (LinearLayout) findViewById(R.id.llInput);
			// hideInput uses llBottom, llInput and etInput, so they must be looked up before this
			// call.
			hideInput();
			llNote = (LinearLayout) findViewById(R.id.llNote);
			llNote.setOnClickListener(this);
			llMsg = (LinearLayout) findViewById(R.id.llMsg);
			llMsg.setOnClickListener(this);

			llBuy = (LinearLayout) findViewById(R.id.llBuy);
			llBuy.setOnClickListener(this);

			initCollect();
			doGetGoodsById();
		}
	}

	/**
	 * 询问详情
	 */
	private void doGetDetail() {
		napi.getGoodsById(gid, new BGoodsListener() {
			@Override
			public void onGoods(BGoods one) {
				goods.setClass1Id(one.getClass1Id());
				goods.setClass1Name(one.getClass1Name());
				goods.setClass2Id(one.getClass2Id());
				goods.setClass2Name(one.getClass2Name());
				goods.setQuanId(one.getQuanId());
				goods.setQuanName(one.getQuanName());
				goods.setBrandId(one.getBrandId());
				goods.setBrandName(one.getBrandName());
				goods.setAreaId(one.getAreaId());
				updateView();
				initImg();
				initCare();
				doGetUser();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
				back();
			}

		});

	}

	private void hideInput() {
		llBottom.setVisibility(View.VISIBLE);
		llInput.setVisibility(View.GONE);
		etInput.requestFocus();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
	}

	private void showInput() {
		llBottom.setVisibility(View.GONE);
		llInput.setVisibility(View.VISIBLE);
		etInput.requestFocus();
		// 显示软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Without a logged-in user the icon and isCollect keep their current values.
	 */
	private void initCollect() {
		if (App.bUser != null) {
			if (App.bUser.isCollect(gid)) {
				btnCol.setImageResource(R.drawable.b_goods_like_p);
				isCollect = true;
			} else {
				btnCol.setImageResource(R.drawable.b_goods_like_n);
				isCollect = false;
			}
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// The actions below use App.bUser, so each runs only when showLogin() returns false.
		if (v == btnCol) {
			if (!showLogin()) {
				if (isCollect) {
					doDeleteCollectGoods();
				} else {
					doCollectGoods();
				}
			}
		} else if (v == btnCare) {
			if (!showLogin()) {
				if (isCare) {
					doDeleteCare();
				} else {
					doCare();
				}
			}
		} else if (v == llBuy) {
			if (!showLogin()) {
				if (seller != null) {
					// Buying one's own goods is refused, and nothing happens while the seller is
					// not yet loaded.
					if (seller.getUid() == App.bUser.getUid()) {
						showToast("不需要购买自己发布的宝贝");
					} else {
						napi.getAddress(App.bUser.getUid(),
								new BAddressListListener() {
									// Stays null when no default address exists, and goBuy then
									// receives null.
									private BAdressItem ad;

									public void onAdds(
											BaddressList baddressList) {
										if (baddressList != null
												&& baddressList.listaddress != null) {
											int l = baddressList.listaddress
													.size();
											for (int i = 0; i < l; i++) {
												if (baddressList.listaddress
														.get(i).isDefault) {
													ad = baddressList.listaddress
															.get(i);
													break;
												}
											}
										}
									}

									// Purchase opens here, after the address request finishes,
									// with whatever ad holds at that point.
									@Override
									public void onFinish() {
										super.onFinish();
										lDialog.dismiss();
										goBuy(ad);
									}

									public void onTimeArrived() {
										super.onTimeArrived();
										lDialog.show();
									}
								});
					}
				}
			}
		} else if (v == llMsg) {
			if (!showLogin()) {
				if (seller == null) {
					showIOSDialog("用户不存在或网络错误");
				} else {
					if (seller.getUid() == App.bUser.getUid()) {
						showToast("不需要给自己发消息");
					} else {
						// The chat is addressed by the seller's messaging username and carries the
						// goods and both avatar URLs.
						Intent it = new Intent(this, ChatActivity.class);
						it.putExtra("userHead", FileConfig.isStartWith(seller
								.getHeadUrl()));
						it.putExtra("myHead", FileConfig.isStartWith(App.bUser
								.getHeadUrl()));
						String title = tvName.getText().toString();
						it.putExtra("userTitle", title);
						it.putExtra("userId", seller.getHuanxinUsername());
						it.putExtra("goods", goods);
						startActivity(it);
					}
				}
			}
		} else if (v == llNote) {
			showInputNote(0);
		} else if (v == btnSend) {
			if (!showLogin()) {
				// The button doubles as cancel: with empty input it only closes the input bar.
				if (etInput.getText().length() > 0) {
					hideInput();
					doSendNote();
				} else {
					hideInput();
				}
			}
		} else if (v == imgHead) {
			if (!showLogin()) {
				// Opens the seller page only when goods and seller are both loaded. The locally
				// saved nickname is carried over when one is set.
				if (sailUserId > 0 && seller != null && goods != null) {
					Intent it = new Intent(this, BPersonIndex.class);
					BCarePersons.CarePerson carePerson = new BCarePersons.CarePerson();
					carePerson.username = seller.getRealName();
					carePerson.userId = seller.getUid();
					carePerson.headUrl = seller.getHeadUrl();
					if (App.bUser != null) {
						BCarePersons.CarePerson caT = App.bUser.getCarePerson(seller
								.getUid());
						if (caT != null
								&& !AbStrUtil.isEmpty(caT.nickname)) {
							carePerson.nickname = caT.nickname;
						}
					}
					it.putExtra("carePerson", carePerson);
					startActivity(it);
				}
			}
		} else if (v == btnShare || v == btnRight) {
			// There is nothing to share until the goods has loaded.
			if (goods != null) {
				share();
			}
		}
	}

	/**
	 * A toUserId of 0 means a note to the seller, which is refused for the seller's own goods, and
	 * clears any earlier reply target. A nonzero id sets the reply target.
	 */
	public void showInputNote(int toUserId) {
		if (!showLogin()) {
			if (toUserId != 0) {
				tempSendToUid = toUserId;
			} else {
				tempSendToUid = -1;
				if (sailUserId == App.bUser.getUid()) {
					showToast("不需要给自己发送留言");
					return;
				}
			}
			showInput();
		}
	}

	private void doSendNote() {
		String text = etInput.getText().toString();
		if (AbStrUtil.isEmpty(text)) {
			showToast("请输入内容");
		} else if (!AbStrUtil.isPassfuhao(text)) {
			showToast("输入了非法内容");
		} else {
			if (tempSendToUid == -1) {
				tempSendToUid = sailUserId;
			}
			napi.sendNote(App.bUser.getUid(),
					tempSendToUid, gid, text, new AbStringHttpResponseListener(
							400L) {
						public void onTimeArrived() {
							super.onTimeArrived();
							lDialog.show();
						}

						@Override
						public void on200(BResponse result) {
							super.on200(result);
							etInput.setText("");
							tempSendToUid = -1;
							hideInput();
							doGetNote();
						}

						public void onNot200(BResponse result) {
							super.onNot200(result);
							showToast(result.State);
						}

						public void onFailure(int statusCode, String content,
								Throwable error) {
							super.onFailure(statusCode, content, error);
							showToast("网络错误");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							lDialog.dismiss();
						}

					});
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// count is the number of characters inserted by this edit. A deletion therefore
			// switches the button to cancel even while text remains.
			if (count > 0) {
				btnSend.setText("发送");
			} else {
				btnSend.setText("取消");
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// 文字
		intent.setType("text/plain");
		// 标题
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// 内容
		String share = "聚交天下App\n" + goods.getTitle()
				+ "\nhttp://t.cn/RqGOsiz";
		intent.putExtra(Intent.EXTRA_TEXT, share);
		// Lets the chooser start from this context as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	private void showLoading() {
		// Not cancelable, so the user cannot dismiss it while the request runs.
		lDialog.setCancelable(false);
		lDialog.show();
	}

	private void disLoading() {
		lDialog.dismiss();
	}

	private void doDeleteCollectGoods() {
		if (gid != 0) {
			napi.deleteCollectGoods(App.bUser.getUid(), gid,
					new AbStringHttpResponseListener() {
						public void onTimeArrived() {
							super.onTimeArrived();
							showLoading();
						}

						@Override
						public void on200(BResponse result) {
							super.on200(result);
							showToast("移除收藏");
							btnCol.setImageResource(R.drawable.b_goods_like_n);
							isCollect = false;
							isRemove = true;
							// Keeps the shared user's collection in step, so initCollect shows the
							// same state on later resumes.
							App.bUser.removeCollect(gid);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							disLoading();
						}

					});
		}
	}

	private void doCollectGoods() {
		if (gid != 0) {
			// The seller cannot collect their own goods.
			if (sailUserId == App.bUser.getUid()) {
				showToast("不需要收藏自己的发布");
			} else {
				napi.collectGoods(App.bUser.getUid(), gid,
						new AbStringHttpResponseListener() {
							public void onTimeArrived() {
								super.onTimeArrived();
								showLoading();
							}

							@Override
							public void on200(BResponse result) {
								super.on200(result);
								showToast("添加到收藏");
								btnCol.setImageResource(R.drawable.b_goods_like_p);
								isCollect = true;
								isRemove = false;
								App.bUser.addCollect(gid);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								disLoading();
							}

						});
			}
		}

	}

	protected void updateView() {
		String text = "";
		try {
			if (!isFromQuan) {
				// Shows the first two comma-separated parts joined by a space, so "A,B,C" becomes
				// "A B". With fewer than two parts the exception is caught and the place stays
				// empty.
				String[] str = goods.getPlace().split(",");
				text = str[0] + " " + str[1];
			} else {
				// Coming from a circle, the circle name passed in the intent replaces the place.
				text = getIntent().getStringExtra("quanName");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvPlace.setText(text);
		tvTime.setText(AbDateUtil.getRelativeBefore(goods.getCreateTime()));
		tvMoneyNow.setMoney(goods.getMoney());
		tvMoneyOld.setMoney(goods.getOldMoney());
		String neirong = goods.getTitle() + "\n" + goods.getDes();
		tvNeirong.setText(neirong);
		// The no-pay text is shown only for no-pay goods opened from a circle. An empty custom
		// text falls back to the default phrase.
		if (goods.isNoPay() && isFromQuan) {
			if (AbStrUtil.isEmpty(goods.getNoPayStr())) {
				tvNoPayStr.setText("只谈感情不谈钱");
			} else {
				tvNoPayStr.setText(goods.getNoPayStr());
			}
		} else {
			tvNoPayStr.setVisibility(View.GONE);
		}
	}

	/** 更新发布者视图 */
	protected void updateSailer(BUser user) {

		if (App.bUser != null) {
			// A nickname saved in the user's care list is shown in place of the seller's username.
			BCarePersons.CarePerson ca = App.bUser.getCarePerson(user.getUid());
			if (ca != null && !AbStrUtil.isEmpty(ca.nickname)) {
				tvName.setText(ca.nickname);
			} else {
				tvName.setText(user.getUsername());
			}
		} else {
			tvName.setText(user.getUsername());
		}
		/** 头像地址 */
		String url = user.getHeadUrl();
		if (AbStrUtil.isEmpty(url)) {
			L.e("头像地址不对");
		} else {
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
			if (!AbStrUtil.isEmpty(keyCache)) {
				AbImageDownloader down = new AbImageDownloader(this);
				down.setType(1);
				// The view is measured first, so the downloader gets the actual avatar size.
				AbViewUtil.measureView(imgHead);
				down.setWidth(imgHead.getMeasuredWidth());
				down.setHeight(imgHead.getMeasuredHeight());
				down.display(imgHead, url, keyCache, true);
			}
		}
	}

	/**
	 * 获取详情
	 */
	private void doGetGoodsById() {
		napi.getGoodsById(gid, new BGoodsListener() {
			@Override
			public void onGoods(BGoods one) {
				if (one == null) {
					showToast("不存在的宝贝");
					finish();
				} else {
					goods = one;
					sailUserId = one.getUserId();
					// Any state other than 1 hides the operation bar, so buy, message and note are
					// unavailable.
					if (one.getState() != 1) {
						hideBottom();
					}
					// Details are fetched only after goods and sailUserId are set here.
					doGetDetail();
				}
			}

			private void hideBottom() {
				rlOpera.setVisibility(View.GONE);
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("宝贝不存在或已卖出");
				finish();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}

			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}
		});
	}

	/** 删除物品 */
	protected void showDelete() {
		IOSDialog.Builder builder = new IOSDialog.Builder(this);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						BGoodsDetail.this.dialogD.dismiss();
						doDelete();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.setMessage("删除此宝贝");
		this.dialogD = builder.create();
		dialogD.show();
	}

	/** 删除发布 接口 */
	protected void doDelete() {
		napi.deleteGoods(App.bUser.getUid(), gid,
				new AbStringHttpResponseListener() {
					public void on200(BResponse result) {
						super.on200(result);
						showToast("删除成功");
						back();
					}

					public void onNot200(BResponse result) {
						super.onNot200(result);
						showToast(result.State);
					}

					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast("网络错误");
					};
				});
	}

	/** 根据发布者id 来获取发布者 */
	protected void doGetUser() {
		napi.getBUser(sailUserId, new BUserListener() {
			@Override
			public void onUser(BUser bUser) {
				seller = bUser;
				updateSailer(bUser);
				doGetNote();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}

			// The seller no longer exists, so the goods page closes.
			@Override
			public void onUserNone() {
				showToast("用户的宝贝不存在");
				finish();
			}
		});
	}

	/**
	 * 获取留言
	 */
	protected void doGetNote() {
		// initNote needs the seller, so notes wait until doGetUser has loaded it.
		if (goods != null && seller != null) {
			napi.getNoteByGoodsId(goods.getGoodsId(),
					new BNotesListener() {
						@Override
						public void onNotesList(BNoteList bNodeList) {
							if (bNodeList != null
									&& bNodeList.userChatList != null) {
								if (bNodeList.userChatList.size() > 0) {
									restNode();
									initNote(bNodeList.userChatList);
								} else {
									L.d("此宝贝没有留言");
								}
							}
						}
					});
		}
	}

	protected void restNode() {
		map.clear();
	}

	/** 解析图片 */
	private void initImg() {
		// Slider images are requested at full device width and the height given by the y1080
		// dimension.
		int w = AbAppUtil.getDeviceWH(this)[0];
		int h = (int) getResources().getDimension(R.dimen.y1080);
		AbImageDownloader down = new AbImageDownloader(this);
		down.setType(3);
		down.setErrorImage(R.drawable.b_jj_finderror);
		down.setWidth(w);
		down.setHeight(h);
		// The goods images replace the field's initial list, so goImgDetail passes the same array
		// the slider shows.
		urls = goods.getImgUrl();
		for (int i = 0; i <= urls.length - 1; i++) {
			View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
			// Spaces are removed from each URL before it is used as a download address and cache
			// key.
			urls[i] = urls[i].replaceAll(" ", "");
			String keyCache = AbFileUtil.getFileNameWithoutSuff(urls[i]);
			// A URL without a usable file name gets no page. The "i/n" label still counts every
			// URL, so a page can read "2/5".
			if (!AbStrUtil.isEmpty(keyCache)) {
				ImageView mPlayImage = (ImageView) mPlayView
						.findViewById(R.id.mPlayImage);
				down.display(mPlayImage, urls[i], keyCache);
				TextView mPlayText = (TextView) mPlayView
						.findViewById(R.id.mPlayText);
				mPlayText.setText("" + (i + 1) + "/" + urls.length);
				mSlidingPlayView.addView(mPlayView);
			}
		}
		// Page numbers are drawn in each item, so the slider's own indicator is hidden.
		mSlidingPlayView.setNaviVisiable(false);
		mSlidingPlayView.setOnItemClickListener(this);
	}

	/** key 是两个用户id, 小的在前 */
	private HashMap<String, ArrayList<BNoteList.BNoteOne>> map = new HashMap<String, ArrayList<BNoteList.BNoteOne>>();
	/** 存放key 方便判断是否有用户 */
	private ArrayList<String> listKey = new ArrayList<String>();

	private void initNote(ArrayList<BNoteList.BNoteOne> listNote) {
		int len = listNote.size();
		for (int i = 0; i < len; i++) {
			putToAda(listNote.get(i));
		}
		// Keeps the list from taking focus, which would scroll the outer ScrollView down to it.
		lvNotes.setFocusable(false);
		// seller is loaded here: doGetNote asks for notes only once onUser has set it.
		noteAda = new BNoteAda(BGoodsDetail.this, map, listKey, seller.getUid());
		lvNotes.setAdapter(noteAda);
		// Fixes the list's height to its full content, so the outer ScrollView does the scrolling.
		setListViewHeight(lvNotes);

		// Scrolls to the top only on the first load of notes, so reloads from onResume leave the
		// position alone.
		if (!isScoll) {
			slTop.smoothScrollTo(0, 0);
			isScoll = true;
		}
	}

	/**
	 * Builds the conversation key from both user ids, the smaller first, so both directions of a
	 * chat share one list. For example, 7 to 3 and 3 to 7 both become "3,7".
	 */
	private void putToAda(BNoteList.BNoteOne bNoteOne) {
		String key = Math.min(bNoteOne.uid, bNoteOne.toUId) + "," + Math.max(bNoteOne.uid, bNoteOne.toUId);
		// listKey keeps the order in which conversations first appear, and map holds their notes.
		// The adapter gets both.
		if (!listKey.contains(key)) {
			listKey.add(key);
		}
		if (!map.containsKey(key)) {
			ArrayList<BNoteList.BNoteOne> listOnceUser = new ArrayList<BNoteList.BNoteOne>();
			map.put(key, listOnceUser);
			listOnceUser.add(bNoteOne);
		} else {
			ArrayList<BNoteList.BNoteOne> listOnceUser = map.get(key);
			listOnceUser.add(bNoteOne);
		}
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText(R.string.b_title_detail);
		View rightViewMore = LayoutInflater.from(this).inflate(
				R.layout.b_right_share, null);
		btnRight = (LinearLayout) rightViewMore.findViewById(R.id.llRight);
		btnRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);

		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		mAbTitleBar.getTitleSmallTextButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	/**
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
	 * 
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				AbViewUtil.measureView(listItem);
				// 计算子项View的宽高
				totalHeight += listItem.getMeasuredHeight();
				// 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Full height is the sum of the item heights plus one divider between each pair. For
			// example, 3 items of 100px with a 2px divider give 300 + 2*2 = 304.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/** 关注 */
	private void initCare() {
		// Needs sailUserId, so this only has an effect after the goods has loaded.
		if (App.bUser != null) {
			if (sailUserId != 0) {
				if (App.bUser.isCareById(sailUserId)) {
					btnCare.setImageResource(R.drawable.b_jj_care_p);
					isCare = true;
				} else {
					btnCare.setImageResource(R.drawable.b_jj_care_n);
					isCare = false;
				}
			}
		}
	}

	private void doDeleteCare() {
		if (sailUserId != 0) {
			napi.deleteCarePerson(App.bUser.getUid(), sailUserId,
					new AbStringHttpResponseListener() {

						public void onTimeArrived() {
							super.onTimeArrived();
							showLoading();
						}

						@Override
						public void on200(BResponse result) {
							super.on200(result);
							showToast("取消关注");
							btnCare.setImageResource(R.drawable.b_jj_care_n);
							isCare = false;
							App.bUser.removeCarePersonId(sailUserId);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							disLoading();
						}

					});
		}
	}

	private void doCare() {
		// on200 records the seller, so nothing happens while the seller is not yet loaded.
		if (sailUserId != 0 && seller != null) {
			// Following oneself is refused before any request is sent.
			if (sailUserId == App.bUser.getUid()) {
				showToast("不能关注自己");
			} else {
				napi.carePerson(App.bUser.getUid(), sailUserId,
						new AbStringHttpResponseListener() {
							public void onTimeArrived() {
								super.onTimeArrived();
								showLoading();
							}

							@Override
							public void on200(BResponse result) {
								super.on200(result);
								showToast("已关注");
								btnCare.setImageResource(R.drawable.b_jj_care_p);
								isCare = true;
								// Adds the seller to the shared care list, so later screens and
								// resumes show them as followed. seller must be loaded.
								BCarePersons.CarePerson careOne = new BCarePersons.CarePerson();
								careOne.userId = seller.getUid();
								careOne.headUrl = seller.getHeadUrl();
								careOne.username = seller.getUsername();
								App.bUser.addCarePerson(careOne);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								disLoading();
							}

							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								showToast("网络错误");
							}

						});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		reInit();
	}

	/**
	 * llImg stays null when initWidget finished early on gid 0, so nothing is refreshed then.
	 * Otherwise collect and care icons are reloaded from App.bUser on every resume.
	 */
	private void reInit() {
		if (llImg != null) {
			initCollect();
			initCare();
			if (App.bUser != null) {
				doGetNote();
			}
		}
	}

	@Override
	public void onClick(int position) {
		goImgDetail(position);
	}

	private void goImgDetail(int position) {
		Intent it = new Intent(this, BImgDetail.class);
		it.putExtra("urls", urls);
		it.putExtra("position", position);
		it.putExtra("extra_image", position);
		startActivity(it);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		if (!isActivityResult) {
			super.onBackPressed();
		} else {
			Intent it = new Intent();
			if (isRemove) {
				it.putExtra("gid", gid);
			}
			setResult(RES_DETAIL, it);
			finish();
		}
	}

	private void goBuy(BAdressItem ad) {
		Intent it = new Intent(this, BBuy.class);
		it.putExtra("BAdressItem", ad);
		it.putExtra("goods", goods);
		it.putExtra("isFromQuan", isFromQuan);
		startActivity(it);
	}
}
