/*
 * Gathers one conversation's goods, participants, times and message strings; getMsg joins listMsg
 * in order with no separator, giving an empty string when the list is empty.
 */
package com.xf.b.entity.json;

import java.util.ArrayList;

public class BNoteForByUidAda {
	public String title = "";
	public String[] imgUrl;
	public int goodsId = 0;
	public int toUserId = 0;
	public int uid = 0;
	public String headUrl;
	public String toUsername = "";
	public ArrayList<String> listMsg = new ArrayList<String>();
	public String firstUsername = "";
	public String firstTime = "";
	public String lastTime = "";

	public String getMsg() {
		String msg = "";
		for (int i = 0, len = listMsg.size(); i < len; i++) {
			msg += listMsg.get(i);
		}
		return msg;
	}
}
