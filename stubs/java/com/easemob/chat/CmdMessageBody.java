// Stand-in for the chat SDK's com.easemob.chat.CmdMessageBody: the action of a CMD (pass-through)
// message.
package com.easemob.chat;

public class CmdMessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
