// Stand-in for the Flutter engine's EventChannel types, with the members as the app calls them.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);
    }

    public interface StreamHandler {
        void onListen(EventSink events);

        void onCancel();
    }
}
