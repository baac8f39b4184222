/*
 * Shows the message tab: once a user is logged in, it embeds an EaseUI conversation list in llCon
 * next to fixed rows for notes and system messages. updateUIConversation creates that list once
 * per fragment, starts a 10-second self-rescheduling refresh and installs a profile provider that
 * resolves chat usernames through App's user store, fetching unknown numeric uids from napi. A
 * chat event listener is registered in onResume and removed in onStop. Clicking a conversation
 * routes "admin" and "note" to their own screens and numeric names to ChatActivity, fetching the
 * user first when App holds no named entry.
 */
package com.xf.b.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.sk.jujiao.R;
import com.xf.b.activity.BCarePersonListAct;
import com.xf.b.activity.BHome;
import com.xf.b.activity.BNoteAct;
import com.xf.b.activity.BSysMsg;
import com.xf.b.activity.ChatActivity;
import com.xf.b.base.BaseFragment;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.global.FileConfig;
import com.xf.b.napi.listener.BUserListener;

/**
 * 消息Fragment
 */

public class BMsgFra extends BaseFragment{

	/**
	 * Null until updateUIConversation builds it; the event listener checks for null.
	 */
	private EaseConversationListFragment fraConversation;
	/**
	 * Container whose content is replaced by the conversation list.
	 */
	private LinearLayout llCon;
	private RelativeLayout rlNote,rlSys;
	private TextView tvSysTime,tvNoteTime,tvNote,tvSys;
	
	/**
	 * Ends with updateUIConversation so the list is built as soon as llCon exists, if a user is
	 * already logged in.
	 */
	@Override
	public void initWidget(View view) {
		rlNote=(RelativeLayout)view.findViewById(R.id.rlNote);
		rlNote.setOnClickListener(this);
		rlSys=(RelativeLayout)view.findViewById(R.id.rlSys);
		rlSys.setOnClickListener(this);
		llCon=(LinearLayout)view.findViewById(R.id.llCon);
		tvSys=(TextView)view.findViewById(R.id.tvSys);
		tvNote=(TextView)view.findViewById(R.id.tvNote);
		tvSysTime=(TextView)view.findViewById(R.id.tvSysTime);
		tvNoteTime=(TextView)view.findViewById(R.id.tvNoteTime);
		updateUIConversation();
	}

	/**
	 * Registered in onResume and unregistered in onStop.
	 */
	private EMEventListener eventListener = new EMEventListener() {
		
		@Override
		public void onEvent(EMNotifierEvent event) {
			switch (event.getEvent()) {
			// Only new-message events refresh the list (once it is built for a logged-in user); all
			// others are ignored.
			case EventNewMessage:
				if (fraConversation != null)
					fraConversation.refresh();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Maps chat usernames to display profiles: the current user, "admin", "note", and otherwise a
	 * numeric uid looked up in App; a non-numeric name, or a uid still being looked up, yields null.
	 */
	private void initAlluser(){
		// When the admin or note conversation is resolved while its fixed row (rlSys or rlNote) is
		// visible, that row is hidden and the list refreshed; the visibility check makes this
		// happen once.
		EaseUI easeUI=EaseUI.getInstance();
		easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
			
			@Override
			public EaseUser getUser(String username) {
				EaseUser e=null;
				if(username.equals(EMChatManager.getInstance().getCurrentUser())){
					// Relies on App.bUser being set, which holds because initAlluser is only
					// called when it is non-null.
					e=new EaseUser(App.bUser.getHuanxinUsername());
					e.setAvatar(App.bUser.getHeadUrl());
				}
				else if(username.equals("admin")){
					e=new EaseUser("admin");
					e.setNick("系统消息");
					e.setAvatar(R.drawable.b_sys_logo+"");
					if(rlSys.getVisibility()==View.VISIBLE){
						rlSys.setVisibility(View.GONE);
						fraConversation.refresh();
					}
				}
				else if(username.equals("note")){
					e=new EaseUser("note");
					e.setNick("宝贝留言");
					e.setAvatar(R.drawable.b_note_logo+"");
					if(rlNote.getVisibility()==View.VISIBLE){
						rlNote.setVisibility(View.GONE);
						fraConversation.refresh();
					}
				}
				else {
					int id=0;
					try {
						id = Integer.parseInt(username);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
						return e;
					}
					BUser b=App.getUserById(id);
					// A stored user with an empty real name counts as unresolved, so null is
					// returned even though an entry exists.
					if(b!=null&&!AbStrUtil.isEmpty(b.getRealName())){
						e=new EaseUser(b.getHuanxinUsername());
						e.setAvatar(b.getHeadUrl());	
						e.setNick(b.getUsername());
					}else if(b==null){
						// The nameless placeholder stops a second fetch while this one runs, and
						// leaves when it fails or finds nobody, so that a later call fetches again.
						final BUser placeholder=new BUser();
						placeholder.setUid(id);
						App.setUser(placeholder);
						napi.getBUser(id, new BUserListener(){

							@Override
							public void onUser(BUser bUser) {
								// Stores the fetched user so later provider calls find it with a
								// name.
								App.setUser(bUser);
							}

							@Override
							public void onUserNone() {
								App.removeUser(placeholder);
							}

							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								super.onFailure(statusCode, content, error);
								App.removeUser(placeholder);
							}
							
						});	
					}
				}
				return e;
			}
		});
	}

	/**
	 * Reschedules itself after each run, refreshing the list every 10000 ms (10 s) until the
	 * fragment is gone.
	 */
	private void startTimeRefing(){
		// The Handler posts to the thread that calls startTimeRefing, which here is the one
		// running updateUIConversation.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				// Detachment ends the loop; without this check the runnable would keep
				// rescheduling itself.
				if(!isAdded())
					return;
				fraConversation.refresh();
				startTimeRefing();
			}
		}, 10000);
	}

	/**
	 * Fetches the user, stores it in App and opens the chat; when no user is found nothing
	 * happens, and a network failure or a name that is not a number shows a toast.
	 */
	protected void doGetUserById(String userName) {
		try {
			napi.getBUser(Integer.parseInt(userName), new BUserListener(){

				@Override
				public void onUser(BUser bUser) {
					App.setUser(bUser);
					goMsg(bUser);
				}

				@Override
				public void onUserNone() {
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					super.onFailure(statusCode, content, error);
					showToast("网络错误");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			showToast("网络错误");
		}
	}
	/**
	 * Passes both head URLs through FileConfig.isStartWith, plus the title and chat id; App.bUser
	 * must be non-null.
	 */
	protected void goMsg(BUser bUser) {
		Intent it=new Intent(getActivity() , ChatActivity.class);
		String userUrl=FileConfig.isStartWith(bUser.getHeadUrl());
		it.putExtra("userHead",userUrl );
		String myHead=FileConfig.isStartWith(App.bUser.getHeadUrl());
		it.putExtra("myHead",myHead );
		it.putExtra("userTitle", bUser.getUsername());
		it.putExtra("userId", bUser.getHuanxinUsername());
		startActivity(it);
	}
	/**
	 * Opens the system chat with a fixed id and title and no avatar extras.
	 */
	protected void goMsgAdmin() {
		Intent it=new Intent(this.getActivity() , ChatActivity.class);
		it.putExtra("userId", "admin");
		it.putExtra("userTitle", "系统消息");
		startActivity(it);
	}

	/**
	 * Adds a new right view on each show; on hide, clearBar removes right views before the next
	 * call.
	 */
	@Override
	public void initActionBar() {  
		mAbTitleBar.setTitleText(R.string.b_title_msg);
		mAbTitleBar.setVisibility(View.VISIBLE);
		View rightViewMore = LayoutInflater.from(mActivity).inflate(
				R.layout.b_right_mycare, null);
		btnRight = (LinearLayout)rightViewMore.findViewById(R.id.llRight);
		btnRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	//我关注的人
	
	private LinearLayout btnRight;
	@Override
	public void widgetClick(View v) {
		if(v==btnRight){
			goCarePerson();
		}
		else if(v==rlNote){
			goNote();
		}
		else if(v==rlSys){
			goSysMsg();
		}
	}
	//系统消息
	private void goSysMsg(){
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BSysMsg.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	//全部件宝留言
	private void goNote(){
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BNoteAct.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	private void goCarePerson(){
		if(!mActivity.showLogin()){
			Intent it=new Intent(mActivity,BCarePersonListAct.class);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.b_fra_msg,null,false);
		initWidget(view);
		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On hide, the title bar's right view is removed and the bottom-tab badge is hidden if
		// nothing is unread.
		if(isVisibleToUser){
			initActionBar();
			updateUIConversation();
		}else{
			clearBar();
			clearBage();
		}
	}

	/**
	 * Hides the bottom-tab badge only when the chat manager reports zero unread messages; any
	 * unread message leaves it as it is.
	 */
	private void clearBage(){
		// 获取未读消息数
		int unreadMsgCountTotal = EMChatManager.getInstance()
				.getUnreadMsgsCount();
		if(unreadMsgCountTotal==0)
			BHome.mBottomTabView.hideBage();		
	}

	private void clearBar() {
		if (mAbTitleBar != null) {
			mAbTitleBar.clearRightView();
		}
	}

	/**
	 * Needs a logged-in user, bound views and no list yet, so repeated calls after the first build
	 * do nothing.
	 */
	private void updateUIConversation() {
		if(App.bUser!=null&&llCon!=null&&fraConversation==null){
			fraConversation=new EaseConversationListFragment();
			fraConversation.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
				@Override
				public void onListItemClicked(EMConversation conversation) {
					if(conversation.getUserName().equals("admin")){
						conversation.markAllMessagesAsRead();
						goSysMsg();
					}
					else if(conversation.getUserName().equals("note")){
						conversation.markAllMessagesAsRead();
						goNote();
					}
					else {
						// A name that is not a number leaves id at 0, which is then looked up as
						// is; if no named user is found, doGetUserById receives the original name.
						int id=0;
						try {
							id = Integer.parseInt(conversation.getUserName());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						BUser b=App.getUserById(id);
						// A placeholder whose lookup still runs has no name yet.
						if(b!=null&&!AbStrUtil.isEmpty(b.getRealName())){
							goMsg(b);
						}else{
							doGetUserById(conversation.getUserName());
						}
					}
				}
			});
			fraConversation.hideTitleBar();

			FragmentTransaction transacction = getChildFragmentManager()
					.beginTransaction();
			// Swaps whatever child fragment llCon holds for the conversation list.
			transacction.replace(R.id.llCon, fraConversation);
			transacction.commit();
			// The refresh timer starts only here, once per created list.
			startTimeRefing();
			if(App.bUser!=null){
				System.out.println("App.bUser:"+App.bUser.getUid());
				System.out.println("App.bUser:"+App.bUser.getPhone());
				// Installed after the list exists because the provider calls
				// fraConversation.refresh when it hides a fixed row.
				initAlluser();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//注册消息监听
		EMChatManager.getInstance().registerEventListener(eventListener);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Clears the badge on stop as well as on hide, again only when the unread count is zero.
		clearBage();
		EMChatManager.getInstance().unregisterEventListener(eventListener);
	}
}
