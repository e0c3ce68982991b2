/*
 * Runs one of three jobs, picked by kind, and reuses the same four fields under different types
 * for each job. Kind 0 reacts to a one-key-login result code on a OneKeyLoginController. Kind 1
 * creates and starts a mono 16-bit streaming AudioTrack for a PcmAudioController. Any other kind
 * writes a PCM buffer into that controller's player. The audio jobs compare their generation with
 * controller.trackGeneration so that stale work stops, and they answer result by posting to
 * controller.mainHandler.
 */
package com.pelbetia.callassistant;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import channel.TaskRunnable;
import checks.Preconditions;
import methods.MethodResult;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public final class AudioIoTask implements Runnable {
    /**
     * Selects the job in run(): 0, 1, or anything else, which is the PCM write job.
     */
    public final int kind;
    /**
     * Per kind: the OneKeyLoginController (0), the sample rate as an Integer (1), or the
     * PcmAudioController (other).
     */
    public final Object target;
    public final int generation;
    /**
     * Per kind: the result code String (0), the PcmAudioController (1), or the byte[] of 16-bit
     * PCM to write (other).
     */
    public final Object data;
    /**
     * Per kind: the PhoneNumberAuthHelper (0), or the MethodResult that receives the outcome (1
     * and other).
     */
    public final Object listener;

    /**
     * Builds a write job: kind 2 falls to the default branch of run().
     */
    public AudioIoTask(PcmAudioController controller, byte[] data, int generation, MethodResult result) {
        this.kind = 2;
        this.target = controller;
        this.generation = generation;
        this.data = data;
        this.listener = result;
    }

    /**
     * The caller must pass target, data and listener with the types the chosen kind casts them to,
     * or run() throws ClassCastException.
     */
    public AudioIoTask(Object target, int generation, Object data, Object listener, int kind) {
        this.kind = kind;
        this.target = target;
        this.generation = generation;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                OneKeyLoginController controller = (OneKeyLoginController) target;
                int generation = this.generation;
                String code = (String) data;
                PhoneNumberAuthHelper helper = (PhoneNumberAuthHelper) listener;
                if (controller.isCurrent(generation)) {
                    // For "700002" with the agreement checkbox unticked, a toast asks the user to
                    // read and accept the agreements first. The toast needs a live Activity, so a
                    // missing, finishing or destroyed one ends the job silently.
                    if (Preconditions.areEqual(code, "700002") && !helper.queryCheckBoxIsChecked()) {
                        Activity activity = controller.activity;
                        if (activity == null) {
                            return;
                        }
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            activity = null;
                        }
                        if (activity == null) {
                            return;
                        }
                        controller.toast = NativeRuntimeManager.showToast(0, "请先阅读并同意相关协议", activity);
                    } else if (controller.isCurrent(generation) && (Preconditions.areEqual(code, "700002") || Preconditions.areEqual(code, "700008"))) {
                        controller.userInitiated = true;
                    }
                }
                break;
            }
            case 1: {
                Integer sampleRate = (Integer) target;
                int generation = this.generation;
                PcmAudioController controller = (PcmAudioController) data;
                MethodResult result = (MethodResult) listener;
                try {
                    int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    // A non-positive minimum, whether zero or an error value, means mono 16-bit
                    // PCM is not playable at this rate.
                    if (minBufferSize <= 0) {
                        throw new IllegalStateException("设备不支持此采样率");
                    }
                    AudioFormat audioFormat = new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build();
                    AudioAttributes attributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
                    // The buffer holds at least 200 ms of audio: sampleRate / 5 frames times 2
                    // bytes. For example, 16000 Hz gives 3200 frames, which is 6400 bytes; that
                    // size is used when it exceeds the platform minimum.
                    AudioTrack track = new AudioTrack.Builder()
                            .setAudioAttributes(attributes)
                            .setAudioFormat(audioFormat)
                            .setTransferMode(AudioTrack.MODE_STREAM)
                            .setBufferSizeInBytes(Math.max(minBufferSize, sampleRate / 5 * 2))
                            .build();
                    Preconditions.checkNotNullExpressionValue(track, "build(...)");
                    if (!(track.getState() == AudioTrack.STATE_INITIALIZED)) {
                        track.release();
                        throw new IllegalStateException("Check failed.");
                    }
                    // If a newer generation began while the track was being built, the track is
                    // released. The same kind-2 DispatchTask as on success is still posted, so
                    // result is answered either way.
                    if (generation != controller.trackGeneration.get()) {
                        track.release();
                        controller.mainHandler.post(new DispatchTask(result, 2));
                        break;
                    }
                    // Focus is requested only after the generation check, so a stale start never
                    // takes it.
                    if (!controller.requestAudioFocus()) {
                        track.release();
                        throw new IllegalStateException("无法取得音频焦点");
                    }
                    // The track is stored and elapsedMarker is zeroed before play(), so later
                    // write jobs count frames from zero for this track.
                    controller.player = track;
                    controller.elapsedMarker.set(0L);
                    track.play();
                    controller.mainHandler.post(new DispatchTask(result, 2));
                } catch (Exception e) {
                    // Every exception, including the ones thrown above, reaches result through a
                    // kind-12 TaskRunnable on the main handler.
                    controller.mainHandler.post(new TaskRunnable(result, 12, e));
                }
                break;
            }
            default: {
                PcmAudioController controller = (PcmAudioController) target;
                byte[] audio = (byte[]) data;
                int generation = this.generation;
                MethodResult result = (MethodResult) listener;
                try {
                    AudioTrack player = controller.player;
                    if (player == null) {
                        throw new IllegalStateException("播放器未准备好");
                    }
                    int offset = 0;
                    // Writes in chunks of at most 4096 bytes and checks the generation between
                    // chunks, so a newer generation stops the write partway. An empty array writes
                    // nothing and still posts the completion task.
                    while (offset < audio.length && generation == controller.trackGeneration.get()) {
                        int count = Math.min(4096, audio.length - offset);
                        // A short write advances offset only by the bytes taken. For example,
                        // 10000 bytes go as 4096, 4096 and 1808, adding 2048, 2048 and 904 frames.
                        int written = player.write(audio, offset, count, AudioTrack.WRITE_BLOCKING);
                        // Zero or a negative error code aborts the buffer rather than looping
                        // without progress.
                        if (written <= 0) {
                            throw new IllegalStateException("音频写入失败");
                        }
                        offset += written;
                        // 16-bit PCM: two bytes per frame.
                        controller.elapsedMarker.addAndGet((long) written / 2);
                    }
                    controller.mainHandler.post(new DispatchTask(result, 2));
                } catch (Exception e) {
                    controller.mainHandler.post(new TaskRunnable(result, 12, e));
                }
                break;
            }
        }
    }
}
