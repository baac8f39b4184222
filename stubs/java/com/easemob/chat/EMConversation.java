// Stand-in for the chat SDK's com.easemob.chat.EMConversation: the messages that one user exchanged with
// another (getUserName), oldest first, and how many of them are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String username) {
		this.username = username;
	}

	void addMessage(EMMessage message, boolean isUnread) {
		messages.add(message);
		if (isUnread) {
			unread++;
		}
	}

	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void markAllMessagesAsRead() {
		unread = 0;
	}
}
