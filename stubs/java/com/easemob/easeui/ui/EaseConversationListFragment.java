// Stand-in for EaseUI's com.easemob.easeui.ui.EaseConversationListFragment: a ListView, built in code, of
// the logged-in user's conversations, newest first. A row shows the name (the nick from EaseUI's user
// profile provider when it gives one, else the chat user name), the unread count and the last message;
// a tap goes to the item click listener.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {
	public interface EaseConversationListItemClickListener {
		void onListItemClicked(EMConversation conversation);
	}

	private final List<EMConversation> list = new ArrayList<EMConversation>();
	private EaseConversationListItemClickListener itemClickListener;
	private BaseAdapter adapter;

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		itemClickListener = listener;
	}

	/** This list has no title bar of its own, so there is nothing to hide. */
	public void hideTitleBar() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = new ListView(getActivity());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				EMConversation c = list.get(position);
				EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
				EaseUser user = provider == null ? null : provider.getUser(c.getUserName());
				String name = user != null && user.getNick() != null ? user.getNick() : c.getUserName();
				TextView tv = convertView == null ? new TextView(getActivity()) : (TextView) convertView;
				tv.setPadding(24, 20, 24, 20);
				tv.setText(name + (c.getUnreadMsgCount() > 0 ? "  (" + c.getUnreadMsgCount() + ")" : "") + "\n"
						+ EaseCommonUtils.getMessageDigest(c.getLastMessage(), getActivity()));
				return tv;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClickListener.onListItemClicked(list.get(position));
			}
		});
		return lv;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		list.clear();
		list.addAll(EMChatManager.getInstance().getAllConversations());
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
