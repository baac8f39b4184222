/*
 * Single-field editor screen configured by the caller through the "type" and "value" extras. The
 * type picks the title, hint, length limit and price handling, and the value pre-fills the field.
 * Pressing the title-bar right button checks the text against the rules for that type, hides the
 * keyboard and returns the text to the caller under "txt" with result code RESULT_INPUT.
 */
package com.xf.b.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.miratra.custom.ClearEditText;

/**
 * 只能输入数字
 */
public class BInputNumber extends NewBaseAct{
	/**
	 * Result code set by back(); the caller reads the entered text from the "txt" extra.
	 */
	public static final int RESULT_INPUT = 10;
	private ClearEditText et;
	/**
	 * Read from the intent in initWidget; the switch handles 200, 5 and 6, and save() adds numeric
	 * checks only for 5 and 6.
	 */
	private int type = 0;	//类型
	private String strTitle ="";	//标题
	private String strHit = "";	//提示
	private TextView btnRight;
	private String value = "";
	
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText(strTitle);
		
		View rightViewMore = LayoutInflater.from(BInputNumber.this).inflate(R.layout.b_right_text, null); 
		btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore); 
		
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		// Type defaults to 0 when the caller passes none; value stays null when its extra is
		// absent.
		type = this.getIntent().getIntExtra("type", 0);
		value = this.getIntent().getStringExtra("value");
		switch (type) {
		case 200:
			this.setAbContentView(R.layout.b_act_inpu_number);
			et = (ClearEditText) findViewById(R.id.etNumber);
			strTitle = "快递号";
			strHit = "请输入快递单号";
			et.setHint(strHit);
			// Tracking numbers allow up to 30 characters and get no numeric check in save().
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
			break;
		case 5:	//价格
			this.setAbContentView(R.layout.b_act_inpu_number);
			et = (ClearEditText) findViewById(R.id.etNumber);
			strTitle = "价格";
			strHit = "含运费";
			et.setHint(strHit);
			AbViewUtil.setPricePoint(et);
			// Prices are capped at 8 characters, so for example 99999.99 fits exactly.
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
			break;
		case 6:	//原价
			this.setAbContentView(R.layout.b_act_inpu_number);
			et = (ClearEditText) findViewById(R.id.etNumber);
			strTitle = "原价";
			strHit = "请输入宝贝的原价";
			et.setHint(strHit);
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
			AbViewUtil.setPricePoint(et);
			break;
		}
		et.setText(value);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == btnRight) {
			save();
		}
	}

	private void save() {
		String txt = et.getText().toString();
		// Empty text stops here with a dialog, and nothing is returned.
		if (AbStrUtil.isEmpty(txt)) {
			showIOSDialog("请输入内容");
		}else {
			switch (type) {
			case 5:	//价格
				// A price must be strictly positive: "0" is rejected and "0.01" passes.
				Double price = Double.valueOf(txt);
				if (price <= 0) {
					showIOSDialog("必须大于0");
					return;
				}
				break;
			case 6:	//原价
				// The original price may be zero: "0" passes and "-1" is rejected.
				Double price1 = Double.valueOf(txt);
				if (price1 < 0) {
					showIOSDialog("输入必须大于或等于0");
					return;
				}
				break;
			}
			// The keyboard is hidden before finish() so it does not stay open over the caller.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			back(txt);
		}
		
	}

	/**
	 * Packs the text into a new Intent and closes the screen; only this path sets RESULT_INPUT.
	 */
	private void back(String txt) {
		Intent data = new Intent();
		data.putExtra("txt", txt);
		setResult(RESULT_INPUT, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes without setting a result, so the caller gets no
		// "txt"; the keyboard is then hidden using the field's window token.
		super.onBackPressed();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
}
