/*
 * A task whose commitTime stores the current wall-clock time in milliseconds under its key in the
 * owning dispatcher's preferences. It writes synchronously with commit.
 */
package app.io;

import android.content.SharedPreferences;

public final class TimestampSaver extends Task {
    public final ChannelDispatcher owner;
    public final String key;

    public TimestampSaver(ChannelDispatcher channelDispatcher, TaskHandler taskHandler, String key) {
        super(taskHandler);
        this.owner = channelDispatcher;
        this.key = key;
    }

    @Override
    public final void commitTime() {
        Object obj = this.owner.preferences;
        ((SharedPreferences) obj).edit().putLong(this.key, System.currentTimeMillis()).commit();
    }
}
