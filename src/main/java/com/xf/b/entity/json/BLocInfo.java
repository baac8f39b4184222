/*
 * Holds one BUser through a plain getter and setter; starts out null.
 */
package com.xf.b.entity.json;

/**
 * <br>
 * 类描述:本地sd中用户登陆信息<br>
 */
public class BLocInfo {
	
	private BUser user;
	
	public BUser getUser() {
		return user;
	}

	public void setUser(BUser user) {
		this.user = user;
	}
}
