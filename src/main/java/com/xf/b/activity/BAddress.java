/*
 * Lists the current user's saved addresses and lets them add new ones. napi.getAddress fills a
 * list that is shared with the adapter, and the "新增" title bar button opens BAddAddress with
 * request code 100. Any return under request code 100 fetches the list again. The isChoice extra
 * is passed through to the adapter, and the slide listener keeps at most one row's SlideView open
 * by shrinking the one opened before it.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.duguang.baseanimation.ui.listivew.deletelistview.ListViewCompat;
import com.duguang.baseanimation.ui.listivew.deletelistview.SlideView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BAdressAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BAdressItem;
import com.xf.b.entity.json.BaddressList;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BAddressListListener;
import com.miratra.custom.IOSDialog;

import java.util.ArrayList;

/**
 * 地址管理
 * 
 */
public class BAddress extends NewBaseAct implements SlideView.OnSlideListener,
		AdapterView.OnItemClickListener {

	private TextView btnRight;
	private IOSDialog eDialog;
	/**
	 * This is the same instance handed to BAdressAda, so doGetAddress clears and refills it in
	 * place and then notifies the adapter. Assigning a new list here would leave the adapter
	 * showing stale rows.
	 */
	private ArrayList<BAdressItem> list;
	private BAdressAda ada;
	private ListViewCompat mListView;
	/**
	 * Remembers the row most recently reported as slid open, so onSlide can close it when a
	 * different row opens.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private boolean isChoice;

	/**
	 * Result code that BBuy checks in onActivityResult before it reads a picked address from the
	 * "BAdressItem" extra.
	 */
	public static final int CHOICE = 0x10;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("我的地址");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		View rightViewMore = LayoutInflater.from(this).inflate(
				R.layout.b_right_text, null);
		btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
		btnRight.setText("新增");
		btnRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_address);
		isChoice = getIntent().getBooleanExtra("isChoice", false);
		mListView = (ListViewCompat) findViewById(R.id.lvAd);
		list = new ArrayList<BAdressItem>();
		ada = new BAdressAda(this, list, isChoice);
		mListView.setAdapter(ada);
		doGetAddress();
	}

	private void doGetAddress() {
		napi.getAddress(App.bUser.getUid(), new BAddressListListener() {
			@Override
			public void onAdds(BaddressList b) {
				// A null response or a null listaddress leaves the current rows untouched and only
				// sets the empty view. A non-null but empty listaddress takes the first branch
				// instead, which clears the rows without setting the empty view here.
				if (b != null && b.listaddress != null) {
					list.clear();
					list.addAll(b.listaddress);
					ada.notifyDataSetChanged();
				} else {
					mListView.setEmptyView(findViewById(R.id.tvNoItem));
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					java.lang.Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == btnRight) {
			// The limit is six: with 6 addresses the dialog is shown, and with 5 the add screen
			// opens.
			if (list.size() >= 6) {
				showIOSDialog("最多添加6个地址");
			} else {
				goAdd();
			}
		}
	}

	private void goAdd() {
		Intent it = new Intent(this, BAddAddress.class);
		startActivityForResult(it, 100);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is fetched again whatever resultCode BAddAddress returns, including when the
		// user backs out.
		if (requestCode == 100) {
			doGetAddress();
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// A different view reporting a slide shrinks the one opened before it. The same view
		// reporting again is not shrunk.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: 滑开状态
		if (status == 2) {
			// Other status values do not clear this field, so the view stays recorded until
			// another row opens.
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
}
