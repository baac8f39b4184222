// Stand-in for EaseUI's com.easemob.easeui.model.EaseNotifier: shows one status-bar notification for new
// chat messages, with the ticker, title, text, icon and launch intent that the app's
// EaseNotificationInfoProvider gives (a null title means the app name, icon 0 the app icon).
package com.easemob.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.List;

public class EaseNotifier {
	public interface EaseNotificationInfoProvider {
		String getDisplayedText(EMMessage message);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		Intent getLaunchIntent(EMMessage message);
	}

	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL = "chat";
	private final Context context;
	private EaseNotificationInfoProvider provider;

	public EaseNotifier(Context context) {
		this.context = context;
	}

	public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
		this.provider = provider;
	}

	/**
	 * This stub always posts the notification and never plays a sound or vibrates. EaseUI's
	 * notifier notifies only while the app is not in the foreground, and it also rings and
	 * vibrates.
	 */
	public void onNewMsg(EMMessage message) {
		int fromUsers = 0;
		for (EMConversation c : EMChatManager.getInstance().getAllConversations()) {
			if (c.getUnreadMsgCount() > 0) {
				fromUsers++;
			}
		}
		ApplicationInfo info = context.getApplicationInfo();
		String title = provider.getTitle(message);
		int icon = provider.getSmallIcon(message);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
		Notification n = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(icon != 0 ? icon : info.icon)
				.setContentTitle(title != null ? title : info.loadLabel(context.getPackageManager()))
				.setTicker(provider.getDisplayedText(message))
				.setContentText(provider.getLatestText(message, fromUsers,
						EMChatManager.getInstance().getUnreadMsgsCount()))
				.setContentIntent(PendingIntent.getActivity(context, 0, provider.getLaunchIntent(message),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true).build();
		nm.notify(NOTIFY_ID, n);
	}

	/** One notification, for the latest of the messages. */
	public void onNewMesg(List<EMMessage> messages) {
		onNewMsg(messages.get(messages.size() - 1));
	}
}
