// Stand-in for the chat SDK's com.easemob.chat.EMChatManager. There is no chat server: the accounts, the
// logged-in user and every user's conversations are kept in this process's memory, as if all users
// shared this device. A sent message goes into the sender's and the receiver's conversation, so the
// receiver finds it (unread) when logging in here; if the receiver is the logged-in user, the
// registered listeners get EventNewMessage on the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** user name -> (other user name -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Fails with error code -1015 when the account already exists. */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException(-1015, "用户已存在");
		}
		accounts.put(username, password);
	}

	/** Answers at once, on the calling thread. */
	public synchronized void login(String username, String password, EMCallBack callback) {
		if (password.equals(accounts.get(username))) {
			currentUser = username;
			callback.onSuccess();
		} else {
			callback.onError(-1005, "用户名或密码错误");
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** No server issues tokens here; the logged-in user name stands for the session. */
	public synchronized String getAccessToken() {
		return currentUser;
	}

	/**
	 * The action of the broadcast that carries a received command message (extras msgid and message). No chat
	 * server here sends command messages, so nothing sends this broadcast.
	 */
	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	/** The conversations are always in memory. */
	public void loadAllConversations() {
	}

	public synchronized void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/** The logged-in user's conversation with username. */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	/** The logged-in user's conversations that hold messages. */
	public synchronized List<EMConversation> getAllConversations() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		if (conversations.containsKey(currentUser)) {
			for (EMConversation c : conversations.get(currentUser).values()) {
				if (!c.getAllMessages().isEmpty()) {
					list.add(c);
				}
			}
		}
		return list;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : getAllConversations()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized void sendMessage(final EMMessage message) {
		conversation(message.getFrom(), message.getTo()).addMessage(message, false);
		conversation(message.getTo(), message.getFrom()).addMessage(message, true);
		if (message.getTo().equals(currentUser)) {
			final List<EMEventListener> told = new ArrayList<EMEventListener>(listeners);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for (EMEventListener l : told) {
						l.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
					}
				}
			});
		}
	}

	private EMConversation conversation(String owner, String other) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		EMConversation c = map.get(other);
		if (c == null) {
			c = new EMConversation(other);
			map.put(other, c);
		}
		return c;
	}
}
