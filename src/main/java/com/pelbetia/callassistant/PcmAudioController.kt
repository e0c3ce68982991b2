/*
 * Drives 16-bit mono PCM recording and playback for the lzl/pcm method channel. Two event channels
 * carry recorded data and interruptions, and a receiver listens for the becoming-noisy broadcast.
 * Capture and playback share one audio focus request, and each stop abandons it only when the
 * other side is idle. recordGeneration and trackGeneration increase on every stop, so a capture
 * thread or track started earlier holds an outdated value. Capture runs on its own thread, and
 * focus callbacks arrive on the main handler.
 */
package com.pelbetia.callassistant

import android.content.Context
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.io.ChannelDispatcher
import app.io.EventChannel
import app.ruling.channel.NativeChannelHandler
import messaging.BinaryMessenger
import receivers.NoisyReceiver
import results.MethodResult
import streams.EventSink
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class PcmAudioController(val activity: MainActivity, messenger: BinaryMessenger) {
    val channel = ChannelDispatcher(messenger, "lzl/pcm")
    val mainHandler = Handler(Looper.getMainLooper())
    val executor = Executors.newSingleThreadExecutor()
    val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * startRecording reads the record generation after stopCapture has incremented it, so each new
     * capture gets a fresh value.
     */
    val recordGeneration = AtomicInteger()
    val trackGeneration = AtomicInteger()
    /**
     * Reset at each recording start; stopCapture converts it into milliseconds.
     */
    val capturedFrames = AtomicLong()
    val elapsedMarker = AtomicLong()
    val errorCount = AtomicInteger()
    var focusRequest: AudioFocusRequest? = null
    var eventSink: EventSink? = null
    var pendingSink: EventSink? = null
    var resultCallback: MethodResult? = null
    /**
     * Volatile so that a write made on one thread is seen by reads on another.
     */
    @Volatile var recorder: AudioRecord? = null
    @Volatile var player: AudioTrack? = null
    val focusListener = AudioFocusListener(1, this)

    val noisyReceiver = NoisyReceiver(3, this)

    init {
        channel.setMethodCallHandler(NativeChannelHandler(26, this))
        EventChannel(messenger, "lzl/pcm/recording").setStreamHandler(ListenerAdapter(this, 0))
        EventChannel(messenger, "lzl/pcm/interruptions").setStreamHandler(ListenerAdapter(this, 1))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later take an export flag here; older versions use the two-argument
            // form.
            activity.registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            activity.registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        }
    }

    /**
     * Each call builds a new transient request and replaces focusRequest, so the stop paths
     * abandon the latest one. Returns true only when focus is granted immediately.
     */
    fun requestAudioFocus(): Boolean {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            .setOnAudioFocusChangeListener(focusListener, mainHandler)
            .build()
        focusRequest = request
        return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun startRecording(result: MethodResult) {
        // Stopping first releases any running recorder and increments the generation before it is
        // read below.
        stopCapture()
        val generation = recordGeneration.get()
        try {
            // Takes the first rate with a positive minimum buffer; if none has one, first throws
            // and the catch reports an error.
            val sampleRate = listOf(16000, 48000, 44100).first { rate ->
                AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0
            }
            val minimum = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            // sampleRate / 5 is the number of frames in 200 ms, times 2 bytes per 16-bit sample;
            // at 16000 Hz that is 6400 bytes, used unless twice the minimum is larger.
            val audio = AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, maxOf(minimum * 2, sampleRate / 5 * 2))
            // Held at once, so the catch below releases it when a later step fails.
            recorder = audio
            if (audio.state != AudioRecord.STATE_INITIALIZED) error("麦克风初始化失败")
            // A refused focus request fails the start, and the catch then releases the recorder.
            check(requestAudioFocus()) { "无法取得录音音频焦点" }
            capturedFrames.set(0)
            audio.startRecording()
            Thread(CaptureThread(sampleRate, generation, this, audio, CaptureSession(sampleRate)), "owner-pcm-capture").start()
            result.success(null)
        } catch (error: Exception) {
            stopCapture()
            result.error("recording", error.message, null)
        }
    }

    fun stopPlayback() {
        // Incremented first, so anything still holding the old track generation can tell it is
        // outdated.
        trackGeneration.incrementAndGet()
        val track = player
        // Cleared before release so that other callers stop using this track.
        player = null
        try {
            // Errors while stopping the track are ignored so that the focus cleanup below still
            // runs.
            track?.pause()
            track?.flush()
            track?.release()
        } catch (_: Exception) {
        }
        // Focus is shared with capture, so it is kept while a recorder runs.
        if (recorder == null) {
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            focusRequest = null
        }
    }

    /** Stops capturing and returns the captured duration in milliseconds, counted at 16 kHz. */
    fun stopCapture(): Long {
        recordGeneration.incrementAndGet()
        val audio = recorder
        recorder = null
        if (audio != null) {
            // Stop and release are tried separately, so a failing stop still releases the
            // recorder.
            try {
                audio.stop()
            } catch (_: Exception) {
            }
        }
        if (audio != null) {
            try {
                audio.release()
            } catch (_: Exception) {
            }
        }
        // Abandons focus only when a recorder was actually stopped and nothing is playing; a stop
        // with no recorder keeps focus.
        if (player == null && audio != null) {
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            focusRequest = null
        }
        // Divides by 16000 whatever rate was chosen; for example, 48000 frames gives 3000 ms.
        return capturedFrames.get() * 1000 / 16000
    }
}
