/*
 * Renders a list of system messages, one row each, showing the creation time and the HTML message
 * text followed by an underlined prompt in a fixed colour. Each row's clickable area first runs
 * the host's login check. If that passes, it opens a buy, sell or wallet screen chosen by the
 * message's goType. setData replaces the backing list and redraws.
 */
package com.xf.b.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.BMyBuy;
import com.xf.b.activity.BMySail;
import com.xf.b.activity.BWalletRecord;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BMsg;

import java.util.ArrayList;

public class BMsgSysAda extends BaseAdapter{
	private NewBaseAct mContext;
	private ArrayList<BMsg> list = null;
	public BMsgSysAda(NewBaseAct mContext, ArrayList<BMsg> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a fresh view is inflated and its children cached in a ViewHolder tag
		// only when no old view is offered.
		if(convertView == null){
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.b_item_msg_sys, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSysInfo =  (TextView) convertView.findViewById(R.id.tvSysInfo);
			viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			viewHolder.llGo = (LinearLayout) convertView.findViewById(R.id.llGo);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BMsg one = list.get(position);
		// A null entry leaves the recycled row's old text and click listener in place.
		if(one != null) {
			String time = list.get(position).Createtime;
			if(!AbStrUtil.isEmpty(time)){
				viewHolder.timestamp.setText(time);
			}else{
				viewHolder.timestamp.setText("");
			}
			String msg = list.get(position).Message;
			if(!AbStrUtil.isEmpty(msg)){
				// The suffix is appended before Html.fromHtml, so msg may itself contain HTML tags
				// that are rendered.
				viewHolder.tvSysInfo.setText(Html.fromHtml(msg+"<u><font color='#37a2b6'>请查看</font></u>"));
			}else{
				viewHolder.tvSysInfo.setText("");
			}
			viewHolder.llGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// showLogin returning true means the login path was taken, so navigation stops
					// here.
					if(mContext.showLogin()){
						return;
					}
					go(list.get(position).goType);
				}

				private void go(int goType) {
					Intent it;
					// goType 1 and 3 both open BMyBuy; any value other than 1 to 4 does nothing.
					switch(goType){
					case 1:
					case 3:
						it = new Intent(mContext,BMyBuy.class);
						mContext.startActivity(it);
						break;
					case 2:
						it = new Intent(mContext,BMySail.class);
						mContext.startActivity(it);
						break;
					case 4:
						it = new Intent(mContext,BWalletRecord.class);
						mContext.startActivity(it);
						break;
					default:
						break;
					}
				}
			});
		}
		return convertView;
	}
	
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	static class ViewHolder {
		private TextView tvSysInfo,timestamp;
		private LinearLayout llGo;
	}
	/**
	 * Holds the given list by reference, so later changes to it appear after the next
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<BMsg> listmessage){
		this.list = listmessage;
		this.notifyDataSetChanged();
	}
}
