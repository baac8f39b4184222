// Stand-in for the chat SDK's com.easemob.EMNotifierEvent: an event kind and its data (an EMMessage,
// or a List<EMMessage> for offline messages).
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck, EventNewCMDMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
