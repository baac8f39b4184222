// Stand-in for EaseUI's com.easemob.easeui.domain.EaseUser: a chat user name with a display name and an
// avatar.
package com.easemob.easeui.domain;

public class EaseUser {
	private final String username;
	private String nick;
	private String avatar;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
