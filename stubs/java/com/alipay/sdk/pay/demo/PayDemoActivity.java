/*
 * Stand-in for the Alipay pay screen (com.alipay.sdk.pay.demo.PayDemoActivity); the Alipay SDK is not
 * served and cannot pay here. It shows the order's amount; "确认付款" answers not paid (result 3),
 * or paid (result 1) only when a test has set paidForTest. Back answers nothing (result 0).
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xf.b.entity.json.BOrder;

public class PayDemoActivity extends Activity {
	/** Set only by a test's own call. */
	public static boolean paidForTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BOrder order = (BOrder) getIntent().getSerializableExtra("order");
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("支付宝\n" + order.title + "\n¥" + String.format("%.2f", order.money));
		ll.addView(tv);
		Button btn = new Button(this);
		btn.setText("确认付款");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!paidForTest)
					Toast.makeText(PayDemoActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				setResult(paidForTest ? 1 : 3);
				finish();
			}
		});
		ll.addView(btn);
		setContentView(ll);
	}
}
