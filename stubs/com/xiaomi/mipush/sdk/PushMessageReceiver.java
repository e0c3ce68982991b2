// Stand-in for MiPush's receiver base class: it turns MiPush's broadcasts into the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.Collections;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command == null) return;
        String argument = intent.getStringExtra("argument");
        MiPushCommandMessage message = new MiPushCommandMessage(command, intent.getLongExtra("code", -1L),
                argument == null ? Collections.emptyList() : Collections.singletonList(argument));
        // Here the callbacks run synchronously inside onReceive on the receiver's thread, while
        // MiPush itself calls its receiver callbacks off the UI thread.
        onCommandResult(context, message);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) onReceiveRegisterResult(context, message);
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
