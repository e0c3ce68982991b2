/*
 * Keeps the BinaryMessenger a platform channel talks through and refuses a null one at
 * construction, next to one static LazyValue wrapping CodecSupplier(1) that every instance shares.
 */
package app.ruling.channel;

import checks.Preconditions;
import codec.CodecSupplier;
import lazy.LazyValue;

import io.flutter.plugin.common.BinaryMessenger;

public final class ChannelHolder {
    public static final LazyValue codec = new LazyValue(new CodecSupplier(1));
    public final BinaryMessenger messenger;

    public ChannelHolder(BinaryMessenger binaryMessenger) {
        Preconditions.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        this.messenger = binaryMessenger;
    }
}
