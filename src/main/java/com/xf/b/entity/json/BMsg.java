package com.xf.b.entity.json;

public class BMsg {
	public String Message = "";
	public String Createtime = "";
	/**
	 * Defaults to 0, the first message type listed below.
	 */
	public int goType = 0;
	// 0.站内信, 1.订单消息, 2.关注消息, 3系统公告
	public int messageId;
}
