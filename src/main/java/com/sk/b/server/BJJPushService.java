/*
 * A started Android service that listens for the chat SDK's command-message broadcasts and shows a
 * toast when one carries a note. onCreate registers the receiver under the SDK's command broadcast
 * action, and onDestroy unregisters it and starts the service again; together with START_STICKY
 * this keeps the listener running. A handler drives a self-re-posting runnable whose cycle
 * startReTime begins. The receiver, the runnable and the handler all run on the thread that owns
 * the handler.
 */
package com.sk.b.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ab.util.AbStrUtil;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.xf.b.base.BaseService;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.global.GlobalConstants.Constant;
import com.miratra.utils.L;

public class BJJPushService extends BaseService {
    // Handler
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Reads the parcelled EMMessage from the "message" extra and casts its body to CmdMessageBody,
     * so it expects only command messages from this broadcast action.
     */
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent cmdIntent) {
            L.d("收到透传消息");
            // 获取cmd message对象
            String msgId = cmdIntent.getStringExtra("msgid");
            EMMessage message = cmdIntent.getParcelableExtra("message");
            // 获取消息body
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            String action = cmdMsgBody.action;// 获取自定义action

            // Only the "actionNote" action gets handled; any other action is received and dropped.
            if (action.equals("actionNote")) {
                // A missing attribute yields "", which the isEmpty check then filters out, so no
                // blank toast is shown.
                String note = message.getStringAttribute("note", "");
                System.out.println("note:" + note);
                if (!AbStrUtil.isEmpty(note)) {
                    showToast(note);
                }

            }
        }
    };

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    /**
     * Returns START_STICKY, so the system recreates the service after killing it; the intent and
     * start id are ignored.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void onCreate() {
        super.onCreate();
        L.d("--------------------------启动android Service-----------------");
        // Not exported, so broadcasts from other apps do not reach this receiver.
        registerReceiver(cmdMessageReceiver, new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction()), RECEIVER_NOT_EXPORTED);

    }

    /**
     * Nothing removes an earlier post, so a second call while a cycle is pending starts a second,
     * parallel cycle.
     */
    private void startReTime() {
        handler.postDelayed(runnableBattery, Constant.TIME_REP_BATTERY);
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreate; the restarted instance
        // registers again in its own onCreate.
        unregisterReceiver(cmdMessageReceiver);
        Intent intent = new Intent();
        intent.setClass(this, BJJPushService.class);
        startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only through
        // startService.
        return null;
    }

    private Runnable runnableBattery = new Runnable() {
        @Override
        public void run() {
            try {
                // Re-posts itself first, so the TIME_REP_BATTERY (5 minute) cycle keeps going even if
                // the code below throws.
                handler.postDelayed(this, Constant.TIME_REP_BATTERY);
                BUser bUser = App.bUser;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
