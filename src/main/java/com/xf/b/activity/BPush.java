/*
 * Lets the user switch four push-notification flags, each kept in a static field on App and
 * mirrored to four check boxes. initWidget loads the flags from abSharedPreferences into App,
 * copies them onto the boxes, and only then attaches the listener. After that, every toggle
 * updates the matching App field and writes all four flags back.
 */
package com.xf.b.activity;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.global.App;

/**
 * 消息推送设置
 */
public class BPush extends NewBaseAct implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Each box maps to one App field: cbNoTime to pushNoTime, cbTrade to pushNoTrade, cbNote to
	 * pushNoNote, and cbSay to pushNoSay.
	 */
	private CheckBox cbNoTime, cbTrade, cbNote, cbSay;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("消息推送");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_push);
		cbNoTime = (CheckBox) findViewById(R.id.cbNo);
		cbTrade = (CheckBox) findViewById(R.id.cbTrade);
		cbNote = (CheckBox) findViewById(R.id.cbNote);
		cbSay = (CheckBox) findViewById(R.id.cbSay);
		
		get();

		// The boxes get their states before the listeners below are attached, so these first
		// setChecked calls don't fire onCheckedChanged and don't cause a save.
		cbNoTime.setChecked(App.pushNoTime);
		cbTrade.setChecked(App.pushNoTrade);
		cbNote.setChecked(App.pushNoNote);
		cbSay.setChecked(App.pushNoSay);
		
		cbNoTime.setOnCheckedChangeListener(this);
		cbTrade.setOnCheckedChangeListener(this);
		cbNote.setOnCheckedChangeListener(this);
		cbSay.setOnCheckedChangeListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	private void save() {
		// All four flags are written on every change, not just the one that was toggled, so the
		// stored set always matches App.
		SharedPreferences.Editor editor = abSharedPreferences.edit();
		editor.putBoolean("pushNoTime", App.pushNoTime);
		editor.putBoolean("pushNoTrade", App.pushNoTrade);
		editor.putBoolean("pushNoNote", App.pushNoNote);
		editor.putBoolean("pushNoSay", App.pushNoSay);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	private void get() {
		// These defaults apply only when a key has never been stored: pushNoTime starts false, and
		// the other three start true.
		App.pushNoTime = abSharedPreferences.getBoolean("pushNoTime", false);
		App.pushNoTrade = abSharedPreferences.getBoolean("pushNoTrade", true);
		App.pushNoNote = abSharedPreferences.getBoolean("pushNoNote", true);
		App.pushNoSay = abSharedPreferences.getBoolean("pushNoSay", true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.setChecked(isChecked);
		if (buttonView == cbNoTime) {
			App.pushNoTime = isChecked;
		}
		else if (buttonView == cbNote) {
			App.pushNoNote = isChecked;
		}
		else if (buttonView == cbTrade) {
			App.pushNoTrade = isChecked;
		}
		else if (buttonView == cbSay) {
			App.pushNoSay = isChecked;
		}
		// The save runs even if the view matched none of the four boxes.
		save();
	}

}
