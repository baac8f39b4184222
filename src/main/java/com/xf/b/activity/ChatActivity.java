/*
 * A chat screen for one peer, built on the EMChatManager conversation named by the userId extra.
 * initWidget reads the extras, loads the conversation and marks it read, then hands the list an
 * adapter that reads the conversation's messages on every call instead of keeping its own copy.
 * Pressing send pushes a text message to the peer through EMChatManager, reports the same text
 * with napi.uploadMsg, clears the input and redraws the list scrolled to the last row. The
 * conversation must be assigned before the adapter is attached, because every adapter call reads
 * it.
 */
package com.xf.b.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.util.DateUtils;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.global.App;

import java.util.Date;

/**
 * 聊天页面. Extras: userId (the other side's chat name), userTitle (the title). The conversation with
 * userId is shown and marked read; a typed text is sent to userId and reported with napi.uploadMsg.
 */
public class ChatActivity extends NewBaseAct {
	private String userId, userTitle;
	/**
	 * This is read by the adapter, which holds no list of its own.
	 */
	private EMConversation conversation;
	private ListView lvChat;
	private EditText etChat;
	private Button btnSend;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText(userTitle);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_chat);
		userId = getIntent().getStringExtra("userId");
		userTitle = getIntent().getStringExtra("userTitle");
		conversation = EMChatManager.getInstance().getConversation(userId);
		// Opening the page marks every message of this conversation as read.
		conversation.markAllMessagesAsRead();
		lvChat = (ListView) findViewById(R.id.lvChat);
		etChat = (EditText) findViewById(R.id.etChat);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		lvChat.setAdapter(ada);
		// Scrolls to the newest message, the last row.
		lvChat.setSelection(ada.getCount() - 1);
	}

	// One row per message: time and text, the other side's on the left, mine on the right.
	private BaseAdapter ada = new BaseAdapter() {
		@Override
		public int getCount() {
			// The adapter reads the conversation each time, so notifyDataSetChanged shows its
			// current messages.
			return conversation.getAllMessages().size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage msg = (EMMessage) getItem(position);
			// Every row is a single TextView, so a recycled view can be cast and reused as it is.
			TextView tv = convertView == null ? new TextView(ChatActivity.this) : (TextView) convertView;
			tv.setPadding(20, 10, 20, 10);
			// Messages from the peer sit on the left, and all others, that is the user's own, on
			// the right.
			tv.setGravity(msg.getFrom().equals(userId) ? Gravity.LEFT : Gravity.RIGHT);
			tv.setText(DateUtils.getTimestampString(new Date(msg.getMsgTime())) + "\n"
					+ EaseCommonUtils.getMessageDigest(msg, ChatActivity.this));
			return tv;
		}
	};

	@Override
	public void widgetClick(View v) {
		// Only the send button is handled here.
		if (v == btnSend) {
			doSend();
		}
	}

	private void doSend() {
		String text = etChat.getText().toString();
		// Empty input is refused with a toast, and nothing is sent or reported.
		if (AbStrUtil.isEmpty(text)) {
			showToast("请输入内容");
			return;
		}
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, userId));
		// The message is reported with the logged-in user's id and name, the peer id and title,
		// the current time and the text.
		napi.uploadMsg(App.bUser.getUid(), App.bUser.getUsername(), userId, userTitle,
				AbDateUtil.getCurrentDate(AbDateUtil.dateFormatYMDHMS), text);
		etChat.setText("");
		ada.notifyDataSetChanged();
		lvChat.setSelection(ada.getCount() - 1);
	}
}
