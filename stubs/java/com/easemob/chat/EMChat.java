// Stand-in for the chat SDK's com.easemob.chat.EMChat. The stand-in always logs, so the debug switch
// changes nothing.
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
	}
}
