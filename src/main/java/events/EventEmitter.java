package events;

import io.flutter.plugin.common.MethodChannel;

/** Sends native events to the UI over its method channel, while one is attached. */
public final class EventEmitter {
    public MethodChannel channel;
}
