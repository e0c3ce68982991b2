/*
 * Plays one remote audio URL through a PlayerEngine and reports its progress as small state maps.
 * The constructor builds the engine with a short buffer, then adds an HTTP source that carries the
 * caller's headers and feeds transferred byte counts into bytesLoaded, then registers a
 * PlayerEventListener. It then replaces the playlist with the single URL, prepares the engine, and
 * starts a ProgressPollTask on a main-looper handler. reportState sends state, position_ms and
 * duration_ms to eventSink, and seekTo moves within the current item. When released is true,
 * seekTo, the listener and the poller all do nothing.
 */
package com.pelbetia.callassistant;

import analytics.EventCollector;
import analytics.EventStamp;
import app.ruling.channel.NativeChannelHandler;
import channel.StateSink;
import channel.TaskRunnable;
import collections.MapHelpers;
import collections.SessionProvider;
import common.KeyValue;
import extractor.FormatExtractors;
import app.io.BinaryReply;
import http.HttpSourceFactory;
import immutable.FrozenList;
import immutable.FrozenLists;
import immutable.FrozenMap;
import info.PlaybackUpdate;
import media.AudioSettings;
import media.ClippingProps;
import media.IllegalSeekException;
import media.ItemMetadata;
import media.LiveConfig;
import media.LocalConfig;
import media.MediaTimeline;
import media.PlayableItem;
import media.RequestInfo;
import media.TimelinePeriod;
import media.TimelineWindow;
import player.BufferLoadControl;
import player.FocusManager;
import player.ListenerEvent;
import player.PlaybackStatus;
import player.PlaybackWorker;
import player.PlayerBuilder;
import player.PlayerEngine;
import player.SeekTarget;
import player.SourceHolder;
import player.SourceHolderSnapshot;
import player.SourceListUpdate;
import player.SourceTimeline;
import source.PeriodId;
import source.PlayableSource;
import source.ProgressiveSource;
import source.RandomShuffleOrder;
import upstream.ByteAllocator;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public final class AudioPlaybackSession {
    public final PlayerEngine player;
    public final Handler handler;
    public final StateSink eventSink;
    public final PlaybackStateCallback statusSink;
    /**
     * Running total of bytes reported by TransferByteCounter; it is a long, so long downloads do
     * not overflow an int.
     */
    public long bytesLoaded;
    /**
     * Caches focusProvider's answer once PlayerEventListener asks for it, so focus is requested
     * only until it is granted.
     */
    public boolean focusGranted;
    public boolean playStarted;
    public boolean released;
    public final SessionProvider focusProvider;
    /**
     * Kind 0 poller, which reposts itself every 250 ms while released is false.
     */
    public final ProgressPollTask progressPoller;

    public AudioPlaybackSession(MainActivity context, String url, Map headers, SessionProvider focusProvider, StateSink eventSink, PlaybackStateCallback statusSink) {
        this.focusProvider = focusProvider;
        this.eventSink = eventSink;
        this.statusSink = statusSink;

        Looper mainLooper = Looper.getMainLooper();
        // Tied to the main looper, so the poller and its reportState calls run on the main thread.
        this.handler = new Handler(mainLooper);
        SystemClock.elapsedRealtime();

        PlayerBuilder builder = new PlayerBuilder(context);

        // These checks use the same values that are passed to the BufferLoadControl below, so the
        // two must change together. Playback start (200) and rebuffer start (500) must be
        // non-negative, minBufferMs (1500) must cover both, and maxBufferMs (5000) must be at
        // least minBufferMs.
        BufferLoadControl.checkAtLeast(200, "bufferForPlaybackMs", 0, "0");
        BufferLoadControl.checkAtLeast(500, "bufferForPlaybackAfterRebufferMs", 0, "0");
        BufferLoadControl.checkAtLeast(1500, "minBufferMs", 200, "bufferForPlaybackMs");
        BufferLoadControl.checkAtLeast(1500, "minBufferMs", 500, "bufferForPlaybackAfterRebufferMs");
        BufferLoadControl.checkAtLeast(5000, "maxBufferMs", 1500, "minBufferMs");

        // Argument order: min 1500 ms, max 5000 ms, start after 200 ms, restart after a rebuffer
        // at 500 ms.
        BufferLoadControl loadControl = new BufferLoadControl(new ByteAllocator(), 1500, 5000, 200, 500, true);

        androidx.media3.common.util.m_2.g(!builder.built);
        builder.loadControlSupplier = new NativeChannelHandler(9, loadControl);

        androidx.media3.common.util.m_2.g(!builder.built);
        builder.built = true;

        int apiVersion = androidx.media3.common.util.x_2.a_5;

        this.player = new PlayerEngine(builder);
        this.progressPoller = new ProgressPollTask(0, this);

        HttpSourceFactory httpFactory = new HttpSourceFactory(2, false);
        BinaryReply reply = (BinaryReply) httpFactory.requestProperties;
        // Under the reply's lock, the snapshot is dropped and the property map is cleared and
        // refilled, so it holds exactly the given headers.
        synchronized (reply) {
            reply.snapshot = null;
            ((HashMap) reply.properties).clear();
            ((HashMap) reply.properties).putAll(headers);
        }
        // Connection attempts time out after 10 s and reads after 15 s.
        httpFactory.connectTimeoutMs = 10000;
        httpFactory.readTimeoutMs = 15000;
        httpFactory.transferListener = new TransferByteCounter(this);

        AudioSettings attributes = new AudioSettings(1);

        FocusManager focusManager = this.player.focusManager;
        androidx.media3.common.util.l_2 listeners = this.player.listeners;

        this.player.verifyThread();
        // Applies the audio settings only to an engine that is not released. The renderer and
        // listeners are told only when the settings differ, after which focus is recomputed for
        // the current state.
        if (!this.player.released) {
            if (!Objects.equals(this.player.audioSettings, attributes)) {
                this.player.audioSettings = attributes;
                PlayerEngine p = this.player;
                p.sendRendererMessage(1, 3, attributes);
                NativeChannelHandler handler = new NativeChannelHandler(11, attributes);
                listeners.c(20, handler);
            }
            focusManager.getClass();
            this.player.trackSelector.setAudioSettings(attributes);

            boolean playWhen = this.player.playWhenReady();
            int res = focusManager.updateFocus(this.player.playbackState(), playWhen);
            int state = res == -1 ? 2 : 1;
            this.player.updatePlayWhenReady(res, state, playWhen);
            listeners.b();
        }

        // Registered before the playlist is replaced and prepared below, so it is in place for
        // those status changes.
        PlayerEventListener listener = new PlayerEventListener(this);
        listeners.a(listener);

        FormatExtractors extractors = new FormatExtractors();
        NativeChannelHandler extractorsFactory = new NativeChannelHandler(28, extractors);
        com.xiaomi.push.service.j_2 drmSessionManagerProvider = new com.xiaomi.push.service.j_2();
        com.xiaomi.push.service.u0_2 clippingBuilder = new com.xiaomi.push.service.u0_2(11);
        FrozenList emptyFrozenList = FrozenLists.EMPTY;
        FrozenMap emptyFrozenMap = FrozenMap.EMPTY;
        List emptyList = Collections.EMPTY_LIST;
        ItemMetadata emptyMetadata = ItemMetadata.EMPTY;

        Uri uri = Uri.parse(url);
        LocalConfig localConfiguration = uri != null ? new LocalConfig(uri, emptyFrozenMap) : null;

        PlayableItem mediaItem = new PlayableItem("", new ClippingProps(clippingBuilder), localConfiguration, new LiveConfig(), RequestInfo.EMPTY, emptyMetadata);
        // Throws NullPointerException here if no local configuration was built for the URL, before
        // any source is created.
        localConfiguration.getClass();

        // The progressive source loads through httpFactory, so it uses the headers, timeouts and
        // byte counter set above.
        ProgressiveSource mediaSource = new ProgressiveSource(mediaItem, httpFactory, extractorsFactory, drmSessionManagerProvider);

        // Replace the playlist with the single progressive source.
        this.player.verifyThread();
        List sources = Collections.singletonList(mediaSource);
        this.player.verifyThread();

        this.player.verifyThread();
        this.player.itemIndexOf(this.player.playbackStatus);
        this.player.currentPosition();

        // Counts the playlist replacement as one pending operation.
        this.player.pendingAcks++;
        ArrayList existingMediaSourceHolders = this.player.sourceHolders;

        // Removes every existing holder from the end, then rebuilds the shuffle order without
        // indices 0..size-1 and shifts the rest down by size. For example, with size 2, [3,1,0,2]
        // becomes [1,0]. The new Random is seeded from the old one.
        if (!existingMediaSourceHolders.isEmpty()) {
            int size = existingMediaSourceHolders.size();
            for (int i = size - 1; i >= 0; i--) {
                existingMediaSourceHolders.remove(i);
            }

            RandomShuffleOrder previousOrder = this.player.shuffleOrder;
            int[] shuffleOrder = previousOrder.order;
            int[] newShuffleOrder = new int[shuffleOrder.length - size];
            int removed = 0;
            for (int i = 0; i < shuffleOrder.length; i++) {
                int current = shuffleOrder[i];
                if (current >= 0 && current < size) {
                    removed++;
                } else {
                    newShuffleOrder[i - removed] = current >= 0 ? current - size : current;
                }
            }
            Random rnd = new Random(previousOrder.random.nextLong());
            this.player.shuffleOrder = new RandomShuffleOrder(newShuffleOrder, rnd);
        }

        // Each source gets a SourceHolder, and a snapshot of it is inserted at the same index, so
        // the snapshot list and the shuffle order, grown by one index per source, match the new
        // playlist.
        ArrayList mediaSourceHolders = new ArrayList();
        for (int i = 0; i < sources.size(); i++) {
            SourceHolder holder = new SourceHolder((PlayableSource) sources.get(i), this.player.lazyPreparation);
            mediaSourceHolders.add(holder);

            existingMediaSourceHolders.add(i, new SourceHolderSnapshot(holder.uid, holder.source));
        }
        this.player.shuffleOrder = this.player.shuffleOrder.withInserted(mediaSourceHolders.size());

        SourceTimeline timeline = new SourceTimeline(existingMediaSourceHolders, this.player.shuffleOrder);
        int windowCount = timeline.windowTotal;
        if (!timeline.isEmpty() && -1 >= windowCount) {
            throw new IllegalSeekException();
        }
        int windowIndex = timeline.firstWindowIndex(false);

        PlaybackStatus playbackState = this.player.playbackStatus;
        // -9223372036854775807L is Long.MIN_VALUE + 1, the media3 "time unset" value, so no start
        // position is requested.
        long positionMs = this.player.positionAfterTimelineChange(timeline, windowIndex, -9223372036854775807L);

        PlaybackStatus newPlaybackState = this.player.maskTimeline(playbackState, timeline, positionMs);

        int state2 = newPlaybackState.state;

        // A non-idle state with a window becomes 2 when the index is inside the timeline and 4
        // otherwise. For example, one source gives windowCount 1 and index 0, so the state is 2.
        if (windowIndex != -1 && state2 != 1) {
            state2 = !timeline.isEmpty() && windowIndex < windowCount ? 2 : 4;
        }
        newPlaybackState = newPlaybackState.withState(state2);

        PlaybackWorker internalPlayer = this.player.worker;
        long w = androidx.media3.common.util.x_2.z(-9223372036854775807L);
        RandomShuffleOrder order = this.player.shuffleOrder;

        // The new holders, order and start window are handed to the worker as message 17.
        internalPlayer.handler.a(17, new SourceListUpdate(mediaSourceHolders, order, windowIndex, w)).b();

        // A period change is reported only when the old timeline was non-empty and its period uid
        // differs; on first setup the old timeline is empty, so this is false.
        boolean periodChanged = !this.player.playbackStatus.periodId.uid.equals(newPlaybackState.periodId.uid) && !this.player.playbackStatus.timeline.isEmpty();
        long contentPosition = this.player.positionUsOf(newPlaybackState);
        this.player.updatePlaybackStatus(newPlaybackState, 0, periodChanged, 4, contentPosition, -1);

        this.reportState("preparing");

        // Prepare the player.
        PlayerEngine p2 = this.player;
        // Recomputes focus as if the state were 2 before preparing.
        p2.verifyThread();
        boolean playWhen2 = p2.playWhenReady();
        int res2 = p2.focusManager.updateFocus(2, playWhen2);
        int state3 = res2 == -1 ? 2 : 1;
        p2.updatePlayWhenReady(res2, state3, playWhen2);

        PlaybackStatus playbackState2 = p2.playbackStatus;
        // Prepares only from state 1. It clears any error, sets state 4 for an empty timeline and
        // 2 otherwise, counts one more pending operation and sends message 29 to the worker. An
        // engine that is already prepared is left alone.
        if (playbackState2.state == 1) {
            PlaybackStatus prepared = playbackState2.withError(null);
            prepared = prepared.withState(prepared.timeline.isEmpty() ? 4 : 2);
            p2.pendingAcks++;
            androidx.media3.common.util.t_2 workerHandler = p2.worker.handler;
            workerHandler.getClass();
            androidx.media3.common.util.s_2 msg = androidx.media3.common.util.t_2.b();
            msg.a = workerHandler.a.obtainMessage(29);
            msg.b();
            p2.updatePlaybackStatus(prepared, 1, false, 5, -9223372036854775807L, -1);
        }

        // Starts the 250 ms progress loop.
        this.handler.post(this.progressPoller);
    }

    /**
     * Builds the map from the engine's current position and duration. The duration is the ad's
     * duration during an ad, otherwise the current window's duration, and unset when the timeline
     * is empty. Any negative duration, including the unset value, is sent as 0; both numbers are
     * cast to int milliseconds.
     */
    public final void reportState(String state) {
        KeyValue stateEntry = new KeyValue("state", state);
        PlayerEngine p = this.player;
        KeyValue positionEntry = new KeyValue("position_ms", (int) p.currentPosition());

        long j;
        TimelinePeriod period = p.period;
        p.verifyThread();
        if (p.isPlayingAd()) {
            PlaybackStatus status = p.playbackStatus;
            PeriodId periodId = status.periodId;
            status.timeline.periodByUid(periodId.uid, period);
            j = androidx.media3.common.util.x_2.H(period.adDurationUs(periodId.adGroupIndex, periodId.adIndex));
        } else {
            MediaTimeline g = p.timeline();
            if (!g.isEmpty()) {
                j = androidx.media3.common.util.x_2.H(g.windowAt(p.currentItemIndex(), (TimelineWindow) p.window, 0L).durationUs);
            } else {
                j = -9223372036854775807L;
            }
        }
        KeyValue[] pairs = new KeyValue[3];
        pairs[0] = stateEntry;
        pairs[1] = positionEntry;
        pairs[2] = new KeyValue("duration_ms", (int) (j >= 0L ? j : 0L));
        Map map = MapHelpers.mapOf(pairs);
        this.eventSink.emit(map);
    }

    /**
     * Does nothing after release. A negative position is clamped to 0, so -300 seeks to 0.
     */
    public final void seekTo(int positionMs) {
        if (this.released) {
            return;
        }

        long positionMsLong = Math.max(0, positionMs);

        PlayerEngine player = this.player;
        player.getClass();

        int mediaItemIndex = player.currentItemIndex();

        player.verifyThread();
        // Seeks only when there is a current item that lies inside the timeline, or when the
        // timeline is empty.
        if (mediaItemIndex != -1) {
            androidx.media3.common.util.m_2.c(mediaItemIndex >= 0);

            MediaTimeline timeline = player.playbackStatus.timeline;
            if (timeline.isEmpty() || mediaItemIndex < timeline.windowCount()) {
                EventCollector collector = player.analytics;
                // The analytics seek-start event is sent once, then suppressed while
                // collector.seeking stays true.
                if (!collector.seeking) {
                    EventStamp eventTime = collector.currentEventTime();
                    collector.seeking = true;
                    collector.sendEvent(eventTime, -1, new ListenerEvent(26));
                }

                player.pendingAcks++;

                if (!player.isPlayingAd()) {
                    PlaybackStatus current = player.playbackStatus;
                    int state = current.state;

                    // A ready (3) or, with a non-empty timeline, ended (4) status is shown as 2
                    // until the worker finishes the seek sent as message 3.
                    PlaybackStatus masked = state == 3 || (state == 4 && !timeline.isEmpty()) ? player.playbackStatus.withState(2) : current;
                    int previousMediaItemIndex = player.currentItemIndex();
                    PlaybackStatus seeked = player.maskTimeline(masked, timeline, player.positionAfterTimelineChange(timeline, mediaItemIndex, positionMsLong));

                    PlaybackWorker worker = player.worker;
                    long w = androidx.media3.common.util.x_2.z(positionMsLong);
                    worker.handler.a(3, new SeekTarget(timeline, mediaItemIndex, w)).b();

                    int discontinuityReason = 1;
                    long contentPosition = player.positionUsOf(seeked);
                    // Discontinuity reason 1 and the previous item index are passed so that the
                    // status update reflects the seek.
                    player.updatePlaybackStatus(seeked, 0, true, discontinuityReason, contentPosition, previousMediaItemIndex);
                    return;
                }

                // Seeking is not allowed during ad playback; only acknowledge the operation.
                androidx.media3.common.util.m_2.s("ExoPlayerImpl", "seekTo ignored because an ad is playing");
                // During an ad the seek is dropped, but the counted pending operation is still
                // acknowledged through the engine's status handler.
                PlaybackUpdate update = new PlaybackUpdate(player.playbackStatus);
                update.addAcks(1);
                PlayerEngine engine = player.updateListener.engine;
                engine.statusHandler.c(new TaskRunnable(engine, 1, update));
            }
        }
    }
}
