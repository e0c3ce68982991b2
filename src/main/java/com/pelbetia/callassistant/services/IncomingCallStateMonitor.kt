/*
 * Tracks the phone's call state and passes each change to IncomingCallUiCoordinator, which drives
 * the incoming-call overlay. init must run first, because it stores the application context that
 * every later step reads. ensureRegistered registers once and, on later calls, only replays the
 * current state. It uses TelephonyCallback on Android 12 and later and PhoneStateListener before
 * that, and keeps whichever object it registered so that unregister can remove it. Ringing shows
 * the pending overlay, off-hook dismisses it, and idle either keeps a call that has not been
 * shown, shows answer feedback, or dismisses and clears everything.
 */
package com.pelbetia.callassistant.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import logging.AppLogger

object IncomingCallStateMonitor {
    private const val TAG = "IncomingCallStateMonitor"

    /**
     * Lateinit, so calling ensureRegistered before init throws
     * UninitializedPropertyAccessException at the first log line.
     */
    lateinit var appContext: Context
        private set
    private var telephonyManager: TelephonyManager? = null
    private var registered = false
    /**
     * Held as Any? and cast back to TelephonyCallback in unregister, and only set on API 31 and
     * later.
     */
    private var modernCallback: Any? = null
    private var legacyListener: PhoneStateListener? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        ensureRegistered()
    }

    @Synchronized
    fun ensureRegistered() {
        AppLogger.d(
            TAG,
            "ensureRegistered start registered=$registered hasPermission=${
                hasReadPhoneStatePermission(
                    appContext
                )
            }"
        )
        // When already registered with a live manager, the current state is replayed instead of
        // registering a second listener. If the manager was lost, the flag is reset and
        // registration runs again.
        if (registered) {
            telephonyManager?.let {
                handleCurrentCallState(it, appContext)
                return
            }
            registered = false
        }

        // Without READ_PHONE_STATE this returns quietly and leaves registered false, so a later
        // call can still register.
        if (!hasReadPhoneStatePermission(appContext)) return

        val manager = appContext.getSystemService(TelephonyManager::class.java) ?: return
        telephonyManager = manager
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val callback = object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                    override fun onCallStateChanged(state: Int) {
                        handleCallState(appContext, state)
                    }
                }
                // State changes are delivered on the main thread through the main executor.
                manager.registerTelephonyCallback(
                    ContextCompat.getMainExecutor(appContext),
                    callback
                )
                modernCallback = callback
            } else {
                val listener = object : PhoneStateListener() {
                    @Deprecated("Deprecated in Java")
                    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                        handleCallState(appContext, state)
                    }
                }
                manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
                legacyListener = listener
            }
            // Set only after registration succeeded, so either catch below leaves it false and the
            // next ensureRegistered tries again.
            registered = true
            // Replays the state at registration time, so a call that is already ringing or
            // off-hook is handled without waiting for the next change.
            handleCurrentCallState(manager, appContext)
        } catch (_: SecurityException) {
            AppLogger.w(TAG, "failed to register call state monitor: missing permission")
        } catch (_: Throwable) {
            AppLogger.w(TAG, "failed to register call state monitor")
        }
    }

    @Synchronized
    fun unregister() {
        val manager = telephonyManager ?: return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (modernCallback as? TelephonyCallback)
                    ?.let(manager::unregisterTelephonyCallback)
                modernCallback = null
            } else {
                legacyListener?.let {
                    manager.listen(it, PhoneStateListener.LISTEN_NONE)
                }
                legacyListener = null
            }
        } catch (_: Throwable) {
            AppLogger.w(TAG, "failed to unregister call state monitor")
        } finally {
            // Runs even when unregistering throws, so the monitor always ends up unregistered and
            // ensureRegistered starts over.
            registered = false
            telephonyManager = null
        }
    }

    private fun handleCurrentCallState(manager: TelephonyManager, context: Context) {
        try {
            val currentState = manager.callState
            handleCallState(context, currentState)
        } catch (_: SecurityException) {
            AppLogger.w(TAG, "failed to read current call state: missing permission")
        }
    }

    private fun hasReadPhoneStatePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun handleCallState(context: Context, state: Int) {
        AppLogger.d(TAG, "onCallStateChanged state=$state")
        // Any state other than these three is ignored.
        when (state) {
            TelephonyManager.CALL_STATE_OFFHOOK -> IncomingCallUiCoordinator.onCallOffHook(context)
            TelephonyManager.CALL_STATE_RINGING -> IncomingCallUiCoordinator.showPendingIncomingCall(context)
            TelephonyManager.CALL_STATE_IDLE -> {
                // A prepared call that has not been shown yet is kept until it rings or expires.
                if (IncomingCallUiCoordinator.hasPendingIncomingCallNotShown()) {
                    return
                }
                // When answer feedback is shown, this returns before dismissAll, so the feedback
                // overlay is not closed right away.
                if (IncomingCallUiCoordinator.showUserAnswerFeedbackIfNeeded()) {
                    return
                }
                // Only reached when there is nothing left to keep: the overlay is closed and the
                // pending call forgotten.
                IncomingCallUiCoordinator.dismissAll(context)
                IncomingCallUiCoordinator.clearPendingIncomingCall()
            }
        }
    }
}
