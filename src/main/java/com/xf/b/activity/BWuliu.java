/*
 * Shows parcel tracking for either an order's outbound shipment or a buyer's return. With an order
 * extra, it fills in the courier name and tracking number from the order and loads a tracking web
 * page built from them. Otherwise it fetches the return record for the order id in the back extra
 * and does the same with the return's courier data.
 */
package com.xf.b.activity;

import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BBack;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BResponse;
import com.xf.b.napi.listener.BBackListener;

/**
 * 查看物流
 */
public class BWuliu extends NewBaseAct {

	private BBack back;
	private BOrder order;
	private TextView tvGs;
	private TextView tvPost;
	private WebView web;

	@Override
	public void initWidget() {
			super.initWidget();
			setAbContentView(R.layout.b_act_wuliu);

			web = (WebView) findViewById(R.id.web);
			// JavaScript is enabled for the tracking page loaded into this view.
			web.getSettings().setJavaScriptEnabled(true);
			tvGs = (TextView) findViewById(R.id.tvGs);
			tvPost = (TextView) findViewById(R.id.tvPost);

			// Any exception while reading the extras is printed, and a field not yet assigned at
			// that point stays null.
			try {
				order = (BOrder) getIntent().getExtras().get("order");
				back = (BBack) getIntent().getExtras().get("back");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (order != null) {
				tvGs.setText(order.expressName);
				tvPost.setText(order.expressCode);
				// An order that was not shipped by courier shows a toast and closes the screen.
				if (!order.isExpress) {
					showToast("该订单没有通过物流发货");
					finish();
				}
				// The courier name goes into the type query parameter and the tracking number into
				// postid, joined in by plain concatenation.
				web.loadUrl("http://m.kuaidi100.com/index_all.html?type=" + order.expressName
						+ "&postid=" + order.expressCode);
			} else {
				// Reached only when no order was read; the return record is fetched by the order
				// id carried in back.
				napi.getBack(back.orderId, new BBackListener() {
                    @Override
                    public void onBack(BBack one) {
                        tvGs.setText(one.backPostName);
                        tvPost.setText(one.backCode);
                        // An empty return tracking number means the buyer entered none, so a toast
                        // is shown and the screen closes.
                        if (AbStrUtil.isEmpty(one.backCode)) {
                            showToast("买家没有输入退货快递信息");
                            finish();
                        }
                        web.loadUrl("http://m.kuaidi100.com/index_all.html?type=" +
                                one.backPostName + "&postid=" + one.backCode);
                    }

                    @Override
                    public void onNot200(BResponse result) {
                        // A non-200 reply shows a toast and closes the screen.
                        super.onNot200(result);
                        showToast("订单错误");
                        finish();
                    }
                });
			}

	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("物流详情");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

}
