/*
 * Stacks comment rows under a header line: the inflated layout supplies a header TextView and a
 * row container, and each addLine appends a NoteLine holding sender, recipient and message until
 * the row limit is reached. removeLine clears every row and resets the counter so adding can start
 * over.
 */
package com.miratra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.jujiao.R;

import java.util.ArrayList;

/**
 * @description 文字系列
 */

public class ColorTextview extends LinearLayout {
	private Context context;
	private TextView tvLine1;
	private LinearLayout llLine;
	/**
	 * Counts lines added since construction or the last removeLine.
	 */
	private int count = 0;//已添加的行数
	private int maxLine;//组件最多行数，由参数传入
	private ArrayList<NoteLine> list = new ArrayList<NoteLine>();  

	public ColorTextview(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ColorTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		View layout = LayoutInflater.from(context).inflate(R.layout.yyy_custom_colortext,
				this);
		tvLine1 = (TextView) layout.findViewById(R.id.tvLine1);
		llLine = (LinearLayout) layout.findViewById(R.id.llLine);
		
		
	}

	public void setLine1(String str) {
		tvLine1.setText(str);
	}

	public void addLine(String username, String tousername, String msg,int len) {
		// The limit is recomputed from len on every call, so at most len-1 rows fit; with len 4,
		// rows are added while count is 0, 1 or 2, and a fourth call is ignored.
		maxLine = len-1;
		if(count<maxLine){
		NoteLine line = new NoteLine(context);
		line.setLine(username, tousername, msg);
		llLine.addView(line);
		count++;
		}
	}

	public void removeLine(){
		llLine.removeAllViews();
		count = 0;
	}
}
