/*
 * Chat records for one goods item: id, title, images, a user id, and BNoteOne entries holding
 * sender, receiver, message and time.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BNoteList {
	public int goodId;
	public String title = "";
	public String images[];
	public int g_userId = 0;
	public ArrayList<BNoteOne> userChatList;

	public static class BNoteOne implements Serializable {
		public int toUId = 0;
		public int uid = 0;
		public String username = "";
		public String headUrl = "";
		public String toUsername = "";
		public String message = "";
		public String creattime = "";
	}
}
