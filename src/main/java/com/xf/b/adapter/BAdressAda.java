/*
 * Lists the user's shipping addresses inside the BAddress screen. It marks the default address and
 * binds click handlers to each row on every getView. A tap either returns the address to the
 * caller (choice mode) or asks to make it the default. A long press offers edit or delete. Server
 * calls go through the activity's napi, and the shared list is changed only after the server
 * answers 200. The latest dialog is kept in eDialog so its button handlers can close it.
 */
package com.xf.b.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.sk.jujiao.R;
import com.xf.b.activity.BAddAddress;
import com.xf.b.activity.BAddress;
import com.xf.b.entity.json.BAdressItem;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.miratra.custom.IOSDialog;

import java.util.ArrayList;

public class BAdressAda extends BaseAdapter {
	private BAddress context;
	private ArrayList<BAdressItem> list;
	/**
	 * When true, a tap picks the address and finishes the screen; when false, a tap asks to set it
	 * as the default.
	 */
	private boolean isChoice = false;
	/**
	 * Holds whichever dialog was created last, since both row menus write to this one field.
	 */
	private IOSDialog eDialog;

	public BAdressAda(BAddress context, ArrayList<BAdressItem> list,
			boolean isChoice) {
		super();
		this.context = context;
		this.list = list;
		this.isChoice = isChoice;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so the holder is cached in the view tag and every field and listener is
	 * set again for the current position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.b_item_address, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initView(holder, position);
		return convertView;
	}

	/**
	 * Removes by object, not by index, so a stale position after earlier deletions still removes
	 * the right address.
	 */
	private void deleteAddress(final BAdressItem one) {
		context.napi.deleteAddress(one.addressId,
				new AbStringHttpResponseListener() {
					@Override
					public void on200(BResponse result) {
						super.on200(result);
						list.remove(one);
						notifyDataSetChanged();
					}
				});
	}

	private void initView(final ViewHolder holder, final int position) {
		BAdressItem one = list.get(position);
		holder.tvAd.setText(one.where);
		holder.tvName.setText(one.name);
		holder.tvPhone.setText(one.phone);
		// INVISIBLE rather than GONE keeps row height the same whether or not the address is the
		// default.
		if (one.isDefault) {
			holder.tvDefualt.setVisibility(View.VISIBLE);
		} else {
			holder.tvDefualt.setVisibility(View.INVISIBLE);
		}

		// Listeners must be rebound here because a recycled row would otherwise act on the item it
		// showed before.
		longClick(holder, position);
	}

	/**
	 * 设置条目的点击与长按事件
	 */
	private void longClick(final ViewHolder holder, final int position) {
		// Item is read once so the tap and long-press handlers act on the same address.
		final BAdressItem one = list.get(position);
		holder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isChoice) {
					choice();
				} else {
					setDefault();
				}
			}

			// Sends the chosen address back under the key "BAdressItem" with result code
			// BAddress.CHOICE.
			private void choice() {
				Intent data = new Intent();
				data.putExtra("BAdressItem", one);
				context.setResult(BAddress.CHOICE, data);
				context.finish();
			}

			private void setDefault() {
				// 设置为默认联系地址
				IOSDialog.Builder builder = new IOSDialog.Builder(context);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The local flags change only in on200, so a network failure
								// leaves the shown default as it was.
								context.napi.setDefaultAddress(
										App.bUser.getUid(), one.addressId, true,
										new AbStringHttpResponseListener() {

											@Override
											public void on200(BResponse result) {
												super.on200(result);
												if (eDialog != null) {
													eDialog.dismiss();
												}
												// 已经成功设置,设置界面
												for (int i = 0; i < list.size(); i++) {
													// Every flag is cleared before one is set, which
													// leaves exactly one default in the local list.
													list.get(i).isDefault = false;
												}
												one.isDefault = true;
												notifyDataSetChanged();
											}

											@Override
											public void onFailure(
													int statusCode,
													String content,
													Throwable error) {
												super.onFailure(statusCode,
														content, error);
												context.showToast("网络错误");
											}
										});
							}

						});
				builder.setNegativeButton("取消", null);
				builder.setMessage("设为默认的收获地址?");
				eDialog = builder.create();
				eDialog.show();
			}
		});
		holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showChoice(one);
				// Returning true consumes the long press so the click handler does not also fire.
				return true;
			}

			/**
			 * 显示修改/删除菜单
			 */
			private void showChoice(final BAdressItem one) {
				IOSDialog.Builder builder = new IOSDialog.Builder(context);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton("修改",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (eDialog != null) {
									eDialog.dismiss();
								}
								goAddAddress(one);
							}

							private void goAddAddress(BAdressItem address) {
								Intent it = new Intent(context,
										BAddAddress.class);
								it.putExtra("address", address);
								// Request code 100 lets BAddress tell the edit result apart from
								// its other requests.
								context.startActivityForResult(it, 100);
								context.overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);

							}

						});
				builder.setNegativeButton("删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (eDialog != null) {
									eDialog.dismiss();
								}
								// 删除收获地址
								deleteAddress(one);
							}
						});
				builder.setMessage("请选择");
				eDialog = builder.create();
				eDialog.show();
			}

		});
	}

	public BAddress getContext() {
		return context;
	}

	public void setContext(BAddress context) {
		this.context = context;
	}

	/**
	 * Replaces the list reference instead of copying it, so later changes to the caller's list
	 * show up after the next refresh.
	 */
	public void setData(ArrayList<BAdressItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public LinearLayout llItem;
		public TextView tvName, tvAd, tvPhone, tvDefualt;

		ViewHolder(View view) {
			this.llItem = (LinearLayout) view.findViewById(R.id.llItem);
			this.tvName = (TextView) view.findViewById(R.id.tvName);
			this.tvAd = (TextView) view.findViewById(R.id.tvAd);
			this.tvPhone = (TextView) view.findViewById(R.id.tvPhone);
			this.tvDefualt = (TextView) view.findViewById(R.id.tvDefualt);
		}
	}

}
