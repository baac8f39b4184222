/*
 * Filter screen for a goods list. It reads the current filter from the launching Intent (type,
 * classId or classIds, isNew, orderBy, minMoney, maxMoney, tempBrand, tempArea) into two seek
 * bars, two price fields and the brand and area labels. Tapping the brand or place row fetches a
 * list through the inherited napi and opens a picker with startActivityForResult. onActivityResult
 * stores the pick in tempBrand or tempArea. The OK button checks the price range and returns every
 * value with setResult(RESULT_INPUT). Each request shows lDialog in onTimeArrived and dismisses it
 * in onFinish.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.view.BSeek;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BArea;
import com.xf.b.entity.json.BBrandList;
import com.xf.b.entity.json.BCityList;
import com.xf.b.entity.json.BResponse;
import com.xf.b.napi.listener.BBrandLisenter;
import com.xf.b.napi.listener.BCityListener;
import com.miratra.custom.ClearEditText;

/**
 * 筛选页面
 */
public class BSelect extends NewBaseAct {
	/**
	 * Used both as the request code for BCityAct and as the "type" extra sent to it;
	 * onActivityResult matches requestCode against it.
	 */
	public final static int REQ_CHOICECITY_OVER=1100;// 选择城市结束
	public final static int REQ_CHOICEBRAND_OVER=16;// 选择品牌结束
	/**
	 * The same code marks this screen's own result and the result onActivityResult expects from
	 * the brand and city pickers; any other result code leaves tempBrand and tempArea unchanged.
	 */
	public final static int RESULT_INPUT=10;// 筛选返回结果
	/**
	 * Labels for the two seek bars; the int extras isNew and orderBy go in through setValue in
	 * initValue and come back out through getValue in finishOk.
	 */
	private String[] newTitles = { "不限", "非全新", "全新" };
	private String[] orderTitles = { "最新发布", "价位最低", "价位最高" };
	private ClearEditText etMoneyL,etMoneyH;
	private BSeek bskNew,bskOrder;
	private Button btnOk;
	private RelativeLayout rlBrand,rlPlace;
	private TextView tvBrand,tvArea;
	private BBrandList.BBrand tempBrand;
	private BArea tempArea;
	/**
	 * Stays -1 when the caller sends no classId, and widgetClick then shows the no-brand dialog
	 * instead of sending a request.
	 */
	private int classId;
	private String classIds="";
	/**
	 * type picks the brand source: TYPE_CID uses one classId, TYPE_IDS uses a classIds string, and
	 * TYPE_KEY hides the brand row and never reads or returns tempBrand. The default -1 matches none
	 * of these.
	 */
	private int type=-1;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("筛选");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setAbContentView(R.layout.b_act_select);
		etMoneyL=(ClearEditText) findViewById(R.id.etMoneyL);
		etMoneyH=(ClearEditText) findViewById(R.id.etMoneyH);
		AbViewUtil.setPricePoint(etMoneyL);
		AbViewUtil.setPricePoint(etMoneyH);
		bskNew=(BSeek) findViewById(R.id.bskNew);
		bskNew.setTitle(newTitles);
		bskOrder=(BSeek) findViewById(R.id.bskOrder);
		bskOrder.setTitle(orderTitles);
		btnOk=(Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		tvBrand=(TextView) findViewById(R.id.tvBrand);
		tvArea=(TextView) findViewById(R.id.tvArea);
		rlBrand=(RelativeLayout) findViewById(R.id.rlBrand);
		rlBrand.setOnClickListener(this);
		rlPlace=(RelativeLayout) findViewById(R.id.rlPlace);
		rlPlace.setOnClickListener(this);
		// Read before initValue, because initValue picks which extras to read and whether to load
		// tempBrand from this value.
		type=getIntent().getIntExtra("type", -1);
		initValue();
		// Read after initValue, so it changes only the brand row's visibility: tempBrand is still
		// read and returned for any non-TYPE_KEY type even when the row is hidden.
		isHideBrand=getIntent().getBooleanExtra("isHideBrand", false);
		if (type==BGoodsGridAct.TYPE_IDS||isHideBrand) {
			initValueForKey();
		}
	}
	
	private void initValueForKey() {
		rlBrand.setVisibility(View.GONE);
	}
	
	private boolean isHideBrand;

	/**
	 * 初始化值
	 */
	private void initValue() {
		Intent it=getIntent();
		if (type==BGoodsGridAct.TYPE_CID) {
			classId=it.getIntExtra("classId", -1);
		}else if (type==BGoodsGridAct.TYPE_IDS) {
			classIds=it.getStringExtra("classIds");
		}else if (type==BGoodsGridAct.TYPE_KEY) {
			rlBrand.setVisibility(View.GONE);
		}
		// Both default to 0 when the caller omits them.
		int isNewValue=it.getIntExtra("isNew", 0);
		bskNew.setValue(isNewValue);
		int orderByValue=it.getIntExtra("orderBy", 0);
		bskOrder.setValue(orderByValue);
		// -1 marks an absent bound; any value of 0 or more is shown as Java prints a double, so 50
		// becomes "50.0" and 0 becomes "0.0".
		double minValue=it.getDoubleExtra("minMoney", -1);
		if (minValue>=0) {
			etMoneyL.setText(minValue+"");
		}
		double maxValue=it.getDoubleExtra("maxMoney", -1);
		if (maxValue>=0) {
			etMoneyH.setText(maxValue+"");
		}
		if (type!=BGoodsGridAct.TYPE_KEY) {
			// The caller must send tempBrand for any type other than TYPE_KEY, and tempArea for
			// every type. A missing extra comes back null and the following line throws.
			tempBrand=(BBrandList.BBrand) getIntent().getExtras().get("tempBrand");
			tvBrand.setText(tempBrand.brandName);
		}
		tempArea=(BArea) getIntent().getExtras().get("tempArea");
		tvArea.setText(tempArea.areaName);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v==btnOk) {
			finishOk();
		}else if (v==rlBrand) {
			// Only TYPE_CID and TYPE_IDS can fetch brands; for TYPE_KEY or the default -1 a brand
			// tap does nothing.
			if (type==BGoodsGridAct.TYPE_CID) {
				if (classId==-1) {
					showIOSDialog("没有品牌可选");
				}else {
					doGetBrand();
				}
			}else if (type==BGoodsGridAct.TYPE_IDS) {
				if (AbStrUtil.isEmpty(classIds)) {
					showIOSDialog("没有品牌可选");
				}else {
					doGetBrand();
				}
			}
		}else if (v==rlPlace) {
			doGetCity();
		}
	}
	
	/**
	 * 跳转城市
	 * @param bCityList
	 */
	protected void goCity(BCityList bCityList){
		Intent it=new Intent(this, BCityAct.class);
		it.putExtra("type", REQ_CHOICECITY_OVER);
		it.putExtra("cityList", bCityList);
		startActivityForResult(it, REQ_CHOICECITY_OVER);
	}
	
	/**
	 * 开始获取城市
	 */
	private void doGetCity() {
		// onCities passes the list to goCity as it is, with no null or empty check, so BCityAct
		// receives whatever the request returned.
		napi.getCity(new BCityListener() {
			
			@Override
			public void onCities(BCityList bCityList) {
				goCity(bCityList);
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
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

	private void finishOk() {
		// An empty min counts as 0.0 and an empty max is no bound. The range check runs only when a
		// max is entered: min 100 with max 50 shows the error and keeps the screen open, while min
		// 100 with an empty max passes.
		String minText=etMoneyL.getText().toString();
		double	minMoney=0.0;
		if (!AbStrUtil.isEmpty(minText)) {
			minMoney=Double.parseDouble(minText);
		}
		String maxText=etMoneyH.getText().toString();
		double maxMoney=-1;
		if (!AbStrUtil.isEmpty(maxText)) {
			maxMoney=Double.parseDouble(maxText);
			if (minMoney>maxMoney) {
				showIOSDialog("区间范围错误");
				return;
			}
		}

		Intent it=new Intent();
		it.putExtra("isNew", bskNew.getValue());
		it.putExtra("orderBy", bskOrder.getValue());
		// An empty min field leaves minMoney at its 0.0 default, which passes this check, so
		// minMoney is sent as 0.0; an empty max stays -1 and the extra is left out.
		if (minMoney>=0) {
			it.putExtra("minMoney", minMoney);
		}
		if (maxMoney>=0) {
			it.putExtra("maxMoney", maxMoney);
		}
		// Brand is returned under the same type!=TYPE_KEY condition that initValue used to read it.
		if (type!=BGoodsGridAct.TYPE_KEY) {
			it.putExtra("tempBrand", tempBrand);
		}
		it.putExtra("tempArea", tempArea);
		setResult(RESULT_INPUT, it);
		finish();
	}
	
	/**
	 * Other types send no request.
	 */
	private void doGetBrand() {
		if (type==BGoodsGridAct.TYPE_CID) {
			doGetBrandById();
		}else if (type==BGoodsGridAct.TYPE_IDS) {
			doGetBrandByIds();
		}
	}
	
	private void doGetBrandByIds() {
		// The two brand requests differ only in sending classIds (TYPE_IDS) or classId (TYPE_CID).
		// Both open BBrandAct with REQ_CHOICEBRAND_OVER.
		napi.getBrandByIds(classIds,new BBrandLisenter(){

			@Override
			public void onBrandList(BBrandList brandList) {
				super.onBrandList(brandList);
				goBrand(brandList);
			}

			private void goBrand(BBrandList brandList) {
				Intent it=new Intent(BSelect.this, BBrandAct.class);
				it.putExtra("typeBrand", REQ_CHOICEBRAND_OVER);
				it.putExtra("brandList", brandList);
				startActivityForResult(it, REQ_CHOICEBRAND_OVER);
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast("网络错误");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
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
	 * Same flow as doGetBrandByIds, but keyed by the single classId; a non-200 reply and a failure
	 * both show the same network-error toast.
	 */
	private void doGetBrandById() {
		napi.getBrandById(classId,new BBrandLisenter(){

			@Override
			public void onBrandList(BBrandList brandList) {
				super.onBrandList(brandList);
				goBrand(brandList);
			}

			private void goBrand(BBrandList brandList) {
				Intent it=new Intent(BSelect.this, BBrandAct.class);
				it.putExtra("typeBrand", REQ_CHOICEBRAND_OVER);
				it.putExtra("brandList", brandList);
				startActivityForResult(it, REQ_CHOICEBRAND_OVER);
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast("网络错误");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is checked before the request code, so a picker closed any other way
		// (for example with back) keeps the earlier brand or area. The pickers return their pick
		// under the keys "BBrand" and "BArea1".
		switch (resultCode) {
		case RESULT_INPUT:
			switch (requestCode) {
			case REQ_CHOICEBRAND_OVER:
				tempBrand=(BBrandList.BBrand) data.getExtras().get("BBrand");
				// Black text marks a value the user picked on this screen.
				tvBrand.setTextColor(Color.BLACK);
				tvBrand.setText(tempBrand.brandName);
				break;
			case REQ_CHOICECITY_OVER:
				tempArea=(BArea) data.getExtras().get("BArea1");
				tvArea.setText(tempArea.areaName);
				tvArea.setTextColor(Color.BLACK);
				break;
			}
			break;
		default:
			break;
		}
	}
	
}
