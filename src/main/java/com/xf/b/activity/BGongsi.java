/*
 * Shows a fixed list of courier company names. The tapped name goes back to the caller as the gs
 * extra with result code 1, and the screen closes.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;

import java.util.ArrayList;
import java.util.List;

public class BGongsi extends NewBaseAct implements OnItemClickListener {
	public static final int REQ_POST = 200;
	private List<String> ls = new ArrayList<String>();
	private ListView listView;
	@Override
	public void initWidget() {
		super.initWidget();
		// The position passed to onItemClick indexes this same list, so the entries must stay in
		// the order the adapter shows them.
		ls.add("中通快递");
		ls.add("圆通快递");
		ls.add("申通快递");
		ls.add("韵达快递");
		ls.add("顺丰快递");
		ls.add("天天快递");
		ls.add("全峰快递");
		ls.add("EMS");
		ls.add("百世汇通");
		ls.add("其他");
		setAbContentView(R.layout.b_act_gongsi);
		listView = (ListView)findViewById(R.id.lvGs);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, ls));
	}
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("物流公司");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String  v = ls.get(position);
		Intent it = new Intent();
		it.putExtra("gs", v);
		// The result code is the literal 1, not RESULT_OK, so the caller must compare against 1
		// before reading gs.
		setResult(1, it);
		finish();
	}
}
