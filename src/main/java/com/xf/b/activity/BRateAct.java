/*
 * Lets the user either rate an order or view an existing rating, and picks the mode from the
 * launching Intent extras. When an "order" extra is present, initWidget enables the radio buttons
 * and text box, and initBar adds a publish button whose click runs fabiao. Otherwise the "rate"
 * extra is shown read-only, with only the button for its grade left visible. fabiao sends the
 * grade and text through napi.rateOrder and, on success, returns the updated order and its list
 * position to the caller.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BRate;
import com.xf.b.entity.json.BResponse;
import com.miratra.custom.ClearEditText;
import com.miratra.utils.L;

public class BRateAct extends NewBaseAct{

	private RadioGroup rgRate;
	private RadioButton rbHao,rbZhong,rbCha;
	private TextView btnRight;
	private ClearEditText etRate;
	private BOrder order;
	private BRate rate;
	private TextView tvRate;
	/**
	 * Adapter position of the order, sent back in the result; it stays -1 when the extra is absent
	 * or the screen is in view mode.
	 */
	private int position = -1;
	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_rate);
		tvRate = (TextView) findViewById(R.id.tvRate);
		rgRate = (RadioGroup) findViewById(R.id.rgRate);
		rbHao  = (RadioButton) findViewById(R.id.rbHao);
		rbZhong  = (RadioButton) findViewById(R.id.rbZhong);
		rbCha = (RadioButton) findViewById(R.id.rbCha);
		etRate = (ClearEditText) findViewById(R.id.etRate);
		
		// Any exception in this block, such as a missing extra, is printed and swallowed. The
		// views keep whatever settings were applied before it was thrown.
		try {
			order = (BOrder) getIntent().getExtras().get("order");
			if(order!=null){
				position = getIntent().getIntExtra("position",-1);//返回到adapter的子项
				rbHao.setChecked(true);
				etRate.setVisibility(View.VISIBLE);
				tvRate.setVisibility(View.GONE);
			}else{
				L.d("查看评价");
				rate = (BRate) getIntent().getExtras().get("rate");
				etRate.setVisibility(View.GONE);
				tvRate.setVisibility(View.VISIBLE);
				rbHao.setClickable(false);
				rbZhong.setClickable(false);
				rbCha.setClickable(false);
				// Grades 1, 2 and 3 leave only rbHao, rbZhong or rbCha visible. Any other value
				// leaves all three as laid out.
				switch (rate.rateValue) {
				case 1:
					rbHao.setVisibility(View.VISIBLE);
					rbZhong.setVisibility(View.GONE);
					rbCha.setVisibility(View.GONE);
					break;
				case 2:
					rbHao.setVisibility(View.GONE);
					rbZhong.setVisibility(View.VISIBLE);
					rbCha.setVisibility(View.GONE);
					break;
				case 3:
					rbHao.setVisibility(View.GONE);
					rbZhong.setVisibility(View.GONE);
					rbCha.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				tvRate.setText(rate.rateContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("评价");
		// Depends on initWidget having already read order and rate. The publish button is added
		// only in rate mode.
		if(order!=null&&rate==null){
			View rightViewMore = LayoutInflater.from(this).inflate(
					R.layout.b_right_text, null);
			btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
			btnRight.setText("发表");
			btnRight.setOnClickListener(this);
			mAbTitleBar.addRightView(rightViewMore);
		}
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if(btnRight == v){
			fabiao();
		}
	}
	
	private void fabiao() {
		// Maps the checked button to a grade; for example, rbZhong checked gives 2. If no button
		// matches, the initial value of 1 stands.
		int checkId = rgRate.getCheckedRadioButtonId();
		int rateValue = 1;
		if (checkId == rbHao.getId()) {
			rateValue = 1;
		}
		if (checkId == rbZhong.getId()) {
			rateValue = 2;
		}
		if (checkId == rbCha.getId()) {
			rateValue = 3;
		}
		String rateContent = etRate.getText().toString();
		// Empty text is replaced with "" so that a string is always passed to rateOrder.
		if(AbStrUtil.isEmpty(rateContent)){
			rateContent="";
		}
		napi.rateOrder(order.orderId ,rateValue,rateContent, new AbStringHttpResponseListener(){
			@Override
			public void on200(BResponse result) {
				super.on200(result);
				showToast("评价完毕");
				Intent it = new Intent();
				// Marks the order as rated (state 9) and returns it with its position under result
				// code RATE, which the caller has to match.
				order.orderState = 9;
				it.putExtra("order", order);
				it.putExtra("position", position);
				setResult(BMyBuy.RATE,it);
				finish();
			}
			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				// On a non-200 reply the server's State text is shown and the screen stays open,
				// so the user can try again.
				showToast(result.State);
			}
		});
	}
}
