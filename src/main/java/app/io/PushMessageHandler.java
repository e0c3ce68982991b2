package app.io;

import app.ruling.channel.SummaryFormatter;

/**
 * The vivo push turn-off guard (kind 2): ready records that turning off was requested, holder is
 * the logger and payload the awaiter. The class's other kinds were library internals (MiPush packet
 * logging, media3's noisy-audio receiver, AGConnect config decryption, Flutter's text-input bounds)
 * that no app code reaches; they were removed.
 */
public final class PushMessageHandler {
    public final int kind;
    public boolean ready;
    public Object holder;
    public Object payload;

    public PushMessageHandler(SummaryFormatter modelStore) {
        this.kind = 2;
        this.ready = false;
        SummaryFormatter modelStore1 = new SummaryFormatter(7);
        this.holder = modelStore;
        this.payload = modelStore1;
    }
}
