// Stand-in for EaseUI's com.easemob.easeui.utils.EaseCommonUtils: the text shown for a message.
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * Gives a TXT message's own text and reads any other message as a command body's action, unlike
 * EaseUI, which gives a digest for each message type.
 */
public class EaseCommonUtils {
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getType() == EMMessage.Type.TXT) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return ((CmdMessageBody) message.getBody()).action;
	}
}
