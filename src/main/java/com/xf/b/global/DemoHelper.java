/*
 * Wires the chat SDK into the app. A lazily created singleton first initialises EaseUI with the
 * application. It then installs a notification-text provider and one global event listener. Each
 * new message is broadcast inside the app's own package. It is also shown as a status-bar
 * notification, but only when no activity is in the foreground and isNeedNotiy allows it. When a
 * sender isn't in App's user cache, mHandler fetches the user through BNetAPI and stores it with
 * App.setUser, so later notifications can show the name. init must succeed before getNotifier or
 * any event, since appContext and easeUI stay null until then.
 */
package com.xf.b.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.model.EaseNotifier;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.util.EMLog;
import com.sk.jujiao.R;
import com.xf.b.activity.BHome;
import com.xf.b.api.BNetAPI;
import com.xf.b.entity.json.BUser;
import com.xf.b.napi.listener.BUserListener;
import com.miratra.utils.L;

import java.util.Calendar;
import java.util.List;

public class DemoHelper {
	protected static final String TAG = "DemoHelper";
	private Context appContext;
	private static DemoHelper instance = null;
	private EaseUI easeUI;
	protected EMEventListener eventListener = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance. The constructor does
	 * no setup, so init must still be called once.
	 */
	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}
	
	public void init(BApplication context) {
        // Providers and the listener are installed only when EaseUI init returns true. On false,
        // appContext and easeUI stay null and an error is only logged.
        if(EaseUI.getInstance().init(context)){
        	appContext = context;
    		EMChat.getInstance().setDebugMode(true);
    		easeUI = EaseUI.getInstance();
    		// set providers
    		setEaseUIProviders();
    		//set global listener
    		setGlobalListeners();    			
        }else{
        	L.e("初始化环信失败");
        }

	}
	
	/**
	 * Callbacks the EaseUI notifier uses to build each notification. A null title and a 0 icon
	 * leave the notifier's defaults in place.
	 */
	private void setEaseUIProviders(){
		easeUI.getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
			
			@Override
			public String getTitle(EMMessage message) {
                //修改标题,这里使用默认
				return null;
			}
			
			@Override
			public int getSmallIcon(EMMessage message) {
				//设置小图标，这里为默认
				return 0;
			}
			
			@Override
			public String getDisplayedText(EMMessage message) {
				// 设置状态栏的消息提示，可以根据message的类型做相应提示
				String ticker = EaseCommonUtils.getMessageDigest(message, appContext);
				if(message.getType() == EMMessage.Type.TXT){
					// Bracketed tokens of two or three characters, such as "[ok]", become the
					// fixed [表情] placeholder, so emoji codes don't show as raw text in the ticker.
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				}
                String username = message.getFrom();
				String nick = "";
                // The "admin" and "note" senders show their own text body instead of the digest,
                // cut to 15 characters plus "...". For example, a 20-character message shows its
                // first 15 characters and "...", after a fixed label. The cast expects these
                // senders to send text bodies.
                if(username.equals("admin")){
                	String strSys = ((TextMessageBody)message.getBody()).getMessage();
                	if(strSys.length()>15){
                		strSys = strSys.substring(0, 15)+"...";
                	}
                    nick = "系统消息"+":"+strSys;
                }else if(username.equals("note")){
                	String strSys = ((TextMessageBody)message.getBody()).getMessage();
                	if(strSys.length()>15){
                		strSys = strSys.substring(0, 15)+"...";
                	}
                    nick = "宝贝留言"+":"+strSys;
                }else{
                	// Other senders are expected to have numeric ids. A non-numeric id is only
                	// logged and leaves uid at 0.
                	int uid=0;
					try {
						uid = Integer.parseInt(message.getFrom());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A cached user shows as "name: digest". For an unknown non-zero uid, a lookup
					// is queued on mHandler and a generic text is shown this time. uid 0 queues no
					// lookup.
					BUser buser = App.getUserById(uid);
					if(buser!=null){
						nick = buser.getUsername()+ ": " + ticker;
					}else{
						if(uid!=0){
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = uid;
							mHandler.sendMessage(msg);
						}
						nick = "有用户给您发送了新消息";
					}					
				}			
				return nick;
			}

			@Override
			public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
				// The same summary text is used whatever the sender or the message counts.
				return "收到聚交天下消息,点击查看";
			}

			@Override
			public Intent getLaunchIntent(EMMessage message) {
				//设置点击通知栏跳转事件
				Intent intent = new Intent(appContext, BHome.class);
				// Every notification opens BHome with the same extra, whatever the message.
				intent.putExtra("index", 3);
				
				return intent;
			}
		});
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * created DemoHelper. what 1 carries an Integer uid. A found user is cached through
	 * App.setUser, so the next notification from that uid shows the name. onUserNone leaves the
	 * cache unchanged, so later messages from that uid queue the lookup again.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case 1:
					final int uid = (Integer)msg.obj;
					BNetAPI api = BNetAPI.getInstance(appContext);
					api.getBUser(uid, new BUserListener(){
						@Override
						public void onUser(BUser bUser) {
							App.setUser(bUser);
						}
						@Override
						public void onUserNone() {
						}				
					});
				break;
			}
		}
	};

	private void setGlobalListeners(){
		registerEventListener();
	}
	
	public EaseNotifier getNotifier(){
		return easeUI.getNotifier();
	}

	/**
	 * One anonymous listener handles every SDK event. It is kept in eventListener and registered
	 * with EMChatManager only after it is fully built.
	 */
	protected void registerEventListener() {
		eventListener = new EMEventListener() {
			// Created on the first command message and kept for the listener's life, so the toast
			// receiver is registered only once.
			private BroadcastReceiver broadCastReceiver = null;

			@Override
			public void onEvent(EMNotifierEvent event) {
				EMMessage message = null;
				// message stays null when the event data isn't a single EMMessage, as with the
				// offline-message list.
				if (event.getData() instanceof EMMessage) {
					message = (EMMessage)event.getData();
					EMLog.d(TAG, "receive the event : " + event.getEvent() + ",id : " + message.getMsgId());
				}
				
				switch (event.getEvent()) {
				case EventNewMessage:
					
					
					 //推送条件判断(推送通知)
					boolean isNeed = isNeedNotiy(message);
					if(!isNeed){
						L.d("不需要通知栏消息");
					}
					
					//向当前所有activity发送环信消息广播
					sendMsgBroad(message);

					// Notifying needs both conditions, so a message that arrives while an activity
					// is in the foreground only gets the broadcast.
					if(!easeUI.hasForegroundActivies()&&isNeed){
						getNotifier().onNewMsg(message);
					}
					break;
				case EventOfflineMessage:
					// Offline batches notify only in the background, and onNewMesg gets the whole
					// list.
					if(!easeUI.hasForegroundActivies()){
						EMLog.d(TAG, "received offline messages");
						@SuppressWarnings("unchecked")
						List<EMMessage> messages = (List<EMMessage>) event.getData();
						boolean isNeed2 = isNeedNotiy(message);
						if(isNeed2){
							getNotifier().onNewMesg(messages);
						}
					}
					break;
				case EventDeliveryAck:
					message.setDelivered(true);
					break;
				case EventReadAck:
					message.setAcked(true);
					break;
				// Command messages are never notified. Their action is appended to a string
				// resource and shown as a toast, through a broadcast to the receiver below.
				case EventNewCMDMessage:
					EMLog.d(TAG, "收到透传消息");
					//获取消息body
					CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
					final String action = cmdMsgBody.action;//获取自定义action

					EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action,message.toString()));
					final String str = appContext.getString(R.string.receive_the_passthrough);
					
					final String CMD_TOAST_BROADCAST = "easemob.demo.cmd.toast";
					IntentFilter cmdFilter = new IntentFilter(CMD_TOAST_BROADCAST);
					
					
					if (broadCastReceiver == null) {
						broadCastReceiver = new BroadcastReceiver() {
							
							@Override
							public void onReceive(Context context, Intent intent) {
								Toast.makeText(appContext, intent.getStringExtra("cmd_value"), Toast.LENGTH_SHORT).show();
							}
						};
						
						//注册广播接收者
						appContext.registerReceiver(broadCastReceiver, cmdFilter, Context.RECEIVER_NOT_EXPORTED);
					}
					
					Intent broadcastIntent = new Intent(CMD_TOAST_BROADCAST);
					broadcastIntent.putExtra("cmd_value", str+action);
					// setPackage keeps the broadcast inside this app, so it can reach the receiver
					// that was registered as not exported.
					broadcastIntent.setPackage(appContext.getPackageName());
					appContext.sendBroadcast(broadcastIntent, null);
					
					break;
				default:
					break;
				}

			}

			// Sends every new message, whether or not it is notified, to this package under action
			// com.action.huanxin.msg, with the message as the "message" extra.
			private void sendMsgBroad(EMMessage message) {
				Intent intent = new Intent();
				intent.setAction("com.action.huanxin.msg");
				intent.putExtra("message", message);
				intent.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(intent);
				
			}
		};

		EMChatManager.getInstance().registerEventListener(eventListener);
	}
	
	/**是否允许通知栏通知
	 */
	private boolean isNeedNotiy(EMMessage message){
		// Starts at true, so an exception during the checks falls back to allowing the
		// notification.
		boolean isNeed = true;
		try {	
			
			// With App.pushNoTime set, hours 22 to 23 and 0 to 8 inclusive block everything. For
			// example, 08:59 gives hour 8 and returns false, while 09:00 passes.
			if(App.pushNoTime){			
				Calendar c = Calendar.getInstance(); 
				int hour = c.get(Calendar.HOUR_OF_DAY);
				if(hour>=22||hour<=8){
					return false;
				}
			}

			// Otherwise the sender picks one flag, and that flag's value is the result: admin uses
			// pushNoTrade, note uses pushNoNote, and all others use pushNoSay.
			String uid = message.getFrom();
			if(uid.equals("admin")){
				if(App.pushNoTrade){
					isNeed = true;
				}else{
					isNeed = false;
				}
			}else if(uid.equals("note")){
				if(App.pushNoNote){
					isNeed = true;
				}else{
					isNeed = false;
				}
			}else{
				if(App.pushNoSay){
					isNeed = true;
				}else{
					isNeed = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isNeed;
	}
}
