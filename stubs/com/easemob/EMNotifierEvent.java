// Stand-in for the EaseMob IM SDK's EMNotifierEvent (what an EMEventListener is told).
package com.easemob;

public class EMNotifierEvent {
    public enum Event {
        EventNewMessage, EventOfflineMessage, EventConversationListChanged, EventNewCMDMessage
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

    /** An EMMessage, or for EventOfflineMessage a List of EMMessage. */
    public Object getData() {
        return data;
    }
}
