package com.xf.b.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.api.BNetAPI;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.napi.listener.BGoodsListListener;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.InputMethodLayout;
import com.miratra.custom.LoadingDialog;
import com.miratra.custom.Toast2;

import java.util.ArrayList;

/**
 * Search screen. Sends the typed query and opens BGoodsGridAct with the results. When the keyboard
 * layout reports state -2, it closes only if the box is empty.
 */
public class BSearch extends Activity implements TextView.OnEditorActionListener {
	public BNetAPI napi;
	private LoadingDialog lDialog;
	private ClearEditText etSearch;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is null for plain IME actions, so it is checked before reading the key code. Only
		// SEND or an Enter key's down starts a search.
		if (actionId == EditorInfo.IME_ACTION_SEND|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			String text=v.getText().toString();
			// An empty query consumes the event and sends no request. A query that was sent
			// consumes it too, so the editor sends no Enter key of its own that would search again.
			if (AbStrUtil.isEmpty(text)) {
				return true;
			}
			doGetGoodsGrid(text);
			return true;
		}
		return false;
	}
	
	private void doGetGoodsGrid(final String text) {
		napi.getGoodsListByQuery(text, 0, 0, 0, 0.0, 0.0, 0,new BGoodsListListener() {

			@Override
			public void onGoodsList(BGoodsList bGoodsList) {
				// A null result, a null list and an empty list all show the same "nothing found"
				// toast. Only a non-empty list opens the grid.
				if (bGoodsList==null) {
					showToast("没有搜索到相关宝贝");
				}else {
					if (bGoodsList.listGoods==null) {
						showToast("没有搜索到相关宝贝");
					}else if (bGoodsList.listGoods.size()==0) {
						showToast("没有搜索到相关宝贝");
					}else {
						goGoodsGrid(text,bGoodsList.listGoods);
					}
				}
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

	/**
	 * 跳转商品页
	 */
	protected void goGoodsGrid(String text,ArrayList<BGoods> listGoods) {
		Intent it=new Intent(this, BGoodsGridAct.class);
		it.putExtra("key", text);
		// BSelect checks type TYPE_KEY to hide the brand row and to skip the tempBrand extra.
		it.putExtra("type", BGoodsGridAct.TYPE_KEY);
		it.putExtra("listTotal", listGoods);
		startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_act_map_search);
		lDialog=new LoadingDialog(this);
		napi=BNetAPI.getInstance(this);
		InputMethodLayout layout=(InputMethodLayout) findViewById(R.id.input_method_layout);
		layout.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				// Only state -2 is acted on. Every other keyboard state is ignored.
				case -2:
					isFinish();
					break;

				default:
					break;
				}
			}
		});
	
		etSearch=(ClearEditText) findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(this);
	}
	
	/**
	 * Requiring an empty box means a typed query is not lost when the keyboard hides.
	 */
	protected void isFinish() {
		if (AbStrUtil.isEmpty(etSearch.getText().toString())) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 显示消息
	 * @param text
	 */
	public void showToast(String text){
		Toast2.showToast(this, text, 3000);
	}
	
	/**
	 * 显示消息
	 * @param text
	 * @param time
	 */
	public void showToast(String text,int time){
		Toast2.showToast(this, text, time);
	}
}
