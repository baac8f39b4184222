/*
 * Shows the system messages for the user in App.bUser. initWidget binds BMsgSysAda to listTotal
 * and loads once through napi.getSysMessage. A non-empty reply goes to the adapter; an empty or
 * missing reply sets the tvNoItem empty view. handler scrolls to the end on message 1.
 */
package com.xf.b.activity;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.sk.jujiao.R;
import com.xf.b.adapter.BMsgSysAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BMsg;
import com.xf.b.entity.json.BMsgList;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BBmsgListListener;

import java.util.ArrayList;

public class BSysMsg extends NewBaseAct {
	private ListView lvGoods;
	private BMsgSysAda ada;
	/**
	 * The same list object the adapter is created with, so clearing it empties the shown rows.
	 */
	private ArrayList<BMsg> listTotal = new ArrayList<BMsg>();
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleText("系统消息");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	setListViewPos(lvGoods.getCount()-1);
                break;
            default:
                break;
            }
        }
    };
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_msgsys);
		lvGoods=(ListView) findViewById(R.id.lvGoods);
		ada=new BMsgSysAda(this,listTotal);
		lvGoods.setAdapter(ada);
		doGetSysMsg(false);
	}
	
	/**
	 * 获取系统消息
	 */
	private void doGetSysMsg(final boolean isMoreOrPre) {
		// App.bUser must be set before this screen opens, since getUid is called on it with no
		// null check.
		napi.getSysMessage(App.bUser.getUid(),new BBmsgListListener(){

			@Override
			public void onMsgList(BMsgList msgList) {
				// A null reply or a null listmessage sets only the empty view and keeps any rows
				// already shown; an empty list also clears listTotal.
				if (msgList!=null&&msgList.listmessage!=null) {
					if (msgList.listmessage.size()==0) {
						lvGoods.setEmptyView(findViewById(R.id.tvNoItem));
						listTotal.clear();
						ada.notifyDataSetChanged();
					}else {
						updateUi(msgList.listmessage);
					}
				}else {
					lvGoods.setEmptyView(findViewById(R.id.tvNoItem));
				}
			}

			private void updateUi(ArrayList<BMsg> listmessage) {
				ada.setData(listmessage);
				lvGoods.setSelection(lvGoods.getBottom());
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
			
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}
		});
	}
	
	private void setListViewPos(int pos) {
		// Selects the position equal to the adapter's count, one past the last row, then refreshes
		// the list.
		lvGoods.setSelection(ada.getCount());
		ada.notifyDataSetChanged();
	}
}
