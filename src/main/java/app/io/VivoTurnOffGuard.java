package app.io;

import app.ruling.channel.VivoTurnOffHelper;

/**
 * The vivo push turn-off guard (kind 2): ready records that turning off was requested, holder is
 * the logger and payload the awaiter. The class's other kinds were library internals (MiPush packet
 * logging, media3's noisy-audio receiver, AGConnect config decryption, Flutter's text-input bounds)
 * that no app code reaches; they were removed.
 */
public final class VivoTurnOffGuard {
    public final int kind;
    public boolean ready;
    public Object holder;
    public Object payload;

    public VivoTurnOffGuard(VivoTurnOffHelper logger) {
        this.kind = 2;
        // ready stays false until turning off is requested.
        this.ready = false;
        this.holder = logger;
        // payload waits on a latch for at most 3 seconds.
        this.payload = new VivoTurnOffHelper(7);
    }
}
