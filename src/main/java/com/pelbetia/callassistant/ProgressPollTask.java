/*
 * Polls playback progress every 250 ms by reposting itself on the owner's handler. Kind 0 serves
 * an AudioPlaybackSession and reports only while it is actively playing. Any other kind serves an
 * AudioPlaybackBridge built on a MediaPlayer and always sends state, position and duration.
 */
package com.pelbetia.callassistant;

import android.media.MediaPlayer;

import collections.MapHelpers;
import common.KeyValue;
import events.EventSink;
import player.PlayerEngine;

public final class ProgressPollTask implements Runnable {
    public final int kind;
    public final Object target;

    public ProgressPollTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AudioPlaybackSession session = (AudioPlaybackSession) target;
                if (!session.released) {
                    PlayerEngine player = session.player;
                    player.getClass();
                    // Reports "playing" only when the state is 3, playWhenReady is set and
                    // playback is not suppressed. The loop keeps running in other states and stops
                    // only once the session is released.
                    if (player.playbackState() == 3 && player.playWhenReady()) {
                        player.verifyThread();
                        if (player.playbackStatus.suppressionReason == 0) {
                            session.reportState("playing");
                        }
                    }
                    session.handler.postDelayed(this, 250L);
                }
                break;
            }
            default: {
                AudioPlaybackBridge bridge = (AudioPlaybackBridge) target;
                MediaPlayer mediaPlayer = bridge.mediaPlayer;
                // A null MediaPlayer ends the loop. A null sink skips the report but keeps
                // polling.
                if (mediaPlayer != null) {
                    try {
                        EventSink sink = bridge.eventSink;
                        if (sink != null) {
                            // A paused player is reported as "idle" too.
                            String state = mediaPlayer.isPlaying() ? "playing" : "idle";
                            KeyValue[] pairs = new KeyValue[3];
                            KeyValue keyValue = new KeyValue("state", state);
                            pairs[0] = keyValue;
                            KeyValue keyValue2 = new KeyValue("position_ms", Integer.valueOf(mediaPlayer.getCurrentPosition()));
                            pairs[1] = keyValue2;
                            KeyValue keyValue3 = new KeyValue("duration_ms", Integer.valueOf(mediaPlayer.getDuration()));
                            pairs[2] = keyValue3;
                            sink.send(MapHelpers.mapOf(pairs));
                        }
                    } catch (Exception ignored) {
                        break;
                    }
                    bridge.handler.postDelayed(this, 250L);
                }
                break;
            }
        }
    }
}
