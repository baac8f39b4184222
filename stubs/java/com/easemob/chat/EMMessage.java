// Stand-in for the chat SDK's com.easemob.chat.EMMessage: one chat message (text or command) from one
// user name to another. Parcelable, because DemoHelper puts it in a broadcast Intent.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class EMMessage implements Parcelable {
	public enum Type {
		TXT, CMD
	}

	private final Type type;
	private String from;
	private final String to;
	private final String msgId;
	private final long msgTime;
	private final String content;
	private boolean delivered, acked;

	private EMMessage(Type type, String from, String to, String msgId, long msgTime, String content) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.msgId = msgId;
		this.msgTime = msgTime;
		this.content = content;
	}

	/** A text message from the logged-in user to username. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(Type.TXT, EMChatManager.getInstance().getCurrentUser(), username,
				UUID.randomUUID().toString(), System.currentTimeMillis(), content);
	}

	/** A TextMessageBody for TXT, a CmdMessageBody for CMD. */
	public Object getBody() {
		return type == Type.TXT ? new TextMessageBody(content) : new CmdMessageBody(content);
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public void setAcked(boolean acked) {
		this.acked = acked;
	}

	/** The stand-in's messages carry no attributes, so this gives the default. */
	public String getStringAttribute(String key, String def) {
		return def;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type.ordinal());
		out.writeString(from);
		out.writeString(to);
		out.writeString(msgId);
		out.writeLong(msgTime);
		out.writeString(content);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			return new EMMessage(Type.values()[in.readInt()], in.readString(), in.readString(),
					in.readString(), in.readLong(), in.readString());
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
