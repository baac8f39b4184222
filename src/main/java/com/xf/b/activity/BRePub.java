/*
 * Lets the user edit an existing goods listing and publish it again, starting from the BGoods
 * passed in the launching intent under "goods". initValue fills the form from that object, then
 * fetches the full record by id to restore class, brand, area and circle selections and downloads
 * the listing's images to local paths for the picker view. Each choice screen is opened with
 * startActivityForResult, and onActivityResult stores the pick in one of the temp* fields; a new
 * class clears the brand and a new area clears the circle. On publish, doPub validates the form,
 * compresses large images, and doUploadImg uploads them one at a time. When the chain ends, the
 * handler compares uploaded URLs with picPaths and only then calls doUploadGoods, which sends
 * updatePub. picPaths, listUrl, the temp* selections and the shared lDialog tie these steps
 * together.
 */
package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloadItem;
import com.ab.bitmap.AbImageDownloadListener;
import com.ab.bitmap.AbImageDownloadPool;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.view.BPubPickImgView;
import com.xf.b.base.NewBaseAct;
import com.xf.b.dao.BAreaDao;
import com.xf.b.entity.json.BArea;
import com.xf.b.entity.json.BBrandList;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BQuanList;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.global.FileConfig;
import com.xf.b.napi.listener.BAreaListener;
import com.xf.b.napi.listener.BBrandLisenter;
import com.xf.b.napi.listener.BGoodsListener;
import com.xf.b.napi.listener.BQuanLisenter;
import com.xf.b.napi.listener.BUploadImgListener;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.TextMoney;
import com.miratra.custom.TextOldMoney;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import net.bither.util.NativeUtil;

/**
 * 发布
 */
public class BRePub extends NewBaseAct implements CompoundButton.OnCheckedChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Listing being edited, read from the intent extras; doUploadGoods reuses its goodsId so the
	 * update targets the same record.
	 */
	private BGoods goods;

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_pub_scroll);
		// getExtras() is dereferenced directly, so the activity must be started with extras
		// present; a missing "goods" key leaves every widget unbound because all the setup below
		// is inside the null check.
		goods = (BGoods) getIntent().getExtras().get("goods");
		if (goods != null) {

			tvCost = (TextMoney) findViewById(R.id.tvCost);
			llCost = (LinearLayout) findViewById(R.id.llCost);
			llCost.setOnClickListener(this);

			tvCostOld = (TextOldMoney) findViewById(R.id.tvCostOld);
			llCostOld = (LinearLayout) findViewById(R.id.llCostOld);
			llCostOld.setOnClickListener(this);

			pickImg = (BPubPickImgView) findViewById(R.id.pickImg);
			etTitle = (ClearEditText) findViewById(R.id.etTitle);
			etTitle.setHintTextColor(getResources().getColor(R.color.font_org));
			etDes = (ClearEditText) findViewById(R.id.etDes);
			etDes.setHintTextColor(getResources().getColor(R.color.font_org));

			tvC = (TextView) findViewById(R.id.tvC);
			tvBrand = (TextView) findViewById(R.id.tvBrand);
			tvPlace = (TextView) findViewById(R.id.tvPlace);
			tvQuan = (TextView) findViewById(R.id.tvQuan);

			llNoPayIf = (LinearLayout) findViewById(R.id.llNoPayIf);
			etNoPayIf = (ClearEditText) findViewById(R.id.etNoPayIf);
			cbNew = (CheckBox) findViewById(R.id.cbNew);
			cbNoPay = (CheckBox) findViewById(R.id.cbNoPay);
			cbNoPay.setOnCheckedChangeListener(this);
			// Syncs the condition row's visibility with the checkbox's initial state, because the
			// listener registered above fires only on later changes.
			showNoPayIf(cbNoPay.isChecked());

			btnNext = (ImageButton) findViewById(R.id.btnNext);
			btnNext.setOnClickListener(this);
			rlQuan = (RelativeLayout) findViewById(R.id.rlQuan);
			rlQuan.setOnClickListener(this);

			rlPlace = (RelativeLayout) findViewById(R.id.rlPlace);
			rlPlace.setOnClickListener(this);

			rlBrand = (RelativeLayout) findViewById(R.id.rlBrand);
			rlBrand.setOnClickListener(this);

			rlClass = (RelativeLayout) findViewById(R.id.rlClass);
			rlClass.setOnClickListener(this);

			btnPub = (Button) findViewById(R.id.btnPub);
			btnPub.setOnClickListener(this);

			initValue();
		}
	}

	/**
	 * Shows the non-cancelable loading dialog and fills price, flags, title and description from
	 * the intent copy. It then asks the server for the same goods by id, because class, circle,
	 * brand and area ids are copied from that response rather than from the intent object.
	 */
	private void initValue() {
		lDialog.show();
		lDialog.setCancelable(false);
		
		tvCost.setMoney(goods.getMoney());
		tvCost.setTextColor(Color.BLACK);

		tvCostOld.setMoney(goods.getOldMoney());
		tvCostOld.setTextColor(Color.BLACK);

		cbNew.setChecked(goods.isNew());
		cbNoPay.setChecked(goods.isNoPay());
		showNoPayIf(goods.isNoPay());
		etNoPayIf.setText(goods.getNoPayStr());

		etTitle.setText(goods.getTitle());

		etDes.setText(goods.getDes());
		// Either onGoods or onFailure is expected to close lDialog. onGoods closes it through
		// updateInitValue, either on an empty image URL or in the download callback.
		napi.getGoodsById(goods.getGoodsId(), new BGoodsListener() {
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

				updateInitValue();

			}

			// Rebuilds tempBrand, tempClass, tempQuan and tempArea from the fetched ids, so
			// doPub's null checks pass without the user picking everything again. tempArea carries
			// only areaId, while the place label comes from goods.getPlace().
			private void updateInitValue() {

				tempBrand = new BBrandList.BBrand();
				tempBrand.brandId = goods.getBrandId();
				tempBrand.brandName = goods.getBrandName();

				tvBrand.setText(tempBrand.brandName);
				tvBrand.setTextColor(Color.BLACK);

				tempClass = new BGoods();
				tempClass.setClass1Id(goods.getClass1Id());
				tempClass.setClass2Id(goods.getClass2Id());
				tempClass.setClass1Name(goods.getClass1Name());
				tempClass.setClass2Name(goods.getClass2Name());

				tvC.setText(tempClass.getClass2Name());
				tvC.setTextColor(Color.BLACK);

				tempQuan = new BQuanList.BQuan();
				tempQuan.quanId = goods.getQuanId();
				tempQuan.quanName = goods.getQuanName();

				tvQuan.setText(tempQuan.quanName);

				tvQuan.setTextColor(Color.BLACK);

				tempArea = new BArea();
				tempArea.areaId = goods.getAreaId();

				tvPlace.setText(goods.getPlace());
				tvPlace.setTextColor(Color.BLACK);

				// imgs must be non-null; an empty array queues nothing, so neither path here
				// dismisses lDialog.
				String[] imgs = goods.getImgUrl();
				picPaths = new ArrayList<String>();
				// queuedImgCount counts the download items queued by this loop. The update
				// callback compares it with imgs.length to decide when to dismiss lDialog and hand
				// picPaths to pickImg.
				queuedImgCount = 0;
				for (int i = 0; i < imgs.length; i++) {
					queuedImgCount++;
					String url = imgs[i];
					// An empty URL in the image list stops the loop, closes the dialog and tells
					// the user this item can no longer be edited. Downloads already queued still
					// run.
					if (AbStrUtil.isEmpty(url)) {
						lDialog.dismiss();
						showToast("该宝贝不能再编辑了");
						break;
					}
					// keyCache, the file name without its extension, is used as the download
					// item's key. filename, with the extension, is used to build the local path
					// added to picPaths.
					url = FileConfig.isStartWith(url);
					final String keyCache = AbFileUtil
							.getFileNameWithoutSuff(url);
					final String filename = AbFileUtil
							.getFileNameWithSuff(url);

					AbImageDownloadItem item = new AbImageDownloadItem();
					item.imageUrl = url;
					item.type = 2;
					item.key = keyCache;
					item.listener = new AbImageDownloadListener() {
						@Override
						public void update(Bitmap bitmap, String imageUrl) {
							// The local path is assembled as external storage root +
							// AbFileUtil.downPathImageDir + "/" + file name. For example,
							// "a/b/x.jpg" with root "/sdcard" gives "/sdcard" + downPathImageDir +
							// "/x.jpg". This path later feeds both the picker and the upload step.
							picPaths.add(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ AbFileUtil.downPathImageDir
									+ "/" + filename);
							if (queuedImgCount == imgs.length) {
								lDialog.dismiss();
								pickImg.setData(picPaths);
							}
						}
					};
					AbImageDownloadPool.getInstance().download(item);

				}
			}

			// A failed fetch leaves the temp* selections null, so doPub will ask for class, brand,
			// area and circle before publishing.
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				lDialog.dismiss();
				showToast("该宝贝不能再编辑了");
			}

		});

	}

	private ImageButton btnNext;
	private RelativeLayout rlClass, rlBrand, rlPlace, rlQuan;

	private ClearEditText etTitle, etDes, etNoPayIf;

	/**
	 * imgBack and titleTextBtn are assigned in initBar, so both title-bar controls route to the
	 * same exit confirmation as the back key.
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == imgBack || v == titleTextBtn) {
			cancel();
		} else if (v == llCost) {
			goInput();
		} else if (v == llCostOld) {
			goInputForCostOld();
		} else if (v == btnPub) {
			doPub();
		} else if (v == rlClass) {
			goChoiceClass();
		} else if (v == rlBrand) {
			checkBrand();
		} else if (v == rlPlace) {
			// The area request is always made with cityId 0.
			doGetArea(0);
		} else if (v == rlQuan) {
			checkQuan();
		}

	}

	private void doGetArea(int cityId) {
		napi.getAreaByCityId(cityId, new BAreaListener() {
			@Override
			public void onArea(LinkedList<BArea> linkedList) {
				// A null list and an empty list both end with the same "no data" toast, and the
				// choice screen is not opened.
				if (linkedList == null) {
					showToast("没有数据");
				} else {
					if (linkedList.size() == 0) {
						showToast("没有数据");
					} else {
						// The area list is stored through BAreaDao before BChoiceArea is started.
						// That screen's result is handled under REQ_CHOICEAREA in
						// onActivityResult.
						BAreaDao.getInstance(BRePub.this)
								.setListArea(linkedList);
						goChoiceArea(linkedList);
					}
				}
			}

			private void goChoiceArea(LinkedList<BArea> listArea) {
				Intent it = new Intent(BRePub.this, BChoiceArea.class);
				startActivityForResult(it, REQ_CHOICEAREA);

			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast("网络错误");
			}

			@Override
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

			// onTimeArrived shows the shared loading dialog and onFinish dismisses it. The same
			// pattern is used by the circle and brand requests.
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

		});
	}

	/**
	 * Request codes that onActivityResult uses to tell which screen returned; they must stay
	 * distinct from each other and from REQ_COST and REQ_COSTOLD.
	 */
	public static final int REQ_CHOICEAREA = 800;
	private static final int REQ_CHOICEBRAND = 700;
	private static final int REQ_CHOICECITY = 1000;
	private static final int REQ_CHOICECLASS = 600;
	private static final int REQ_CHOICEQUAN = 900;
	private static final int REQ_DELETE = 500;

	/**
	 * Circles are fetched per area, so an area must be chosen first; a successful onQuanList opens
	 * BQuanAct with the list.
	 */
	private void checkQuan() {
		if (tempArea == null) {
			showIOSDialog("请先选择区域");
		} else {
			doGetQuan(tempArea.areaId);
		}
	}

	private void doGetQuan(int areaId) {
		napi.getQuanById(areaId, new BQuanLisenter() {
			@Override
			public void onQuanList(BQuanList quanList) {
				Intent it = new Intent(BRePub.this, BQuanAct.class);
				it.putExtra("type", REQ_CHOICEQUAN);
				it.putExtra("quanList", quanList);
				startActivityForResult(it, REQ_CHOICEQUAN);
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast("网络错误");
			}

			@Override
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

			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

		});
	}

	/**
	 * Brands are fetched by the second-level class id, which is why a class must be chosen first.
	 * It is also why choosing a new class clears tempBrand.
	 */
	private void checkBrand() {
		if (tempClass == null) {
			showIOSDialog("请先选择分类");
		} else {
			doGetBrand(tempClass.getClass2Id());
		}
	}

	private void doGetBrand(int classId) {
		napi.getBrandById(classId, new BBrandLisenter() {
			@Override
			public void onBrandList(BBrandList brandList) {
				super.onBrandList(brandList);
				goBrand(brandList);
			}

			private void goBrand(BBrandList brandList) {
				Intent it = new Intent(BRePub.this, BBrandAct.class);
				it.putExtra("typeBrand", REQ_CHOICEBRAND);
				it.putExtra("brandList", brandList);
				startActivityForResult(it, REQ_CHOICEBRAND);

			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast("网络错误");
			}

			@Override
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

			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

		});
	}

	/**
	 * The picked class comes back as a BGoods under "BGoods" and is handled under REQ_CHOICECLASS.
	 */
	private void goChoiceClass() {
		Intent it = new Intent(this, BChoiceGoodsClass.class);
		it.putExtra("type", REQ_CHOICECLASS);
		startActivityForResult(it, REQ_CHOICECLASS);
	}

	private LinearLayout llCostOld, llCost;

	private LinearLayout llNoPayIf;

	private TextView tvQuan, tvPlace, tvBrand, tvC;

	private CheckBox cbNew, cbNoPay;

	private TextMoney tvCost;
	private TextOldMoney tvCostOld;

	private BPubPickImgView pickImg;

	/**
	 * Checks run in a fixed order and stop at the first failure: images, title, description, price
	 * present and above 0, class, brand, area, circle. Only when all pass does it build the upload
	 * list and start the upload chain.
	 */
	private void doPub() {
		// picPaths can become null if a 202 result carries no "RESULT_PICS_ARRAY", which is why
		// null is checked separately from empty.
		if (picPaths == null) {
			showIOSDialog("至少上传一张图片");
		} else {
			if (picPaths.size() == 0) {
				showIOSDialog("至少上传一张图片");
			} else {
				String title = etTitle.getText().toString();
				if (AbStrUtil.isEmpty(title)) {
					showIOSDialog("请输入标题");
				} else {
					String des = etDes.getText().toString();
					if (AbStrUtil.isEmpty(des)) {
						showIOSDialog("请输入宝贝介绍");
					} else {
						// The price label's text must be non-empty and its numeric value above 0,
						// so a shown "0" is rejected by the second test.
						String cost = tvCost.getText().toString();
						if (AbStrUtil.isEmpty(cost)) {
							showIOSDialog("请输入想要卖出的价格(含邮费)");
						} else if (tvCost.getMoney() <= 0) {
							showIOSDialog("请输大于0的价格");
						} else {
							if (tempClass == null) {
								showIOSDialog("请选择分类");
							} else {
								if (tempBrand == null) {
									showIOSDialog("请选择品牌");
								} else {
									if (tempArea == null) {
										showIOSDialog("请选择区域");
									} else {
										if (tempQuan == null) {
											showIOSDialog("请选择圈");
										} else {
											// The dialog title is set to "processing" here;
											// doUploadGoods' onFinish sets it back to the loading
											// title before dismissing, so later uses of lDialog
											// show the usual text.
											lDialog.setTitle("处理中");
											lDialog.show();
											lDialog.setCancelable(false);
											// imgList keeps one entry per picPaths entry in the
											// same order, either the original path or the
											// compressed copy's path. The handler relies on this
											// when it compares upload count with picPaths.size().
											ListIterator<String> it = picPaths
													.listIterator();
											ArrayList<String> imgList = new ArrayList<String>();
											while (it.hasNext()) {
												String path = it.next();
												byte[] b = AbFileUtil
														.getByteArrayFromSD(path);
												// images over 512000 bytes are compressed before upload
												if (b.length > 512000) {
													Bitmap bit = AbImageUtil
															.originalImg(new File(
																	path));
													String fileName = FileConfig.dir_upload
															+ "/"
															+ AbFileUtil
																	.getFileNameWithSuff(path);
													// The large image is decoded and written at quality
													// 50 into FileConfig.dir_upload under its original
													// file name. Two sources with the same name in
													// different folders would therefore share one output
													// file.
													NativeUtil
															.compressBitmap(
																	bit,
																	50,
																	fileName,
																	false);
													imgList.add(fileName);
												} else {
													imgList.add(path);
												}
											}
											ListIterator<String> it2 = imgList
													.listIterator();
											// listUrl is cleared before a new run so URLs from an
											// earlier failed attempt are not counted or sent
											// again.
											listUrl.clear();
											doUploadImg(it2);
										}
									}
								}
							}

						}

					}
				}
			}
		}
	}

	/**
	 * Local image paths currently shown in the picker. It is filled by the download callbacks in
	 * initValue or replaced wholesale by a 202 result.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();

	/**
	 * Handler created in the constructor, so it is bound to the looper of the thread that
	 * constructs the activity. It receives OK_IMGS when the upload chain ends.
	 */
	private Handler handler;

	private final int OK_IMGS = 1;

	/**
	 * Server URLs of successfully uploaded images, in upload order; convertUrl turns it into the
	 * listing's image array.
	 */
	private ArrayList<String> listUrl = new ArrayList<String>();

	int queuedImgCount = 0;

	/**
	 * Uploads one file per call and starts the next from onFinish, so uploads run strictly in
	 * sequence. onFinish continues the chain whether or not onImgFinish ran. When the iterator is
	 * empty, OK_IMGS is posted, and the handler treats fewer URLs than picPaths entries as a
	 * failure.
	 */
	private void doUploadImg(Iterator<String> it) {
		if (!it.hasNext()) {
			sendMsg(OK_IMGS);
		} else {
			String one = it.next();
			File file = new File(one);
			napi.uploadImg(file, new BUploadImgListener() {

				@Override
				public void onImgFinish(String imgUrl) {
					listUrl.add(imgUrl);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					doUploadImg(it);
				}

			});
		}
	}

	/**
	 * Builds a fresh BGoods for the update from the current widgets and the temp* selections,
	 * which doPub has already checked for null. It also uses App.bUser, which must be set.
	 */
	private void doUploadGoods() {
		String title = etTitle.getText().toString();
		String des = etDes.getText().toString();
		double money = tvCost.getMoney();
		double oldMoney = tvCostOld.getMoney();
		BGoods bgoods = new BGoods();
		bgoods.setGoodsId(goods.getGoodsId());
		bgoods.setTitle(title);
		bgoods.setDes(des);
		bgoods.setMoney(money);
		bgoods.setOldMoney(oldMoney);
		bgoods.setNew(cbNew.isChecked());
		// With the no-pay box ticked, an empty condition falls back to the fixed default text.
		// With the box unticked, the condition is sent as an empty string.
		if (cbNoPay.isChecked()) {
			String noPayStr = etNoPayIf.getText().toString();
			if (!AbStrUtil.isEmpty(noPayStr)) {
				bgoods.setNoPayStr(noPayStr);
			} else {
				bgoods.setNoPayStr("只谈感情不谈钱");
			}
		} else {
			bgoods.setNoPayStr("");
		}
		bgoods.setPlace(tvPlace.getText().toString());
		bgoods.setNoPay(cbNoPay.isChecked());
		bgoods.setUserId(App.bUser.getUid());
		bgoods.setClassId(tempClass.getClass2Id());
		bgoods.setBrandId(tempBrand.brandId);
		bgoods.setAreaId(tempArea.areaId);
		bgoods.setQuanId(tempQuan.quanId);
		bgoods.setQuanName(tempQuan.quanName);
		bgoods.setImgUrl(convertUrl());
		// When no location is held by the application object, an empty BGPS is sent so the field
		// is never null.
		if (appliation.bgps != null) {
			bgoods.setGps(appliation.bgps);
		} else {
			bgoods.setGps(new BGoods.BGPS());
		}

		// Only a successful response shows the success dialog; any other outcome just closes the
		// loading dialog through onFinish, with no message.
		napi.updatePub(App.bUser.getUid(), bgoods,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						showSuc();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						BRePub.this.lDialog.setTitle("加载中");
						BRePub.this.lDialog.dismiss();
					}
				});
	}

	/**
	 * Success dialog that cannot be canceled; confirming it returns result code 1 to the caller
	 * and closes this screen.
	 */
	protected void showSuc() {
		dialog = null;
		IOSDialog.Builder builder = new IOSDialog.Builder(BRePub.this);
		builder.setTitle("提示");
		builder.setMessage("恭喜您,发布成功啦");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				dismiss();
				setResult(1);
				finish();
			}

		});
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private IOSDialog dialog;

	/**
	 * Clears the field after dismissing so that a later showSuc or cancel starts from a null
	 * dialog reference.
	 */
	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * BInputNumber returns the typed value as a string under "txt". onActivityResult parses it
	 * with Double.valueOf, so a non-numeric value would throw there.
	 */
	private void goInputForCostOld() {
		Intent it = new Intent(this, BInputNumber.class);
		it.putExtra("type", REQ_COSTOLD);
		startActivityForResult(it, REQ_COSTOLD);
	}

	/**
	 * Request codes for the two price inputs, also passed to BInputNumber as its "type" extra.
	 */
	public static final int REQ_COST = 5, REQ_COSTOLD = 6;

	/**
	 * Current selections. A null value means not chosen, which doPub rejects, and the circle and
	 * brand fields depend on the area and class chosen.
	 */
	private BBrandList.BBrand tempBrand;
	private BGoods tempClass;
	private BQuanList.BQuan tempQuan;
	private BArea tempArea;

	private void goInput() {
		Intent it = new Intent(this, BInputNumber.class);
		it.putExtra("type", REQ_COST);
		startActivityForResult(it, REQ_COST);
	}

	/**
	 * Dispatches on resultCode first and requestCode second, so a choice screen's value is applied
	 * only when it returns 10. Any other result code, including a cancel, leaves the form
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// a choice screen returned a value
		case 10:
			switch (requestCode) {
			case REQ_COST:
				String value = data.getStringExtra("txt");
				tvCost.setMoney(Double.valueOf(value));
				tvCost.setTextColor(Color.BLACK);
				break;
			case REQ_COSTOLD:
				String value2 = data.getStringExtra("txt");
				tvCostOld.setMoney(Double.valueOf(value2));
				tvCostOld.setTextColor(Color.BLACK);
				break;
			// A new class clears the brand and resets its label to the hint color, because the
			// brand list depends on the class id.
			case REQ_CHOICECLASS:
				tempClass = (BGoods) data.getExtras().get("BGoods");
				tvC.setText(tempClass.getClass2Name());
				tvC.setTextColor(Color.BLACK);
				tempBrand = null;
				tvBrand.setText("选择品牌");
				tvBrand.setTextColor(getResources().getColor(R.color.font_org));
				break;

			case REQ_CHOICEBRAND:
				tempBrand = (BBrandList.BBrand) data.getExtras().get("BBrand");
				tvBrand.setTextColor(Color.BLACK);
				tvBrand.setText(tempBrand.brandName);
				break;
			// The place label joins the two returned area levels with a comma. The third-level
			// area becomes tempArea, and the circle is cleared because circles are fetched per
			// area.
			case REQ_CHOICEAREA:
				BArea b2 = (BArea) data.getExtras().get("BArea2");
				tempArea = (BArea) data.getExtras().get("BArea3");
				tvPlace.setText(b2.areaName + "," + tempArea.areaName);
				tvPlace.setTextColor(Color.BLACK);
				tempQuan = null;
				tvQuan.setText("选择圈子");
				tvQuan.setTextColor(getResources().getColor(R.color.font_org));
				break;
			case REQ_CHOICEQUAN:
				tempQuan = (BQuanList.BQuan) data.getExtras().get("BQuan");
				tvQuan.setText(tempQuan.quanName);
				tvQuan.setTextColor(Color.BLACK);
				break;
			default:
				break;
			}
			break;
		// the picked images were returned
		case 202:
			// Replaces the whole image list with the picker's result, unchecked cast from the
			// extras, and redraws the picker view.
			picPaths = (ArrayList) data.getExtras()
					.get("RESULT_PICS_ARRAY");
			pickImg.setData(picPaths);
			break;
		default:
			break;
		}
	}

	private ImageView imgBack;

	private TextView titleTextBtn;

	/**
	 * Wires both the logo and the small title button to widgetClick, where both lead to cancel().
	 */
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);

		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);

		mAbTitleBar.setTitleText("发布宝贝");

		imgBack = mAbTitleBar.getLogoView();
		imgBack.setOnClickListener(this);

		titleTextBtn = mAbTitleBar.getTitleSmallTextButton();
		titleTextBtn.setOnClickListener(this);

		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/**
	 * Asks before leaving; only the positive button finishes the activity, and the negative button
	 * has no listener, so it just closes the dialog.
	 */
	private void cancel() {
		IOSDialog.Builder builder = new IOSDialog.Builder(BRePub.this);

		builder.setTitle(R.string.dialog_title);

		builder.setMessage("退出编辑吗?");

		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismiss();
						back();
					}
				});

		builder.setNegativeButton(R.string.dialog_cannel, null);

		dialog = builder.create();
		dialog.show();
	}

	private void back() {
		finish();
	}

	private Button btnPub;

	/**
	 * Shows the condition input and moves focus to it when the no-pay box is ticked, or removes
	 * the row from the layout when it is not.
	 */
	private void showNoPayIf(boolean b) {
		if (b) {
			llNoPayIf.setVisibility(View.VISIBLE);
			etNoPayIf.requestFocus();
		} else {
			llNoPayIf.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean b) {
		if (v == cbNoPay) {
			showNoPayIf(b);
		}

	}

	/**
	 * The OK_IMGS handler proceeds to the listing update only when every image produced a URL,
	 * i.e. listUrl.size() equals picPaths.size(). Otherwise it closes the loading dialog and asks
	 * the user to retry.
	 */
	public BRePub() {
		super();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case OK_IMGS:
					if (listUrl.size() != picPaths.size()) {
						lDialog.dismiss();
						showToast("上传图片失败,请重试");
					} else {
						doUploadGoods();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Posts the message rather than calling the handler directly, so the check runs later on the
	 * handler's looper thread instead of inside the current upload callback.
	 */
	private void sendMsg(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	private void sendHandleMsg(int what, Object object) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		handler.sendMessage(msg);
	}

	/**
	 * Copies listUrl into an array in the same order, e.g. two uploads give a two-element array;
	 * an empty list gives a zero-length array.
	 */
	private String[] convertUrl() {
		int len = listUrl.size();
		String[] url = new String[len];
		for (int i = 0; i < url.length; i++) {
			url[i] = listUrl.get(i);
		}
		return url;
	}

}
