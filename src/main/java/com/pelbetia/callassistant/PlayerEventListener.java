/*
 * Turns player callbacks into session reports. A preparing state sends "preparing". Ready asks for
 * audio focus once, then starts playback. Ended reports "completed". Errors report "failed" with a
 * message chosen by HTTP status. Every callback does nothing once the session is released.
 */
package com.pelbetia.callassistant;

import checks.Preconditions;
import datasource.BadResponseCodeException;
import media.PlaybackFailure;
import media.PlayerListener;
import player.PlayerEngine;

public final class PlayerEventListener implements PlayerListener {
    public final AudioPlaybackSession session;

    public PlayerEventListener(AudioPlaybackSession session) { this.session = session; }

    @Override
    public final void onPlaybackStateChanged(int state) {
        AudioPlaybackSession session = this.session;
        PlaybackStateCallback sink = session.statusSink;
        if (session.released) {
            return;
        }
        if (state == 2) {
            session.reportState("preparing");
            return;
        }
        if (state == 3) {
            // Focus is asked for until it is granted. On a refusal, "failed" is reported and
            // playWhenReady is left unchanged.
            if (!session.focusGranted) {
                boolean granted = (Boolean) session.focusProvider.get();
                session.focusGranted = granted;
                if (!granted) {
                    sink.notifyStatus("failed", "无法获取音频焦点", null);
                    return;
                }
            }
            // Start playback once the player is ready.
            PlayerEngine player = session.player;
            player.getClass();
            player.verifyThread();
            // Sets playWhenReady to true through the focus manager; a focus result of -1 is passed
            // with 2, any other with 1.
            int focusResult = player.focusManager.updateFocus(player.playbackState(), true);
            player.updatePlayWhenReady(focusResult, focusResult != -1 ? 1 : 2, true);
            return;
        }
        if (state == 4) {
            sink.notifyStatus("completed", null, null);
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        AudioPlaybackSession session = this.session;
        // Only transitions to playing are reported; pauses and stops send nothing here.
        if (session.released || !isPlaying) {
            return;
        }
        if (!session.playStarted) {
            session.playStarted = true;
        }
        session.reportState("playing");
    }

    @Override
    public final void onPlayerError(PlaybackFailure error) {
        Preconditions.checkNotNullParameter(error, "error");
        AudioPlaybackSession session = this.session;
        if (session.released) {
            return;
        }
        // Only the direct cause is examined, so an HTTP error wrapped more deeply has a null code
        // and gets the generic message.
        BadResponseCodeException httpEx = (BadResponseCodeException) ((error.getCause() instanceof BadResponseCodeException) ? error.getCause() : null);
        Integer httpCode = httpEx == null ? null : httpEx.responseCode;
        session.statusSink.notifyStatus(
                "failed",
                ((httpCode != null && httpCode == 401) || (httpCode != null && httpCode == 403))
                    ? "录音暂不可访问，请重新打开页面"
                    : ((httpCode != null && httpCode == 404) || (httpCode != null && httpCode == 410))
                        ? "这条录音不存在或尚未生成"
                        : "录音加载或播放失败，请重试",
                httpCode);
    }
}
