/*
 * Builds the "me" tab, a fragment whose rows and title-bar button each open another screen, most
 * of them only after a login check. Its header shows the signed-in user's sign line, avatar and
 * counts of ratings by value. Each time the fragment becomes visible to the user,
 * setUserVisibleHint rebuilds the title bar, refreshes the header from App.bUser and requests the
 * rating counts; when it is hidden, clearBar resets the title bar. widgetClick routes each click
 * by comparing the view with the fields filled by initWidget. onResume repeats the header and
 * title refresh only while the fragment is marked visible.
 */
package com.xf.b.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.BAddress;
import com.xf.b.activity.BCollect;
import com.xf.b.activity.BLogin;
import com.xf.b.activity.BMyBuy;
import com.xf.b.activity.BMyPub;
import com.xf.b.activity.BMyRate;
import com.xf.b.activity.BMySail;
import com.xf.b.activity.BMyTui;
import com.xf.b.activity.BMyWallet;
import com.xf.b.activity.BPerson;
import com.xf.b.activity.BSet;
import com.xf.b.base.BaseFragment;
import com.xf.b.entity.json.BRate;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BRatesListener;

import java.util.ArrayList;

/**
 * 我的Fragment
 */

public class BMe extends BaseFragment{

	/**
	 * Avatar view; updateUI fills it with the default head or a downloaded image.
	 */
	private ImageView imgPhoto;
	private RelativeLayout rlTuikuan,rlMyPub,rlUserinfo,rlSet,rlWallet,rlAddress,rlCol,rlMysail,rlBuy;
	/**
	 * tvHao, tvZhong and tvCha show the counts of ratings with value 1, 2 and 3 as tallied in
	 * doGetRate.
	 */
	private TextView tvName,tvHao,tvZhong,tvCha;
	/**
	 * Click areas that open BMyRate filtered by rating value 1, 2 or 3.
	 */
	private LinearLayout llHao,llZhong,llCha;

	/**
	 * Reassigned on every initActionBar call, so widgetClick compares clicks against the most
	 * recently inflated button.
	 */
	private LinearLayout btnRight;

	/**
	 * Runs on every show and inflates and adds a new right view each time; on hide, clearBar calls
	 * clearRightView before the next show adds one again.
	 */
	@Override
	public void initActionBar() {
		updateUiUsername();
		View rightViewMore = LayoutInflater.from(mActivity).inflate(R.layout.b_right_set, null);
		btnRight = (LinearLayout)rightViewMore.findViewById(R.id.llRight);
		btnRight.setOnClickListener(this);		
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}

	/**
	 * A name longer than 8 characters keeps its first 7 and gets "..." appended, so a 10-character
	 * name shows as 7 characters plus "..."; 8 or fewer show whole. With no user, the title falls
	 * back to the string resource.
	 */
	private void updateUiUsername() {
		if(App.bUser!=null){
			String name=App.bUser.getUsername();
			if(name.length()>8){
				name=name.substring(0, 7)+"...";
			}
			mAbTitleBar.setTitleText(name);	
		}
		else {
			mAbTitleBar.setTitleText(R.string.b_title_me);
		}
	}

	@Override
	public void widgetClick(View v) {
		// showLogin returning false means the user may proceed; the profile screen needs it.
		if(v==rlUserinfo){
			if(!mActivity.showLogin()){
				goPerson();
			}
		}else if(v==rlSet||v==btnRight){
			goSet();
		}
		else if(v==rlWallet){
			goWallet();
		}
		else if(v==rlAddress){
			goAddress();
		}
		else if(v==rlCol){
			goCollect();
		}
		else if(v==rlMyPub){
			goMyPub();
		}
		else if(v==rlTuikuan){
			goMyTui();
		}
		else if(v==rlMysail){
			goMySail();
		}
		else if(v==rlBuy){
			goMyBuy();
		}
		else if(v==llHao){
			goRate(1);
		}
		else if(v==llZhong){
			goRate(2);
		}
		else if(v==llCha){
			goRate(3);
		}
	}

	/**
	 * Like the other go methods below, it opens its screen only when showLogin returns false and
	 * applies the push_left_in/push_left_out transition.
	 */
	private void goMyTui() {
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BMyTui.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	//评价
	private void goRate(int rateValue) {
		// The rating value reaches BMyRate as the int extra "rateValue".
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BMyRate.class);
			it.putExtra("rateValue", rateValue);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	//我的销售
	private void goMySail() {
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BMySail.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	//我的购买
	private void goMyBuy() {
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BMyBuy.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	//我的发布
	private void goMyPub(){
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BMyPub.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	//我的收藏
	private void goCollect(){
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BCollect.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	//地址
	private void goAddress(){
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BAddress.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	//钱包
	private void goWallet() {
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BMyWallet.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}		
	}
	//设置
	private void goSet() {
		// No login check here, unlike the other navigation methods.
		Intent it=new Intent(mActivity,BSet.class);
		startActivity(it);
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Finishes the host activity after starting login, so going back does not return to it; no
	 * transition is set.
	 */
	protected void goLogoin(){
		Intent it=new Intent(mActivity,BLogin.class);
		startActivity(it);
		mActivity.finish();
	}

	//个人详情
	private void goPerson() {
		// Reached only after showLogin returned false, yet it still checks App.bUser and sends a
		// missing user to BLogin instead of BPerson.
		if(App.bUser!=null){
			Intent it=new Intent(mActivity,BPerson.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else{
			Intent it=new Intent(mActivity,BLogin.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; initWidget binds the views and fills the header before the view
		// is returned.
		View view=inflater.inflate(R.layout.b_fra_me,null,false);
		initWidget(view);
		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Order matters: the title bar is built and the header refreshed before the rate request,
		// whose callbacks write to views that are already bound.
		if (isVisibleToUser) {
			initActionBar();
			updateUI();
			doGetRate();
		}else{
			clearBar();
		}
	}


	/**
	 * The null check lets this run when no title bar has been assigned yet; the title bar is
	 * returned to centred gravity with no logo, small button, background or title listener.
	 */
	private void clearBar() {
		if (mAbTitleBar != null) {
			mAbTitleBar.clearRightView();
			mAbTitleBar.getLogoView().setVisibility(View.INVISIBLE);
			mAbTitleBar.getTitleSmallTextButton().setVisibility(View.INVISIBLE);
			mAbTitleBar.hideWindow();
			mAbTitleBar.setTitleTextBackgroundDrawable(null);

			mAbTitleBar.setTitleTextOnClickListener(null);
			mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
		}
	}
	@Override
	public void initWidget(View view) {
		imgPhoto=(ImageView)view.findViewById(R.id.imgPhoto);
		rlTuikuan=(RelativeLayout)view.findViewById(R.id.rlTuikuan);
		rlMyPub=(RelativeLayout)view.findViewById(R.id.rlMyPub);
		rlUserinfo=(RelativeLayout)view.findViewById(R.id.rlUserinfo);
		rlSet=(RelativeLayout)view.findViewById(R.id.rlSet);
		rlWallet=(RelativeLayout)view.findViewById(R.id.rlWallet);
		rlAddress=(RelativeLayout)view.findViewById(R.id.rlAddress);
		rlCol=(RelativeLayout)view.findViewById(R.id.rlCol);
		rlMysail=(RelativeLayout)view.findViewById(R.id.rlMysail);
		rlBuy=(RelativeLayout)view.findViewById(R.id.rlBuy);

		rlMyPub.setOnClickListener(this);
		rlSet.setOnClickListener(this);
		rlUserinfo.setOnClickListener(this);
		rlWallet.setOnClickListener(this);
		rlAddress.setOnClickListener(this);
		rlCol.setOnClickListener(this);
		rlTuikuan.setOnClickListener(this);
		rlMysail.setOnClickListener(this);
		rlBuy.setOnClickListener(this);

		tvName=(TextView)view.findViewById(R.id.tvName);
		llHao=(LinearLayout)view.findViewById(R.id.llHao);
		llHao.setOnClickListener(this);
		llZhong=(LinearLayout)view.findViewById(R.id.llZhong);
		llZhong.setOnClickListener(this);
		llCha=(LinearLayout)view.findViewById(R.id.llCha);
		llCha.setOnClickListener(this);

		tvHao=(TextView)view.findViewById(R.id.tvHao);
		tvZhong=(TextView)view.findViewById(R.id.tvZhong);
		tvCha=(TextView)view.findViewById(R.id.tvCha);

		// Fills the header as soon as the views exist, since an earlier updateUI call from
		// setUserVisibleHint may have met null fields.
		updateUI();
	}


	/**
	 * Without a user, the default head rounded with radius 10 and the fixed slogan are shown,
	 * guarded by the imgPhoto check for calls made before initWidget. With a user, the sign line
	 * replaces the slogan unless AbStrUtil.isEmptyJsonStr rejects it, and the avatar is the
	 * default or a download from the head URL.
	 */
	private void updateUI(){
		if(App.bUser==null){
			//设置头像
			if(imgPhoto!=null){
				Drawable d=getResources().getDrawable(R.drawable.b_user_head);
				imgPhoto.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(d), 10));	
				tvName.setText("聚交你我，聚交生活");
			}
		}else if(tvName!=null){
			String name=App.bUser.getSelfSign();
			if (!AbStrUtil.isEmptyJsonStr(name)){
				tvName.setText(name);
			}
			else {
				tvName.setText("聚交你我，聚交生活");
			}
			String url=App.bUser.getHeadUrl();
			if(AbStrUtil.isEmpty(url)){
				Drawable d=getResources().getDrawable(R.drawable.b_user_head);
				imgPhoto.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(d), 10));	
			}
			else {
				// The cache key is the URL's file name without its suffix; if that comes out
				// empty, the image view is left unchanged.
				String keyCache=AbFileUtil.getFileNameWithoutSuff(url);
				if(!AbStrUtil.isEmpty(keyCache)){
					AbImageDownloader down=new AbImageDownloader(mActivity);
					down.setType(1);	
					// Measures the view first so the downloader is given its measured width and
					// height.
					AbViewUtil.measureView(imgPhoto);
					down.setWidth(imgPhoto.getMeasuredWidth());
					down.setHeight(imgPhoto.getMeasuredHeight());	
					down.display(imgPhoto,url,keyCache,true);
				}
			}
		}
	}

	private void doGetRate(){
		// Requests only after the views are bound and a user is signed in, asking for rates of the
		// user's uid with values "1,2,3".
		if(tvHao!=null&&App.bUser!=null){
			BRatesListener listener=new BRatesListener(){

				@Override
				public void onRates(ArrayList<BRate> listrate) {
					//更新评价
					int hao=0,zhong=0,cha=0;
					// Tallies ratings by value and skips any other value; for example values [1,
					// 1, 3, 5] give 2, 0 and 1.
					int len=listrate.size();
					for(int i=0;i<len;i++){
						BRate r=listrate.get(i);
						switch (r.rateValue) {
						case 1:
							hao++;
							break;
						case 2:
							zhong++;
							break;
						case 3:
							cha++;
							break;
						}

					}
					tvHao.setText(hao+"");
					tvZhong.setText(zhong+"");
					tvCha.setText(cha+"");
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					super.onFailure(statusCode, content, error);
					// On failure each count shows "-" instead of a number.
					tvHao.setText("-");
					tvZhong.setText("-");
					tvCha.setText("-");
				}
			};
			napi.getRates(App.bUser.getUid(), "1,2,3",listener);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only the visible page refreshes; the rate counts are not requested again here.
		if(getUserVisibleHint()){
			updateUI();
			updateUiUsername();
		}
		
	}
}
