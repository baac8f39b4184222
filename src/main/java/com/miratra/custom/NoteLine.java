/*
 * One comment row: it inflates its layout into itself and keeps the three TextViews for sender,
 * reply target and message, which setLine fills; ColorTextview builds one of these per added line.
 */
package com.miratra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.jujiao.R;

/**
 * @description 文字系列
 */

public class NoteLine extends LinearLayout {
	private Context context;
	private TextView tvUsername;//用户名
	private TextView tvToUsername;//回复某某
	private TextView tvMsg;//发布的内容
	

	public NoteLine(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public NoteLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		View layout = LayoutInflater.from(context).inflate(R.layout.yyy_custom_colortext_line,
				this);
		tvUsername = (TextView) layout.findViewById(R.id.tvUsername);
		tvToUsername = (TextView) layout.findViewById(R.id.tvToUsername);
		tvMsg = (TextView) layout.findViewById(R.id.tvMsg);
		
		
	}
	
	/**
	 * Each string is set as given, with no separator or formatting added here.
	 */
	public void setLine(String username,String tousername,String msg){
		tvUsername.setText(username);
		tvToUsername.setText(tousername);
		tvMsg.setText(msg);
	}
	
	
}
