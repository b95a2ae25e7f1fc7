// Stands in for the re-packaged EventBus: greenrobot EventBus 2.4 under this name, plus the short names the code calls.
package com.ypy.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {
    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public static EventBus a() {
        return DEFAULT;
    }

    public void a(Object subscriber) {
        register(subscriber);
    }

    public void d(Object subscriber) {
        unregister(subscriber);
    }

    public void e(Object event) {
        post(event);
    }
}
