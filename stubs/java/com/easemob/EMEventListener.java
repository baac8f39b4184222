// Stand-in for the chat SDK's com.easemob.EMEventListener: told by EMChatManager of chat events.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
