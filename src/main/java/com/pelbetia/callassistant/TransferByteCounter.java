/*
 * Listens to HTTP transfers for an AudioPlaybackSession and adds each transferred chunk's size to
 * session.bytesLoaded. The other callbacks only reject a null dataSpec.
 */
package com.pelbetia.callassistant;

import checks.Preconditions;
import datasource.ByteSource;
import datasource.SourceSpec;
import datasource.TransferObserver;

public final class TransferByteCounter implements TransferObserver {
    public final AudioPlaybackSession session;

    public TransferByteCounter(AudioPlaybackSession session) { this.session = session; }

    @Override
    public final void onTransferInitializing(ByteSource source, SourceSpec dataSpec) {
        Preconditions.checkNotNullParameter(dataSpec, "dataSpec");
    }

    @Override
    public final void onTransferStart(ByteSource source, SourceSpec dataSpec, boolean responseReceived) {
        Preconditions.checkNotNullParameter(dataSpec, "dataSpec");
    }

    @Override
    public final void onBytesTransferred(ByteSource source, SourceSpec dataSpec, boolean responseReceived, int bytesTransferred) {
        Preconditions.checkNotNullParameter(dataSpec, "dataSpec");
        AudioPlaybackSession session = this.session;
        // Never reset here, so the count keeps growing across every transfer of the session,
        // retries included.
        session.bytesLoaded = session.bytesLoaded + bytesTransferred;
    }

    @Override
    public final void onTransferEnd(ByteSource source, SourceSpec dataSpec, boolean responseReceived) {
        Preconditions.checkNotNullParameter(dataSpec, "dataSpec");
    }
}
