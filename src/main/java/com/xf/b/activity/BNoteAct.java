/*
 * Lists the notes left about goods, grouped into one row per pair of users and item title, and
 * lets the logged-in user reply to a row. doGetNoteByUid fetches all notes for the user, restNode
 * clears the grouping state, and putToAda merges each note into a group keyed by the two user ids
 * and the title. sort then orders the groups newest first into listTotal, which a new adapter
 * shows. A reply starts with showInput, which stores the row's target in the temp fields that
 * doSendNote reads; a successful send clears them and fetches everything again.
 */
package com.xf.b.activity;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.easemob.util.DateUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BMsgNoteAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BCarePersons.CarePerson;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BNoteForByUidAda;
import com.xf.b.entity.json.BNoteList;
import com.xf.b.entity.json.BNoteList.BNoteOne;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BNotesByUserIdListener;
import com.miratra.custom.ClearEditText;
import com.miratra.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BNoteAct extends NewBaseAct{
	private LinearLayout llInput;
	private ClearEditText etInput;
	private Button btnSend;
	private PullToRefreshListView lvNote;
	
	private ArrayList<BNoteForByUidAda> listTotal;
	private ArrayList<BGoodsClassDao> listClass2;
	private ArrayList<BGoods> listOnce = new ArrayList<BGoods>();  

	private AbImageDownloader down = null;
	private BMsgNoteAda ada;
	
	/**
	 * -1 means no reply target has been chosen; doSendNote refuses to send while either id is
	 * still -1.
	 */
	private int tempSendToUid=-1;
	private int tempGoodsId=-1;
	private String tempToUsername="";
	
	@Override
	public void initBar() {
		super.initBar(); 
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleText("宝贝留言");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Both branches close the input bar, but only non-empty text goes on to doSendNote, which
		// does the remaining checks.
		if(v==btnSend){
			if(etInput.getText().length()>0){
				hideInput();
				doSendNote();
			}else{
				hideInput();
			}
		}
	}
	
	
	@Override
	public void initWidget() {
		super.initWidget();
		
		setAbContentView(R.layout.b_act_note);
		
		llInput = (LinearLayout) findViewById(R.id.llInput);
		// The input bar stays hidden until showInput is called for a reply target.
		llInput.setVisibility(View.GONE);
		
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		etInput = (ClearEditText) findViewById(R.id.etInput);
		etInput.addTextChangedListener(mTextWatcher);

		down = new AbImageDownloader(this);
		lvNote = (PullToRefreshListView) findViewById(R.id.lvGoods);
		// Pulling is switched off; the labels set below only take effect if a pull mode is enabled
		// later.
		lvNote.setMode(PullToRefreshBase.Mode.DISABLED);

		ILoadingLayout startLabels = lvNote.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新");
		ILoadingLayout endLabels = lvNote.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("释放加载");
		
		// listTotal is still null at this point; rows appear once updateViewMore attaches a new
		// adapter.
		ada = new BMsgNoteAda(this, listTotal);
		lvNote.setAdapter(ada);
		
		doGetNoteByUid();
	}
	
	private void doGetNoteByUid(){
		napi.getNoteByUId(App.bUser.getUid(), new BNotesByUserIdListener(){
			@Override
			public void onNotesList(ArrayList<BNoteList> listmessage) {
				if(listmessage!=null){
					// Clearing first makes each fetch rebuild the groups from scratch; without it,
					// notes already grouped would be appended to their groups a second time.
					restNode();
					updateViewMore(listmessage);
				}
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
	 * 刷新更新数据
	 * @param listmessage
	 */
	protected void updateViewMore(ArrayList<BNoteList> listmessage) {
		int len = listmessage.size();
		for(int i=0;i<len;i++){
			jiexiOne(listmessage.get(i));
		}
		//排序
		sort();
		// sort assigns a new list to listTotal, so a fresh adapter is attached instead of
		// notifying the one holding the old list.
		ada = new BMsgNoteAda(this, listTotal);
	    lvNote.setAdapter(ada);
		lvNote.setEmptyView(findViewById(R.id.tvNoItem));
	}
	private HashMap<String,ArrayList<BNoteOne>> tempMap = new HashMap<String,ArrayList<BNoteOne>>();
	private ArrayList<String> templistKey = new ArrayList<String>();
	/**
	 * 排序
	 */
	private void sort() {
		//排序
		List<Map.Entry<String, BNoteForByUidAda>> infoIds = new ArrayList<Map.Entry<String, BNoteForByUidAda>>(mapByUid.entrySet());
		
		// Orders groups by lastTime, newest first: with times 10:05 and 10:00 the 10:05 group
		// compares as smaller and goes first. Equal times, or any exception while reading them,
		// give 0, and Collections.sort is stable, so such pairs keep their relative order.
		Collections.sort(infoIds, new Comparator<Map.Entry<String, BNoteForByUidAda>>() {
			@Override
			public int compare(Map.Entry<String, BNoteForByUidAda> o1, Map.Entry<String, BNoteForByUidAda> o2) {
				int i = 0;
				try {
					BNoteForByUidAda obj1 = o1.getValue();
					BNoteForByUidAda obj2 = o2.getValue();
					
					Date d1 = AbDateUtil.getDateByFormat(obj1.lastTime, AbDateUtil.dateFormatYMDHMS);
					Date d2 = AbDateUtil.getDateByFormat(obj2.lastTime, AbDateUtil.dateFormatYMDHMS);
					
					if(d1.getTime()!=d2.getTime()){
						i = (d2.getTime()>d1.getTime())?1:-1;
					}
				} catch (Exception e) {
					L.e("排序错误");
					e.printStackTrace();
				}
				return i;
			}
		});

		// Each group is looked up by its sorted entry's key, so listTotal follows the sorted
		// order.
		listTotal = new ArrayList<BNoteForByUidAda>();
		for (int i = 0; i < infoIds.size(); i++) {
			Map.Entry<String, BNoteForByUidAda> entry = infoIds.get(i);
			BNoteForByUidAda one = mapByUid.get(entry.getKey());
			listTotal.add(one);
		}
	}
	
	protected void jiexiOne(BNoteList bNodeList) {
		if(bNodeList!=null){
			// Every note in a message list carries that list's title, goods id and images into its
			// group.
			ArrayList<BNoteOne> listNote = bNodeList.userChatList;
			if(listNote!=null){
				int len = listNote.size();
				for(int i=0; i<len; i++){
					putToAda(listNote.get(i), bNodeList.title,bNodeList.goodId ,bNodeList.images);
				}
			}
		}
		
	}
	
		
	private HashMap<String,BNoteForByUidAda> mapByUid = new HashMap<String,BNoteForByUidAda>();
	private ArrayList<String> listKey = new ArrayList<String>();
	private void putToAda(BNoteOne bNoteOne,String title, int goodId ,String[] images) {
		// The smaller user id first makes the key ignore which side sent the note. For example,
		// 7 to 3 and 3 to 7 about title t both give "3,7,t", so both directions of a chat about
		// one title share a group.
		String key = Math.min(bNoteOne.uid, bNoteOne.toUId)+","+Math.max(bNoteOne.uid, bNoteOne.toUId)+","+ title;
		// templistKey and mapByUid hold the same keys; the list decides whether this note opens a
		// new group or joins an existing one.
		if (!templistKey.contains(key)) {
			templistKey.add(key);
			BNoteForByUidAda obj = new BNoteForByUidAda();
			obj.title = title;
			obj.goodsId = goodId;
			obj.imgUrl = images;
			obj.uid = bNoteOne.uid;
			// The reply target is the other party. If the current user is 3, a note 3→7 has toUId
			// 7, so replies go to 7. A note 7→3 has toUId 3, so replies go to the sender, 7.
			if(obj.toUserId==0 && bNoteOne.toUId!=App.bUser.getUid()){
				obj.toUserId = bNoteOne.toUId;
				obj.toUsername = bNoteOne.toUsername;
			}else{
				obj.toUserId = bNoteOne.uid;
				obj.toUsername = bNoteOne.username;
			}
			// The group's first note fixes its head image, first sender name and first time.
			// lastTime is then overwritten by each note processed after it, in input order.
			obj.headUrl = bNoteOne.headUrl;
			obj.firstUsername = bNoteOne.username;
			obj.firstTime = bNoteOne.creattime;
			obj.lastTime = bNoteOne.creattime;
			// The opening note is stored as encoded text only, while each later note gets both
			// names in front. htmlEncode keeps message text from being read as markup inside these
			// HTML strings.
			obj.listMsg.add(TextUtils.htmlEncode(bNoteOne.message)+"<br>");
			
			mapByUid.put(key, obj);
		} else {
			BNoteForByUidAda old = mapByUid.get(key);
			old.lastTime = bNoteOne.creattime;

			Date d1 = AbDateUtil.getDateByFormat(bNoteOne.creattime, AbDateUtil.dateFormatYMDHMS);
			DateUtils.getTimestampString(d1);
			
			String nameF = bNoteOne.username;
			String nameT = bNoteOne.toUsername;
			// Nicknames from the user's cared-for persons replace the names sent with the note
			// when present and non-empty. With no user logged in, the note's own names are kept.
			if(App.bUser!=null){
				CarePerson caF =  App.bUser.getCarePerson(bNoteOne.uid);
				CarePerson caT =  App.bUser.getCarePerson(bNoteOne.toUId);
				if(caF!=null &&  !AbStrUtil.isEmpty(caF.nickname)){
					nameF = caF.nickname;
				}
				if(caT!=null &&  !AbStrUtil.isEmpty(caT.nickname)){
					nameT = caT.nickname;
				}
			}
			String msg = "<font color='#00a9e9'>"+ TextUtils.htmlEncode(nameF)+"</font>回复<font color='#00a9e9'>" + TextUtils.htmlEncode(nameT) +"</font>:" + TextUtils.htmlEncode(bNoteOne.message)+"<br>";
			
			old.listMsg.add(msg);
		}
		// tempMap keeps the raw notes for each group key alongside the formatted messages in
		// mapByUid.
		if (!tempMap.containsKey(key)) {
			ArrayList<BNoteOne> listOnceUser = new ArrayList<BNoteOne>();
			tempMap.put(key, listOnceUser);
			listOnceUser.add(bNoteOne);
		} else {
			ArrayList<BNoteOne> listOnceUser = tempMap.get(key);
			listOnceUser.add(bNoteOne);
		}
		
	}

	protected void restNode() {
		tempMap.clear();
		mapByUid.clear();
		templistKey.clear();
	}
	
	
	/**
	 * Selection is sent as a message so it runs in a later pass of the message loop, after
	 * showInput has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int pos = (Integer)msg.obj;
				ListView lv = lvNote.getRefreshableView();
				lv.setSelection(pos);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the row's reply target for doSendNote, refusing replies to oneself and a target id of
	 * 0. Nothing happens while showLogin() returns true. pos is the row to scroll to; scrolling is
	 * skipped when the list has at most one item.
	 */
	public void showInput(int pos,int toUserId,int goodsId,String toUsername) {
		if(!showLogin()){
			if(toUserId==App.bUser.getUid()){
				showToast("不需要给自己发送留言");
			}else{
				if(toUserId!=0){
					tempSendToUid = toUserId;
					tempGoodsId = goodsId;
					tempToUsername = toUsername;
					showInput();
					if(lvNote.getRefreshableView().getCount()>1){
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = pos;
						handler.sendMessage(msg);
					}
				}else{
					L.e("toUserId==0错误");
				}
			}
		}
	}
	private void showInput() {
		llInput.setVisibility(View.VISIBLE);
		etInput.requestFocus();
		
		// With no name stored, the hint keeps its previous text.
		if(!AbStrUtil.isEmpty(tempToUsername)){
			etInput.setHint("回复留言给"+tempToUsername);
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
	}
	
	
	private void hideInput() {
		llInput.setVisibility(View.GONE);
		etInput.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
	}
	
	private void doSendNote() {
		String text = etInput.getText().toString();
		// Empty text, text rejected by isPassfuhao and an unset target are each stopped before any
		// request is made.
		if(AbStrUtil.isEmpty(text)){
			showToast("请输入内容");
		}else{
			if(!AbStrUtil.isPassfuhao(text)){
				showToast("输入了非法内容");
				return;
			}
			if(tempSendToUid!=-1 && tempGoodsId!=-1){
				napi.sendNote(App.bUser.getUid(),tempSendToUid,tempGoodsId, text, new AbStringHttpResponseListener(400){
					@Override
					public void onTimeArrived() {
						super.onTimeArrived();
						lDialog.show();
					}
					
					@Override
					public void on200(BResponse result) {
						super.on200(result);
						// Resetting the temp ids means the next send needs a new showInput call.
						// The fresh fetch then regroups all notes, including the one just sent.
						etInput.setText("");
						tempSendToUid = -1;
						tempGoodsId = -1;
						hideInput();
						doGetNoteByUid();
					}
					
					@Override
					public void onNot200(BResponse result) {
						super.onNot200(result);
						// The server's State text is shown as the error message.
						showToast(result.State);
					}
					
					@Override
					public void onFailure(int statusCode, String content,Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast("网络错误");
					}
					@Override
					public void onFinish() {
						super.onFinish();
						lDialog.dismiss();
					}
				});
			}else{
				L.e("doSendNote里面tempSendToUid==-1,tempGoodsId==-1");
			}
		}
	}
	
	private void setListViewPos(int pos) {
		// Smooth scrolling is used on API 8 and newer; older versions jump straight to the row.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			lvNote.getRefreshableView().smoothScrollToPosition(pos);
		} else {
			lvNote.getRefreshableView().setSelection(pos);
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// count is the number of characters inserted by this change, so a deletion labels the
			// button 取消 even if text remains. widgetClick checks the real length, not the label.
			if (count > 0) {
				btnSend.setText("发送");
			} else {
				btnSend.setText("取消");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
