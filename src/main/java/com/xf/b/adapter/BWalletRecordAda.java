/*
 * Adapts a list of BWallet records into rows of description, formatted creation time, status label
 * and amount. getView inflates b_item_walletrecord for each new view, keeps a ViewHolder in its
 * tag, and updateUi refills every field on each bind so recycled rows show no stale values.
 */
package com.xf.b.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.BWalletRecord;
import com.xf.b.entity.json.BWallet;

import java.util.ArrayList;

public class BWalletRecordAda extends BaseAdapter {
	private BWalletRecord context;
	private ArrayList<BWallet> list;

	public BWalletRecordAda(BWalletRecord context, ArrayList<BWallet> ls) {
		this.context = context;
		this.list = ls;
	}

	public int getCount() {
		// A null list counts as empty, while getItem needs a non-null list.
		return (list == null) ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.b_item_walletrecord, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateUi(holder, position);
		return convertView;
	}

	private void updateUi(ViewHolder holder, int position) {
		BWallet one = list.get(position);

		holder.tvDes.setText(one.des);
		// createtime is turned into text with the library's dateFormatMDHM pattern.
		holder.tvTime.setText(AbDateUtil.getStringByFormat(one.createtime,
				AbDateUtil.dateFormatMDHM));

		// Only type 3 (申请中) and type 4 (处理完成) get a status label. Any other type clears it, so a
		// reused row drops the label of the record it showed before.
		if (one.type == 3) {
			holder.tvType.setText("申请中");
		} else if (one.type == 4) {
			holder.tvType.setText("处理完成");
		} else {
			holder.tvType.setText("");
		}

		// The amount is the b_jj_money_icon string, a space, then the money value, so a value of
		// 12.5 shows the icon followed by " 12.5".
		String moneyIcon = context.getString(R.string.b_jj_money_icon);
		holder.tvMoney.setText(moneyIcon + " " + one.money);
	}

	private static class ViewHolder {
		private TextView tvDes;
		private TextView tvTime;
		private TextView tvType;
		private TextView tvMoney;

		ViewHolder(View view) {
			tvDes = (TextView) view
					.findViewById(R.id.tvDes);
			tvTime = (TextView) view
					.findViewById(R.id.tvTime);
			tvType = (TextView) view
					.findViewById(R.id.tvType);
			tvMoney = (TextView) view
					.findViewById(R.id.tvMoney);
		}
	}
}
