/*
 * Screen for publishing a goods listing: it collects pictures, title, description, price, old
 * price, a class, a brand, an area and a quan, and sends them to the server as one BGoods. Each
 * choice is made in a child activity started with startActivityForResult, and onActivityResult
 * copies the returned object into the matching temp field and label. Brand depends on class and
 * quan depends on area, so picking a new class or area clears the dependent choice. Publishing
 * runs doPub (validate, compress, start uploads), then the doUploadImg chain, then the handler's
 * OK_IMGS check, then doUploadGoods, then showSuc.
 */
package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import com.xf.b.entity.json.BCityList;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BQuanList;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.global.FileConfig;
import com.xf.b.napi.listener.BAreaListener;
import com.xf.b.napi.listener.BBrandLisenter;
import com.xf.b.napi.listener.BCityListener;
import com.xf.b.napi.listener.BQuanLisenter;
import com.xf.b.napi.listener.BUploadImgListener;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.TextMoney;
import com.miratra.custom.TextOldMoney;
import com.miratra.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import net.bither.util.NativeUtil;

/**
 * Implements OnCheckedChangeListener only to show or hide the no-pay condition panel; every other
 * view registers this activity as its click listener and is dispatched in widgetClick.
 */
public class BPubGoods extends NewBaseAct implements CompoundButton.OnCheckedChangeListener{
	private BPubPickImgView pickImg;
	private ClearEditText etTitle;
	private ClearEditText etDes;
	private TextView tvC;	//分类
	private TextView tvBrand;
	private TextView tvPlace;
	private TextView tvQuan;	
	/**
	 * The four temp fields hold the latest choices from the child activities; doPub refuses to
	 * publish while any is null, and doUploadGoods reads their ids without further checks.
	 */
	private BGoods tempClass;
	private BBrandList.BBrand tempBrand;
	private BArea tempArea;
	private BQuanList.BQuan tempQuan;
	private RelativeLayout rlQuan;
	private LinearLayout llCost;
	
	private TextMoney tvCost;
	private TextOldMoney tvCostOld;
	
	private LinearLayout llCostOld;
	/**
	 * Local paths of the picked images, replaced as a whole when the picker returns result code
	 * 202; its size is the number of uploaded URLs the handler expects.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();
	
	
	/**
	 * Server URLs of uploaded images, filled by the upload chain in upload order and cleared at
	 * the start of each publish attempt.
	 */
	private ArrayList<String> listUrl=new ArrayList<String>();
	private CheckBox cbNew,cbNoPay;
	private LinearLayout llNoPayIf;
	/**
	 * One slot shared by showSuc and cancel; dismiss() closes whichever dialog it holds and
	 * empties it.
	 */
	private IOSDialog dialog;
	private RelativeLayout rlClass;
	private RelativeLayout rlBrand;
	private RelativeLayout rlPlace;
	private Button btnPub;
	private ClearEditText etNoPayIf;
	private ImageButton btnNext;
	/** 品牌**/
	private static final int REQ_CHOICEBRAND = 700;
	/** 分类**/
	private static final int REQ_CHOICECLASS = 600;
	/**删除**/
	private static final int REQ_DELETE = 500;
	/**选择区域**/
	public static final int REQ_CHOICEAREA = 800;
	/**城市**/
	private static final int REQ_CHOICECITY = 1000;
	/**选择圈子**/
	private static final int REQ_CHOICEQUAN = 900;
	
	//价格
	public static final int REQ_COST = 5;
	public static final int REQ_COSTOLD = 6;
	
	private ImageView imgBack;
	private TextView titleTextBtn;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Binds the form views and registers the listeners; showNoPayIf is called once with the
	 * checkbox's starting state because onCheckedChanged fires only on later changes.
	 */
	public void initWidget(){
		super.initWidget();
		setAbContentView(R.layout.b_act_pub_scroll);
		tvCost = (TextMoney)findViewById(R.id.tvCost);
		llCost = (LinearLayout)findViewById(R.id.llCost);
		llCost.setOnClickListener(this);
		tvCostOld = (TextOldMoney)findViewById(R.id.tvCostOld);
		llCostOld = (LinearLayout)findViewById(R.id.llCostOld);
		llCostOld.setOnClickListener(this);
		pickImg = (BPubPickImgView)findViewById(R.id.pickImg);
		etTitle = (ClearEditText)findViewById(R.id.etTitle);
		etTitle.setHintTextColor(getResources().getColor(R.color.font_org));
		etDes = (ClearEditText)findViewById(R.id.etDes);
		etDes.setHintTextColor(getResources().getColor(R.color.font_org));
		tvC = (TextView)findViewById(R.id.tvC);
		tvBrand = (TextView)findViewById(R.id.tvBrand);
		tvPlace = (TextView)findViewById(R.id.tvPlace);
		tvQuan = (TextView)findViewById(R.id.tvQuan);
		llNoPayIf  = (LinearLayout)findViewById(R.id.llNoPayIf);
		etNoPayIf = (ClearEditText)findViewById(R.id.etNoPayIf);
		cbNew = (CheckBox)findViewById(R.id.cbNew);
		cbNoPay = (CheckBox)findViewById(R.id.cbNoPay);
		cbNoPay.setOnCheckedChangeListener(this);
		showNoPayIf(cbNoPay.isChecked());
		btnNext = (ImageButton)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		rlQuan = (RelativeLayout)findViewById(R.id.rlQuan);
		rlQuan.setOnClickListener(this);
		rlPlace = (RelativeLayout)findViewById(R.id.rlPlace);
		rlPlace.setOnClickListener(this);
		rlBrand = (RelativeLayout)findViewById(R.id.rlBrand);
		rlBrand.setOnClickListener(this);
		rlClass = (RelativeLayout)findViewById(R.id.rlClass);
		rlClass.setOnClickListener(this);
		btnPub = (Button)findViewById(R.id.btnPub);
		btnPub.setOnClickListener(this);
	}

	/**
	 * Dispatches by view identity; imgBack and titleTextBtn are assigned in initBar, and both lead
	 * to the exit confirmation.
	 */
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == imgBack || v==titleTextBtn) {
			cancel();
		} else if (v == llCost){
			goInput();
		} else if (v==llCostOld){
			goInputForCostOld();
		}else if (v == btnPub){
			doPub();
		}
		else if (v==rlClass){
			goChoiceClass();
		}else if(v == rlBrand){
			checkBrand();
		}else if(v == rlPlace){
			// The area list is always requested with city id 0 from here.
			doGetArea(0);
		}else if(v == rlQuan){
			checkQuan();
		}
	}
	
	private void doGetCity(){
		napi.getCity(new BCityListener() {
			protected void goCity(BCityList cityList) {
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
			@Override
			public void onCities(BCityList bCityList) {
				goCity(bCityList);
			}
		});
	}
	/**
	 * A null or empty list only shows a toast; a non-empty list is stored in BAreaDao and handed
	 * to BCityAct inside a BCityList, and the chosen areas come back under REQ_CHOICEAREA.
	 */
	private void doGetArea(int cityId) {
		napi.getAreaByCityId(cityId, new BAreaListener(){
			@Override
			public void onArea(LinkedList<BArea> listArea) {
				if(listArea==null){
					showToast("没有数据");
					return;
				}
				if(listArea.size()==0){
					showToast("没有数据");
				}else{
					BAreaDao.getInstance(BPubGoods.this).setListArea(listArea);
					Intent it = new Intent(BPubGoods.this,BCityAct.class);
					BCityList cityList = new BCityList();
					// The LinkedList from the callback is copied into a new ArrayList before it
					// goes into the extra.
					cityList.listArea = new ArrayList<BArea>(listArea);
					it.putExtra("cityList", cityList);
					startActivityForResult(it, REQ_CHOICEAREA);
				}
			}
			private void goChoiceArea(LinkedList<BArea> listArea) {
				Intent it = new Intent(BPubGoods.this,BChoiceArea.class);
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
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}
			
		});
	}
	/**
	 * The quan list is fetched by the chosen area's id, so an area must be picked first; otherwise
	 * only a prompt dialog appears.
	 */
	private void checkQuan() {
		if (tempArea==null){
			showIOSDialog("请先选择区域");
			return;
		}
		doGetQuan(tempArea.areaId);
	}
	private void doGetQuan(int areaId){
		// The list goes to BQuanAct both as the "type" extra and as the request code, and the pick
		// comes back in onActivityResult's REQ_CHOICEQUAN case.
		napi.getQuanById(areaId, new BQuanLisenter() {
			@Override
			public void onQuanList(BQuanList quanList) {
				Intent  it = new Intent(BPubGoods.this,BQuanAct.class);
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
	 * Brands are fetched by the second-level class id of the chosen class, so a class must be
	 * picked first.
	 */
	private void checkBrand() {
		if (tempClass==null){
			showIOSDialog("请先选择分类");
			return;
		}
		doGetBrand(tempClass.getClass2Id());
	}
	private void  doGetBrand(int classId){
		napi.getBrandById(classId, new BBrandLisenter() {
			public void onBrandList(BBrandList brandList) {
				super.onBrandList(brandList);
				goBrand(brandList);
			}
			private void goBrand(BBrandList brandList) {
				Intent  it = new Intent(BPubGoods.this,BBrandAct.class);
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
	private void goChoiceClass() {
		Intent  it = new Intent(BPubGoods.this,BChoiceGoodsClass.class);
		it.putExtra("type", REQ_CHOICECLASS);
		startActivityForResult(it, REQ_CHOICECLASS);
	}
	/**
	 * Checks run in a fixed order (images, title, description, price text, positive price, class,
	 * brand, area, quan), and the first failure shows its own dialog and returns, so one tap
	 * reports one problem.
	 */
	private void doPub() {
		if (picPaths==null){
			showIOSDialog("至少上传一张图片");
			return;
		}
		if (picPaths.size()==0){
			showIOSDialog("至少上传一张图片");
			return;
		}
		String title = etTitle.getText().toString();
		if (AbStrUtil.isEmpty(title)){
			showIOSDialog("请输入标题");
			return;
		}
		String des = etDes.getText().toString();
		if (AbStrUtil.isEmpty(des)){
			showIOSDialog("请输入宝贝介绍");
			return;
		}
		String costStr = tvCost.getText().toString();
		if (AbStrUtil.isEmpty(costStr)){
			showIOSDialog("请输入想要卖出的价格(含邮费)");
			return;
		} if (tvCost.getMoney()<=0){
			showIOSDialog("请输大于0的价格");
			return;
		}
		
		if (tempClass==null){
			showIOSDialog("请选择分类");
			return;
		}
		if (tempBrand==null){
			showIOSDialog("请选择品牌");
			return;
		}
		if (tempArea==null){
			showIOSDialog("请选择区域");
			return;
		}
		
		if (tempQuan==null){
			showIOSDialog("请选择圈");
			return;
		}
		
		//发表
		lDialog.setTitle("处理中");
		lDialog.show();
		lDialog.setCancelable(false);
		ListIterator<String> it = picPaths.listIterator();
		ArrayList<String> imgList = new ArrayList<String>();
		// Each file is read fully into memory to measure it; for example an 800,000-byte photo
		// exceeds 512000 and is recompressed by NativeUtil at quality 50 to FileConfig.dir_upload
		// under its own file name, while a 300,000-byte photo is uploaded from its original path.
		while(it.hasNext()){
			String path=it.next();
			byte[] b = AbFileUtil.getByteArrayFromSD(path);
			// images over 500 KB are compressed into the upload folder first
			if(b.length>512000){
				Bitmap bit = AbImageUtil.originalImg(new File(path));
				String fileName = FileConfig.dir_upload + "/"+AbFileUtil.getFileNameWithSuff(path);
				NativeUtil.compressBitmap(bit, 50, fileName,
						false);
				imgList.add(fileName);
			}else{
				imgList.add(path);
			}
		}
		
		// imgList keeps picPaths' order, and listUrl is cleared before the chain starts so URLs
		// from an earlier attempt are not counted again.
		ListIterator<String> it2 = imgList.listIterator();
		listUrl.clear();
		doUploadImg(it2);
	}
	// uploads the images one after another, then posts OK_IMGS
	private void doUploadImg(Iterator<String> it) {
		if (!it.hasNext()){
			// Going through the handler runs the final check and doUploadGoods on the thread that
			// created the handler rather than inside a network callback.
			sendMsg(OK_IMGS);
		}else{
			// Each call takes one path; the next call is made from onFinish rather than
			// onImgFinish, so an image whose callback yields no URL still lets the chain advance
			// and only leaves listUrl one short for the handler to catch.
			String one = it.next();
			File file = new File(one);
			napi.uploadImg(file, new BUploadImgListener(){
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
	 * Assembles BGoods from the form and the four choices; tempClass, tempBrand, tempArea and
	 * tempQuan are non-null here because doPub checked them before any upload started.
	 */
	private void doUploadGoods() {
		//标题、介绍、新度、支持无中生有、是否有圈子需求、金钱、GPS位置
		String title = etTitle.getText().toString();
		String des = etDes.getText().toString();
		double money = tvCost.getMoney();
		double oldMoney = tvCostOld.getMoney();
		BGoods bgoods = new BGoods();
		bgoods.setTitle(title);
		bgoods.setDes(des);
		bgoods.setMoney(money);
		bgoods.setOldMoney(oldMoney);
		
		bgoods.setNew(cbNew.isChecked());
		// With no-pay checked and the condition left blank a fixed default text is stored; with it
		// unchecked an empty string is sent.
		if(cbNoPay.isChecked()){
			String noPayStr = etNoPayIf.getText().toString();
			if(!AbStrUtil.isEmpty(noPayStr))bgoods.setNoPayStr(noPayStr);
			else bgoods.setNoPayStr("只谈感情不谈钱");
		}else{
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
		// Image URLs are sent in the order the uploads finished, which is the order of picPaths
		// because uploads run one at a time.
		bgoods.setImgUrl(convertUrl());
		
		// When appliation.bgps is null a new empty BGPS is sent instead, so the gps field is never
		// null.
		if(appliation.bgps != null)bgoods.setGps(appliation.bgps);
		else bgoods.setGps(new BGoods.BGPS());
		napi.uploadPub(App.bUser.getUid(), bgoods, 
				new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				showSuc();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.setTitle("加载中");
				lDialog.dismiss();
			}
		});
	}
	/**
	 * The message depends only on whether tempQuan.quanId is 0; the dialog cannot be cancelled, so
	 * the one way out is the button, which closes the dialog and finishes the activity.
	 */
	protected void showSuc() {
		dialog = null;
		IOSDialog.Builder builder = new IOSDialog.Builder(this);
		builder.setTitle("提示");
		if(tempQuan.quanId==0)
			builder.setMessage("您的宝贝已上传啦,通过审核即可显示哦");
		else
			builder.setMessage("恭喜您,发布成功啦");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				dismiss();
				finish();
			}
		});
		dialog =builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Null-safe, and it empties the field so a second call does nothing.
	 */
	private void dismiss() {
		if (dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * Opens BInputNumber with the request code also passed as "type"; the typed text returns in
	 * the "txt" extra and is parsed in onActivityResult.
	 */
	private void goInputForCostOld() {
		Intent it = new Intent(this,BInputNumber.class);
		it.putExtra("type", REQ_COSTOLD);
		startActivityForResult(it, REQ_COSTOLD);
	}
	private void goInput() {
		Intent it = new Intent(this,BInputNumber.class);
		it.putExtra("type", REQ_COST);
		startActivityForResult(it, REQ_COST);
	}
	
	/**
	 * Dispatches first on resultCode: 202 carries the picked images whatever the request code, 10
	 * carries a selection routed by requestCode, and any other code (such as a cancelled child)
	 * changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 202:
			// The picker's list replaces picPaths outright and is shown in pickImg, so picking
			// again discards the previous selection.
			picPaths=(ArrayList<String>) data.getExtras().get("RESULT_PICS_ARRAY");
			pickImg.setData(picPaths);
			break;
		case 10:
			switch (requestCode) {
			case REQ_CHOICECLASS://分类
				tempClass = (BGoods) data.getExtras().get("BGoods");
				tvC.setText(tempClass.getClass2Name());
				tvC.setTextColor(Color.BLACK);
				//清空品牌
				tempBrand = null;
				tvBrand.setText("选择品牌");
				tvBrand.setTextColor(getResources().getColor(R.color.font_org));
				break;
			case REQ_CHOICEBRAND://品牌
				tempBrand = (BBrandList.BBrand) data.getExtras().get("BBrand");
				tvBrand.setTextColor(Color.BLACK);
				// '@' and '#' are stripped from the brand name, and the stripped name is both
				// stored in tempBrand and shown.
				tempBrand.brandName= tempBrand.brandName.replaceAll("@","").replaceAll("#", "");
				tvBrand.setText(tempBrand.brandName);
				break;
			case REQ_CHOICEAREA://区域
				
				// Two area levels come back; the label joins them with a comma, such as "A,B", but
				// only the BArea3 object is kept and its areaId is used for quans and publishing.
				BArea b2 = (BArea) data.getExtras().get("BArea2");
				tempArea = (BArea) data.getExtras().get("BArea3");
				tvPlace.setText(b2.areaName+","+tempArea.areaName);
				tvPlace.setTextColor(Color.BLACK);
				//清空圈子
				tempQuan = null;
				tvQuan.setText("选择圈子");
				tvQuan.setTextColor(getResources().getColor(R.color.font_org));
				break;
			case REQ_CHOICEQUAN:
				tempQuan = (BQuanList.BQuan) data.getExtras().get("BQuan");
				L.d("圈子名称:"+tempQuan.quanName+",圈子ID:"+tempQuan.quanId);
				tvQuan.setText(tempQuan.quanName);
				tvQuan.setTextColor(Color.BLACK);
				break;
			case REQ_COST:
				String str = data.getStringExtra("txt");
				// Double.valueOf throws on text that is not a number, and the parsed value becomes
				// what getMoney later returns for validation and upload.
				tvCost.setMoney(Double.valueOf(str));
				tvCost.setTextColor(Color.BLACK);
				break;
			case REQ_COSTOLD:
				String str2 = data.getStringExtra("txt");
				tvCostOld.setMoney(Double.valueOf(str2));
				tvCostOld.setTextColor(Color.BLACK);
				break;
			default:
				break;
			}
		
			break;
		default:
			break;
		}
	}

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
	
	/*退出*/
	public void onBackPressed() {
		cancel();
	}

	/**
	 * The negative button has no listener and only closes the dialog; the positive one clears the
	 * dialog field and finishes the activity.
	 */
	private void cancel() {
		IOSDialog.Builder builder = new IOSDialog.Builder(this);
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
	/**
	 * When the panel is shown, focus moves to its input so the condition can be typed at once.
	 */
	private void showNoPayIf(boolean b){
		if(b){
			llNoPayIf.setVisibility(View.VISIBLE);
			etNoPayIf.requestFocus();
		}else{
			llNoPayIf.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean b) {
		if(v == cbNoPay){
			showNoPayIf(b);
		}
	};
	private final int OK_IMGS = 1;
	/**
	 * Created in a field initializer with no Looper argument, so it is bound to the thread that
	 * builds the activity, and the count check and doUploadGoods run there instead of in an upload
	 * callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK_IMGS:
				// Every image must have produced a URL; for example 3 picked and 2 URLs shows a
				// retry toast, and the next tap on publish clears listUrl and uploads all three
				// again.
				if(listUrl.size()!=picPaths.size()){
					lDialog.dismiss();
					showToast("上传图片失败,请重试");
				}else{
					doUploadGoods();
				}
				break;
			default:
				break;
			}
		};
	};
	private void sendMsg(int what){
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
	//转换
	private String[] convertUrl() {
		int len = listUrl.size();
		String[] url = new String[len];
		for (int i=0;i<url.length;i++){
			url[i] = listUrl.get(i);
		}
		return url;
	}
}
